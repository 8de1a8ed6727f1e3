package cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain

/**
 * Decoded frame header: the command byte and the signed length that parseData checks.
 */
class ParseBackHead(val parseDataResult: ParseDataResult,
                    val cmd: Byte, val cmdLen: Short):ParseBack(parseDataResult)
