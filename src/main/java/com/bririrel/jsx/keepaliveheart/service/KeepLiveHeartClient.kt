/*
 * Keeps a TCP connection open from this device to its own IP address on the port set in the
 * service's meta-data, using non-blocking NIO. Over that connection it sends queued hearts as
 * framed packets and reads framed replies, passing each decoded filename to the listener. run
 * retries startClient forever, and each attempt owns one selector and one channel, which finally
 * releases. addHeartCmds can be called from other threads: it queues a heart and wakes the current
 * selector. The loop takes a new command only after the previous buffer is fully written, and
 * frames in both directions start with the same big-endian magic int and total length.
 */
package com.bririrel.jsx.keepaliveheart.service

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager.GET_META_DATA
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.text.format.Formatter
import android.util.Log
import com.bririrel.jsx.keepaliveheart.KeepAliveHeart
import java.io.IOException
import java.net.Inet6Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.nio.channels.SocketChannel
import java.nio.charset.Charset
import java.util.concurrent.LinkedBlockingDeque

/**
 * Meant to run on its own thread; onGetLog2Save is called from that thread for every filename
 * decoded from the connection.
 */
class KeepLiveHeartClient(private val context: Context, private val onGetLog2Save: OnGetLog2SaveListener) : Runnable {

    /**
     * Unbounded queue filled by addHeartCmds and drained one heart per loop pass by
     * getCmd2ByteBuffer; its monitor also guards wakeSelector.
     */
    private val cmds = LinkedBlockingDeque<KeepAliveHeart>()

    /**
     * Selector of the current connection, woken by addHeartCmds so a queued heart (also the exit
     * heart sent just before System.exit) goes out at once. Set, cleared and woken while holding
     * the monitor of cmds, so a closed selector is never woken.
     */
    private var wakeSelector: Selector? = null

    override fun run() {
        val serviceInfo = context.packageManager.getServiceInfo(ComponentName(context, KeepAliveHeartService::class.java), GET_META_DATA)
        // A missing KeepAlivePort entry yields 0, so the exception below ends the thread before
        // any connect attempt.
        val keepPort = serviceInfo.metaData.getInt("KeepAlivePort", 0)
        if (keepPort == 0) {
            throw RuntimeException("keepPort is not allow 0")
        }
        // startClient catches its own exceptions and returns when a connection ends, so a dropped
        // link is retried after 1 s.
        while (true) {
            startClient(keepPort)
            //失败1秒后重新执行
            Thread.sleep(1000)
        }
    }

