package cn.com.zalrifen.qushangxue.attendance.menjin.zk

import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.SendLoca

/**
 * Callbacks from the ZK TCP service; startListener and endListener bracket each doService pass,
 * including restarts.
 */
interface OnGetRFIDBackInfoListener {
    /**
     * 准备开始侦听服务
     */
    fun startListener()

    /**
     * 获取注册目标设备返回注册的信息
     * @param identify
     */
    fun getRegisterBack(identify:String)

    /**
     * 获取上传刷卡信息
     * @param sendLocas
     */
    fun getRFIDCardBack(sendLocas:ArrayList<SendLoca>)

    /**
     * 获取心跳时间
     * @param lastHeartTime
     */
    fun getHeartBack(lastHeartTime: Long)

    /**
     * 结束侦听服务
     */
    fun endListener()
}
