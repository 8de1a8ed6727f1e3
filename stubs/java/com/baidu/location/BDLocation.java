// Stand-in for the Baidu location SDK fix (com.baidu.location.BDLocation).
// Only the members service/BDGPSLocaSend reads; LocationClient builds it from system properties.
package com.baidu.location;

public class BDLocation {
    /** A fix from satellites. */
    public static final int TypeGpsLocation = 61;
    /** A fix from the network. */
    public static final int TypeNetWorkLocation = 161;
    /** A fix from the offline cache. */
    public static final int TypeOffLineLocation = 66;

    private final double latitude;
    private final double longitude;
    private final int locType;

    public BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }
}
