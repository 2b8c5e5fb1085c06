/*
 * Tests the search screen and its results through the UI against the test server. Past searches
 * are written straight into the app database with spaced uptimes before the screen opens, and
 * later read back through HistoryValsDb to check what a search stored. The history list is worked
 * with raw touch events, so taps and swipes go through its own touch handling instead of click
 * calls. Results are paged by scrolling to the list's end and checked by row counts and by the
 * requests recorded.
 */
package com.elrarix.gongkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elrarix.gongkong.activity.DetailActivity;
import com.elrarix.gongkong.activity.MainActivity;
import com.elrarix.gongkong.activity.ProductDetailActivity;
import com.elrarix.gongkong.activity.SearchActivity;
import com.elrarix.gongkong.activity.SearchResultActivity;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.bean.History;
import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.sqlDb.MyDbHelper;
import com.elrarix.gongkong.sqlDb.db.HistoryValsDb;
import com.elrarix.gongkong.widget.DragListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** C1-C4: search from the home icon, the search history, hot keywords and the result tabs. */
public class SearchTest extends AppTestBase {

    /** The search screen as the home search icon opens it. */
    private Activity openSearch() throws Exception {
        Activity main = launch(MainActivity.class);
        main.findViewById(R.id.search).performClick();
        Activity search = next(2000);
        assertTrue(String.valueOf(search), search instanceof SearchActivity);
        settle(); // the hot words' reply is in: the grid it fills makes the history list shorter
        return search;
    }

