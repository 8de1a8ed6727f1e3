package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

/**
 * 实时识别结果
 */
class SendCmdRealTimeFaceBack(
   val resultCode: Int, //返回状态码
   val index: Int//通信流水号
) : SendCmdFace(FaceCmdType.GetRealTimeFaceBack)
