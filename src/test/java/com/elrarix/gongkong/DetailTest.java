/*
 * Robolectric tests of DetailActivity for each kind of entry given by the extras type and id, and
 * of the screens and intents it leads to. The detail helper fixes the device location, launches
 * the screen and waits until either a company name or the brand header shows. Actions that need a
 * user are tried first while logged out, to see LoginActivity start, and again after logIn. Many
 * are tried once more with every reply made unreadable, to see 数据错误. freshCompany and freshUser
 * give a test new backend records with unique names, so claim outcomes depend only on that test's
 * steps.
 */
package com.elrarix.gongkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.elrarix.gongkong.activity.AddCompanyActivity;
import com.elrarix.gongkong.activity.BindMobileActivity;
import com.elrarix.gongkong.activity.CaseAddModActivity;
import com.elrarix.gongkong.activity.CertifyActivity;
import com.elrarix.gongkong.activity.DetailActivity;
import com.elrarix.gongkong.activity.LoginActivity;
import com.elrarix.gongkong.activity.MapNavActivity;
import com.elrarix.gongkong.application.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** F1-F6, F8-F10, F13: the company and brand detail and what it leads to. */
public class DetailTest extends AppTestBase {

    /** Opens the detail as a directory row does: extras type and id. */
    private Activity detail(int type, int id) throws Exception {
        locate(39.92, 116.44);
        Activity d = launch(new Intent(app(), DetailActivity.class).putExtra("type", type).putExtra("id", id));
        // A brand detail (type 1) shows detail_brand_head instead of a company name, so either
        // condition ends the wait.
        assertTrue(waitFor(() -> ((TextView) d.findViewById(R.id.company_name)).length() > 0
                || d.findViewById(R.id.detail_brand_head).getVisibility() == View.VISIBLE, 5000));
        return d;
    }

    private static int children(Activity a, int id) {
        return ((ViewGroup) a.findViewById(id)).getChildCount();
    }

    /** A new company of the type at the backend; returns its id. */
    private static int freshCompany(int type) throws Exception {
        // nanoTime makes the title unique, so the first search hit is the new company.
        String title = "测试新建公司" + System.nanoTime();
        api("addcompany", "type", "" + type, "title", title, "email", "a@b.example", "website", "http://a.example");
        return api("search", "searchKey", title).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
    }

    @Test
    public void companyDetailShowsItsPartsAndLeadsToMapPhoneAndWebsite() throws Exception {
        Activity d = detail(2, 101);
        assertEquals("北京立航工控设备有限公司", ((TextView) d.findViewById(R.id.company_name)).getText().toString());
        assertEquals(2, ((ViewPager) d.findViewById(R.id.detail_viewpager)).getAdapter().getCount());
        assertTrue(children(d, R.id.evaluation) > 1);
        assertEquals(View.VISIBLE, d.findViewById(R.id.detail_comment).getVisibility());
        assertEquals("北京北京朝阳区", ((TextView) d.findViewById(R.id.company_address)).getText().toString());
        // 611 m fits the located point 39.92, 116.44 and the company at 39.924171, 116.444665.
        // That is about 463 m north and 398 m east, and √(463² + 398²) ≈ 611.
        assertEquals("距611米", ((TextView) d.findViewById(R.id.company_distance_cnt)).getText().toString());
        assertTrue(children(d, R.id.detail_seller) >= 1 && children(d, R.id.detail_tech) >= 1);
        assertEquals(3, children(d, R.id.detail_agencyBrand_context));
        assertTrue(children(d, R.id.detail_office_branch_linear) >= 1);
        assertEquals(View.GONE, d.findViewById(R.id.detail_company_certificate).getVisibility()); // not certified
        assertEquals(View.VISIBLE, d.findViewById(R.id.detail_add_company).getVisibility());

        d.findViewById(R.id.company_distance).performClick(); // F3
        Intent nav = started();
        assertEquals(MapNavActivity.class.getName(), nav.getComponent().getClassName());
        assertEquals("北京立航工控设备有限公司", nav.getStringExtra("name"));
        assertEquals(39.924171, nav.getDoubleExtra("lat", 0), 1e-6);
        // Once launched, the map screen centres on the company's longitude taken from the intent.
        assertEquals(116.444665, ((MapView) launch(nav).findViewById(R.id.map_nav_map)).getMap().getMapStatus().target.longitude, 1e-6);

        ((ViewGroup) d.findViewById(R.id.company_tels)).getChildAt(0).performClick(); // F4
        TextView call = (TextView) popup(R.id.popup_phone_tel);
        assertTrue(call.getText().toString().startsWith("拨打"));
        // The popup reads 拨打 followed by the number. Dropping those two characters gives the
        // number the call intent must carry.
        String number = call.getText().toString().substring(2);
        call.performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());

