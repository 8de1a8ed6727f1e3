/*
 * Serves RFID readers over non-blocking TCP as an NIO processor: accepted clients are stored by
 * host address and registered for reads, and each read takes a 4-byte head and then a body whose
 * length comes from that head. Parsed heartbeat, registration and card-location messages each
 * queue a reply in cmd2Sends and notify the listeners. Card reports that pass a signal-strength
 * limit are converted and handed to the data processor. Replies leave only when sendCmd is called:
 * it takes one queued reply and registers the client channel for writing with the bytes attached,
 * and handleWrite then sends them and switches the key back to reads.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin.zk

import android.util.Log

import cn.com.zalrifen.qushangxue.attendance.domain.RFIDLogs
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetRFIDJustCardNumAndIdentificationListener
import cn.com.zalrifen.qushangxue.attendance.menjin.NIOProcessor
import cn.com.zalrifen.qushangxue.attendance.menjin.RFIDDataBackDoProcessor
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.Cmd2Send
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.ParseBackHeart
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.ParseBackRegister
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.ParseBackSendLoca
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.ParseBackUnkownMsg
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.ReBackHeart
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.ReBackRegister
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.ReBackSendLoca
import cn.com.zalrifen.utils.ELog

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.nio.channels.spi.AbstractSelectableChannel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingDeque

class RFIDTCPProtocol_ZK(
    private val rfidDataBackDoProcessor: RFIDDataBackDoProcessor,
    private val onGetRFIDBackInfoListener: OnGetRFIDBackInfoListener,
    private val onGetRFIDJustCardNumAndIdentificationListener: OnGetRFIDJustCardNumAndIdentificationListener?
) : NIOProcessor {

    private val rfidLogs: RFIDLogs = rfidDataBackDoProcessor.rfidLogs

    /**
     * Starts the data processor's work thread; the selector and channel arguments are not used,
     * and the result is always true.
     */
    override fun init(selector: Selector?, channel: AbstractSelectableChannel): Boolean {
        rfidDataBackDoProcessor.startWorkThread()
        return true
    }

    /**
     * Stops the work thread that init started and always returns true.
     */
    override fun stop(): Boolean {
        rfidDataBackDoProcessor.stopWorkThread()
        return true
    }

    override fun handleAccept(selectionKey: SelectionKey): Boolean {
        try {
            val server = selectionKey.channel() as ServerSocketChannel
            val client = server.accept()
            val port = client.socket().port
            // port is the client's remote port, and addr is the host address string that serves as
            // the client's key in the rest of this class.
            val addr = client.socket().inetAddress.hostAddress

            client.configureBlocking(false)
            //在当前的Selector上注册读事件，以方便接收client发送的数据
            client.register(selectionKey.selector(), SelectionKey.OP_READ)
            // The key is the host address alone, so a second connection from the same address
            // replaces the earlier channel in the map.
            ipAndChannel[addr] = client

            Log.i("RFIDTCPProtocol", "addr:$addr,port:$port")
        } catch (e: Exception) {
            e.printStackTrace()
            // If accepting, configuring or registering throws, the stack trace is printed and
            // false is returned.
            return false
        }
        return true
    }

    /**
     * Holds the latest channel for each client host address; a reply can reach a client only while
     * its entry is present and still connected.
     */
    private val ipAndChannel = ConcurrentHashMap<String, SocketChannel>()

    /**
     * Replies are added by handleRead in arrival order and taken from the front by sendCmd, one
     * per call.
     */
    private val cmd2Sends = LinkedBlockingDeque<Cmd2Send>()
    /**
     * Turns a reply into its wire bytes through RFIDZKXLUtils; any other Cmd2Send subtype gives
     * null, and sendCmd then drops it.
     */
    private fun getCmd2Bytes(cmd: Cmd2Send): ByteArray? {
        if (cmd is ReBackRegister) {
            return RFIDZKXLUtils.answerRegister()
        }
        if (cmd is ReBackSendLoca) {
            return RFIDZKXLUtils.answerSendLoca(cmd.serialNo)
        }
        if (cmd is ReBackHeart) {
            return RFIDZKXLUtils.answerHeart(cmd.parseBackHeart)
        }
        return null
    }

    fun sendCmd(selector: Selector) {
        // The command is removed before any check, so one with a non-200 code, no bytes or no live
        // channel is discarded, not retried.
        val cmd2Send = cmd2Sends.pollFirst()
        if (cmd2Send != null && cmd2Send.resultCode == 200) {//cmd2Send不为空且resultCode为200表示有效
            val bytes = getCmd2Bytes(cmd2Send)
            if (bytes != null) {
                val channel = getConnectionChannel(cmd2Send.ipAddr)
                val buffer = ByteBuffer.wrap(bytes)
                //在当前的Selector上注册写事件，并附带待发送的数据，以便向client写出
                channel?.register(selector, SelectionKey.OP_WRITE, buffer)
            }
        }
    }

    /**
     * Returns the stored channel only while it is connected; a disconnected one is removed, so
     * later lookups return null at once.
     */
    private fun getConnectionChannel(ip: String): SocketChannel? {
        if (ipAndChannel.containsKey(ip)) {
            val channel = ipAndChannel[ip]
            return if (channel?.isConnected!!) {
                channel
            } else {
                ipAndChannel.remove(ip)
                null
            }
        }
        return null
    }

    private fun readData(socketChannel: SocketChannel, byteNums: Int): ByteBuffer? {
        // Caps one request at 4 MiB (4,194,304 bytes); a larger byteNums returns null without
        // reading.
        val maxDataLen = 1024 * 1024 * 4
        if (byteNums > maxDataLen) {
            return null
        }
        var READ_BUFFER_SIZE = byteNums
        var readBuffer = ByteBuffer.allocate(READ_BUFFER_SIZE)
        readBuffer.order(ByteOrder.BIG_ENDIAN)

        //记录下总共读取到的长度
        var size = 0
        var idleReads = 0
        // Keeps reading until exactly byteNums bytes have arrived. A read of -1 (peer closed), or
        // 300 empty reads in a row (about 3 s without data), ends the loop early, and the method
        // then returns null.
        while (readBuffer.hasRemaining()) {
            //逐渐读取字节内数据
            var len = socketChannel.read(readBuffer)
            //对端关闭连接时返回-1，停止读取
            if (len < 0) {
                break
            }
            idleReads = if (len == 0) idleReads + 1 else 0
            if (idleReads > 300) {
                break
            }
            // The channel is non-blocking, so a read can return 0 when nothing has arrived yet.
            // The pause waits for the rest of the frame; the selector thread stays inside this
            // loop until it arrives or the reader has stalled too long.
            Thread.sleep(10)
            // A -1 read breaks before this line, so size counts only bytes actually stored; for
            // byteNums 4, reads of 3 and then 1 give size 4.
            size += len  // len表示该次读取的字节数
        }
        // size equal to byteNums means the buffer was filled; a short result from a closed or
        // stalled peer falls through to null.
        if (size > 0 && size == byteNums) {
            //如果size>0，则说明本次有数据，那么最后也能达到byteNums字节时，才返回
            readBuffer.flip()
            //必须调用该方法，决定remaninng()方法
            return readBuffer
        }
        return null
    }

    override fun handleRead(selectionKey: SelectionKey): Boolean {
        val clientChannel = selectionKey.channel() as SocketChannel
        // A short read or closed peer while reading the fixed 4-byte head ends handling with
        // false.
        var buffer = readData(clientChannel, 4) ?: return false
        val parseBackHead = RFIDZKXLUtils.parseHead(buffer)
        if (parseBackHead.parseDataResult.resultCode != 200) {
            ELog.i("PriorityQueue", "error ：${parseBackHead.parseDataResult.resultMsg}")
            return false
        }
        val addr = clientChannel.socket().inetAddress.hostAddress
        rfidLogs.getRecorder(addr)
        // Every read is checked against the processor's identification for the address; an address
        // that is not accepted is logged to rfidLogs and its body is left unread.
        val isIdentificationRight = rfidDataBackDoProcessor.judgeIdentification(addr)
        if (!isIdentificationRight) {
            ELog.i("PriorityQueue", "error identification ：$addr")
            rfidLogs.unknownRFIDIdentify(addr)
            return false
        }

        // The body length is cmdLen plus 2 from the head; for example, cmdLen 10 reads 12 more
        // bytes.
        buffer = readData(clientChannel, parseBackHead.cmdLen + 2) ?: return false
        //表示有数据
        val parseBack = RFIDZKXLUtils.parseData(parseBackHead, buffer)
        Log.i(
            "RFIDTCPProtocol",
            "hostAddress:" + addr + ",resultCode:" + parseBack.result.resultCode + ",msg:" + parseBack.result.resultMsg
        )
        when (parseBack) {
            is ParseBackHeart -> {
                Log.i(
                    "RFIDTCPProtocol",
                    "ParseBackHeart.identity:" + parseBack.identity + ",ParseBackHeart.serialNo:" + parseBack.serialNo.toInt()
                )
                // Each heartbeat queues a reply to the same address carrying the parsed heartbeat,
                // then reports the current time to the listener.
                cmd2Sends.add(ReBackHeart(addr, parseBack))
                onGetRFIDBackInfoListener.getHeartBack(System.currentTimeMillis())
            }
            is ParseBackSendLoca -> {
                var list = parseBack.arrayList
                Log.i(
                    "RFIDTCPProtocol",
                    "ParseBackSendLoca.serialNo:" + parseBack.serialNo.toInt() + ",cardSize:${list.size}-->" + list
                )
                cmd2Sends.add(ReBackSendLoca(addr, parseBack.serialNo))
                // The listener receives the whole card list before filtering, so it also sees
                // entries that the loop below skips.
                onGetRFIDBackInfoListener.getRFIDCardBack(list)
                list.forEach {
                    // Only entries with signalStrength at or below maxSingle are kept; with
                    // maxSingle 80, a reading of 80 is kept and 85 is skipped.
                    if (it.signalStrength <= rfidDataBackDoProcessor.maxSingle) {
                        val attenDomain = Tools.SendLocaConvert2RfidAttenDomain(it)
                        // The reader's address becomes the identification, so later records show
                        // which reader saw the card.
                        attenDomain.identification = addr
                        rfidLogs.parseDataComplete(addr, attenDomain)
                        rfidDataBackDoProcessor.addParseRFIDAttenDomain(attenDomain)
                        onGetRFIDJustCardNumAndIdentificationListener?.getCardNumAndIdentification(
                            addr,
                            attenDomain.cardNum
                        )
                    }

                }
            }
            is ParseBackRegister -> {
                Log.i("RFIDTCPProtocol", "ParseBackRegister.identity:" + parseBack.identity)
                cmd2Sends.add(ReBackRegister(addr))
                onGetRFIDBackInfoListener.getRegisterBack(parseBack.identity)
            }
            is ParseBackUnkownMsg -> {
                // Unknown messages queue no reply and are only counted as a parse error for the
                // address.
                rfidLogs.parseDataError(addr)
                Log.i("RFIDTCPProtocol", "...ParseBackUnkownMsg...")
            }
        }
        // Returns true whenever a body was read and parsed, unknown messages included.
        return true
    }

    override fun handleWrite(selectionKey: SelectionKey): Boolean {
        val clientChannel = selectionKey.channel() as SocketChannel
        //获取该channel关联的附件buffer
        var out = selectionKey.attachment() as ByteBuffer
        //从buffer中将数据写出至SocketChannel中
        val writeLen = clientChannel.write(out)
        if (writeLen >= 0) {
            //取消对write事件的注册，否则该写事件会被一直触发
            if (!out.hasRemaining()) selectionKey.interestOps(SelectionKey.OP_READ)
            return true
        }
        return false
    }
}
