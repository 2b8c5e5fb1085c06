package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu map SDK, written from the app's calls: geocoding. Instead of the map
 * service it looks the address up in the city table cities.txt (next to this class) by the city
 * name the text contains, and answers on the main thread.
 */
public class GeoCoder {
    private static Map<String, LatLng> cities;
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Returns whether a request went out, i.e. a listener is there to hear the answer. */
    public boolean geocode(GeoCodeOption option) {
        if (listener == null) {
            return false;
        }
        String text = option.address + "|" + option.city;
        LatLng found = null;
        for (Map.Entry<String, LatLng> city : cities().entrySet()) {
            if (text.contains(city.getKey())) {
                found = city.getValue();
                break;
            }
        }
        final GeoCodeResult result = new GeoCodeResult(found);
        final OnGetGeoCoderResultListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.onGetGeoCodeResult(result));
        return true;
    }

    /** Releases the listener; a later geocode sends no request. */
    public void destroy() {
        listener = null;
    }

    private static synchronized Map<String, LatLng> cities() {
        if (cities == null) {
            cities = new LinkedHashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    GeoCoder.class.getResourceAsStream("cities.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] fields = line.trim().split("\\s+");
                    if (fields.length == 3 && !fields[0].startsWith("#")) {
                        cities.put(fields[0],
                                new LatLng(Double.parseDouble(fields[1]), Double.parseDouble(fields[2])));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cities.txt", e);
            }
        }
        return cities;
    }
}
