/*
 * Immutable pairing of an open-door command index with the card-swipe time; the constructor fixes
 * both values and there are no setters.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

/**
 * 开门指令序号及刷卡时间
 */
public class OpenDoorCardAndFace {

    private int cmdIndex;
    private long collIDCardTime;

    public OpenDoorCardAndFace(int cmdIndex, long collIDCardTime) {
        super();
        this.cmdIndex = cmdIndex;
        this.collIDCardTime = collIDCardTime;
    }

    public int getCmdIndex() {
        return cmdIndex;
    }

    public long getCollIDCardTime() {
        return collIDCardTime;
    }


}
