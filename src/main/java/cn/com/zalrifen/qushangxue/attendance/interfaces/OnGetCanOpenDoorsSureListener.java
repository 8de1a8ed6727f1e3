/*
 * Single callback that hands over a set of doors as strings.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import java.util.Set;

public interface OnGetCanOpenDoorsSureListener {
    /**
     * 获取当前时间段可以开启的门
     */
    void sure_getOpenDoors(Set<String> canOpenDoor);
}
