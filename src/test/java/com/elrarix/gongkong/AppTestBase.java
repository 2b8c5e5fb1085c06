package com.elrarix.gongkong;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elrarix.gongkong.activity.LoginActivity;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.widget.DragListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs the app under Robolectric against the local backend: every request of the app goes to
 * the backend on loopback, whatever host its URL names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The URLs of the requests the app sent since the test began. */
    protected static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    protected static Backend backend;
    private static final Semaphore opening = new Semaphore(1);
    private static int fresh;
    private static HttpServer gateway;
    private static volatile int gatewayStatus;
    private static volatile byte[] gatewayBody;
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();

    @Before
    public void pointAtBackend() {
        if (backend == null) {
            backend = Backend.start();
            ((DefaultHttpClient) HttpUtil.getHttpClient().getHttpClient()).addRequestInterceptor(
                    (request, context) -> requests.add(request.getRequestLine().getUri()));
            // 界面打开期间请求先不发出：手机上首次布局总在回复之前（见 launch）。
            // 请求逐个发出：客户端的请求共用一个 HttpContext，并发时可能读到别的请求已释放的连接
            // （"Connection has been shut down"）。
            HttpUtil.getHttpClient().setThreadPool(new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
                @Override
                protected void beforeExecute(Thread t, Runnable r) {
                    opening.acquireUninterruptibly();
                    opening.release();
                }
            });
        }
        HttpUtil.getHttpClient().setProxy("127.0.0.1", backend.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        requests.clear();
    }

    /** Starts the activity as the system would: created, started, resumed and shown. */
    protected Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        for (Iterator<ActivityController<? extends Activity>> it = running.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> finished = it.next();
            if (finished.get().isFinishing()) { // the system destroys what finished
                finished.pause().stop().destroy();
                it.remove();
            }
        }
        ActivityController<? extends Activity> controller;
        opening.acquireUninterruptibly(); // setup() idles between the steps that a phone runs in one go
        try {
            controller = Robolectric.buildActivity(cls, intent).setup();
        } finally {
            opening.release();
        }
        running.add(controller);
        return controller.get();
    }

    /** Recreates the activity as a rotation does: its state saved, a new one built from it. */
    protected Activity recreate(Activity activity) {
        for (ActivityController<? extends Activity> c : running) {
            if (c.get() != activity) continue;
            opening.acquireUninterruptibly();
            try {
                return c.recreate().get();
            } finally {
                opening.release();
            }
        }
        throw new AssertionError("not running: " + activity);
    }

    protected Activity launch(Class<? extends Activity> cls) throws ClassNotFoundException {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Waits for the app to start an activity and launches it; null if none starts in time. */
    protected Activity next(long timeoutMs) throws ClassNotFoundException {
        Intent[] started = new Intent[1];
        boolean ok = waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
        return ok ? launch(started[0]) : null;
    }

    /** Runs the main looper, with short real sleeps for the async callbacks, until done or timeout. */
    protected boolean waitFor(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** On the intro, goes to the last page and taps its enter button; returns the next screen. */
    protected Activity enter(Activity intro) throws ClassNotFoundException {
        ViewPager pager = (ViewPager) intro.findViewById(R.id.carouse_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        intro.findViewById(R.id.carouse_enter).performClick();
        return next(2000);
    }

    /** The backend replacement the app talks to. */
    protected static Backend backend() {
        return backend;
    }

    /** Pulls the list down well past its header and lets go, as a user asks for a refresh. */
    protected void pullToRefresh(DragListView list) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        for (int y = 10; y <= 810; y += 20) { // a finger moves in many small steps
            int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 810 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + y, action, 50, y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Scrolls the list to its last row and lets it come to rest, which is when it loads more, again
     * and again until done holds: the app turns loading back on only after a page is in.
     */
    protected boolean scrollToEnd(DragListView list, BooleanSupplier done, long timeoutMs) {
        return waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            return false;
        }, timeoutMs);
    }

    /** Rows of the list that are items, not header or footer views. */
    protected static int items(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Until the next test (or {@link #backendAnswers()}), every request of the app gets this status
     * and body instead of the backend's reply, as from a failing gateway: a 200 with an error page or
     * an empty body, or a 502 for a failed request.
     */
    protected static void answerAll(int status, String body) throws IOException {
        if (gateway == null) {
            gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            gateway.createContext("/", ex -> {
                ex.sendResponseHeaders(gatewayStatus, gatewayBody.length == 0 ? -1 : gatewayBody.length);
                ex.getResponseBody().write(gatewayBody);
                ex.close();
            });
            gateway.start();
        }
        gatewayStatus = status;
        gatewayBody = body.getBytes(UTF_8);
        HttpUtil.getHttpClient().setProxy("127.0.0.1", gateway.getAddress().getPort());
    }

    /** The backend answers the app's requests again. */
    protected static void backendAnswers() {
        HttpUtil.getHttpClient().setProxy("127.0.0.1", backend.getPort());
    }

    /**
     * Keeps the app's requests from being sent until {@link #releaseRequests()}, so that the screen
     * can be left while they are pending. Launch nothing in between: launching holds them too.
     */
    protected static void holdRequests() {
        opening.acquireUninterruptibly();
    }

    protected static void releaseRequests() {
        opening.release();
    }

    /** Leaves the screen as the back key does: it finishes and the system destroys it. */
    protected void leave(Activity activity) {
        for (ActivityController<? extends Activity> c : running) {
            if (c.get() == activity) {
                activity.finish();
                c.pause().stop().destroy();
                running.remove(c);
                return;
            }
        }
        throw new AssertionError("not running: " + activity);
    }

    protected static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Calls the backend directly, as another client would; fails unless it answers ret 1. */
    protected static JsonObject api(String name, Object... kv) throws IOException {
        StringBuilder url = new StringBuilder("http://127.0.0.1:" + backend.getPort() + "/?api/" + name + "/KEY/1");
        for (int i = 0; i < kv.length; i += 2) {
            url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), UTF_8));
        }
        try (InputStream in = new URL(url.toString()).openConnection(Proxy.NO_PROXY).getInputStream()) {
            JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
            assertTrue(name + " " + o, o.get("ret").getAsInt() == 1);
            return o;
        }
    }

    /** A new user at the backend: enterprise or personal, certified or not, with a mobile or not; returns the e-mail. */
    protected static String freshUser(boolean enterprise, boolean certified, boolean mobile) throws IOException {
        String email = "u" + (++fresh) + "." + System.nanoTime() + "@example.com";
        api("sendcode", "email", email, "type", 1);
        api("register", "email", email, "password", "123456", "code", backend.lastCode(email), "style", enterprise ? 1 : 0);
        int mid = api("login", "email", email, "password", "123456").get("mid").getAsInt();
        if (certified) {
            certify(mid, enterprise);
        }
        if (mobile) {
            bindMobile(mid);
        }
        return email;
    }

    /** Has the backend take the user's certificates, as though uploaded. */
    protected static void certify(int mid, boolean enterprise) throws IOException {
        api("userauthentication", "mid", mid, "type", enterprise ? 1 : 0, "IDImage", "/uploads/a.png",
                "businessCardImage", "/uploads/b.png", "taxregistrationimage", "/uploads/c.png");
    }

    /** Binds a mobile number of the user's own to the user, with the texted code. */
    protected static void bindMobile(int mid) throws IOException {
        String number = "139" + String.format("%08d", mid);
        api("sendcode", "mobile", number);
        api("bindmobile", "mid", mid, "mobile", number, "code", backend.lastCode(number));
    }

    /** Logs in through the log-in screen with the seed password; returns the user's mid. */
    protected int logIn(String email) throws Exception {
        Activity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_login).performClick();
        assertTrue(email, waitFor(login::isFinishing, 5000));
        return app().getLoginUser().getMid();
    }

    /** The device's last known position, as the location provider would report it. */
    protected static void locate(double lat, double lon) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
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

    /** Hands the finished child's result to the parent that started it, as the system does. */
    protected void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitFor(() -> true, 0);
    }

    /** The view of that id in the popup window on show. */
    protected static View popup(int id) {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(w.isShowing());
        return w.getContentView().findViewById(id);
    }

    /** Waits for a dialog, checks its title and taps its button. */
    protected void answer(String title, int button) {
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    protected void waitToast(String text) {
        assertTrue(text + " / " + toast(), waitFor(() -> text.equals(toast()), 5000));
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

    /** How many requests went to the api, for the given page (0: any page). */
    protected static int sent(String api, int page) {
        int n = 0;
        synchronized (requests) {
            for (String r : requests) if (r.contains("api/" + api + "/") && (page == 0 || (r + "&").contains("&page=" + page + "&"))) n++;
        }
        return n;
    }

    /**
     * Ends what the test set going within it, so that no late reply or count-down message reaches
     * the next test's set-up: the screens that finished are destroyed (which stops their
     * count-downs), then the main looper runs until the app's requests and threads are done.
     */
    @After
    public void settleDown() {
        for (ActivityController<? extends Activity> c : running) if (c.get().isFinishing()) c.pause().stop().destroy();
        settle();
    }

    /** Runs the main looper until no request of the app is in flight and no other thread runs its code, twice in a row. */
    protected void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpUtil.getHttpClient().getThreadPool();
        boolean[] was = new boolean[1];
        waitFor(() -> {
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement e : t.getValue()) idle &= t.getKey() == Thread.currentThread() || !e.getClassName().startsWith("com.elrarix.");
            }
            boolean done = was[0] && idle;
            was[0] = idle;
            return done;
        }, 5000);
    }
}
