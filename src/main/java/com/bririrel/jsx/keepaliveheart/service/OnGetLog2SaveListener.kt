/*
 * Callback that receives each log filename decoded by KeepLiveHeartClient.
 */
package com.bririrel.jsx.keepaliveheart.service

interface OnGetLog2SaveListener {
    /**
     * 获取进程日志
     */
    fun getKeepAliveLog(log: String)
}
