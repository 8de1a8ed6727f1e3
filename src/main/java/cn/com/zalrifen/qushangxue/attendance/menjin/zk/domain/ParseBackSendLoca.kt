package cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain

/**
 * Decoded card-data frame: the batch serial byte and its card records.
 */
class ParseBackSendLoca(parseDataResult: ParseDataResult,
                        val serialNo: Byte, val arrayList: ArrayList<SendLoca>): ParseBack(parseDataResult)
