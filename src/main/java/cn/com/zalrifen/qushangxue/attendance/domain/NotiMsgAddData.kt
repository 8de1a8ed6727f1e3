/*
 * Holds RosterName, Identification, ClassName and a byte status as one record.
 */
package cn.com.zalrifen.qushangxue.attendance.domain

data class NotiMsgAddData(
    val RosterName: String,
    val Identification: String,
    val ClassName: String,
    val status: Byte,
)
