/*
 * Shows a search box with submit enabled, a grid of hot keywords fetched over HTTP, and a
 * swipeable list of recent searches read from HistoryValsDb. Submitting a query records it in the
 * database and then opens SearchResultActivity with the text in the "value" extra. Tapping a hot
 * word or a history row opens the same screen without recording anything. Deleting one row or
 * clearing all rows reloads the list through refreshSearchHistory, and onRestart does the same
 * after a submitted search returns. That reload also attaches or detaches the clear-all footer,
 * depending on whether any rows remain.
 */
package com.elrarix.gongkong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.adapter.HistoryListAdapter;
import com.elrarix.gongkong.bean.History;
import com.elrarix.gongkong.bean.HotWord;
import com.elrarix.gongkong.bean.ret.HotWordRet;
import com.elrarix.gongkong.sqlDb.db.HistoryValsDb;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.widget.swipelistview.SwipeListView;
import com.elrarix.gongkong.widget.swipelistview.SwipeListViewListener;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchActivity extends AppCompatActivity {

    /**
     * HISTORY_SIZE is both the number of rows shown and the argument passed to getHistoryUptime
     * when trimming; HISTORY_MAX_SIZE is the stored-row count that triggers the trim in
     * saveSearchValue.
     */
    private static final int HISTORY_SIZE = 6;
    private static final int HISTORY_MAX_SIZE = 50;
    private TableLayout hotWordsCnt;
    private SwipeListView historyListView;
    private RelativeLayout footView;
    /**
     * Tracks whether footView is currently attached, so addFooterView and removeFooterView are
     * each called only when the state actually changes.
     */
    private boolean isAddFootView;
    private HistoryListAdapter adapter;
    private HistoryValsDb historyValsDb;
    /**
     * True while a history row is swiped open; onOpened and onClosed set it, and the click
     * handlers use it so a tap first closes the open row instead of searching.
     */
    private boolean isItemOpen = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // init must run after setContentView because it looks up views inflated from that layout.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Expanded by default, so the text field shows at once instead of being collapsed to an
        // icon.
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("输入搜索的信息");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is stored before navigating, so the history list is already current
                // when onRestart reloads it on return.
                saveSearchValue(query);
                search(query);
                // Returning false leaves the SearchView's default submit handling in place as
                // well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The up arrow just closes this screen and returns to whatever started it.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {

        hotWordsCnt = (TableLayout) findViewById(R.id.search_hotwords);
        historyListView = (SwipeListView) findViewById(R.id.history_list);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        float density = dm.density;
        // The swipe offset is the screen width minus 120 dp; e.g. 1080 px wide at density 3 gives
        // 1080 - 360 = 720 px.
        float offset = width - 120 * density;
        historyListView.setOffsetLeft(offset);
        historyValsDb = new HistoryValsDb(this);
        // The adapter starts empty; refreshSearchHistory at the end of init fills it from the
        // database.
        List<History> histories = new ArrayList<>();
        adapter = new HistoryListAdapter(this, R.layout.listitem_history_layout, histories);
        // The adapter's delete callback goes to delHistory, which removes that row from the
        // database and reloads the list.
        adapter.setOnDelListener(new HistoryListAdapter.OnDelListener() {
            @Override
            public void onDel(History history) {
                delHistory(history);
            }
        });
        historyListView.setAdapter(adapter);
        historyListView.setSwipeListViewListener(new SwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
                // Item animation is turned off while a row is open and turned back on in onClosed.
                isItemOpen = true;
                historyListView.setItemAnimateEnabled(false);
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
                isItemOpen = false;
                historyListView.setItemAnimateEnabled(true);
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
            }

            @Override
            public void onStartClose(int position, boolean right) {
            }

            @Override
            public void onClickFrontView(int position) {
                // While a row is open, any tap only closes it; otherwise the tapped History's
                // value is searched without being saved to history again.
                if (isItemOpen) historyListView.closeOpenedItems();
                else {
                    // Reads the item through the list's own adapter, which after addFooterView may
                    // be a wrapper around the field adapter.
                    History history = (History) historyListView.getAdapter().getItem(position);
                    search(history.getValue());
                }
            }

            @Override
            public void onClickBackView(int position) {
                if (isItemOpen) historyListView.closeOpenedItems();
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
            }

            @Override
            public int onChangeSwipeMode(int position) {
                return 3;
            }

            @Override
            public void onChoiceChanged(int position, boolean selected) {
            }

            @Override
            public void onChoiceStarted() {
            }

            @Override
            public void onChoiceEnded() {
            }

            @Override
            public void onFirstListItem() {
            }

            @Override
            public void onLastListItem() {
            }
        });
        // The clear-all footer is built once here; addHistoryListFootView and
        // removeHistoryListFootView later attach and detach this same view.
        footView = new RelativeLayout(this);
        footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        Button clearView = new Button(this);
        RelativeLayout.LayoutParams clearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        clearView.setText("清空搜索历史记录");
        clearView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        clearView.setTextSize(18);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
        clearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // These margins are raw pixels and are not scaled by density, unlike the hot-word cells.
        clearLayoutParams.setMargins(80, 20, 80, 20);
        clearView.setLayoutParams(clearLayoutParams);
        clearView.setBackgroundColor(0xffececec);
        footView.addView(clearView);
        // History loads from the database right away, while the hot-word grid is filled later in
        // the HTTP callback.
        refreshSearchHistory();

        initHotWords();
    }

    /**
     * Fetches the hot keywords and lays them out in a table with three cells per row; each cell
     * opens a search for its keyword.
     */
    private void initHotWords() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // At density 1.5 a cell is 180x60 px.
        final float density = dm.density;
        String url = "http://app.example/?api/gethotkeyword/API_KEY_PLACEHOLDER/1";
        HttpUtil.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure only shows a toast and leaves the grid empty.
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                // flatten a doubly nested array in the response
                if (responseString.contains("[[")) {
                    // Each replace acts on every occurrence in the string, so any "[[" or "]]"
                    // elsewhere in the body is collapsed too.
                    responseString = responseString.replace("[[", "[").replace("]]", "]");
                }
                HotWordRet hotWords;
                try {
                    // A malformed body makes Gson throw; the error is shown and the method returns
                    // before touching the table.
                    hotWords = gson.fromJson(responseString, HotWordRet.class);
                } catch (Exception e) {
                    showToast("数据错误");
                    return;
                }
                if (hotWords == null) {
                    showToast("数据错误");
                } else if (hotWords.getRet() == 1) {
                    // Only ret == 1 builds the grid; any other ret leaves it empty without a
                    // message.
                    TableRow tableRow = null;

                    // All cells share this one LayoutParams instance, which adds a 2 dp top and
                    // left margin to each cell.
                    TableRow.LayoutParams params = new TableRow.LayoutParams((int) (density * 120), (int) (density * 40));
                    params.setMargins((int) (density * 2), (int) (density * 2), 0, 0);
                    if (hotWords.getData() != null) {
                        for (int j = 0; j < hotWords.getData().size(); j++) {
                            final HotWord hotWord = hotWords.getData().get(j);
                            // A new row starts at indexes 0, 3, 6 and so on, and the previous full
                            // row is attached just before it is replaced. With 7 keywords, rows
                            // are attached at j=3 and j=6, and the last row, holding one cell, is
                            // attached after the loop.
                            if (j % 3 == 0) {
                                if (j != 0)
                                    hotWordsCnt.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                                tableRow = new TableRow(SearchActivity.this);
                            }

                            TextView textView = new TextView(SearchActivity.this);
                            textView.setLayoutParams(params);
                            textView.setText(hotWord.getKeyword());
                            textView.setBackgroundColor(Color.WHITE);
                            textView.setSingleLine(true);
                            textView.setEllipsize(TextUtils.TruncateAt.END);
                            textView.setGravity(Gravity.CENTER);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Hot-word taps open results directly and are not recorded in
                                    // history.
                                    search(hotWord.getKeyword());
                                }
                            });
                            if (tableRow == null) tableRow = new TableRow(SearchActivity.this);
                            tableRow.addView(textView);
                        }
                        // Attaches the final row, which may be partial; with an empty data list no
                        // row was created and nothing is added.
                        if (tableRow != null)
                            hotWordsCnt.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
            }
        });
    }

    /**
     * Closes any open row, deletes every stored history, then reloads; the empty result also
     * removes the footer.
     */
    private void clearHistory() {
        historyListView.closeOpenedItems();
        historyValsDb.delHistories();
        refreshSearchHistory();
    }

    private void refreshSearchHistory() {
        // Closing open rows first keeps a swiped-open state from being left on a row whose data is
        // about to change.
        historyListView.closeOpenedItems();
        // Reads up to HISTORY_SIZE rows starting at offset 0, in the order HistoryValsDb returns
        // them.
        List<History> histories = historyValsDb.queryHistories(HISTORY_SIZE, 0);
        adapter.resetListItems(histories);
        // The clear-all footer is shown only while there is at least one history row.
        if (histories.size() > 0) {
            addHistoryListFootView();
            historyListView.setSelection(0);
        } else {
            removeHistoryListFootView();
        }
    }

    private void addHistoryListFootView() {
        if (!isAddFootView) {
            historyListView.addFooterView(footView);
            // The adapter is set again after the footer changes so the list rebuilds its
            // footer-aware wrapping of it.
            historyListView.setAdapter(adapter);
            isAddFootView = true;
        }
    }

    private void removeHistoryListFootView() {
        if (isAddFootView) {
            historyListView.removeFooterView(footView);
            historyListView.setAdapter(adapter);
            isAddFootView = false;
        }
    }

    /**
     * Starts SearchResultActivity with the text in the "value" extra, which that screen reads as
     * its keywords.
     */
    private void search(String value) {
        Intent intent = new Intent();
        intent.setClass(this, SearchResultActivity.class);
        intent.putExtra("value", value);
        startActivity(intent);
    }

    /**
     * A value already stored is updated through updateHistory instead of being stored twice. A new
     * value is inserted, and once the stored count exceeds HISTORY_MAX_SIZE (that is, reaches 51),
     * rows are deleted by the uptime that getHistoryUptime returns for HISTORY_SIZE.
     */
    private void saveSearchValue(String value) {
        History history = historyValsDb.queryHistoryByVal(value);
        if (history == null) {
            historyValsDb.addHistory(value);
            if (historyValsDb.queryHistoryNums() > HISTORY_MAX_SIZE) {
                long uptime = historyValsDb.getHistoryUptime(HISTORY_SIZE);
                historyValsDb.delHistoriesByUptime(uptime);
            }
        } else historyValsDb.updateHistory(history);
    }

    @Override
    protected void onRestart() {
        // Reloads history when this screen comes back, e.g. from SearchResultActivity after a
        // submitted query was saved.
        refreshSearchHistory();
        super.onRestart();
    }

    /**
     * Called by the adapter's delete callback: removes one row, then reloads the list, which drops
     * the footer if that was the last row.
     */
    public void delHistory(History history) {
        historyValsDb.delHistory(history);
        refreshSearchHistory();
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        // Short toast, centered on screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


}
