// Stand-in for the Baidu location SDK client (com.baidu.location.LocationClient, served only as an AAR
// with native libs, and it asks Baidu's servers). Used by the wrapper server.BDLocationService for
// service/BDGPSLocaSend.
// After start() it reports, on its own thread, a fix built from system properties location.latitude and
// location.longitude (decimal degrees, read at every report) to every registered listener: every
// setOpenAutoNotifyMode minTime ms (at least 1000), else every scan span ms (>= 1000), else once; the
// first report comes one interval (1 s when reporting once) after start(). Without both properties (or
// with an unparsable value) the report is a fix of type 0 at 0,0, which is none of the three fix types
// the app accepts. stop() ends the reports.
package com.baidu.location;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LocationClient {
    private static final String LATITUDE_PROPERTY = "location.latitude";
    private static final String LONGITUDE_PROPERTY = "location.longitude";
    private static final int NO_FIX = 0;
    private static final long ONCE_DELAY_MS = 1000;

    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private ScheduledExecutorService reporter;

    public LocationClient(Context context) {
    }

    /** Takes effect at the next start(). */
    public synchronized void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        if (reporter != null) {
            return;
        }
        reporter = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "baidu-location-standin");
            t.setDaemon(true);
            return t;
        });
        long interval = option.reportIntervalMs();
        if (interval > 0) {
            reporter.scheduleAtFixedRate(this::report, interval, interval, TimeUnit.MILLISECONDS);
        } else {
            reporter.schedule(this::report, ONCE_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void stop() {
        if (reporter != null) {
            reporter.shutdownNow();
            reporter = null;
        }
    }

    private void report() {
        BDLocation location = currentLocation();
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private static BDLocation currentLocation() {
        String lat = System.getProperty(LATITUDE_PROPERTY);
        String lng = System.getProperty(LONGITUDE_PROPERTY);
        if (lat != null && lng != null) {
            try {
                return new BDLocation(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()),
                        BDLocation.TypeGpsLocation);
            } catch (NumberFormatException e) {
                // falls through to "no fix"
            }
        }
        return new BDLocation(0, 0, NO_FIX);
    }
}
