package cn.com.zalrifen.qushangxue.attendance.domain;

/**
 * 定位数据
 */
public class NeedSend_LatLng extends NeedSendDataDomain {
    private LatLng latLng;

    public NeedSend_LatLng(LatLng latLng) {
        super();
        setDataType(1);
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
