// Stand-in for the Baidu location SDK listener base class (com.baidu.location.BDAbstractLocationListener).
// service/BDGPSLocaSend extends it and overrides onReceiveLocation.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
