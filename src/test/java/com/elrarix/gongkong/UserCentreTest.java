package com.elrarix.gongkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrarix.gongkong.activity.BindActivity;
import com.elrarix.gongkong.activity.BindMobileActivity;
import com.elrarix.gongkong.activity.CaseActivity;
import com.elrarix.gongkong.activity.CaseAddModActivity;
import com.elrarix.gongkong.activity.CertifyActivity;
import com.elrarix.gongkong.activity.FetchPsd2Activity;
import com.elrarix.gongkong.activity.LoginActivity;
import com.elrarix.gongkong.activity.MainActivity;
import com.elrarix.gongkong.activity.RegistActivity;
import com.elrarix.gongkong.activity.ModBindCompanyInfoActivity;
import com.elrarix.gongkong.activity.ShowBIndCompanyActivity;
import com.elrarix.gongkong.bean.Case;
import com.elrarix.gongkong.widget.DragListView;
import com.elrarix.gongkong.sqlDb.db.AutoLoginDb;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** I1-I16 and X1: the user centre, from the 我的 tab of the main screen, against the backend stand-in. */
public class UserCentreTest extends AppTestBase {

    private ActivityController<MainActivity> main;

    @Before
    public void mediaProvider() {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media provider, as far as starting the camera needs it: the framework has it scan the
     * file:// output the app names (Intent.migrateExtraStreamToClipData); here the scan keeps that Uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** I4, I3, I2, I5: from the log-in: password recovery; registering (a bad e-mail first); logging in; logging out in the settings. */
    @Test
    public void registerFromLogIn_thenLogInAndOut() throws Exception {
        Activity login = launch(LoginActivity.class);
        login.findViewById(R.id.login_fetch_psd).performClick();
        assertTrue(next(2000) instanceof FetchPsd2Activity);
        login.findViewById(R.id.login_regist).performClick();
        Activity regist = next(2000);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ((TextView) regist.findViewById(R.id.regist_account)).getInputType());
        type(regist, R.id.regist_account, "zhang.example.com");
        regist.findViewById(R.id.regist_queryCode).performClick();
        assertEquals("邮箱格式不正确", toast());
        assertTrue(requests.isEmpty());

        String email = "u" + System.nanoTime() + "@example.com";
        type(regist, R.id.regist_account, email);
        regist.findViewById(R.id.regist_queryCode).performClick();
        TextView queryCode = (TextView) regist.findViewById(R.id.regist_queryCode);
        assertTrue(waitFor(() -> queryCode.getText().toString().matches("3\\d秒"), 5000));
        type(regist, R.id.regist_password, "123456");
        type(regist, R.id.regist_valid_code, backend.lastCode(email));
        ((Spinner) regist.findViewById(R.id.regist_type)).setSelection(1);
        regist.findViewById(R.id.regist_regist).performClick();
        assertTrue(waitFor(regist::isFinishing, 5000));
        assertEquals("注册成功，请登录", toast());
        assertFalse(last("register"), last("register").contains("password")); // sent in the body

        logIn(email);
        AutoLoginDb db = new AutoLoginDb(app());
        assertNotNull(db.getAutoLoginToken());
        Activity tab = userTab();
        assertEquals("企业", app().getUserInfo().getStyle());
        tab.findViewById(R.id.user_setting).performClick();
        Activity setting = next(2000);
        setting.findViewById(R.id.setting_logout).performClick();
        assertTrue(setting.isFinishing());
        assertNull(app().getLoginUser());
        assertNull(db.getAutoLoginToken());
        db.close();
    }

    /** I3: an error page in reply to the code or register request is reported; the buttons work again. */
    @Test
    public void registerReportsAnUnreadableReply() throws Exception {
        Activity regist = launch(RegistActivity.class);
        answerAll(200, "<html>error</html>");
        type(regist, R.id.regist_account, "u" + System.nanoTime() + "@example.com");
        regist.findViewById(R.id.regist_queryCode).performClick();
        waitToast("数据错误");
        TextView queryCode = (TextView) regist.findViewById(R.id.regist_queryCode);
        assertTrue(waitFor(() -> queryCode.getText().toString().matches("3\\d秒"), 5000));
        ShadowToast.reset();
        type(regist, R.id.regist_password, "123456");
        type(regist, R.id.regist_valid_code, "123456");
        regist.findViewById(R.id.regist_regist).performClick();
        waitToast("数据错误");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(regist.isFinishing());
    }

