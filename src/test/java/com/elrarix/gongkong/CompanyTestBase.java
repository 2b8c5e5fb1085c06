package com.elrarix.gongkong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.elrarix.gongkong.activity.LoginActivity;
import com.elrarix.gongkong.widget.DragListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the directory, detail and comment tests share: a located device, a logged-in user, a fresh user. */
public abstract class CompanyTestBase extends AppTestBase {
    private static int fresh;

    /** The device's last known position, as the location provider would report it. */
    protected static void locate(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Logs in through the log-in screen with the seed password. */
    protected void login(String email) throws Exception {
        Activity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_login).performClick();
        assertTrue(email, waitFor(login::isFinishing, 5000));
    }

    /** A new user at the backend: enterprise or personal, certified or not, with a mobile or not; returns the e-mail. */
    protected static String freshUser(boolean enterprise, boolean certified, boolean mobile) throws Exception {
        String email = "u" + (++fresh) + "." + System.nanoTime() + "@company-test.example";
        api("sendcode", "email", email, "type", "1");
        api("register", "email", email, "password", "123456", "code", backend.lastCode(email), "style", enterprise ? "1" : "0");
        int mid = api("login", "email", email, "password", "123456").get("mid").getAsInt();
        if (certified) {
            api("userauthentication", "mid", "" + mid, "type", enterprise ? "1" : "0", "IDImage", "/uploads/a.png",
                    "businessCardImage", "/uploads/b.png", "taxregistrationimage", "/uploads/c.png");
        }
        if (mobile) {
            String number = "139" + String.format("%08d", mid);
            api("sendcode", "mobile", number);
            api("bindmobile", "mid", "" + mid, "mobile", number, "code", backend.lastCode(number));
        }
        return email;
    }

    /** Calls the backend directly (test set-up only); fails unless it answers ret 1. */
    protected static JsonObject api(String name, String... kv) throws Exception {
        StringBuilder url = new StringBuilder("http://127.0.0.1:" + backend.getPort() + "/?api/" + name + "/TEST/1");
        for (int i = 0; i < kv.length; i += 2) {
            url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        try (InputStream in = new URL(url.toString()).openConnection(java.net.Proxy.NO_PROXY).getInputStream()) {
            JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertTrue(name + " " + o, o.get("ret").getAsInt() == 1);
            return o;
        }
    }

    /** The rows of a list that hold items of the class, header rows left out. */
    protected static <T> List<T> rows(ListView list, Class<T> cls) {
        List<T> l = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (cls.isInstance(o)) {
                l.add(cls.cast(o));
            }
        }
        return l;
    }

    /** The user scrolls to the end of the list and lets go there. */
    protected static void scrollToEnd(DragListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Taps the row at the position among the item rows (the header counted). */
    protected static void tapRow(ListView list, int position) {
        int p = position + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
    }

    /** The next activity the app asked for, without starting it. */
    protected static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The last request to the api with this name, or null. */
    protected static String last(String api) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).contains("?api/" + api + "/")) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }
}
