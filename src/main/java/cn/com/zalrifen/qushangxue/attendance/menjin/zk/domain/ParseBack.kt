/*
 * Base of each decoded message, carrying its parse outcome.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain

open class ParseBack(val result: ParseDataResult) {}
