package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

/**
 * 人脸更新命令回调
 */

class SendCmdNotiUpdataFaceUpdataBack() : SendCmdFace(FaceCmdType.GetNotiUpdateFaceDataBack)
