package com.elrarix.gongkong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.widget.DragListView;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;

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
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();

    @Before
    public void pointAtBackend() {
        if (backend == null) {
            backend = Backend.start();
            ((DefaultHttpClient) HttpUtil.getHttpClient().getHttpClient()).addRequestInterceptor(
                    (request, context) -> requests.add(request.getRequestLine().getUri()));
            // 界面打开期间请求先不发出：手机上首次布局总在回复之前（见 launch）
            HttpUtil.getHttpClient().setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>()) {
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
}
