package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

/**
 * 登录 命令
 */
data class SendCmdFaceLogin(
    var resultCode: Int,//返回状态码
    var matchCode: Int,//人脸比对返回码
    val doorWorkType: Byte,//门禁工作方式
    val maxSupportFaceNum: Int,//最大支持人脸数（排除体测数据条数）
    val maxTemp: Int//最高温（整数输出，-1表示略过诊断）
) : SendCmdFace(FaceCmdType.Login)