    private fun startClient(keepPort: Int) {
        var socketChannel: SocketChannel? = null
        var selector: Selector? = null
        try {
            //连接服务端
            val machineIPInfo = getMachineIPInfo(context)
            // With no usable address, the 10 s wait plus the 1 s in run means an offline device is
            // polled every 11 s.
            if (machineIPInfo.isNullOrEmpty()) {
                Thread.sleep(10000)
                return
            }
            Log.i("startClient", "machineIPInfo:$machineIPInfo,keepPort:$keepPort")
            selector = Selector.open()
            synchronized(cmds) { wakeSelector = selector }
            socketChannel = SocketChannel.open()
            socketChannel.configureBlocking(false)
            // A non-blocking connect returns before the handshake ends; completion shows up as
            // OP_CONNECT and is finished by finishConnect below.
            socketChannel.connect(InetSocketAddress(machineIPInfo, keepPort))
            socketChannel.register(selector, SelectionKey.OP_CONNECT)
            // 连接建立后才有值，之前取出的命令不会发送
            var clientKey: SelectionKey? = null
            while (true) {
                // Example: if 12 bytes of a 19-byte buffer are written, hasRemaining is true, so
                // the queue is left alone this pass.
                val cmd2ByteBuffer = if ((clientKey?.attachment() as ByteBuffer?)?.hasRemaining() == true) null else getCmd2ByteBuffer()
                if (cmd2ByteBuffer != null) {
                    // attach replaces any earlier attachment, so a new buffer is only taken once
                    // the previous one has been fully written.
                    clientKey?.attach(cmd2ByteBuffer)
                    clientKey?.interestOps(SelectionKey.OP_READ or SelectionKey.OP_WRITE) // 关注 当有数据可以写了通知我
                }
                // The 1 s timeout bounds how long a queued heart waits without a wakeup; a wakeup
                // also returns 0 and reaches the poll above next pass.
                if (selector.select(1000) == 0) {
                    //当前没有就绪的IO事件
                    continue
                }
                val keyIterator = selector.selectedKeys().iterator()
                while (keyIterator.hasNext()) {
                    val key = keyIterator.next()
                    if (!key.isValid()) {
                        continue
                    }
                    // Removing the key marks it handled; otherwise the next select would report it
                    // again.
                    keyIterator.remove()
                    if (key.isConnectable()) {
                        // finishConnect throws if the connection is refused, which ends this
                        // attempt through the catch; false means it is still pending.
                        if (socketChannel.finishConnect()) {
                            //服务器同意与客户端建立连接，连接成功
                            clientKey = key
                            // 已连接: 不再关注 OP_CONNECT, 否则 select 立即返回, 线程空转
                            key.interestOps(SelectionKey.OP_READ)
                        }
                    }
                    // A partial write advances the attached buffer's position, and OP_WRITE stays
                    // set so the rest is sent on the next ready event.
                    if (key.isWritable) {
                        (key.channel() as SocketChannel).write((key.attachment() as ByteBuffer))
                        // 写完后只关注读, 否则通道一直可写, select 立即返回, 线程空转
                        if (!(key.attachment() as ByteBuffer).hasRemaining()) key.interestOps(SelectionKey.OP_READ)
                    }
                    if (key.isReadable) {
                        Log.i("parseDataLog", "............1")
                        // End of stream inside readData throws here and ends the connection
                        // through the catch below.
                        parseDataLog(key.channel() as SocketChannel)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Cleared first under the lock so addHeartCmds never wakes a selector that is being
            // closed.
            synchronized(cmds) { wakeSelector = null }
            socketChannel?.close()
            selector?.apply {
                keys().forEach {
                    it.channel().close()
                }
                close()
            }
        }

    }

    /**
     * Returns the buffer flipped for reading once len bytes have been read, reading again while
     * fewer have arrived. End of stream or a read exception is thrown to the caller.
     */
    private fun readData(socketChannel: SocketChannel, len: Int): ByteBuffer? {
        var closed = true
        val buffer = ByteBuffer.allocate(len)
        buffer.order(ByteOrder.BIG_ENDIAN)
        // Each pass fills the remaining space; a short read, e.g. 3 of 8 header bytes, loops again
        // for the other 5.
        while (true) {
            closed = true
            try {
                val l = socketChannel.read(buffer)
                if (l < 0) {
                    throw IOException("end of stream")
                }
                // 未读满则继续读取
                if (buffer.hasRemaining()) {
                    continue
                }
                closed = false
                buffer.flip()
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            } catch (e: Throwable) {
                // 其余错误同样按当前读取结果返回
            }
            break
        }
        // Only a Throwable that is not an Exception leaves closed true here, giving null.
        if (closed) {
            return null
        }
        return buffer
    }

    /**
     * Reads one frame: an 8-byte header (magic, total length including header), then a body of
     * type int, name length and name bytes; a frame that fails any check is dropped.
     */
    private fun parseDataLog(socketChannel: SocketChannel) {
        // 1 包头
        val head = readData(socketChannel, 8) ?: return
        val magicPkg = head.int
        if (magicPkg != -2023406815) {
            return
        }
        val lenpkg = head.int
        // 包裹长度 = 类型(4) + 文件名长度(4) + 文件名(最多10k)
        if (lenpkg < 8 || lenpkg - 8 > 8 + 10240) {
            return
        }
        //2 包裹
        val packetBody = readData(socketChannel, lenpkg - 8) ?: return
        if (packetBody.remaining() < 4) {
            return
        }
        // Bodies of any other type are read and ignored.
        if (packetBody.int == 0x10000002) {
            if (packetBody.remaining() < 4) {
                return
            }
            val intLen = packetBody.int
            // Checking against the remaining bytes keeps get in range: a 12-byte body leaves 4
            // bytes, so intLen 4 passes and 5 is rejected.
            if (intLen < 0 || intLen > 10240 || intLen > packetBody.remaining()) {//最多读取10k
                return
            }
            val fileNameBytes = ByteArray(intLen)
            packetBody.get(fileNameBytes, 0, intLen)
            val charset = Charset.defaultCharset()
            val s = String(fileNameBytes, 0, intLen, charset)
            onGetLog2Save.getKeepAliveLog(s)
        }
    }

    /**
     * add never blocks, and the wakeup makes a waiting select return at once; with no selector the
     * heart just stays queued.
     */
    fun addHeartCmds(heart: KeepAliveHeart) {
        cmds.add(heart)
        synchronized(cmds) { wakeSelector?.wakeup() }
    }


    /**
     * Example: path "ab" gives fileNameSize 2 and wholeSize 19, which is a 12-byte header, 1 type
     * byte, a 4-byte length and 2 name bytes. The size counts the bytes from toByteArray, not
     * characters.
     */
    private fun getCmd2ByteBuffer(): ByteBuffer? {
        val heart = cmds.poll() ?: return null
        val reStartLaunchActivityPath = heart.reStartLaunchActivityPath.toByteArray()
        val fileNameSize = reStartLaunchActivityPath.size
        val wholeSize = 17 + fileNameSize // 包头(12) + jobType(1) + 文件名长度(4) + 文件名
        val buffer = ByteBuffer.allocate(wholeSize)
        buffer.order(ByteOrder.BIG_ENDIAN)
        //包头
        //magic_packet
        buffer.putInt(-2023406815)
        //len
        buffer.putInt(wholeSize)
        //xid
        buffer.putInt(268435457)
        //jobType
        buffer.put(heart.heartType)
        //文件名长度
        buffer.putInt(fileNameSize)
        //文件名
        buffer.put(reStartLaunchActivityPath)
        // flip makes write send from byte 0 up to wholeSize.
        buffer.flip()
        return buffer
    }


    /**
     * @desc 获得机器Ip地址
     */
    private fun getMachineIPInfo(context: Context): String? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        if (info == null || !info.isConnected) {
            return getIP()
        }

        if (info.type == ConnectivityManager.TYPE_WIFI) {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.dhcpInfo
            return Formatter.formatIpAddress(wifiInfo.ipAddress)
        } else {
            try {
                val buffer = ByteArray(1024)
                val process = Runtime.getRuntime().exec("netcfg")
                try {
                    // Only one read, at most 1024 bytes, is parsed; unused bytes stay zero and
                    // become NUL characters in the String.
                    process.inputStream.use { it.read(buffer) }
                } finally {
                    process.destroy()
                }
                val stringBuilder = String(buffer)
                val nets = splitIp(stringBuilder)
                // A null from splitIp is returned as is, without the getIP fallback; index 2 is
                // the address once splitIp has split address/prefix.
                return nets?.run {
                    get(2)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return getIP()
    }

    /**
     * Returns a non-loopback IPv4 address, or null. break leaves only the inner loop, so a later
     * interface with such an address replaces it and the last one wins.
     */
    private fun getIP(): String? {
        var ip: String? = null
        try {
            /**枚举所有网络接口设备*/
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en.nextElement()
                val enumI = intf.getInetAddresses()
                while (enumI.hasMoreElements()) {
                    val inetAddress = enumI.nextElement()
                    if (inetAddress is Inet6Address) {
                        continue
                    }
                    //""127.0.0.1"为本地地址忽略
                    if ("127.0.0.1" == inetAddress.getHostAddress()) {
                        continue
                    }
                    ip = inetAddress.getHostAddress()
                    break
                }
            }
        } catch (e: SocketException) {
            Log.i("yao", "SocketException")
            e.printStackTrace()
        }

        return ip
    }

    private fun splitIp(text: String): java.util.ArrayList<String>? {
        val lines = text.split("\n")
        val nets = java.util.ArrayList<String>()
        for (line in lines) {
            if (Regex(".*UP.*").matches(line)) {//需要处于Up状态
                if (!Regex(".*127.0.0.1.*").matches(line) && !Regex(".*0.0.0.0.*").matches(line)) {//去除掉ip为回环地址和无地址的选项
                    for (s in line.split(" ")) {
                        if (!s.isEmpty()) {
                            nets.add(s)
                        }
                    }
                }
            }
        }
        if (nets.size == 5) {
            val parts = nets.removeAt(2).split("/").dropLastWhile { it.isEmpty() }
            if (parts.size != 2) {
                return null
            }
            nets.add(2, parts[0]);//添加IP到链表的指定位置
            nets.add(3, parts[1]);//添加掩码位数到链表的指定位置
            return nets;
        }
        return null;
    }


}
