// Stand-in for Baidu location's LocationClient (a device): start/requestLocation deliver on the main looper the location in the system properties baidu.location.latitude/.longitude/.city/.district, or result code 62 (nothing located) when a coordinate is missing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /**
     * The context is dropped here, while the real client needs it to reach its positioning
     * service.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        deliver();
    }

    public void stop() {
        started = false;
    }

    /** @return 0 when a location is on its way, 1 when the client is not started */
    public int requestLocation() {
        if (!started) return 1;
        deliver();
        return 0;
    }

    private void deliver() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) return;
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(location);
        });
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        String latitude = System.getProperty("baidu.location.latitude");
        String longitude = System.getProperty("baidu.location.longitude");
        if (latitude == null || longitude == null) return location;
        try {
            location.latitude = Double.parseDouble(latitude);
            location.longitude = Double.parseDouble(longitude);
        } catch (NumberFormatException e) {
            location.latitude = location.longitude = Double.MIN_VALUE;
            return location;
        }
        location.locType = BDLocation.TYPE_NETWORK_LOCATION;
        if (option.needAddress) {
            location.city = System.getProperty("baidu.location.city");
            location.district = System.getProperty("baidu.location.district");
        }
        return location;
    }
}
