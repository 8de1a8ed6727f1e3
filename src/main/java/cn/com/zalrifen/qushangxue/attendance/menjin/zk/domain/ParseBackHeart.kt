package cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain

/**
 * Decoded heartbeat: identity text plus the serial byte that answerHeart echoes.
 */
class ParseBackHeart(
    parseDataResult: ParseDataResult,
    val identity: String, val serialNo: Byte): ParseBack(parseDataResult)
