package cn.com.zalrifen.qushangxue.attendance.domain

/**
 * 设备返回的服务app升级包响应消息
 */
data class FaceCmdUpdateServiceAppPartReBack(
    val msgError: String,
    val resultCode: Int,
    val curIndex: Int,
) : FaceCmdParse(msgError)
