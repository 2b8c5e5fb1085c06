package com.elrarix.gongkong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.elrarix.gongkong.activity.MainActivity;
import com.elrarix.gongkong.bean.Brand;
import com.elrarix.gongkong.util.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Steps shared by the product, work-order, model-selection and inquiry tests. */
public abstract class ServicesTestBase extends AppTestBase {

    /** Taps an item of the activity's options menu. */
    protected void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
    }

    /** From the main screen's 服务 tab, taps the entry; returns the screen it opens. */
    protected Activity openService(int entry) throws Exception {
        Activity main = launch(MainActivity.class);
        main.findViewById(R.id.main_tab_service).performClick();
        assertTrue(waitFor(() -> main.findViewById(entry) != null, 2000));
        main.findViewById(entry).performClick();
        return next(2000);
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
}
