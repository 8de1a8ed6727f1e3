/*
 * Chooses and runs the card-reader server for this machine. The companion's getOpenRFIDMachineType
 * reads the card maker from MyApplication.machine. getNIOServer turns that into either a UDP
 * server around RFIDNIOProcessor_HK or a TCP OpenRFIDService_ZK, each with its own
 * RFIDDataBackDoProcessor that logs through RFIDLogs. startListener builds and starts that server
 * and keeps it in nioServer for stopListener to stop; with a null config startListener does
 * nothing.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin

import cn.com.zalrifen.qushangxue.attendance.MyApplication
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDConfig
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDLogs
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetDetailsLogsListener
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetRFIDCardNumListener
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetRFIDJustCardNumAndIdentificationListener
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnStartServerListener
import cn.com.zalrifen.qushangxue.attendance.menjin.enums.RFIDMachineType
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.OnGetRFIDBackInfoListener
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.OpenRFIDService_ZK
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.SendLoca
import cn.com.zalrifen.utils.ELog

/**
 * 描述：RFID 路由器
 */
class RFIDRouter(private var rfidConfig: RFIDConfig?, private val onGetRFIDJustCardNumAndIdentificationListener: OnGetRFIDJustCardNumAndIdentificationListener?,
                 private val onStartServerListener: OnStartServerListener?,private val onGetDetailsLogsListener: OnGetDetailsLogsListener?,
                 private val onGetRFIDCardNumListener: OnGetRFIDCardNumListener?) {

    /**
     * Holds the server from the last startListener call; it stays null before that call or for an
     * unknown reader type, and then stopListener does nothing.
     */
    private var nioServer: NIOServer? = null

    /**
     * 开始侦听
     */
    fun startListener() {
        rfidConfig?.let {
            val port = it.port
            nioServer = getNIOServer()
            // No server for an unknown reader type: reported as a failed start.
            if (nioServer == null) onStartServerListener?.startServerError()
            // Set before start so the start's success or failure reaches onStartServerListener.
            nioServer?.setOnStartUDPServerListener(onStartServerListener)
            nioServer?.start(port)
        }
    }

    /**
     * 生成中科RFID机，TCP数据接收与返回工具
     */
    private fun getNIOServerByZK(): NIOServer {
        // Only reached from startListener inside its null check on rfidConfig, so the assertion
        // holds there.
        val port = rfidConfig!!.port
        val rfidDataBackDoProcessor = RFIDDataBackDoProcessor(rfidConfig, RFIDLogs(onGetDetailsLogsListener), onGetRFIDCardNumListener)
        // All five callbacks are empty, so the ZK service's registration, card, heartbeat and
        // start/end events stop here; card data still flows through rfidDataBackDoProcessor and
        // the identification listener.
        return OpenRFIDService_ZK(rfidDataBackDoProcessor, onGetRFIDJustCardNumAndIdentificationListener,port, object : OnGetRFIDBackInfoListener {

            override fun getRegisterBack(identify: String) {}
            override fun getRFIDCardBack(sendLocas: ArrayList<SendLoca>) {}
            override fun getHeartBack(lastHeartTime: Long) {}
            override fun startListener() {}
            override fun endListener() {}
        })
    }

    /**
     * 生成海康RFID机，UDP数据接收与返回工具
     */
    private fun getNIOServerByHK(): NIOServer {
        val rfidNIOProcessor_hk = RFIDNIOProcessor_HK(RFIDDataBackDoProcessor(rfidConfig, RFIDLogs(onGetDetailsLogsListener), onGetRFIDCardNumListener))
        rfidNIOProcessor_hk.setOnGetRFIDJustCardNumAndIdentificationListener(onGetRFIDJustCardNumAndIdentificationListener)
        return UdpNIOServer(rfidNIOProcessor_hk)
    }

    /**
     * 根据读卡器类型，生成对应的读卡器处理工具
     */
    private fun getNIOServer(): NIOServer? {
        val openRFIDMachineType = getOpenRFIDMachineType()
        ELog.i("getNIOServer","getNIOServer:$openRFIDMachineType")
        // Example: maker ID 2 gives ZhongKe and a TCP server; maker ID 7 gives Unknown and null.
        return when (openRFIDMachineType) {
            RFIDMachineType.HaiKang -> getNIOServerByHK()//海康射频设备
            RFIDMachineType.ZhongKe -> getNIOServerByZK()//中科射频设备
            else-> null
        }
    }

    fun stopListener() {
        nioServer?.stop()
    }

    companion object {
        /**
         * 获取当前设备射频卡类型
         */
        fun getOpenRFIDMachineType(): RFIDMachineType {
            // No attendance status gives Unknown, and a status without a card maker gives HaiKang;
            // otherwise the maker ID is looked up, with unmatched IDs becoming Unknown.
            val attenStatus = MyApplication.machine.attenStatus
            if (attenStatus == null) return RFIDMachineType.Unknown
            val cardMaker = attenStatus.icStatusInfo.cardMaker
            return if (cardMaker != null)
                RFIDMachineType.getTypeByID(cardMaker.makerID)
            else
                RFIDMachineType.HaiKang//没有制造商信息时默认为海康设备
        }
    }
}
