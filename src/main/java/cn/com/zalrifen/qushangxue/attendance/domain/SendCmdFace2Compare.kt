/*
 * Command typed SendFaceIDs2Compare carrying face IDs, an index and a message; the IDs and index
 * stay reassignable.
 */
package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

data class SendCmdFace2Compare(
    var faceIDs: List<String>,
    var index: Int,
    val msg: String,
) : SendCmdFace(FaceCmdType.SendFaceIDs2Compare) {

}
