package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

/**
 * UploadRosterINfo - 上传名单信息 命令
 */
data class SendCmdFaceUploadRosterInfos(
    val fileServerAddr: String//HTTP文件服务器地址
) : SendCmdFace(FaceCmdType.UploadRosterINfo)
