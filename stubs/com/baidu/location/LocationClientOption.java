// Stand-in for Baidu location's LocationClientOption: location settings; only "need address" matters to the stand-in.
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress;

    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    // The settings below tune the real positioning engine, which the stand-in has none of.
    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int spanMs) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setOpenGps(boolean open) {
    }

    public void setIsNeedAltitude(boolean need) {
    }
}
