package cn.com.zalrifen.qushangxue.attendance.domain;

/**
 * 经纬度和定位时间(秒)
 */
public class LatLng {
    private double latitude;
    private double longitude;
    private long time;

    public LatLng(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }
}
