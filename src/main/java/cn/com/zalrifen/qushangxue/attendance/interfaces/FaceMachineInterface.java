package cn.com.zalrifen.qushangxue.attendance.interfaces;

/**
 * A face machine: a face device entry or a door with a face camera.
 */
public interface FaceMachineInterface {
    String getIP();

    int getMaxSupportFaceNum();

    boolean isIpc();

    int getDoorWorkTypeID();

    byte getOpenDoorType();
}
