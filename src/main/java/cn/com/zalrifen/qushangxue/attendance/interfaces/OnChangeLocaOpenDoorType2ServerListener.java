/*
 * Supplies the current open-door type both as an int for the server and as an enum.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.utils.enums.OpenDoorAttenType;

public interface OnChangeLocaOpenDoorType2ServerListener {
    int getOpenDoorType2Server();
    OpenDoorAttenType getOpenDoorAttenType();
}
