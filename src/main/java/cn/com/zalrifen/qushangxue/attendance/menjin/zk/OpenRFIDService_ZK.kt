/*
 * Runs a restarting TCP server for ZhongKe readers. start hands UtilsTheadPool.runThead a loop
 * that calls doService, waits a second and repeats while isRun holds. Each doService pass builds a
 * fresh RFIDTCPProtocol_ZK and binds the constructor's port. It then alternates sending commands
 * and dispatching selector events to that protocol until isRun turns false or an IOException ends
 * the pass.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin.zk

import android.util.Log

import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetRFIDJustCardNumAndIdentificationListener
import cn.com.zalrifen.qushangxue.attendance.menjin.NIOServer
import cn.com.zalrifen.qushangxue.attendance.menjin.RFIDDataBackDoProcessor
import cn.com.zalrifen.utils.UtilsTheadPool

import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel

class OpenRFIDService_ZK(private val rfidDataBackDoProcessor: RFIDDataBackDoProcessor,
                         private val onGetRFIDJustCardNumAndIdentificationListener: OnGetRFIDJustCardNumAndIdentificationListener?,
                         private val port: Int,//服务器侦听的端口
                         private val onGetRFIDBackInfoListener: OnGetRFIDBackInfoListener) : NIOServer() {

    /**
     * Written by stop and close on the caller's thread and read by the server loop, so the write
     * must be visible across threads.
     */
    @Volatile
    private var isRun: Boolean = false
    /**
     * 中科开放TCP 传输的解析工具
     */
    private var rFIDTCPProtocol: RFIDTCPProtocol_ZK? = null

    /**
     * 开启服务
     */
    override fun start(port: Int){
          // Set before the task is queued so the loop's first check passes; the port argument is
          // unused, since doService binds the constructor's port.
          isRun = true
          UtilsTheadPool.runThead {
              Log.i("OpenRFIDService", "start...")
              while (isRun) {
                  //服务结束后循环重启，直到停止
                  this.doService()
                  // Waits a second before binding again after a pass fails or ends, so retries
                  // come about once a second.
                  Thread.sleep(1000)
              }
              Log.i("OpenRFIDService", "end...")
          }
    }

    override fun stop() {
        isRun = false
        // Also stops the processor's work thread, which close does not.
        rfidDataBackDoProcessor.stopWorkThread()
    }

    override fun doService() {
        //  开启TCP工作工具
        rFIDTCPProtocol = RFIDTCPProtocol_ZK(rfidDataBackDoProcessor,onGetRFIDBackInfoListener,onGetRFIDJustCardNumAndIdentificationListener)
        var selector: Selector? = null
        var parentChannel: ServerSocketChannel? = null
        var selectionKeys: MutableSet<SelectionKey>?
        var selectionKeyIterator: MutableIterator<SelectionKey>? = null
        try {
            onGetRFIDBackInfoListener.startListener()
            selector = Selector.open()// 创建多路复用器

            parentChannel = ServerSocketChannel.open()// 开启serverSocket接收客户端的初次连接
            parentChannel!!.socket().bind(InetSocketAddress(port))// 创建server端口
            if (parentChannel != null) {
                // 初始化中科TCP协议工具
                rFIDTCPProtocol?.init(selector, parentChannel)

                // Must come before register, since a blocking channel cannot be registered with a
                // selector.
                parentChannel.configureBlocking(false)

                val bytebuff = ByteBuffer.allocate(1024)
                //  设置属性为大端模式
                bytebuff.order(ByteOrder.BIG_ENDIAN)
                // The 1024-byte big-endian buffer rides along as the accept key's attachment.
                parentChannel.register(selector, SelectionKey.OP_ACCEPT, bytebuff)//服务端通道先注册OP_ACCEPT事件
                onStartUDPServerListener.startServerSuccess()
                while (isRun) {//检测停止标志
                    // 发送命令
                    rFIDTCPProtocol?.sendCmd(selector)
                    // The one-second timeout means isRun is rechecked and sendCmd runs again at
                    // least about once a second even with no traffic, so a stop takes effect
                    // within about a second.
                    val selectCount = selector!!.select(1000)
                    if (selectCount == 0) continue
                    selectionKeys = selector.selectedKeys()//事件选择的key
                    selectionKeyIterator = selectionKeys.iterator()
                    while (selectionKeyIterator!!.hasNext()) {
                        val selectionKey = selectionKeyIterator.next()
                        // The selector never clears its selected set itself, so a key left in it
                        // would be handled again after the next select.
                        selectionKeyIterator.remove()
                        if (selectionKey.isValid) {
                            try {
                                if (selectionKey.isAcceptable) {
                                    // A false result from any handler closes that key's channel when it is a reader's connection.
                                    if (!rFIDTCPProtocol?.handleAccept(selectionKey)!!)
                                        (selectionKey.channel() as? SocketChannel)?.close()
                                } else if (selectionKey.isWritable) {
                                    // Write is checked before read, so a key ready for both is
                                    // only read after a later select.
                                    if (!rFIDTCPProtocol?.handleWrite(selectionKey)!!)
                                        (selectionKey.channel() as SocketChannel).close()
                                } else if (selectionKey.isReadable) {
                                    if (!rFIDTCPProtocol?.handleRead(selectionKey)!!)
                                        (selectionKey.channel() as SocketChannel).close()
                                }
                            } catch (e: IOException) {
                                // A reader's broken connection is closed; the other readers stay.
                                selectionKey.channel().close()
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Reached when opening, binding or the outer loop fails, for example on a port already
            // bound; the start loop then retries.
            onStartUDPServerListener.startServerError()
        } finally {
            // Closing the server socket and the readers' connections, then the selector that holds
            // them, frees the port for the next pass.
            parentChannel?.socket()?.close()
            parentChannel?.close()
            if (selector != null)
                selectionKeyIterator = ArrayList(selector.keys()).iterator()
            while (selectionKeyIterator!!.hasNext()) {
                selectionKeyIterator.next().channel().close()
                selectionKeyIterator.remove()
            }
            selector?.close()
            // Pairs with startListener at the top of the pass and runs even after a failure.
            onGetRFIDBackInfoListener.endListener()
        }
    }

    fun close(){
        // Unlike stop, this also stops the protocol but does not call stopWorkThread on the
        // processor.
        isRun = false
        rFIDTCPProtocol?.stop()
    }
}
