// Stand-in for the Baidu location SDK's client: reports the device's last known location from LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Runnable report = this::report;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        handler.post(report);
    }

    public void requestLocation() {
        if (started) {
            handler.removeCallbacks(report);
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    /**
     * Reads only a cached last-known fix and reports latitude and longitude 0 when there is none,
     * whereas the Baidu SDK actively locates the device.
     */
    private void report() {
        if (!started) {
            return;
        }
        Location last = null;
        for (String provider : option.openGps
                ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }
                : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
            try {
                last = manager.getLastKnownLocation(provider);
            } catch (RuntimeException e) {
                last = null;
            }
            if (last != null) {
                break;
            }
        }
        BDLocation location = last == null ? new BDLocation(0, 0)
                : new BDLocation(last.getLatitude(), last.getLongitude());
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(location);
        }
        if (started && option.scanSpan >= 1000) {
            handler.postDelayed(report, option.scanSpan);
        }
    }
}
