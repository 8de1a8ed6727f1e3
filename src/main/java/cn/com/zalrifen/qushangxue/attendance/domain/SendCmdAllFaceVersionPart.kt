/*
 * Wraps a SendFaceList in a command whose faceCmdType is set to AllFaceVersionPart.
 */
package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

data class SendCmdAllFaceVersionPart(
    val sendFaceList: SendFaceList
) : SendCmdFace(FaceCmdType.AllFaceVersionPart)
