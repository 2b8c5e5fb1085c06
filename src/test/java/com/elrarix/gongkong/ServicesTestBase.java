package com.elrarix.gongkong;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elrarix.gongkong.activity.LoginActivity;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Brand;
import com.elrarix.gongkong.util.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Steps shared by the product, work-order, model-selection and inquiry tests. */
public abstract class ServicesTestBase extends AppTestBase {

    protected MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Registers a new user with the backend and logs in as that user through LoginActivity; returns its mid. */
    protected int newUser() throws Exception {
        String email = "u" + System.nanoTime() + "@example.com";
        call("sendcode", "email", email, "type", "1");
        call("register", "email", email, "password", "123456", "style", "0", "code", backend().lastCode(email));
        Activity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_login).performClick();
        assertTrue(waitFor(login::isFinishing, 5000));
        return app().getUser_2().getMid();
    }

    /** Calls a backend api directly, as another client would; returns the reply. */
    protected static String call(String api, String... kv) throws Exception {
        StringBuilder q = new StringBuilder("http://app.example/?api/" + api + "/KEY/1");
        for (int i = 0; i < kv.length; i += 2) q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        try (InputStream in = new URL(q.toString()).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** Gives the device a GPS fix in Shanghai. */
    protected void gpsFix() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(31.23);
        l.setLongitude(121.47);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Taps an item of the activity's options menu. */
    protected void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
    }

    /** Taps the row at position (header rows included) of a list. */
    protected void row(ListView list, int position) {
        ListAdapter a = list.getAdapter();
        list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
    }

    /** The list's data rows, without header and footer rows. */
    @SuppressWarnings("unchecked")
    protected <T> List<T> rows(ListView list) {
        List<T> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o != null) l.add((T) o);
        }
        return l;
    }

    /** Hands the finished child's result to the parent that started it, as the system does. */
    protected void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitFor(() -> true, 0);
    }

    /** On the brand list (D2) the app opened for a choice, taps the brand of that name; returns the list. */
    protected Activity pickBrand(Activity brands, String name) {
        ListView list = brands.findViewById(R.id.brand_list);
        assertTrue(waitFor(() -> {
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog(); // 品牌列表有更新: 更新
            if (update != null && update.isShowing()) update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return list.getAdapter().getCount() > 0;
        }, 5000));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Brand) list.getAdapter().getItem(i)).getName())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.brand_cnt).performClick();
                return brands;
            }
        }
        throw new AssertionError("no brand " + name);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    protected void waitToast(String text) {
        assertTrue(text + " / " + toast(), waitFor(() -> text.equals(toast()), 5000));
    }

    /** Sends the app's requests to a server that answers every one with HTTP 500 until restored. */
    protected HttpServer networkDown() throws Exception {
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        down.createContext("/", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        down.start();
        HttpUtil.getHttpClient().setProxy("127.0.0.1", down.getAddress().getPort());
        return down;
    }

    protected void networkUp(HttpServer down) {
        HttpUtil.getHttpClient().setProxy("127.0.0.1", backend().getPort());
        down.stop(0);
    }

    /** The last request of that api the app sent. */
    protected String last(String api) {
        String found = null;
        synchronized (requests) {
            for (String r : requests) if (r.contains("api/" + api + "/")) found = r;
        }
        assertNotNull(api + " " + requests, found);
        return found;
    }
}
