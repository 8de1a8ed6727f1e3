/*
 * Command typed CheckFaceDevice whose only payload is a single type byte.
 */
package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

data class SendCmdFaceCheck(
    val type: Byte
) : SendCmdFace(FaceCmdType.CheckFaceDevice)
