package cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain

/**
 * Heartbeat reply request carrying the parsed heartbeat that answerHeart takes.
 */
class ReBackHeart(ip: String,
                  val parseBackHeart: ParseBackHeart): Cmd2Send(ip)
