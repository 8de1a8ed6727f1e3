/*
 * Serializable holder for one float maximum temperature, which stays 0.0 until setMaxTemp is
 * called.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

public class OtherModuleArgument implements Serializable {

    private float maxTemp;

    public void setMaxTemp(float maxTemp) {
        this.maxTemp = maxTemp;
    }

    public float getMaxTemp() {
        return maxTemp;
    }

}
