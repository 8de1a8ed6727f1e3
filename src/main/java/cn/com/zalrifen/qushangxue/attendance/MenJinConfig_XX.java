/*
 * Subclass of MenJinConfigActivity for another controller type in which each of the eight device
 * actions is overridden with an empty body, so invoking any of them has no effect.
 */
package cn.com.zalrifen.qushangxue.attendance;

public class MenJinConfig_XX extends MenJinConfigActivity {
    @Override
    protected void getReportServerIP() {

    }

    @Override
    protected void setReportServerIP() {

    }

    @Override
    protected void getDoorContrlParameter() {

    }

    @Override
    protected void setDoorContrlParameter() {

    }

    @Override
    protected void getDoorOpenTime() {

    }

    @Override
    protected void setDoorOpenTime() {

    }

    @Override
    protected void testOpenDoor() {

    }

    @Override
    protected void findDev() {

    }
}
