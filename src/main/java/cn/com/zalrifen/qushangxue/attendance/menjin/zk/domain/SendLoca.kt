package cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain

/**
 * One card record: signal, hex card id, time text, flag byte, info.
 */
data class SendLoca(
    val signalStrength: Byte,
    val cardID: String,
    val time: String,
    val type: Byte,
    val info: String)
