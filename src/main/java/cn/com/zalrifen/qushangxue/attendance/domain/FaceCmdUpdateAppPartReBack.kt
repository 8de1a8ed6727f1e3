package cn.com.zalrifen.qushangxue.attendance.domain

/**
 * 设备返回的升级app包响应消息
 */
data class FaceCmdUpdateAppPartReBack(
    val msgError: String,
    val resultCode: Int,
    val curIndex: Int,
) : FaceCmdParse(msgError)
