// Stand-in for the Baidu Location SDK (com.baidu.location.LocationClientOption): what and how often
// a LocationClient reports. The unread settings (address, POI, description, notify, ...) ask for
// extras that this stand-in has no source for.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    /** "gcj02" (default), "bd09ll" or "wgs84". */
    public String coorType = "gcj02";
    /** Milliseconds between fixes; below 1000 the client reports once per start(). */
    public int scanSpan = 0;
    public boolean isIgnoreCacheException = true;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    private boolean openGps;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
