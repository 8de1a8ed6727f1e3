package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

/**
 * 系统更新提示
 */
data class SendCmdNewUpdata(
    val updataType: Byte //更新类型
) : SendCmdFace(FaceCmdType.NotiNewUpdate)
