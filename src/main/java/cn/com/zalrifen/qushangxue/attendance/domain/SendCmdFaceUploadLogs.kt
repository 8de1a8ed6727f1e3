package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

/**
 *  UploadLogs - 上传log命令
 */
data class SendCmdFaceUploadLogs(
    val logsNum: Int,//上传日志文件的个数
    val fileServerAddr: String//HTTP文件服务器地址
) : SendCmdFace(FaceCmdType.UploadLogs)
