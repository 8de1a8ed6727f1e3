/*
 * Describes one chunk of an app update sent to a device: its offsets, size, file path and MD5.
 */
package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

data class  SendCmdUpdateAppPart (
    val cmd: Int,
    val path: String,
    val appMd5: String,
    val totalSize: Long,
    val startIndex: Long,
    val partSize: Long,
    val curIndex: Int
    ): SendCmdFace(FaceCmdType.SendUpdataAppPart)
