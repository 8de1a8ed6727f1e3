package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

/**
 * NotificationMsg 通知消息
 */
data class SendCmdFaceNotiMsg(
    var speakNotiMsg: String,//语音播报消息
    val showNotiMsg: String,//显示人脸时的显示消息
    var index: Int,//消息索引（8bit）,最新消息索引为0
    val notiMsgAddData: NotiMsgAddData?//消息附加信息
) : SendCmdFace(FaceCmdType.NotificationMsg)
