package cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain

/**
 * Decoded registration frame holding its identity text.
 */
class ParseBackRegister(parseDataResult: ParseDataResult,
                        val identity: String): ParseBack(parseDataResult)
