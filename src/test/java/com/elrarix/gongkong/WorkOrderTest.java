/*
 * Two Robolectric tests drive the work-order screens against the in-process backend. The first
 * opens the order list near a fixed point, narrows it by province, product, brand and industry in
 * turn, and checks that each filter reaches the request and the rows, and that the map then shows
 * what is left. The second commits the posting form while logged out, then commits it again after
 * each missing field to check each validation toast in order. It then forces one failed post and
 * posts for real, and reads the order back through getworklist.
 */
package com.elrarix.gongkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.elrarix.gongkong.activity.GainActivity;
import com.elrarix.gongkong.activity.GrantActivity;
import com.elrarix.gongkong.activity.LoginActivity;
import com.elrarix.gongkong.bean.Active;
import com.elrarix.gongkong.bean.Brand;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/** H1 and H3: browsing the work orders with their filters, and posting one. */
public class WorkOrderTest extends ServicesTestBase {

    @Test
    public void workOrdersFilterByProvinceProductBrandAndIndustry_andShowOnTheMap() throws Exception {
        locate(31.23, 121.47);
        Activity gain = openService(R.id.service_jiehuo);
        assertTrue(gain instanceof GainActivity);
        ListView list = gain.findViewById(R.id.gain_list);
        TextView current = gain.findViewById(R.id.gain_current_num);
        // The list loads asynchronously, so the test waits up to five seconds for at least 15 rows
        // before comparing the shown count with them.
        assertTrue(waitFor(() -> rows(list, Active.class).size() >= 15, 5000));
        assertEquals("" + rows(list, Active.class).size(), current.getText().toString());

        gain.findViewById(R.id.gain_area).performClick();
        tapRow(gain.findViewById(R.id.gain_listview_province), 1); // 北京
        // Success needs both a request carrying province= and fewer rows than the 15 or more seen
        // unfiltered, so a stale reply cannot pass.
        assertTrue(waitFor(() -> last("getworklist").contains("province=") && rows(list, Active.class).size() < 15, 5000));
        for (Active o : rows(list, Active.class)) assertEquals("北京", o.getProvince());
        gain.findViewById(R.id.gain_product).performClick();
        tapRow(gain.findViewById(R.id.gain_listview_product), 1); // PLC
        assertTrue(waitFor(() -> last("getworklist").contains("product=PLC") && rows(list, Active.class).size() == 2, 5000));
        gain.findViewById(R.id.gain_brand).performClick();
        ListView brands = gain.findViewById(R.id.gain_listview_brand);
        List<Brand> all = rows(brands, Brand.class);
        int siemens = 0;
        while (all.get(siemens).getId() != 1) siemens++;
        tapRow(brands, siemens);
        settle(); // the brand's own reply is in: it could otherwise land after the industry's
        assertTrue(last("getworklist").contains("brandid=1"));
        // Each remaining order must carry that brand, which also shows the province and product
        // filters were kept.
        for (Active o : rows(list, Active.class)) assertEquals(1, o.getBrandid());
        gain.findViewById(R.id.gain_industry).performClick();
        tapRow(gain.findViewById(R.id.gain_listview_industry), 2); // 冶金
        assertTrue(waitFor(() -> rows(list, Active.class).size() == 1, 5000));
        Active a = rows(list, Active.class).get(0);
        assertEquals("北京 1 冶金", a.getProvince() + " " + a.getBrandid() + " " + a.getIndustry());
        assertEquals("1", current.getText().toString());
        // The backend's total counts every work order whatever the filters, so it stays at 15 or
        // more while the current count is 1.
        assertTrue(Integer.parseInt(((TextView) gain.findViewById(R.id.gain_total_num)).getText().toString()) >= 15);

        gain.findViewById(R.id.gain_dragimage).performClick();
        MapView map = gain.findViewById(R.id.gain_bmapView);
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(View.GONE, gain.findViewById(R.id.gain_list_layout).getVisibility());
        // One overlay matches the single order left after all four filters.
        assertEquals(1, map.getMap().getOverlays().size());
    }

