/*
 * Command typed SendAllFaceDataPart carrying an Iterable of FaceDataWithPath entries.
 */
package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

data class SendCmdFaceDatas(
    val faceDataPaths: Iterable<FaceDataWithPath>
) : SendCmdFace(FaceCmdType.SendAllFaceDataPart)
