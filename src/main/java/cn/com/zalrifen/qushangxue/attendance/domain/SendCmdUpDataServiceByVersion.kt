/*
 * Data class carrying the data version, ip, port and update type for the UpdateServiceByVersion
 * face command.
 */
package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

data class SendCmdUpDataServiceByVersion(
        var dataVersion: Int, var ip :Int, var port: Int, var updateType: Byte)
    : SendCmdFace(FaceCmdType.UpdateServiceByVersion)
