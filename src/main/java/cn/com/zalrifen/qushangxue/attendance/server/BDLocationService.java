package cn.com.zalrifen.qushangxue.attendance.server;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位, 包装 LocationClient
 */
public class BDLocationService {
    private final LocationClient client;

    public BDLocationService(Context context) {
        client = new LocationClient(context.getApplicationContext());
    }

    /**
     * GPS on, Baidu coordinates, a fix every 3 s until the caller changes it.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(3000);
        return option;
    }

    /**
     * The option takes effect at the next start().
     */
    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
