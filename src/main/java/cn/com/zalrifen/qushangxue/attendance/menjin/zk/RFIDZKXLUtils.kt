/*
 * Decodes and encodes the framed messages exchanged with the device. Each frame is a start byte, a
 * command byte, a two-byte data length, the data, an XOR checksum and an end byte. A caller first
 * passes a buffer to parseHead, which consumes the four header bytes. It then hands the returned
 * head and the same buffer to parseData, which checks the length, checksum and end byte before
 * dispatching on the command to a per-command decoder. The answer methods build replies, and each
 * goes through createCmd to wrap its data in the same frame layout.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin.zk

import android.util.Log
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.ParseBack
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.ParseBackHead
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.ParseBackHeart
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.ParseBackRegister
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.ParseBackSendLoca
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.ParseBackUnkownMsg
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.ParseDataResult
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.SendLoca
import java.nio.ByteBuffer
import java.util.Calendar
import java.util.Date

class RFIDZKXLUtils {
    companion object {
        /**
         * Every frame starts with this byte; parseHead rejects a frame whose first byte differs.
         */
        val CMD_START: Byte = 0x5A
        /**
         * parseData expects this as the last byte of the backing array, and createCmd writes it
         * last.
         */
        val CMD_END: Byte = 0xCA.toByte()
        /**
         * parseData dispatches on these command bytes; any other command yields
         * ParseBackUnkownMsg.
         */
        val CMD_REGISTER: Byte = 0xA4.toByte()
        val CMD_HEART: Byte = 0xA2.toByte()
        val CMD_LOCA_DATA: Byte = 0xA6.toByte()
        /*处理命令消息头，获取数据域长度*/
        fun parseHead(byteBuffer: ByteBuffer): ParseBackHead{
            // The buffer advances one byte even on failure, so after a head error it is no longer
            // at the frame start.
            val byteStart = byteBuffer.get()
            if (byteStart != CMD_START) {
                // Failure uses result code 0 with command and length zero, and success uses 200,
                // so callers must check resultCode before using cmd or cmdLen.
                return ParseBackHead(ParseDataResult(0,"head error"),0,0)
            }
            val cmd = byteBuffer.get()
            // This is read as a signed short in the buffer's current byte order, so a length above
            // 32767 comes out negative and parseData rejects it.
            val dataLen = byteBuffer.short
            return ParseBackHead(ParseDataResult(200,"head success"), cmd, dataLen)
        }
        fun parseData(head: ParseBackHead,byteBuffer: ByteBuffer):ParseBack{
            // The buffer must be positioned just past the four header bytes that parseHead
            // consumed.
            val originPosition = byteBuffer.position()
            val end = originPosition + head.cmdLen
            // The backing array is indexed directly, and the checksum and end byte come from its
            // last two slots. The array must therefore hold exactly one frame, and buffer
            // positions must equal array indices.
            val byteTmp = byteBuffer.array()
            // Example: a 12-byte array with position 4 and cmdLen 6 gives end 10, the largest
            // allowed, which leaves slots 10 and 11 for the checksum and end byte.
            if (head.cmdLen < 0 || end > byteTmp.size - 2) {
                return ParseBack(ParseDataResult(0, "数据长度错误"))
            }
            // The checksum is the XOR of the command byte, the length bytes and every data byte,
            // the same bytes createCmd covers.
            var checkSum = head.cmd
            val bytesLen = Tools.shortToByte(head.cmdLen)
            for (byte in bytesLen) {
                checkSum = (checkSum.toInt() xor byte.toInt()).toByte()
            }
            for (i in originPosition until end) {
                checkSum = (checkSum.toInt() xor byteTmp[i].toInt()).toByte()
            }
            if (byteTmp[byteTmp.size - 2] != checkSum) {
                return ParseBack(ParseDataResult(0, "校验和失败"))
            }
            if (byteTmp[byteTmp.size - 1] != CMD_END) {
                return ParseBack(ParseDataResult(0, "命令尾失败"))
            }
            Log.i("RFIDZKXLUtils", "cmd:${Integer.toHexString(head.cmd.toInt())},dataLen:${head.cmdLen}")
            // Each decoder reads from the current position, just past the header, and advances the
            // buffer through the data.
            val parseBack: ParseBack = when(head.cmd){
                CMD_REGISTER -> parseDataRegister(byteBuffer, head.cmdLen)
                CMD_HEART -> parseDataHeart(byteBuffer, head.cmdLen)
                CMD_LOCA_DATA -> parseDataLocaData(byteBuffer, head.cmdLen)
                else -> ParseBackUnkownMsg()
            }
            return parseBack
        }

        /*设备发送的身份识别信息，即心跳*/
        private fun parseDataHeart(byteBuffer: ByteBuffer,dataLen: Short): ParseBack {
            val sb = StringBuilder()
            // The first data byte is a serial number that answerHeart echoes back; the remaining
            // dataLen - 1 bytes become the identity, one char per byte.
            val number = byteBuffer.get()
            for (i in 1 until dataLen) {
                val byte = byteBuffer.get()
                sb.append(byte.toChar())
            }
            val identify = sb.toString()
            val parseBack = ParseBackHeart(ParseDataResult(200,"parseDataHeart Success"),identify,number)
            return parseBack
        }
        /*设备发送的注册身份信息*/
        private fun parseDataRegister(byteBuffer: ByteBuffer,dataLen: Short): ParseBack {
            // All dataLen bytes are decoded with the platform default charset.
            val bytes = ByteArray(dataLen.toInt())
            byteBuffer.get(bytes,0,dataLen.toInt())
            val identify = String(bytes)
            val parseBack = ParseBackRegister(ParseDataResult(200,"parseDataHeart Success"),identify)
            return parseBack
        }
        /*设备发送的卡数据*/
        private fun parseDataLocaData(byteBuffer: ByteBuffer,dataLen: Short): ParseBack {
            /*卡数量*/
            val count = (dataLen - 1) / 29
            // After one leading batch byte, each card record takes 29 bytes: 1 signal, 1 type, 1
            // card, 5 id, 7 time, 1 flag and 13 info. So dataLen 59 gives count 2, and trailing
            // bytes that do not make a full record are not read.
            val batch = byteBuffer.get()
            val locas = arrayListOf<SendLoca>()
            // When dataLen is under 30, count is 0 and an empty list is returned.
            if (count > 0) {
                for (i in 1..count) {
                    /*信号场强*/
                    val signal = byteBuffer.get()
                    val type = byteBuffer.get()
                    val card = byteBuffer.get()
                    /*5字节卡号*/
                    val id = String.format("%02x%02x%02x%02x%02x",byteBuffer.get(),byteBuffer.get(),byteBuffer.get(),byteBuffer.get(),byteBuffer.get())
                    /*日期时间*/
                    val time = String.format("%04d-%02d-%02d %02d:%02d:%02d",byteBuffer.short,byteBuffer.get(),byteBuffer.get(),byteBuffer.get(),byteBuffer.get(),byteBuffer.get())
                    // Before this flag come the five id bytes and the time. Each id byte is
                    // formatted as unsigned two-digit hex, so the id is always ten characters. The
                    // time is a two-byte year followed by five single bytes, printed in decimal. A
                    // zero flag turns the 13 info bytes into their decimal values run together, so
                    // bytes 1 and 23 give "123". Any other flag value decodes them as text.
                    val indoorCmd = byteBuffer.get()
                    val indoor = if (indoorCmd.toInt() == 0) {
                        String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s",byteBuffer.get(),byteBuffer.get(),byteBuffer.get(),byteBuffer.get()
                            ,byteBuffer.get(),byteBuffer.get(),byteBuffer.get(),byteBuffer.get(),byteBuffer.get()
                            ,byteBuffer.get(),byteBuffer.get(),byteBuffer.get(),byteBuffer.get())
                    }
                    else{
                        val bytes = ByteArray(13)
                        byteBuffer.get(bytes)
                        String(bytes)
                    }
                    // The flag byte, not the earlier type byte, is stored as the record's type.
                    val loca = SendLoca(signal,id,time,indoorCmd,indoor)
                    locas.add(loca)
                }
            }
            // The batch byte is returned as serialNo; answerSendLoca takes such a serial byte as
            // its reply data.
            val parseBack = ParseBackSendLoca(ParseDataResult(200,"parseDataLocaData Success"), batch, locas)
            return parseBack
        }

        /**
         * Builds a date-time string from seven BCD bytes, with the two year bytes printed back to
         * back as two digits each.
         */
        private fun GetBCDTime(year1: Byte, year2: Byte, mon: Byte, day:Byte, hour:Byte, min:Byte, sec:Byte):String{
            val time = String.format("%02d%02d-%02d-%02d %02d:%02d:%02d",
                BCD2DEC(year1),BCD2DEC(year2),BCD2DEC(mon),BCD2DEC(day),BCD2DEC(hour),BCD2DEC(min),BCD2DEC(sec))
            return time
        }
        private fun BCD2DEC(bcd:Byte):Int{
            // Subtracts 6 for each full tens nibble: 0x25 is 37, 37 / 16 = 2, and 37 - 12 = 25.
            val dec = bcd - (bcd / 16) * 6
            return dec.toInt()
        }
        private fun createCmd(cmdByte: Byte, dataArray: ByteArray): ByteArray{
            // The frame size is 4 header bytes plus the data plus the checksum and end byte, so a
            // one-byte reply is 7 bytes long.
            val byteBuffer = ByteBuffer.allocate(4 + dataArray.size + 1 + 1)
            byteBuffer.run {
                val lenBytes = Tools.shortToByte(dataArray.size.toShort())
                // The checksum is computed before anything is written, over the same bytes that
                // parseData checks.
                var checkSum = cmdByte
                Log.i("createCmd", "byte:$cmdByte")
                for (element in lenBytes) {
                    checkSum = (checkSum.toInt() xor element.toInt()).toByte()
                }
                for (element in dataArray) {
                    checkSum = (checkSum.toInt() xor element.toInt()).toByte()
                }
                put(CMD_START)
                put(cmdByte)
                // A freshly allocated ByteBuffer is big-endian, so the length is written high byte
                // first.
                putShort(dataArray.size.toShort())
                put(dataArray)
                put(checkSum)
                put(CMD_END)
            }
            // The puts fill the buffer exactly, so the whole backing array is the frame.
            return byteBuffer.array()
        }
        /*回复注册信息，同步服务器时间*/
        fun answerRegister(): ByteArray{
            val cal = Calendar.getInstance()
            val date = Date()
            cal.time = date
            val year = cal[Calendar.YEAR]
            // Calendar.MONTH counts from zero, hence the +1: March gives 2 and is sent as 3.
            val month = cal[Calendar.MONTH] + 1
            val day = cal[Calendar.DAY_OF_MONTH]
            val hour = cal[Calendar.HOUR_OF_DAY]
            val minute = cal[Calendar.MINUTE]
            val second = cal[Calendar.SECOND]
            // The seven data bytes are the year's two bytes, in the reverse of the order
            // Tools.shortToByte returns them, then month, day, 24-hour hour, minute and second.
            // All come from the local clock and default time zone.
            val array = ByteArray(7)
            val yearBytes = Tools.shortToByte(year.toShort())
            array[0] = yearBytes[1]
            array[1] = yearBytes[0]
            array[2] = month.toByte()
            array[3] = day.toByte()
            array[4] = hour.toByte()
            array[5] = minute.toByte()
            array[6] = second.toByte()
            return createCmd(0xA3.toByte(), array)
        }
        fun answerHeart(parseBackHeart: ParseBackHeart): ByteArray{
            // The data is one serial byte followed by one byte per identity char, keeping each
            // char's low eight bits. This echoes the heartbeat's serial and identity under
            // CMD_HEART.
            val bytes = ByteArray(parseBackHeart.identity.length + 1)
            bytes[0] = parseBackHeart.serialNo
            var i = 0
            for (char in parseBackHeart.identity) {
                bytes[++i] = char.toByte()
            }
            return createCmd(CMD_HEART, bytes)
        }
        fun answerSendLoca(serialNo: Byte): ByteArray{
            // The reply data is the single serial byte, framed under CMD_LOCA_DATA.
            val bytes = ByteArray(1)
            bytes[0] = serialNo
            return createCmd(CMD_LOCA_DATA, bytes)
        }

    }
}
