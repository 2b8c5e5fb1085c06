/*
 * Robolectric tests of BrandActivity: where its brand list comes from, how the list is sorted into
 * letter sections with a side bar, how the filter searches it, and what a tap does in each mode.
 * Most tests open the screen, answer the update question through answerUpdate and wait for the 21
 * brands the backend serves. The helpers share the recorded requests, the latest AlertDialog and
 * the list adapter. tapBrand and names read rows straight from the adapter instead of from
 * on-screen views. The first test must run its steps in order, because each step relies on what
 * the one before stored: the file, the application cache and the stored version.
 */
package com.elrarix.gongkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.gongkong.activity.BrandActivity;
import com.elrarix.gongkong.activity.DetailActivity;
import com.elrarix.gongkong.activity.MainActivity;
import com.elrarix.gongkong.activity.WelcomeActivity;
import com.elrarix.gongkong.bean.Brand;
import com.elrarix.gongkong.sqlDb.db.BrandVersionDb;
import com.elrarix.gongkong.widget.SideBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** D1-D2: the brand directory from the home icon, and picking a brand for another screen. */
public class BrandTest extends AppTestBase {

    /** Taps the home brand icon; returns the brand screen it opens. */
    private Activity openBrands(Activity main) throws Exception {
        // Clearing the recorded requests first makes the request counts checked after an opening
        // cover only that opening.
        requests.clear();
        main.findViewById(R.id.brand).performClick();
        Activity brands = next(2000);
        assertTrue(String.valueOf(brands), brands instanceof BrandActivity);
        return brands;
    }

    /** Waits for a new "update the brand list?" question and answers it. */
    private void answerUpdate(AlertDialog before, int button) {
        // Only a dialog other than the one passed in counts. With null, any dialog at all counts
        // as the question.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 5000));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("品牌列表有更新，现在更新吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(button).performClick();
    }

    private static ListView list(Activity brands) {
        return (ListView) brands.findViewById(R.id.brand_list);
    }

