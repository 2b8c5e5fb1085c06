/*
 * Scans the enabled location providers on the calling thread, keeps the fix with the latest time,
 * converts it to the app's Location and posts the result to the main looper. The callback
 * therefore runs later even when getLocation is called on the main thread. The listener used is
 * whichever one is set when the Runnable runs.
 */
package com.elrarix.gongkong.util;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.elrarix.gongkong.bean.Location;

/**
 * 获取当前位置：取已开启的定位方式中最新的一次定位，在主线程回调，没有定位时回调 null
 */
public class ComputLocation {

    private Context context;
    private OnLocationComplete onLocationComplete;

    public ComputLocation(Context context) {
        this.context = context;
    }

    public void setOnLocationComplete(OnLocationComplete onLocationComplete) {
        this.onLocationComplete = onLocationComplete;
    }

    public void getLocation() {
        android.location.Location last = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            // If gps has a fix at time 1000 and network has one at 2000, network wins; on equal
            // times the first fix seen stays.
            for (String provider : manager.getProviders(true)) {
                // The catch sits inside the loop, so a provider refused for lack of permission
                // does not stop the others from being tried.
                try {
                    android.location.Location l = manager.getLastKnownLocation(provider);
                    if (l != null && (last == null || l.getTime() > last.getTime())) {
                        last = l;
                    }
                } catch (SecurityException e) { // 没有定位权限
                    e.printStackTrace();
                }
            }
        }
        final Location location;
        if (last == null) {
            location = null;
        } else {
            location = new Location();
            location.setLatitude(last.getLatitude());
            location.setLontitude(last.getLongitude());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If no listener is set at run time, the result is dropped.
                if (onLocationComplete != null) {
                    onLocationComplete.onComplete(location);
                }
            }
        });
    }

    public interface OnLocationComplete {
        void onComplete(Location location);
    }
}
