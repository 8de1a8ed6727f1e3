package cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain

/**
 * Card-data reply request holding the serial byte that answerSendLoca frames.
 */
class ReBackSendLoca(ip: String,
                     val serialNo: Byte): Cmd2Send(ip) {
}