    private static List<String> names(ListView list) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) l.add(((Brand) list.getItemAtPosition(i)).getName());
        return l;
    }

    /** Taps the brand in the row of the list's adapter at the position. */
    private static void tapBrand(ListView list, int position) {
        // getView with no view to reuse builds a fresh row, so the brand_cnt click works for a row
        // that is not laid out on screen.
        list.getAdapter().getView(position, null, list).findViewById(R.id.brand_cnt).performClick();
    }

    /** Touches the side bar at the letter's place, then lifts the finger. */
    private static void touchLetter(SideBar bar, int index) {
        // The bar is split into 27 equal slots, A to Z and then '#', and y is the middle of slot
        // index. For a 540-pixel bar and index 3 that is 540 × 3.5 / 27 = 70.
        float y = bar.getHeight() * (index + 0.5f) / 27;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, bar.getWidth() / 2f, y, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
        // Idling the main looper runs whatever the touch queued before the caller reads the
        // visible positions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void brandList_comesFromCacheVersionFileOrDownload_inThatOrder() throws Exception {
        launch(WelcomeActivity.class); // stores brand.txt with version 1.0 on the first start
        Activity main = enter(next(5000));

        // The server's version differs: declining the update reads the stored file.
        Activity brands = openBrands(main);
        // No dialog has been shown yet in this test, so null serves as the dialog to compare
        // against.
        answerUpdate(null, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(waitFor(() -> list(brands).getCount() == 21, 5000));
        assertEquals(0, sent("getcompanylist", 0));

        // Opened again, the list comes from the application's cache without asking the server.
        brands.finish();
        Activity cached = openBrands(main);
        assertEquals(21, list(cached).getCount());
        assertEquals(0, sent("getbrandversion", 0));

        // A new start of the app: accepting the update downloads the list and stores its version.
        cached.finish();
        // setBrands(null) drops the cached list. Without it the screen would show the cache as in
        // the step above and never ask.
        app().setBrands(null);
        // The latest dialog is kept so that answerUpdate waits for the question this opening
        // raises, not the one already answered.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        Activity updated = openBrands(main);
        answerUpdate(first, DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> list(updated).getCount() == 21, 5000));
        assertEquals(1, sent("getcompanylist", 0));
        BrandVersionDb versions = new BrandVersionDb(main);
        assertNotEquals("1.0", versions.getBrandVersion());
        versions.close();

        // With the stored version current, the file is read without a question or a download.
        updated.finish();
        app().setBrands(null);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        Activity current = openBrands(main);
        assertTrue(waitFor(() -> list(current).getCount() == 21, 5000));
        // Getting the same dialog object as before the opening means no new question was raised.
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, sent("getbrandversion", 0));
        assertEquals(0, sent("getcompanylist", 0));
    }

    @Test
    public void namesSortByPinyinUnderLetters_nonLettersUnderHash_sideBarJumps() throws Exception {
        Activity brands = openBrands(launch(MainActivity.class));
        answerUpdate(null, DialogInterface.BUTTON_POSITIVE);
        ListView list = list(brands);
        assertTrue(waitFor(() -> list.getCount() == 21, 5000));
        // Chinese names sort by their pinyin among the Latin ones, so 艾默生 and 安川电机 follow ABB
        // under A. '3M' starts with no letter and comes last.
        assertEquals(List.of("ABB", "艾默生", "安川电机", "倍福", "博世力士乐", "丹佛斯", "富士电机", "和利时", "汇川技术",
                "昆仑通态", "罗克韦尔", "欧姆龙", "三菱电机", "施耐德电气", "松下", "台达", "威纶通", "西门子", "信捷", "英威腾", "3M"), names(list));

        StringBuilder headers = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            TextView letter = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.brand_letter);
            headers.append(letter.getVisibility() == View.VISIBLE ? letter.getText() : ".");
        }
        // A row shows its letter header only when it starts a section; here that is written as the
        // letter, and '.' otherwise. The string has 21 characters for 21 rows, with D at position
        // 5 and '#' at 20.
        assertEquals("A..B.DFH.KLOS..TWX.Y#", headers.toString());

        SideBar bar = (SideBar) brands.findViewById(R.id.brand_sidebar);
        touchLetter(bar, 3); // "D"
        // D's section starts at row 5 (丹佛斯), so touching D brings that row to the top.
        assertEquals(5, list.getFirstVisiblePosition());
        touchLetter(bar, 16); // "Q": no brand has it, the list stays
        assertEquals(5, list.getFirstVisiblePosition());
        touchLetter(bar, 26); // "#"
        // '#' is the last section, the single row 20, and the jump brings it into view at the end.
        assertEquals(20, list.getLastVisiblePosition());
    }

    @Test
    public void filterNarrowsTheList_unknownNameIsToldSo_tapOpensDetail() throws Exception {
        Activity brands = openBrands(launch(MainActivity.class));
        answerUpdate(null, DialogInterface.BUTTON_NEGATIVE); // no stored file yet: downloads anyway
        assertTrue(waitFor(() -> list(brands).getCount() == 21, 5000));
        EditText filter = (EditText) brands.findViewById(R.id.brand_search);
        ListView found = (ListView) brands.findViewById(R.id.brand_search_list);

        filter.setText("电机");
        // The search results keep an order of their own, unlike the sorted list, where 安川电机 comes
        // before 三菱电机. The view found as brand_cnt is hidden while the filter holds text and comes
        // back after cancel.
        assertEquals(List.of("三菱电机", "安川电机", "富士电机"), names(found));
        assertEquals(View.GONE, brands.findViewById(R.id.brand_cnt).getVisibility());
        // Lower-case 'abb' still matches ABB.
        filter.setText("abb");
        assertEquals(List.of("ABB"), names(found));
        tapBrand(found, 0);
        Intent detail = started();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // Type 1 opens the brand kind of detail, and the id is the tapped brand's.
        assertEquals(1, detail.getIntExtra("type", 0));
        assertEquals(3, detail.getIntExtra("id", 0));

        // A name that matches nothing shows the search error view and hides the result list.
        filter.setText("没有这个牌子");
        assertEquals(View.VISIBLE, brands.findViewById(R.id.brand_search_error).getVisibility());
        assertEquals(View.GONE, found.getVisibility());
        brands.findViewById(R.id.brand_search_cancel).performClick();
        assertEquals("", filter.getText().toString());
        assertEquals(View.VISIBLE, brands.findViewById(R.id.brand_cnt).getVisibility());

        ListView list = list(brands);
        // Row 17 of the sorted list is 西门子. The expected id is read from that row, not fixed in
        // the test.
        tapBrand(list, 17);
        detail = started();
        assertEquals(((Brand) list.getItemAtPosition(17)).getId(), detail.getIntExtra("id", 0));
        assertEquals(1, detail.getIntExtra("type", 0));
    }

    /** Opens the brand screen; once it asks to update, every request gets the reply, and the answer is yes. */
    private Activity updateTo(String reply) throws Exception {
        // updateTo starts from the normal backend replies, so the version check raises the
        // question. Only once the question shows does every reply become the given text, so that
        // text answers the download the yes starts.
        backendAnswers();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Activity brands = launch(BrandActivity.class);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 5000));
        answerAll(200, reply);
        answerUpdate(before, DialogInterface.BUTTON_POSITIVE);
        return brands;
    }

    @Test
    public void downloadedList_errorPageIsToldSo_brandWithoutTitleGoesUnderHash() throws Exception {
        // An HTML page in place of the list leaves the loading view reading 数据错误.
        TextView loading = updateTo("<html>error</html>").findViewById(R.id.brand_loading);
        assertTrue(waitFor(() -> "数据错误".equals(loading.getText().toString()), 5000));
        // The brand with an empty title has no letter to sort by. It goes under '#' and after ABB,
        // at position 1.
        ListView list = list(updateTo("{ret:1,data:[{id:7,companyTitle:''},{id:3,companyTitle:'ABB'}]}"));
        assertTrue(waitFor(() -> list.getCount() == 2, 5000));
        assertEquals("#", ((Brand) list.getItemAtPosition(1)).getSortLetter());
    }

    @Test
    public void manyBrandsUnderHash_sortAfterTheLettersInTheirOrder() throws Exception {
        // Forty brands: even i get names '0' to '38' under '#', and odd i get 'A1' to 'A39' under
        // A.
        List<Brand> cached = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            Brand b = new Brand();
            b.setName(i % 2 == 0 ? "" + i : "A" + i);
            b.setPinyinName(b.getName());
            b.setSortLetter(i % 2 == 0 ? "#" : "A");
            cached.add(b);
        }
        app().setBrands(cached);
        // The names are read right after launch, with no question answered, so they come from the
        // cache set above.
        List<String> names = names(list(launch(BrandActivity.class)));
        // The 20 A brands take rows 0 to 19, and the '#' brands follow in the order given: 0, 2, 4
        // … 38. Text order would put '10' and '12' at rows 21 and 22 instead.
        assertEquals(List.of("0", "2", "4"), names.subList(20, 23));
        assertEquals("38", names.get(39));
    }

    @Test
    public void pickingABrand_returnsNameIdAndImageToTheProductTab() throws Exception {
        Activity main = launch(MainActivity.class);
        main.findViewById(R.id.main_tab_product).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.prolib_brand).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(asked);
        // The product tab asks for a brand with itemType AS_ITEM_FOR_SELECT. In that mode a tap
        // picks the brand instead of opening its detail.
        assertEquals(BrandActivity.AS_ITEM_FOR_SELECT, asked.intent.getIntExtra("itemType", 0));

        Activity brands = launch(asked.intent);
        answerUpdate(null, DialogInterface.BUTTON_POSITIVE);
        ListView list = list(brands);
        assertTrue(waitFor(() -> list.getCount() == 21, 5000));
        // Row 11 of the sorted list is 欧姆龙.
        Brand omron = (Brand) list.getItemAtPosition(11);
        tapBrand(list, 11);
        // In pick mode the tap finishes the screen with RESULT_OK and returns the brand's name, id
        // and image URL.
        assertTrue(brands.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(brands).getResultCode());
        Intent picked = shadowOf(brands).getResultIntent();
        assertEquals("欧姆龙", picked.getStringExtra("name"));
        assertEquals(omron.getId(), picked.getIntExtra("id", 0));
        assertTrue(picked.getStringExtra("image"), picked.getStringExtra("image").endsWith("/uploads/brand/5.png"));

        // The requests are cleared so the wait below sees only what the main screen sends after it
        // receives the result.
        requests.clear();
        // Handing the result to the main screen puts the name on the brand button. It also starts
        // a product query whose manufacturer parameter carries the percent-encoded value checked
        // below.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        assertEquals("欧姆龙", ((TextView) main.findViewById(R.id.prolib_brand)).getText().toString());
        assertTrue(waitFor(() -> requests.toString().contains("manufacturer=%E6%AC%A7%E5%A7%86%E9%BE%99"), 5000));
    }
}
