/*
 * Reader types keyed by numeric card-maker ID.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin.enums

/**
 * 描述：RFID 射频卡的类型
 */
enum class RFIDMachineType(val TypeID:Int){
    HaiKang(1),//海康射频卡
    ZhongKe(2),//中科
    Unknown(0);//不识别电子卡类型
    companion object {
        /**
         * Linear search over the three constants; any unmatched ID, such as 5, returns Unknown, as
         * 0 does.
         */
        fun getTypeByID(id: Int): RFIDMachineType {
            for (type in RFIDMachineType.values())
                if (type.TypeID == id)
                    return type
            return RFIDMachineType.Unknown
        }
    }
}
