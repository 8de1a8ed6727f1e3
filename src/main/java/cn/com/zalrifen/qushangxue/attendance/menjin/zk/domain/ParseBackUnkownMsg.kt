package cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain

/**
 * Result for unrecognised commands, with default code 200 and message "Unknown cmd".
 */
class ParseBackUnkownMsg(parseDataResult: ParseDataResult = ParseDataResult(200,"Unknown cmd")): ParseBack(parseDataResult)
