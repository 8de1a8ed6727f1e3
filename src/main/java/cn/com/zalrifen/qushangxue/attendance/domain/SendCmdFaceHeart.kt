package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

/**
 * 心跳
 */
data class SendCmdFaceHeart(
    var resultCode: Int,
    val icid: Int
) : SendCmdFace(FaceCmdType.Heart)
