package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType
import java.util.ArrayList

/**
 * 下发所有设备信息
 */
class SendCmdFaceAllIpcConfig(
    val icid: Int,
    val ipcConfigs: ArrayList<IpcInfoConfig>
) : SendCmdFace(FaceCmdType.SendIpcInfo)
