/*
 * Start offset and byte length of one app-update chunk.
 */
package cn.com.zalrifen.qushangxue.attendance.domain

data class UpdataAppStartIndex(
    val startIndex: Int,
    /**
     * 更新块的长度
     */
    val totalSize: Long
)