    /** I1: without a login the tab asks for one; with one it shows the profile (no nickname or real name: the e-mail). */
    @Test
    public void userTabShowsProfileOrAsksToLogIn() throws Exception {
        userTab();
        assertEquals("请先登录", toast());

        String email = freshUser(false, false, false);
        logIn(email);
        Activity tab = userTab();
        assertEquals(email, text(tab, R.id.user_nickname));
        assertEquals("邮箱：" + email, text(tab, R.id.user_email));
        assertEquals("积分：0", text(tab, R.id.user_score));
        assertEquals("未认证", text(tab, R.id.user_certify_txt));
    }

    /** I1, I12: a profile that is no JSON tells a data error; one that comes after the screen was left is dropped. */
    @Test
    public void profileThatIsNoJsonOrComesAfterLeaving_isNoCrash() throws Exception {
        logIn(freshUser(false, false, false));
        app().setUserInfo(null);
        Activity main = launch(MainActivity.class);
        answerAll(200, "<html>error</html>");
        main.findViewById(R.id.main_tab_user).performClick();
        waitToast("数据错误");
        ShadowToast.reset();
        main.findViewById(R.id.user_bind_company).performClick();
        waitToast("数据错误");

        backendAnswers();
        holdRequests();
        main.findViewById(R.id.user_bind_company).performClick();
        main.findViewById(R.id.main_tab_home).performClick();
        main.findViewById(R.id.main_tab_user).performClick(); // no profile yet: asked again
        shadowOf(android.os.Looper.getMainLooper()).idle();
        leave(main);
        releaseRequests();
        settle();

        answerAll(502, ""); // a network error after leaving
        Activity again = launch(MainActivity.class);
        holdRequests();
        again.findViewById(R.id.main_tab_user).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        leave(again);
        releaseRequests();
        settle();
    }

    /** I6, X1: a new avatar from the camera (shrunk and turned upright), then nickname, sex and message, shown on the tab. */
    @Test
    public void editProfileWithAvatarFromCamera() throws Exception {
        int mid = logIn(freshUser(false, false, false));
        Activity modInfo = modInfo(userTab());
        pick(modInfo, R.id.mod_headpic, true, 1600, 800, ExifInterface.ORIENTATION_ROTATE_90);
        waitToast("头像已更新");
        type(modInfo, R.id.mod_nickname, "小周");
        ((Spinner) modInfo.findViewById(R.id.mod_sex)).setSelection(1);
        type(modInfo, R.id.mod_sign, "专注变频器调试");
        shadowOf(modInfo).clickMenuItem(R.id.mod_save);
        assertTrue(waitFor(modInfo::isFinishing, 5000));

        main.pause().stop().restart().start().resume();
        assertEquals("小周", text(main.get(), R.id.user_nickname));
        JsonObject user = api("getuserinfo", "mid", mid);
        assertEquals(1, user.get("sex").getAsInt());
        assertEquals("专注变频器调试", user.get("message").getAsString());
        BufferedImage face = fetch(user.get("face").getAsString());
        assertEquals("1600x800 / 4, turned 90°", "200x400", face.getWidth() + "x" + face.getHeight());
    }

    /** I6: an error page in reply to the avatar upload or the save is reported and the dialog closes. */
    @Test
    public void profileEditorReportsAnUnreadableReply() throws Exception {
        logIn(freshUser(false, false, false));
        Activity modInfo = modInfo(userTab());
        answerAll(200, "<html>error</html>");
        pick(modInfo, R.id.mod_headpic, true, 800, 600, ExifInterface.ORIENTATION_NORMAL);
        waitToast("数据错误");
        ShadowToast.reset();
        shadowOf(modInfo).clickMenuItem(R.id.mod_save);
        waitToast("数据错误");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(modInfo.isFinishing());
    }

