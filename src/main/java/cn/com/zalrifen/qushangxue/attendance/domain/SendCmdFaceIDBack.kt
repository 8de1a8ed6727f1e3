package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

/**
 * @ClassName: SendCmdFaceIDBack
 */
data class SendCmdFaceIDBack(
    var resultCode: Int,//返回状态码
    var index: Int//发送命令流水号
) : SendCmdFace(FaceCmdType.GetFaceIDBack)
