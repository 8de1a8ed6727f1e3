/*
 * Heartbeat command with no payload, typed as FaceCmdType.UpdataHeart.
 */
package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

class SendCmdUpdataHeart : SendCmdFace(FaceCmdType.UpdataHeart)