    private static SearchView searchView(View v) {
        // Depth-first walk of the view tree; returns the first SearchView met, or null when the
        // tree has none.
        if (v instanceof SearchView) return (SearchView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SearchView s = searchView(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    /** Stores the words as past searches, the last one newest, a minute apart. */
    private static void storeHistory(String... words) {
        // Uses the app's own helper and database name so rows land in the table the search screen
        // reads; try-with-resources closes the helper afterwards.
        try (MyDbHelper helper = new MyDbHelper(RuntimeEnvironment.getApplication(), "gongkong_db")) {
            SQLiteDatabase db = helper.getWritableDatabase();
            long now = System.currentTimeMillis() / 1000;
            for (int i = 0; i < words.length; i++) {
                // Uptimes are whole seconds: with eight words w1 gets now - 480 and w8 gets now -
                // 60, so the last word is newest.
                db.execSQL("insert into search_history (search_word, uptime) values (?, ?)", new Object[]{words[i], now - 60L * (words.length - i)});
            }
        }
    }

    private static List<String> shown(ListView history) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < items(history); i++) l.add(((History) history.getItemAtPosition(i)).getValue());
        return l;
    }

    /** Touches the row at the position and drags the finger from fromX to toX before lifting it. */
    private static void drag(ListView list, int position, float fromX, float toX) {
        // Idling first lets the list lay out its rows before their coordinates are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Child views are counted from the first visible row, so the list position is turned into
        // a child index.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Equal start and end x means a tap, one DOWN and one UP; otherwise DOWN, nine MOVEs and
        // UP.
        int steps = fromX == toX ? 1 : 10;
        for (int i = 0; i <= steps; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x moves in equal steps from fromX to toX, one millisecond apart, at the row's
            // vertical middle.
            MotionEvent e = MotionEvent.obtain(t, t + i, action, fromX + (toX - fromX) * i / steps, y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        // Idling after lets work posted by the touch, such as a started search, run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchFromHome_savesTheWordAndPagesBothTabs() throws Exception {
        Activity search = openSearch();
        // Submits the query as if the search key were pressed.
        searchView(search.getWindow().getDecorView()).setQuery("电", true);
        Activity result = next(2000);
        assertTrue(String.valueOf(result), result instanceof SearchResultActivity);
        assertEquals("电", result.getIntent().getStringExtra("value"));
        // The word is stored as the newest history entry.
        assertEquals("电", new HistoryValsDb(search).queryHistories(6, 0).get(0).getValue());

        DragListView companies = (DragListView) result.findViewById(R.id.search_list_customer);
        assertTrue(waitFor(() -> items(companies) == 10, 5000));
        // Scrolling to the end loads the second page of ten.
        assertTrue(scrollToEnd(companies, () -> items(companies) == 20, 5000));
        pullToRefresh(companies);
        // A pull refresh replaces the rows with the first page rather than adding to them.
        assertTrue(waitFor(() -> items(companies) == 10, 5000));
        Company company = (Company) companies.getItemAtPosition(3);
        companies.performItemClick(null, 3, 0);
        Intent detail = started();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(company.getId(), detail.getIntExtra("id", 0));
        // The detail screen receives the company's id and type.
        assertEquals(company.getType(), detail.getIntExtra("type", 0));

        result.findViewById(R.id.search_tit_product).performClick();
        DragListView products = (DragListView) result.findViewById(R.id.search_list_product);
        assertTrue(waitFor(() -> products.isShown() && items(products) == 10, 5000));
        // The product results end after fifteen rows.
        assertTrue(scrollToEnd(products, () -> items(products) == 15, 5000));
        // Past the last page: the server says so, the rows stay and paging stops.
        assertTrue(scrollToEnd(products, () -> ShadowToast.showedToast("没有更多数据了"), 5000));
        requests.clear();
        // A further scroll to the end sends nothing and leaves the fifteen rows.
        scrollToEnd(products, () -> false, 300);
        assertEquals(15, items(products));
        assertTrue(requests.toString(), requests.isEmpty());
        Product product = (Product) products.getItemAtPosition(15);
        products.performItemClick(null, 15, 0);
        Intent productDetail = started();
        assertEquals(ProductDetailActivity.class.getName(), productDetail.getComponent().getClassName());
        assertEquals(product.getId(), productDetail.getIntExtra("id", 0));
    }

    @Test
    public void emptyWordIsNotSearched_wordWithoutResultsIsToldSo() throws Exception {
        Activity search = openSearch();
        SearchView box = searchView(search.getWindow().getDecorView());
        // An empty query starts no screen and saves nothing.
        box.setQuery("", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started());
        assertEquals(0, new HistoryValsDb(search).queryHistoryNums());

        box.setQuery("不存在的词", true);
        Activity result = next(2000);
        // A word without results is told by a toast and leaves the company list empty.
        assertTrue(waitFor(() -> ShadowToast.showedToast("没有找到相关数据"), 5000));
        assertEquals(0, items((ListView) result.findViewById(R.id.search_list_customer)));
    }

    @Test
    public void history_newestFirst_tapSearchesAgain_swipeDeletesOne_footerClearsAll() throws Exception {
        storeHistory("w1", "w2", "w3", "w4", "w5", "w6", "w7", "w8");
        Activity search = openSearch();
        ListView history = (ListView) search.findViewById(R.id.history_list);
        // Eight words are stored and the six newest are shown, newest first.
        assertEquals(List.of("w8", "w7", "w6", "w5", "w4", "w3"), shown(history));

        float width = history.getWidth();
        // A drag with no movement is a tap: row 2 holds w6, and a search for w6 starts.
        drag(history, 2, width / 2, width / 2);
        assertEquals("w6", started().getStringExtra("value"));

        // Dragging from the right edge to the left slides row 1, w7, open.
        drag(history, 1, width - 5, 5);
        // The delete control lies under the row that slid open.
        ((ViewGroup) history.getChildAt(1 - history.getFirstVisiblePosition())).findViewById(R.id.history_del).performClick();
        // w7 is gone and w2 moves up to fill the sixth place.
        assertEquals(List.of("w8", "w6", "w5", "w4", "w3", "w2"), shown(history));

        // A tap searches again without making the word newer.
        Activity again = openSearch();
        ListView history2 = (ListView) again.findViewById(R.id.history_list);
        // w6 kept its place after being tapped.
        assertEquals(List.of("w8", "w6", "w5", "w4", "w3", "w2"), shown(history2));

        // Moving to the last item brings the footer into view.
        history2.setSelection(history2.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup footer = (ViewGroup) history2.getChildAt(history2.getChildCount() - 1);
        // The footer's first child clears the whole history, shown and stored.
        footer.getChildAt(0).performClick();
        assertEquals(0, history2.getCount());
        assertEquals(0, new HistoryValsDb(again).queryHistoryNums());
    }

    @Test
    public void hotKeywords_fillAGridOfThree_aTapSearches() throws Exception {
        Activity search = openSearch();
        TableLayout grid = (TableLayout) search.findViewById(R.id.search_hotwords);
        assertTrue(waitFor(() -> grid.getChildCount() == 3, 5000));
        for (int i = 0; i < 3; i++) assertEquals(3, ((TableRow) grid.getChildAt(i)).getChildCount());
        TextView word = (TextView) ((TableRow) grid.getChildAt(1)).getChildAt(2);
        word.performClick();
        Activity result = next(2000);
        assertTrue(String.valueOf(result), result instanceof SearchResultActivity);
        // The tapped cell's text is the word searched.
        assertEquals(word.getText().toString(), result.getIntent().getStringExtra("value"));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void hotKeywordCellsScaleWithTheScreenDensity() throws Exception {
        Activity search = launch(SearchActivity.class);
        TableLayout grid = (TableLayout) search.findViewById(R.id.search_hotwords);
        assertTrue(waitFor(() -> grid.getChildCount() == 3, 5000));
        View cell = ((TableRow) grid.getChildAt(0)).getChildAt(0);
        assertEquals(180, cell.getLayoutParams().width); // 120dp at density 1.5
        // At the same density 1.5, a height of 60 px is 40dp.
        assertEquals(60, cell.getLayoutParams().height);
    }

    @Test
    public void errorPagesForHotWordsAndResultsAreToldSo() throws Exception {
        answerAll(200, "<html>error</html>");
        launch(SearchActivity.class);
        // The hot words' failure is told as 数据错误, the results' failure as 无法获取数据.
        waitToast("数据错误");
        Activity result = launch(new Intent(app(), SearchResultActivity.class).putExtra("value", "电"));
        waitToast("无法获取数据");
        ShadowToast.reset();
        // Switching tabs loads the product list, which fails the same way.
        result.findViewById(R.id.search_tit_product).performClick();
        waitToast("无法获取数据");
    }

    @Test
    public void historyIsPrunedPastFiftyWords_aRepeatedWordOnlyMovesUp() throws Exception {
        String[] words = new String[50];
        for (int i = 0; i < 50; i++) words[i] = "词" + i;
        storeHistory(words);
        Activity search = openSearch();
        SearchView box = searchView(search.getWindow().getDecorView());
        HistoryValsDb db = new HistoryValsDb(search);

        // A stored word adds no row; it only becomes the newest.
        box.setQuery("词10", true);
        assertEquals(50, db.queryHistoryNums());
        assertEquals("词10", db.queryHistories(1, 0).get(0).getValue());

        // The new word makes fifty-one rows, and the table is pruned.
        box.setQuery("新词", true);
        // The new word and the six newest before it stay.
        assertEquals(7, db.queryHistoryNums());
        Set<String> kept = new HashSet<>();
        for (History h : db.queryHistories(10, 0)) kept.add(h.getValue());
        // The six newest before 新词 are 词10, just searched, then 词49 down to 词45.
        assertEquals(Set.of("新词", "词10", "词49", "词48", "词47", "词46", "词45"), kept);
    }
}
