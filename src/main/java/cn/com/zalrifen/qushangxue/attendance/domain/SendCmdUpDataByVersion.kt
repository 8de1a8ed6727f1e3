package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

//按版本更新 UpdateByVersion · 人脸服务更新
data class SendCmdUpDataByVersion(
    var dataVersion: Int,   //数据包版本
    var ip: Int,  //HTTP服务器IP地址
    var port: Int, //HTTP服务器端口
    var updateType: Byte//更新模式
) : SendCmdFace(FaceCmdType.UpdateByVersion)
