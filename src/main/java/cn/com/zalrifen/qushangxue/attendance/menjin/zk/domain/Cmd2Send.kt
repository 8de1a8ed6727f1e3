/*
 * Base of the ReBack types, holding an IP address string and a result code, default 200.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain

open class Cmd2Send(
    val ipAddr: String, val resultCode: Int = 200
) {
}
