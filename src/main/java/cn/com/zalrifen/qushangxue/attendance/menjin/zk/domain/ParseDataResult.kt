package cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain

/**
 * Parse outcome: code 200 for success and 0 for failure, plus a message.
 */
class ParseDataResult(val resultCode: Int, val resultMsg: String) {

}