    /** X1: an album picture that its provider names no file for is passed over, and the dialog closes. */
    @Test
    public void albumPictureWithoutAFileIsPassedOver() throws Exception {
        logIn(freshUser(false, false, false));
        Activity modInfo = modInfo(userTab());
        modInfo.findViewById(R.id.mod_headpic).performClick();
        popup(R.id.popup_from_album).performClick();
        Intent request = shadowOf(modInfo).getNextStartedActivityForResult().intent;
        shadowOf(modInfo).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    /** I7: from the profile editor, a number bound with the texted code shows on return. */
    @Test
    public void bindMobileFromProfileEditor() throws Exception {
        logIn(freshUser(false, false, false));
        Activity modInfo = modInfo(userTab());
        modInfo.findViewById(R.id.mod_mobile).performClick();
        Activity bind = next(2000);
        String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000);
        type(bind, R.id.bind_mobile_number, mobile);
        bind.findViewById(R.id.bind_mobile_query_code).performClick();
        assertTrue(waitFor(() -> backend.lastCode(mobile) != null, 5000));
        type(bind, R.id.bind_mobile_code, backend.lastCode(mobile));
        bind.findViewById(R.id.bind_mobile_commit).performClick();
        assertTrue(waitFor(bind::isFinishing, 5000));
        returnTo(modInfo, bind);
        assertEquals(mobile, text(modInfo, R.id.mod_mobile_txt));
    }

    /**
     * I8: a company user's three certificates and a personal user's two pictures are uploaded one after
     * another, in the order of the form, then userauthentication names each upload; a missing one is refused.
     */
    @Test
    public void certifyUploadsEachPictureInTurnThenSubmits() throws Exception {
        int[][] forms = {
                {R.id.certify_business_license_pic_upload, R.id.certify_occ_pic_upload, R.id.certify_tax_registration_pic_upload},
                {R.id.certify_ID_pic_upload, R.id.certify_business_card_pic_upload}};
        String[] params = {"IDImage", "businessCardImage", "taxregistrationimage"};
        for (int style = 1; style >= 0; style--) {
            int[] uploads = forms[1 - style];
            logIn(freshUser(style == 1, false, false));
            Activity tab = userTab();
            tab.findViewById(R.id.user_certify).performClick();
            Activity certify = next(2000);
            for (int i = 0; i < uploads.length; i++) {
                if (i == uploads.length - 1) {
                    shadowOf(certify).clickMenuItem(R.id.certify_save);
                    assertEquals(style == 1 ? "请上传税务登记证" : "请上传个人名片", toast());
                }
                pick(certify, uploads[i], i % 2 == 0, 1536, 1152, ExifInterface.ORIENTATION_NORMAL);
            }
            requests.clear();
            shadowOf(certify).clickMenuItem(R.id.certify_save);
            assertTrue(waitFor(certify::isFinishing, 10000));
            List<String> chain = new ArrayList<>();
            for (String url : requests) {
                chain.add(url.replaceAll(".*\\?api/(\\w+)/.*", "$1"));
            }
            String auth = requests.get(requests.size() - 1);
            for (int i = 0; i < uploads.length; i++) {
                assertEquals("uploadimage", chain.get(i));
                assertEquals(auth, fileNo(auth, params[0]) + i, fileNo(auth, params[i]));
            }
            assertEquals(chain.toString(), "userauthentication", chain.get(uploads.length));
            assertEquals(uploads.length + 1, chain.size());
            main.pause().stop().restart().start().resume();
            assertEquals("等待审核", text(tab, R.id.user_certify_txt));
        }
        // the personal user's business card is named as such when the screen opens again (the mended label)
        main.get().findViewById(R.id.user_certify).performClick();
        assertEquals("修改个人名片", text(next(2000), R.id.certify_business_card_pic_upload));
    }