        d.findViewById(R.id.company_web).performClick(); // F5
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.gk101.example", web.getDataString());
        // By default the website opens with an explicit component for the stock browser.
        assertEquals("com.android.browser/com.android.browser.BrowserActivity", web.getComponent().flattenToString());

        // Without the stock browser, another browser for http opens the website.
        shadowOf(app()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gk101.example")), browser);
        d.findViewById(R.id.company_web).performClick();
        web = started();
        assertEquals("http://www.gk101.example", web.getDataString());
        assertNull(web.getComponent());
    }

    @Test
    public void brandDetailShowsNearbySellersThatOpenTheirDetail_badExtrasAreRefused() throws Exception {
        Activity d = detail(1, 1);
        // Nearby sellers arrive after the detail itself, so their list is waited for separately.
        assertTrue(waitFor(() -> children(d, R.id.detail_jingxiaoshang_list) > 0, 5000));
        assertEquals(View.VISIBLE, d.findViewById(R.id.detail_nearby_company).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.detail_fenxiaoshang_list).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.detail_add_company).getVisibility());
        assertTrue(last("getcompanyinfo").contains("style=9"));
        ((ViewGroup) d.findViewById(R.id.detail_fenxiaoshang_list)).getChildAt(0).performClick();
        // A row of the fenxiaoshang list opens a type 2 detail. After switching tabs, a row of the
        // jingxiaoshang list opens a type 3 detail, and that detail launches too.
        assertEquals(2, started().getIntExtra("type", 0));
        d.findViewById(R.id.detail_jingxiaoshang_txt).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.detail_jingxiaoshang_list).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.detail_fenxiaoshang_list).getVisibility());
        ((ViewGroup) d.findViewById(R.id.detail_jingxiaoshang_list)).getChildAt(0).performClick();
        Intent dealer = started();
        assertEquals(3, dealer.getIntExtra("type", 0));
        assertNotNull(launch(dealer));

        // An unknown type and an id of 0 are both refused: the screen finishes at once with 无效的参数.
        for (int[] bad : new int[][]{{9, 101}, {2, 0}}) {
            Activity refused = launch(new Intent(app(), DetailActivity.class).putExtra("type", bad[0]).putExtra("id", bad[1]));
            assertTrue(refused.isFinishing());
            assertEquals("无效的参数", toast());
        }
    }

    @Test
    public void favouriteNeedsLoginThenCollects() throws Exception {
        Activity d = detail(3, 115);
        // The favourite menu item needs a user, so the first tap, made while logged out, only
        // starts LoginActivity.
        shadowOf(d).clickMenuItem(R.id.shoucang);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        logIn(freshUser(false, false, false));
        shadowOf(d).clickMenuItem(R.id.shoucang);
        waitToast("收藏成功");
        // Collecting a company sends type=0 with its id, the same type the collection test uses
        // for companies.
        assertTrue(last("usercollection").contains("companyid=115") && last("usercollection").contains("type=0"));
        shadowOf(d).clickMenuItem(R.id.shoucang);
        // A second tap on an entry already collected is answered with 已收藏.
        waitToast("已收藏");
        answerAll(200, "");
        shadowOf(d).clickMenuItem(R.id.shoucang);
        waitToast("数据错误");
        // After an empty reply the latest dialog must be closed, not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reportNeedsLoginThenPostsItsStyleAndText() throws Exception {
        Activity d = detail(2, 102);
        d.findViewById(R.id.detail_report_error).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        logIn("zhaolei@example.com");
        d.findViewById(R.id.detail_report_error).performClick();
        // popup_tort picks the infringement report. It sets the panel title 报告侵权 and is sent as
        // style=1.
        popup(R.id.popup_tort).performClick();
        assertEquals("报告侵权", ((TextView) d.findViewById(R.id.detail_error_title)).getText().toString());
        d.findViewById(R.id.detail_commit_error).performClick();
        // An empty text is refused with 请输入内容 before anything is sent.
        assertEquals("请输入内容", toast());
        ((EditText) d.findViewById(R.id.detail_error_edittext)).setText("盗用了我们的商标图片");
        d.findViewById(R.id.detail_commit_error).performClick();
        waitToast("提交成功");
        assertTrue(last("posterror").contains("style=1") && last("posterror").contains("aid=102"));
        // A successful report hides the report panel.
        assertEquals(View.GONE, d.findViewById(R.id.detail_error_linear).getVisibility());

        // An unreadable reply to the report is shown as 数据错误.
        answerAll(200, "<html>error</html>");
        d.findViewById(R.id.detail_report_error).performClick();
        popup(R.id.popup_tort).performClick();
        ((EditText) d.findViewById(R.id.detail_error_edittext)).setText("盗用了我们的商标图片");
        d.findViewById(R.id.detail_commit_error).performClick();
        waitToast("数据错误");
    }

    @Test
    public void suggestCompanyNeedsLoginAndAWebsiteWithScheme() throws Exception {
        Activity d = detail(2, 103);
        d.findViewById(R.id.detail_add_company).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        logIn("zhaolei@example.com");
        d.findViewById(R.id.detail_add_company).performClick();
        Activity add = next(2000);
        assertTrue(add instanceof AddCompanyActivity);
        String name = "苏州新创自动化" + System.nanoTime();
        ((EditText) add.findViewById(R.id.add_company_name)).setText(name);
        ((Spinner) add.findViewById(R.id.add_company_type)).setSelection(2); // 系统集成商
        ((EditText) add.findViewById(R.id.add_company_email)).setText("info@xinchuang.example");
        ((EditText) add.findViewById(R.id.add_company_web_site)).setText("www.xinchuang.example");
        add.findViewById(R.id.add_company_commit).performClick();
        assertTrue(toast(), toast().startsWith("企业网址请输入完整名称"));
        assertTrue(!add.isFinishing());
        ((EditText) add.findViewById(R.id.add_company_web_site)).setText("http://www.xinchuang.example");
        add.findViewById(R.id.add_company_commit).performClick();
        assertTrue(waitFor(add::isFinishing, 5000));
        assertEquals("添加成功", toast());
        // Spinner position 2 is stored at the backend as company type 4.
        assertEquals(4, api("search", "searchKey", name).getAsJsonArray("data").get(0).getAsJsonObject().get("type").getAsInt());
    }

    @Test
    public void integratorProjectOpensTheCaseForm() throws Exception {
        Activity d = detail(4, 129);
        assertEquals(View.VISIBLE, d.findViewById(R.id.detail_project).getVisibility());
        ViewGroup projects = (ViewGroup) d.findViewById(R.id.detail_project_list);
        // The type 4 detail lists its projects. The first row's title is read to compare with the
        // case the tap passes on.
        assertTrue(projects.getChildCount() > 1);
        String title = ((TextView) projects.getChildAt(0).findViewById(R.id.clickitem_text)).getText().toString();
        projects.getChildAt(0).performClick();
        Intent open = started();
        assertEquals(CaseAddModActivity.class.getName(), open.getComponent().getClassName());
        // The case form opens with type 2 and the tapped project as a serialized Case.
        assertEquals(2, open.getIntExtra("type", 0));
        assertEquals(title, ((com.elrarix.gongkong.bean.Case) open.getSerializableExtra("case")).getTitle());
    }

    @Test
    public void claimTakesTheBranchOfTheUsersCertificationMobileAndStyle() throws Exception {
        MyApplication app = app();
        int company = freshCompany(2);
        Activity d = detail(2, company);
        d.findViewById(R.id.detail_bind_company).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        logIn(freshUser(false, false, true)); // not certified
        // With every reply unreadable, the claim's user check ends in 数据错误, and backendAnswers
        // then restores the normal replies.
        answerAll(200, "<html>error</html>");
        d.findViewById(R.id.detail_bind_company).performClick();
        waitToast("数据错误");
        backendAnswers();
        d.findViewById(R.id.detail_bind_company).performClick();
        // An uncertified user is asked to certify first, and yes opens CertifyActivity.
        answer("还未认证，请先进行身份认证", DialogInterface.BUTTON_POSITIVE);
        assertEquals(CertifyActivity.class.getName(), started().getComponent().getClassName());

        // Two known users are refused with a toast: one whose papers are under review, and one who
        // has already claimed or is waiting.
        for (String[] user : new String[][]{{"chenjing@example.com", "您的证件正在审核中，审核通过后再认领商户"}, {"zhangwei@example.com", "您已认领商户或正在审核中，不能再认领商户"}}) {
            app.setUserInfo(null); // as a log-out leaves it
            logIn(user[0]);
            d.findViewById(R.id.detail_bind_company).performClick();
            waitToast(user[1]);
        }

        app.setUserInfo(null);
        // Resetting the dialog record drops the earlier certification question, so the question
        // answered next is the mobile one.
        ShadowAlertDialog.reset();
        logIn(freshUser(false, true, false)); // certified, no mobile
        d.findViewById(R.id.detail_bind_company).performClick();
        answer("还未绑定手机号，请先绑定手机号码", DialogInterface.BUTTON_POSITIVE);
        assertEquals(BindMobileActivity.class.getName(), started().getComponent().getClassName());

        app.setUserInfo(null);
        logIn(freshUser(true, true, true)); // an enterprise claims the company itself
        d.findViewById(R.id.detail_bind_company).performClick();
        waitToast("认领成功");
        // A direct claim sets bindstatus 1 in the user info and sets bindcompanyid to the company
        // at the backend.
        assertEquals(1, app.getUserInfo().getBindstatus());
        assertEquals(company, api("getuserinfo", "mid", "" + app.getLoginUser().getMid()).get("bindcompanyid").getAsInt());

        String[] roles = {"seller", "engineer"};
        for (int role = 0; role < 2; role++) { // a person joins as its seller or its engineer
            // Clearing the user info before each log-in makes the claim load the new user's info
            // instead of reusing the last user's.
            app.setUserInfo(null);
            String email = freshUser(false, true, true);
            logIn(email);
            d.findViewById(R.id.detail_bind_company).performClick();
            // The role popup is waited for through the user info, which must arrive before seller
            // or engineer is chosen.
            assertTrue(waitFor(() -> app.getUserInfo() != null, 5000));
            popup(role == 0 ? R.id.popup_bind_tuijian_sell : R.id.popup_bind_tuijian_tech).performClick();
            assertEquals(View.VISIBLE, d.findViewById(R.id.detail_bind_city_linear).getVisibility());
            // A role claim asks for a city. An empty one is refused with 请填写所属城市, and 苏州 completes
            // the claim.
            d.findViewById(R.id.detail_commit_bind_city).performClick();
            assertEquals("请填写所属城市", toast());
            ((EditText) d.findViewById(R.id.detail_bind_city_et)).setText("苏州");
            d.findViewById(R.id.detail_commit_bind_city).performClick();
            waitToast("认领成功");
            assertEquals(View.GONE, d.findViewById(R.id.detail_bind_city_linear).getVisibility());
            boolean listed = false;
            // The backend's seller or engineer list for the company must hold this user's email
            // with the city 苏州.
            for (com.google.gson.JsonElement p : api("getcompanyinfo", "aid", "" + company).getAsJsonArray(roles[role])) {
                listed |= email.equals(p.getAsJsonObject().get("email").getAsString()) && "苏州".equals(p.getAsJsonObject().get("city").getAsString());
            }
            assertTrue(roles[role], listed);
        }

        app.setUserInfo(null); // a dealer takes no engineer: the option stays hidden
        logIn(freshUser(false, true, true));
        // freshCompany(3) gives a new dealer for this check.
        Activity dealer = detail(3, freshCompany(3));
        dealer.findViewById(R.id.detail_bind_company).performClick();
        assertTrue(waitFor(() -> app.getUserInfo() != null, 5000));
        assertEquals(View.GONE, popup(R.id.popup_bind_tuijian_tech).getVisibility());
    }
}
