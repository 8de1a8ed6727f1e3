/*
 * Splits the file at the given path into 30 KB chunks, recording each chunk's start offset and
 * length plus the total file size.
 */
package cn.com.zalrifen.qushangxue.attendance.domain

import java.io.File

/**
 * 推送更新程序到设备
 *
 * 按 30KB 分块
 */
class SendCmdUpdataAppDomain (path:String){
    private var appPath = ""
        set(value) {
            field = value
            val file = File(field)
            this.totalSize = file.length()
            //分块
            var  index = 0L
            while (index < file.length()){
                // For a 70000-byte file, chunks start at 0, 30720 and 61440, and the last one is
                // 8560 bytes long.
                val  partSize = kotlin.math.min(30*1024L, file.length() - index)
                parts.add(UpdataAppStartIndex(
                    index.toInt(),
                    partSize
                ))
                index += 30*1024L
            }
        }

    var totalSize: Long = 0L

    val parts = arrayListOf<UpdataAppStartIndex>()

    /**
     * This block must stay below the declaration of parts, because the setter adds to parts and
     * initialisers run from top to bottom.
     */
    init {
        this.appPath = path
    }
}
