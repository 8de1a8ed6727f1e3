package cn.com.zalrifen.qushangxue.attendance.service;

import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;

import java.util.Comparator;

/**
 * 门排序: 先按门别名(同 MenJinDoorNameComparator), 再按设备ID, 最后按门ID
 */
public class MenJinDoorComparator implements Comparator<MenJinDoorDomain> {
    private final MenJinDoorNameComparator nameComparator = new MenJinDoorNameComparator();

    @Override
    public int compare(MenJinDoorDomain d1, MenJinDoorDomain d2) {
        int result = nameComparator.compare(d1.getDoorName(), d2.getDoorName());
        if (result != 0) {
            return result;
        }
        if (d1.getDeviceID() != d2.getDeviceID()) {
            return Integer.compare(d1.getDeviceID(), d2.getDeviceID());
        }
        return Integer.compare(d1.getDoorID(), d2.getDoorID());
    }
}
