package cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain

/**
 * Registration reply request holding only the IP, since answerRegister takes no arguments.
 */
class ReBackRegister(ip: String): Cmd2Send(ip)
