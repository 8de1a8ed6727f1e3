// Stand-in for the Baidu location SDK options (com.baidu.location.LocationClientOption).
// service/BDGPSLocaSend calls setOpenAutoNotifyMode; the wrapper server.BDLocationService calls
// setOpenGps, setCoorType and setScanSpan. LocationClient reads the scan span and the auto-notify time to
// pick its report interval; GPS and coordinate type change nothing (positions come from properties).
package com.baidu.location;

public class LocationClientOption {
    private int scanSpan;
    private boolean autoNotify;
    private int autoNotifyMinTimeMs;

    public LocationClientOption() {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    /**
     * Reports every scanSpan ms; below 1000 ms a started client reports once.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /**
     * Switches to reports every minTimeMs ms; the distance and mode are accepted (a stand-in position
     * moves only when its properties change).
     */
    public void setOpenAutoNotifyMode(int minTimeMs, int minDistanceM, int notifyMode) {
        this.autoNotify = true;
        this.autoNotifyMinTimeMs = minTimeMs;
    }

    /** Report interval in ms, or 0 to report once. */
    long reportIntervalMs() {
        if (autoNotify) {
            return Math.max(autoNotifyMinTimeMs, 1000);
        }
        return scanSpan >= 1000 ? scanSpan : 0;
    }
}
