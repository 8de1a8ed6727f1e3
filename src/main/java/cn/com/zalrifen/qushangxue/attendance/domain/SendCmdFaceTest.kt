package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

/**
 * TestBack - 测试指令
 */
data class SendCmdFaceTest(
    var long: Long//处理结果 · 1处理成功；0 处理失败
) : SendCmdFace(FaceCmdType.TestBack)