    /** I11, X1: a case added with a picture from the album, listed, then edited; a row reused for a case without one shows none. */
    @Test
    public void addListAndEditProjectCase() throws Exception {
        int mid = logIn(freshUser(false, false, false));
        userTab().findViewById(R.id.user_case).performClick();
        Activity cases = next(2000);
        ListView list = (ListView) cases.findViewById(R.id.case_list);
        shadowOf(cases).clickMenuItem(R.id.case_add);
        Activity add = next(2000);
        type(add, R.id.case_add_mod_title, "包装线PLC改造");
        type(add, R.id.case_add_mod_detail, "S7-1200替换旧控制器");
        pick(add, R.id.case_add_mod_img, false, 900, 600, ExifInterface.ORIENTATION_NORMAL);
        shadowOf(add).clickMenuItem(R.id.case_add_mod);
        assertTrue(waitFor(add::isFinishing, 5000));
        returnTo(cases, add);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2, 5000)); // the pull header and one case

        list.performItemClick(null, 1, 0);
        Activity edit = next(2000);
        assertEquals("包装线PLC改造", text(edit, R.id.case_add_mod_title));
        type(edit, R.id.case_add_mod_title, "包装线PLC与HMI改造");
        shadowOf(edit).clickMenuItem(R.id.case_add_mod);
        assertTrue(waitFor(edit::isFinishing, 5000));
        returnTo(cases, edit);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2
                && "包装线PLC与HMI改造".equals(((Case) list.getAdapter().getItem(1)).getTitle()), 5000));
        assertTrue(((Case) list.getAdapter().getItem(1)).getImage().contains("/uploads/u/"));

        api("addproject", "mid", mid, "title", "无图案例");
        pullToRefresh((DragListView) list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3 && "无图案例".equals(((Case) list.getAdapter().getItem(1)).getTitle()), 5000));
        View row = list.getAdapter().getView(2, null, list);
        ImageView img = (ImageView) row.findViewById(R.id.case_item_img);
        assertTrue(waitFor(() -> img.getDrawable() != null, 5000));
        list.getAdapter().getView(1, row, list);
        assertNull(img.getDrawable());
    }

    /** X1: a refresh pulled while the next page is on its way starts the pages again; the late page is dropped. */
    @Test
    public void refreshDuringLoadMoreStartsThePagesAgain() throws Exception {
        int mid = logIn(freshUser(false, false, false));
        for (int i = 0; i < 25; i++) api("addproject", "mid", mid, "title", "案例" + i);
        DragListView list = (DragListView) launch(CaseActivity.class).findViewById(R.id.case_list);
        assertTrue(scrollToEnd(list, () -> items(list) == 20, 5000));
        holdRequests();
        scrollToEnd(list, () -> false, 300); // asks for page 3, held back
        pullToRefresh(list);
        releaseRequests();
        settle();
        assertTrue(scrollToEnd(list, () -> items(list) == 25, 5000));
        assertEquals("案例0", ((Case) list.getItemAtPosition(25)).getTitle());
    }

    /**
     * I12: the claim row of the user tab, through each branch: pending review, not certified (I8), no
     * mobile (I7), not bound (BindActivity: a personal user as engineer, with a city), bound (I13).
     */
    @Test
    public void claimCompanyBranches() throws Exception {
        String company = newCompany();
        String email = freshUser(false, false, false);
        int pending = api("login", "email", email, "password", "123456").get("mid").getAsInt();
        int id = api("search", "type", 0, "searchKey", company).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        api("bindcompany", "mid", pending, "companyid", id, "bindStyle", 0, "city", "宁波");
        logIn(email);
        Activity tab = userTab();
        tab.findViewById(R.id.user_bind_company).performClick();
        waitToast("您的绑定企业正在审核中");

        email = freshUser(false, false, false);
        int mid = logIn(email);
        tab = userTab();
        assertTrue(claim(tab, "还未认证，请先进行身份认证") instanceof CertifyActivity);
        certify(mid, false);
        assertTrue(claim(tab, "还未绑定手机号，请先绑定手机号码") instanceof BindMobileActivity);
        bindMobile(mid);
        Activity bind = claim(tab, null);
        assertTrue(bind instanceof BindActivity);
        ListView list = search(bind, company);
        list.performItemClick(null, 1, 0);
        TextView tech = (TextView) popup(R.id.popup_bind_tuijian_tech);
        assertEquals(0, tech.getVisibility()); // type 2 companies take engineers
        tech.performClick();
        type(bind, R.id.bind_city_et, "宁波");
        bind.findViewById(R.id.commit_bind_city).performClick();
        waitToast("绑定成功");
        assertTrue(api("getcompanyinfo", "aid", id).getAsJsonArray("engineer").toString().contains(email));
        assertTrue(claim(tab, null) instanceof ShowBIndCompanyActivity);
        assertEquals(2, app().getUserInfo().getBindstatus());
    }

    /**
     * I12 (company user), I13, I14, I15: a certified company user claims 宁波启衡测控, sees it, gives it a
     * new logo (shrunk into 500x300) and details, and edits its product, industry and engineering lists
     * and agency brands.
     */
    @Test
    public void companyUserClaimsShowsAndEditsTheirCompany() throws Exception {
        int mid = logIn(freshUser(true, true, true));
        Activity tab = userTab();
        Activity bind = claim(tab, null);
        search(bind, "启衡").performItemClick(null, 1, 0);
        waitToast("绑定成功");

        Activity show = claim(tab, null);
        assertTrue(waitFor(() -> "宁波启衡测控有限公司".equals(text(show, R.id.bind_company_show_name)), 5000));
        assertEquals("否", text(show, R.id.bind_company_show_xunjia));
        shadowOf(show).clickMenuItem(R.id.show_bind_company_edit);
        Activity edit = next(2000);
        pick(edit, R.id.bind_company_mod_image_linear, false, 2000, 1000, ExifInterface.ORIENTATION_NORMAL);
        type(edit, R.id.bind_company_mod_address, "宁波鄞州区天童路88号");
        ((Spinner) edit.findViewById(R.id.bind_company_mod_xunjia)).setSelection(0);
        shadowOf(edit).clickMenuItem(R.id.mod_bind_company_save);
        assertProgress("上传图片中...");
        assertTrue(waitFor(edit::isFinishing, 5000));
        returnTo(show, edit);
        assertTrue(waitFor(() -> "宁波鄞州区天童路88号".equals(text(show, R.id.bind_company_show_address)), 5000));
        assertEquals("是", text(show, R.id.bind_company_show_xunjia));
        JsonObject company = api("getusercompany", "mid", mid).getAsJsonObject("data");
        BufferedImage logo = fetch(company.get("companyImage").getAsString());
        assertEquals("2000x1000 / 4", "500x250", logo.getWidth() + "x" + logo.getHeight());
        shadowOf(show).clickMenuItem(R.id.show_bind_company_edit); // saved without a new logo: no upload
        Activity again = next(2000);
        shadowOf(again).clickMenuItem(R.id.mod_bind_company_save);
        assertProgress("保存中...");
        assertTrue(waitFor(again::isFinishing, 5000));

        // I15: type 1 from its row; types 2 and 3 have no caller in the app and are opened as it would
        String[] keys = {"goodProduct", "industry", "engineeringType"};
        String[][] lists = {{"PLC", "变频器", "HMI"}, {"机械制造", "电力"}, {"电气安装", "自动化系统"}};
        for (int t = 1; t <= 3; t++) {
            Activity info;
            if (t == 1) {
                show.findViewById(R.id.bind_company_show_product_types).performClick();
                info = next(2000);
            } else {
                info = launch(new Intent(app(), ModBindCompanyInfoActivity.class).putExtra("type", t));
            }
            ListView types = (ListView) info.findViewById(R.id.mod_company_info_product_type);
            int before = lists[t - 1].length - 1;
            assertTrue(waitFor(() -> types.getAdapter().getCount() == before, 5000));
            shadowOf(info).clickMenuItem(R.id.mod_bind_company_info_add);
            Spinner spinner = (Spinner) info.findViewById(R.id.bind_company_selection);
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).equals(lists[t - 1][before])) spinner.setSelection(i);
            }
            info.findViewById(R.id.commit_bind_company).performClick();
            waitToast("添加成功");
            types.getOnItemLongClickListener().onItemLongClick(types, null, 0, 0);
            info.findViewById(R.id.bind_company_mod_del).performClick();
            waitToast("删除成功");
            String saved = api("getusercompany", "mid", mid).getAsJsonObject("data").get(keys[t - 1]).getAsString();
            List<String> expected = new ArrayList<>(List.of(lists[t - 1]));
            expected.remove(0);
            assertEquals(String.join(",", expected), saved);
            ShadowToast.reset();
        }
        show.findViewById(R.id.bind_company_show_agency_brands).performClick();
        Activity agency = next(2000);
        ListView brands = (ListView) agency.findViewById(R.id.mod_company_info_agency_brand);
        assertTrue(waitFor(() -> brands.getAdapter().getCount() == 2, 5000));
        brands.getOnItemLongClickListener().onItemLongClick(brands, null, 0, 0);
        agency.findViewById(R.id.bind_company_mod_del).performClick();
        assertTrue(waitFor(() -> brands.getAdapter().getCount() == 1, 5000));
        assertEquals(1, api("getusercompany", "mid", mid).getAsJsonArray("agencyBrand").size());
    }

    /** I12: a pull on the bind list with no position, then before any search, ends its refresh. */
    @Test
    public void bindListRefreshWithoutPositionOrSearchEnds() throws Exception {
        logIn(freshUser(false, false, false));
        userTab();
        Activity bind = launch(BindActivity.class);
        DragListView list = (DragListView) bind.findViewById(R.id.bind_search_list);
        for (String expected : new String[]{"无法获取当前位置，请开启定位", "请输入搜索名称"}) {
            pullToRefresh(list);
            waitToast(expected);
            assertTrue(waitFor(() -> "下拉刷新".equals(text(bind, R.id.refreshInfo)), 3000));
            locate(29.87, 121.54);
        }
    }

    /** I14: an error page in reply to the logo upload is reported; the screen stays to save again. */
    @Test
    public void companyEditorReportsAnUnreadableUploadReply() throws Exception {
        int mid = logIn(freshUser(true, true, true));
        String company = newCompany();
        int id = api("search", "type", 0, "searchKey", company).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        api("bindcompany", "mid", mid, "companyid", id, "bindStyle", 2);
        Activity show = claim(userTab(), null);
        assertTrue(waitFor(() -> company.equals(text(show, R.id.bind_company_show_name)), 5000));
        shadowOf(show).clickMenuItem(R.id.show_bind_company_edit);
        Activity edit = next(2000);
        pick(edit, R.id.bind_company_mod_image_linear, false, 1000, 600, ExifInterface.ORIENTATION_NORMAL);
        answerAll(200, "<html>error</html>");
        shadowOf(edit).clickMenuItem(R.id.mod_bind_company_save);
        waitToast("数据错误");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(edit.isFinishing());
    }

    /** I16: an empty text is refused; a written one is sent. */
    @Test
    public void feedbackRefusesEmptyTextThenSends() throws Exception {
        logIn(freshUser(false, false, false));
        userTab().findViewById(R.id.user_opinion_feedback).performClick();
        Activity feedback = next(2000);
        shadowOf(feedback).clickMenuItem(R.id.feedback_post);
        assertEquals("请填写您宝贵的意见，亲", toast());
        assertTrue(requests.toString(), requests.stream().noneMatch(u -> u.contains("userfeedback")));
        type(feedback, R.id.feedback_txt, "希望增加按品牌筛选服务商");
        shadowOf(feedback).clickMenuItem(R.id.feedback_post);
        assertTrue(waitFor(feedback::isFinishing, 5000));
        assertEquals("提交成功，谢谢您的意见", toast());
    }

    /**
     * X1: a picture from the camera or the album is sampled down by a whole factor of its longer side
     * over 384 (wide) or 768 (tall), and turned by its EXIF orientation.
     */
    @Test
    public void pickedPictureIsShrunkAndTurnedUpright() throws Exception {
        logIn(freshUser(false, false, false));
        Activity add = launch(new Intent(app(), CaseAddModActivity.class).putExtra("type", 1));
        int[][] cases = { // width, height, orientation, expected width, expected height
                {1600, 1200, ExifInterface.ORIENTATION_NORMAL, 400, 300},
                {800, 1600, ExifInterface.ORIENTATION_NORMAL, 400, 800},
                {1600, 800, ExifInterface.ORIENTATION_ROTATE_90, 200, 400},
                {1600, 800, ExifInterface.ORIENTATION_ROTATE_270, 200, 400},
                {1600, 800, ExifInterface.ORIENTATION_ROTATE_180, 400, 200},
                {700, 500, ExifInterface.ORIENTATION_NORMAL, 700, 500}};
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            pick(add, R.id.case_add_mod_img, i % 2 == 0, c[0], c[1], c[2]);
            ImageView image = (ImageView) add.findViewById(R.id.case_add_mod_img);
            android.graphics.Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
            assertEquals(c[0] + "x" + c[1] + " " + c[2], c[3] + "x" + c[4], shown.getWidth() + "x" + shown.getHeight());
        }
    }

    // ---- helpers ----

    /** Adds a new 分销商 company (type 2) through the backend; returns its title. */
    private String newCompany() throws IOException {
        String title = "甬江" + System.nanoTime() + "自控有限公司";
        api("addcompany", "type", 2, "title", title);
        return title;
    }

    /** Opens the main screen on its 我的 tab and waits for the profile, if logged in. */
    private Activity userTab() {
        app().setUserInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_tab_user).performClick();
        assertTrue(waitFor(() -> app().getLoginUser() == null || app().getUserInfo() != null, 5000));
        return main.get();
    }

    /** Settings, then 资料编辑. */
    private Activity modInfo(Activity tab) throws Exception {
        tab.findViewById(R.id.user_setting).performClick();
        next(2000).findViewById(R.id.setting_mod_info).performClick();
        return next(2000);
    }

    /** Taps the claim row; answers the dialog with the title, if one is given; returns the screen opened. */
    private Activity claim(Activity tab, String dialogTitle) throws Exception {
        ShadowAlertDialog.reset();
        tab.findViewById(R.id.user_bind_company).performClick();
        if (dialogTitle != null) {
            answer(dialogTitle, DialogInterface.BUTTON_POSITIVE);
        }
        return next(5000);
    }

    /** Searches the bind screen, the device being in Ningbo, and returns its list once rows came. */
    private ListView search(Activity bind, String key) {
        locate(29.87, 121.54);
        type(bind, R.id.bind_search_txt, key);
        bind.findViewById(R.id.bind_search_btn).performClick();
        ListView list = (ListView) bind.findViewById(R.id.bind_search_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 1, 5000));
        return list;
    }

    /**
     * Taps the view that opens the picture popup, chooses the camera or the album, and hands the screen
     * a JPEG the way the device would: written where the camera was told, or as a file from the album.
     */
    private void pick(Activity a, int viewId, boolean camera, int w, int h, int orientation) throws IOException {
        a.findViewById(viewId).performClick();
        popup(camera ? R.id.popup_from_camera : R.id.popup_from_album).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        File file = camera ? new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_" + System.nanoTime() + ".jpg");
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, request.getAction());
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(file)));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> !progress.isShowing(), 5000));
    }

    /** The progress dialog shows the message right after the tap. */
    private static void assertProgress(String msg) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(msg, dialog.isShowing());
        assertEquals(msg, ((TextView) dialog.findViewById(R.id.loading_msg)).getText().toString());
    }

    /** Fetches an uploaded image from the backend and decodes it. */
    private BufferedImage fetch(String url) throws IOException {
        URL local = new URL("http://127.0.0.1:" + backend.getPort() + new URL(url).getPath());
        try (InputStream in = local.openConnection(Proxy.NO_PROXY).getInputStream()) {
            return ImageIO.read(in);
        }
    }

    /** The number of the uploaded file that the request's parameter names (/uploads/u/N.jpg). */
    private static int fileNo(String url, String param) {
        Matcher m = Pattern.compile("[?&]" + param + "=[^&]*u%2F(\\d+)\\.jpg").matcher(url);
        assertTrue(param + " in " + url, m.find());
        return Integer.parseInt(m.group(1));
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
