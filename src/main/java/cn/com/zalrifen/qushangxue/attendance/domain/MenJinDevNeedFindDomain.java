/*
 * Wraps a discovered access-control board with what still has to be done to it: two flags for
 * whether its IP or its door info needs setting, and a status type. Both flags start false, and
 * the status stays null until set.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.qushangxue.attendance.enums.MenJinStatusType;

public class MenJinDevNeedFindDomain {

    public boolean isIPNeedSet() {
        return isIPNeedSet;
    }

    public void setIPNeedSet(boolean ipNeedSet) {
        isIPNeedSet = ipNeedSet;
    }

    public MenJinDevNeedFindDomain(MenJinDevDomain devDomain) {
        // Only the device is set here; the status must be set separately before it prints as
        // anything but null.
        menJinDevDomain = devDomain;
    }

    private boolean isIPNeedSet =false;//IP需要设置

    public boolean isDoorInfoNeedSet() {
        return isDoorInfoNeedSet;
    }

    public void setDoorInfoNeedSet(boolean doorInfoNeedSet) {
        isDoorInfoNeedSet = doorInfoNeedSet;
    }

    private boolean isDoorInfoNeedSet=false;//门信息需要设置

    private MenJinDevDomain menJinDevDomain;
    private MenJinStatusType jinStatusType;

    public MenJinDevDomain getMenJinDevDomain() {
        return menJinDevDomain;
    }

    public void setMenJinDevDomain(MenJinDevDomain menJinDevDomain) {
        this.menJinDevDomain = menJinDevDomain;
    }

    /**
     * Throws NullPointerException if the wrapped device was set to null.
     */
    @Override
    public String toString() {
        // Reads both the wrapped device and the status type; the status type prints as null while unset.
        return menJinDevDomain.toString()+",jinStatusType="+jinStatusType;
    }

    public MenJinStatusType getJinStatusType() {
        return jinStatusType;
    }

    public void setJinStatusType(MenJinStatusType jinStatusType) {
        this.jinStatusType = jinStatusType;
    }
}
