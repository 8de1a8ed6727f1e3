/*
 * Runs a local TCP server that watches heartbeats from a client app on the same device and
 * relaunches that app when the beats stop. onCreate reads the port from the service meta-data and
 * starts a thread that keeps calling startServer, so the server is rebuilt a second after any
 * failure. Each pass of the server loop first runs checkHeart, then a selector pass that accepts
 * the client, parses framed messages and writes queued log frames back. Messages record the
 * launcher activity path and the heartbeat time, and checkHeart calls restartApp when the timeouts
 * are exceeded.
 */
package com.bririrel.jsx.keepaliveheart.service

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.IBinder
import android.text.TextUtils
import android.util.Log

import com.bririrel.jsx.elogger.ELogger
import com.bririrel.jsx.keepaliveheart.Tools

import java.io.File
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.SelectableChannel
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.nio.charset.Charset
import java.util.concurrent.LinkedBlockingQueue

class KeepAliveHeartService : Service() {
    /**
     * The connected client used for writes. A new accept replaces it, and it is cleared when its
     * header read fails or the server loop ends.
     */
    private var channel: SocketChannel? = null
    /**
     * Time of the last normal heartbeat in ms. It stays 0 until one arrives, and while it is 0
     * restarts are disabled.
     */
    private var lastHeartTime:Long = 0
    private var launcherActivityPath: String? = null
    /**
     * Set by an exit message (state 2 or 3) and cleared by a normal heartbeat; it switches
     * checkHeart to the longer timeout.
     */
    private var isExitNormal = false
    /**
     * Outgoing frames are sent in order, and the head is removed only once it is fully written.
     */
    private val cmd2Send = LinkedBlockingQueue<ByteBuffer>()
    @Volatile
    private var isRunning = true

    private fun sendLog2Save(log:String) {
        Log.i("sendLog2Save",log)
        ELogger.debug("KeepAliveHeartService", log)
        // 同时发给客户端(KeepLiveHeartClient), 由应用写入自己的日志
        cmd2Send.add(createCmd(log))
    }

    /**
     * The frame is big-endian: a marker int, the total length (16 header bytes plus data), a
     * command int, the data length, then the data. For example, a 5-byte log gives a 21-byte
     * frame. flip readies the buffer for writing from position 0.
     */
    private fun createCmd(log: String): ByteBuffer {
        val data = log.toByteArray()
        val dataLen = 16 + data.size
        val buffer: ByteBuffer = ByteBuffer.allocate(dataLen)
        buffer.order(ByteOrder.BIG_ENDIAN)

        buffer.putInt(0x87654321.toInt())
        buffer.putInt(dataLen)
        buffer.putInt(0x10000002.toInt())
        buffer.putInt(data.size)
        buffer.put(data)

        buffer.flip()
        return buffer
    }


    override fun onCreate() {
        super.onCreate()
        val saveFile = File(Environment.getExternalStorageDirectory().absolutePath, "ZalrifenKeepHeart")
        if (!saveFile.exists()) {
            saveFile.mkdirs()
        }
        ELogger.init(saveFile.absolutePath, "keepHeart.txt")

        val metaData = packageManager.getServiceInfo(
            ComponentName(
                this,
                KeepAliveHeartService::class.java
            ), PackageManager.GET_META_DATA
        ).metaData
        // getInt returns 0 when the key is missing, and that value is rejected.
        val keepPort = metaData.getInt("KeepAlivePort",0)
        if (keepPort==0) throw RuntimeException("keepPort is not allow 0")
        sendLog2Save("onCreate...keepPort:${keepPort}")

        // startServer returns only after an exception or once isRunning is false. The loop then
        // retries after one second until onDestroy.
        Thread {
            while (isRunning) {
                startServer(keepPort)
                Thread.sleep(1000)
            }
        }.start()

    }
    override fun onDestroy() {
        super.onDestroy()
        // Both loops stop only after their current checkHeart sleep and select wait finish.
        isRunning = false
        sendLog2Save("onDestroy...")
    }

    override fun onBind(intent: Intent?): IBinder?{

        return null
    }

