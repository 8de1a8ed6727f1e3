/*
 * Maps each card-reading source to the integer code that getType returns, from 1 for USB up to 5
 * for face recognition.
 */
package cn.com.zalrifen.qushangxue.attendance.enums;

//CARD_NUM_TYPE
//读卡方式（1:USB刷卡（或者按键）,2:串口刷卡,3:门禁卡,4:接受RFID刷卡,5:接受人脸识别刷卡成功信息）
public enum CardNumType {
    USB(1),
    SERIALPORY(2),
    MENJIN(3),
    RFID(4),
    Face(5);


    private CardNumType(int type) {
        this.type = type;
    }

    private int type;

    public int getType() {
        return type;
    }
}
