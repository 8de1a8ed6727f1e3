package cn.com.zalrifen.qushangxue.attendance.domain

/**
 * @description 设备配置
 */
data class IpcInfoConfig(
    val IP: String,
    val workType: Byte,
    val maxFaceNum: Byte,
    val doorName: String? = null
)