    @Test
    public void postingChecksTheFormUploadsThePictureAndPostsAsTheUser() throws Exception {
        Activity grant = openService(R.id.service_fahuo);
        assertTrue(grant instanceof GrantActivity);
        menu(grant, R.id.grant_commit);
        // Committing while logged out must open the login screen before anything is validated.
        assertTrue(next(2000) instanceof LoginActivity);
        int mid = logIn(freshUser(false, false, false));
        locate(31.23, 121.47);

        String title = "测试工单" + mid;
        // Each pair is the toast expected, then the field filled just before that commit. The
        // first commit fills nothing, so the missing title is reported. Filling "max" with 2000
        // under the minimum of 3000 triggers the ordering check, and "max2" then fixes it with
        // 5000.
        String[][] steps = {
                {"请添加标题", null}, {"请填写最小报价", "title"}, {"请填写最大报价", "min"}, {"最大报价要大于最小报价", "max"},
                {"请选择品牌", "max2"}, {"请添加详情图片", "brand"}, {"请填写详细信息", "pic"}, {"请选择接活对象", "content"}};
        for (String[] step : steps) {
            if (step[1] != null) fill(grant, step[1], title);
            menu(grant, R.id.grant_commit);
            waitToast(step[0]);
        }
        // Choosing the company target is what makes the posted order carry object 2, checked
        // below.
        grant.findViewById(R.id.grant_target_company).performClick();
        String closes = ((TextView) grant.findViewById(R.id.grant_date)).getText().toString();
        answerAll(200, "<html>error</html>"); // an unreadable reply is an error, and the form stays to post again
        // Clears earlier dialogs so that answer acts on the error dialog raised by this commit.
        ShadowAlertDialog.reset();
        menu(grant, R.id.grant_commit);
        answer("提交错误", DialogInterface.BUTTON_POSITIVE);
        backendAnswers();
        menu(grant, R.id.grant_commit);
        waitToast("发布成功");
        assertTrue(grant.isFinishing());
        // getworklist matches product against style, title and detail, and the title holds the
        // user's mid, so only this order comes back.
        com.google.gson.JsonObject posted = api("getworklist", "product", title);
        String works = posted.toString();
        // The trailing comma keeps mid 12 from matching 123. The "/uploads/u/" path shows the
        // picture went through uploadimage.
        assertTrue(works, works.contains("\"mid\":" + mid + ",") && works.contains("\"object\":2") && works.contains("/uploads/u/"));
        // closingDate is stored in seconds, hence the multiplication by 1000 below.
        long closing = posted.getAsJsonArray("data").get(0).getAsJsonObject().get("closingDate").getAsLong();
        assertEquals(closes, new SimpleDateFormat("yyyy-M-d").format(new Date(closing * 1000))); // the day picked, in this machine's zone
    }

    /** Fills one part of the posting form. */
    private void fill(Activity grant, String what, String title) throws Exception {
        switch (what) {
            case "title": ((EditText) grant.findViewById(R.id.grant_title)).setText(title); break;
            case "min": ((EditText) grant.findViewById(R.id.grant_min_budget)).setText("3000"); break;
            case "max": ((EditText) grant.findViewById(R.id.grant_max_budget)).setText("2000"); break;
            case "max2": ((EditText) grant.findViewById(R.id.grant_max_budget)).setText("5000"); break;
            case "brand":
                grant.findViewById(R.id.grant_brand).performClick();
                returnTo(grant, pickBrand(next(2000), "西门子"));
                break;
            case "pic":
                File jpg = File.createTempFile("detail", ".jpg");
                // Writes a 40x30 all-black JPEG to a temporary file, as the picture the album will
                // return.
                ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
                android.widget.ImageView pic = grant.findViewById(R.id.grant_pic);
                // The old drawable is kept so that the wait below can tell, by identity, when the
                // new picture has been set.
                Object before = pic.getDrawable();
                pic.performClick();
                popup(R.id.popup_from_album).performClick();
                Intent pick = shadowOf(grant).getNextStartedActivityForResult().intent;
                // Answers the album request the click started, with the temporary file's Uri as
                // the result.
                shadowOf(grant).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
                assertTrue(waitFor(() -> pic.getDrawable() != before, 5000));
                break;
            default: ((EditText) grant.findViewById(R.id.grant_content)).setText("现场调试两天");
        }
    }
}