    private var heartCount:Int = 0
    private var checkCount:Int = 0
    private fun startServer(keepPort:Int) {
        var selector: Selector? = null
        var severSocketChannel: ServerSocketChannel? = null
        try {
            selector = Selector.open()
            severSocketChannel = ServerSocketChannel.open()
            severSocketChannel.socket().bind(InetSocketAddress(keepPort))
            severSocketChannel.configureBlocking(false)
            severSocketChannel.register(selector, SelectionKey.OP_ACCEPT)
            while (isRunning) {
                checkHeart()
                if (cmd2Send.size != 0 && channel != null) {
                    // While frames are queued, the client's key is re-registered to include write
                    // interest; after each read the interest drops back to OP_READ.
                    channel?.register(selector, SelectionKey.OP_READ or SelectionKey.OP_WRITE);
                }
                // The select waits at most 1 s, so together with checkHeart's 5 s sleep each pass
                // takes about 5 to 6 s.
                val read = selector.select(1000)
                if (read == 0) {
                    continue
                }
                val next = selector.selectedKeys()
                val iterator: MutableIterator<SelectionKey> = next.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (!next.isValid) {
                        continue
                    }
                    iterator.remove();
                    if (next.isAcceptable) {
                        val clientSocketChannel = next.channel() as ServerSocketChannel
                        val channel: SocketChannel = clientSocketChannel.accept()
                        // Only this device's own heart client may connect: a peer at an address
                        // of another host is closed.
                        if (NetworkInterface.getByInetAddress(channel.socket().inetAddress) == null) {
                            channel.close()
                            continue
                        }
                        channel.configureBlocking(false)
                        channel.register(selector, SelectionKey.OP_READ);
                        // The newest accepted client becomes the write target, while an older
                        // connection stays registered for reads.
                        this.channel = channel
                    } else {
                        if (next.isWritable && channel != null) {
                            val buffer: ByteBuffer? = cmd2Send.peek()
                            if (buffer != null) {
                                // A non-blocking write may send only part of the frame. The buffer
                                // keeps its position, so the rest goes out on a later writable
                                // pass.
                                this.channel?.write(buffer)
                                if (!buffer.hasRemaining()) {
                                    cmd2Send.poll()
                                }
                            }
                        }
                        if (next.isReadable) {
                            parseHeartData(next)
                            if (next.isValid) {
                                next.interestOps(SelectionKey.OP_READ)
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            // All registered channels and the server socket are closed before the outer thread
            // retries, which releases the port for the next bind.
            channel = null
            severSocketChannel?.close()
            selector?.let {
                for (selectionKey in it.keys()) {
                    val channel: SelectableChannel? = selectionKey.channel()
                    channel?.close()
                }
                it.close()
            }
        }

    }

    /**
     * Returns exactly len bytes, flipped, or null. On the non-blocking channel read returns 0 when
     * nothing is waiting, so the loop keeps polling until the buffer fills. End of stream (-1) or
     * an exception before the buffer is full gives null.
     */
    private fun readData(socketChannel: SocketChannel, len: Int):ByteBuffer? {
        val buffer = ByteBuffer.allocate(len)
        buffer.order(ByteOrder.BIG_ENDIAN)
        var flag = false
        while (true) {
            try {
                val read = socketChannel.read(buffer)

                // keep reading until the buffer is full or the stream ends
                if (read >= 0 && buffer.position() != len) {
                    continue
                }
                if (read > 0 && buffer.position() == len) {
                    flag = true
                }
                buffer.flip()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            break
        }

        return if (flag) buffer else null
    }

    private fun parseHeartData(next: SelectionKey) {
        val socketChannel = next.channel() as SocketChannel

        // A failed header read drops the key and socket, and clears the write target if it was
        // this client.
        val buffer1 = readData(socketChannel, 8 )?:run {
            next.cancel()
            socketChannel.close()
            if (channel == socketChannel) channel = null
            return
        }
        if (buffer1.int != 0x87654321.toInt()) {
            return
        }

        // body: command (4) + state (1) + data size (4) + data
        val bodyLen = buffer1.int - 8
        if (bodyLen < 9) {
            return
        }

        val buffer2 = readData(socketChannel, bodyLen)?:return
        if (buffer2.int != 0x10000001.toInt()) {
            return
        }

        val state = buffer2.get()
        val size = buffer2.int
        // size must fit in what is left of the body. With bodyLen 22, 13 bytes remain after the 9
        // fixed ones, so a size up to 13 is accepted.
        if (size < 0 || size > buffer2.remaining()) {
            return
        }

        val data = ByteArray(size)
        buffer2.get(data,0,size)
        // Every well-formed message, whatever its state, replaces the path that restartApp will
        // launch.
        launcherActivityPath = String(data,0,size,Charset.defaultCharset())

        // Only state 1 refreshes lastHeartTime; a state other than 1 to 3 changes nothing but the
        // path.
        when(state){
            1.toByte()->{
                heartCount++
                //收到正常心跳
                sendLog2Save("收到正常心跳...launcherActivityPath:$launcherActivityPath")
                lastHeartTime = System.currentTimeMillis()
                isExitNormal = false;
            }
            2.toByte(),3.toByte()->{
                //正常退出
                sendLog2Save("收到退出心跳...")
                isExitNormal = true
            }
        }

    }

    private fun checkHeart(){
        val timeOut = System.currentTimeMillis() - lastHeartTime
        //心跳超时
        val isHeartTimeOut = timeOut < 30000 && timeOut>=10000
        //正常退出超时
        val isNormalTimeOut= timeOut > 180000 && lastHeartTime!=0L


        if (lastHeartTime != 0L ){
            if((!isExitNormal && isHeartTimeOut)||(isExitNormal && isNormalTimeOut)){
                sendLog2Save("timeOut:$timeOut,isExitNormal:$isExitNormal,isHeartTimeOut:$isHeartTimeOut,isNormalTimeOut:$isNormalTimeOut")
                restartApp()
                return
            }
        }

        // Sleeps 5 s on the server thread, pausing the selector loop between checks.
        repeat(10) {
            Thread.sleep(500)
        }

        // Logs status on every 12th call, which is roughly once a minute.
        if(checkCount++%12==0){
            sendLog2Save("timeOut:$timeOut,isExitNormal:$isExitNormal,isHeartTimeOut:$isHeartTimeOut,isNormalTimeOut:$isNormalTimeOut")
        }
    }

    private fun restartApp(){
        sendLog2Save("startRestartApp.....$launcherActivityPath")
        // No restart happens before any message has supplied a path.
        if (TextUtils.isEmpty(launcherActivityPath)) return
        try {
            // Whether the launch succeeds or throws, lastHeartTime is then set 50 s ahead. timeOut
            // stays negative until then and reaches 10 s only 60 s after this call, which gives
            // the app time to start.
            Tools.restartAPP(this@KeepAliveHeartService, launcherActivityPath!!)
        }catch (e: Exception){
            e.message?.let { sendLog2Save(it) }

        }finally {
            //避免重复杀
            this@KeepAliveHeartService.lastHeartTime = System.currentTimeMillis() + 50 * 1000
        }

    }

}
