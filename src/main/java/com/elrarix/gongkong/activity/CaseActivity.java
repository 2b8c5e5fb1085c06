/*
 * Shows a paged list of Case records fetched for the logged-in user, and opens CaseAddModActivity
 * to add a record or edit one. init wires the list's pull-to-refresh, load-more and item-click
 * callbacks, and each fetch then goes through getCase, which posts the user's mid and a page
 * number and adds the parsed results to the adapter. currentpage and loadMore are the shared
 * paging state: a successful page advances currentpage and turns loading more back on, while a
 * refresh or reload starts again at page 1. Returning from the add or edit screen with RESULT_OK
 * triggers a full reload.
 */
package com.elrarix.gongkong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.adapter.CaseAdapter;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Case;
import com.elrarix.gongkong.bean.User;
import com.elrarix.gongkong.bean.ret.CaseRet;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.elrarix.gongkong.widget.DragListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CaseActivity extends AppCompatActivity {

    private DragListView listView;
    private CaseAdapter adapter;
    /**
     * Next page to request, counting from 1. getCase resets it to 1 for INIT and REFRESH, and each
     * successful response moves it on, so after pages 1 and 2 have loaded it holds 3.
     */
    private int currentpage = 1;
    /**
     * Gate for load-more. Only a successful response sets it true, and both onLoad and a refresh
     * clear it before they request. A failed or rejected request therefore keeps further loading
     * off until a later success.
     */
    private boolean loadMore = false;
    private User user;
    private MyProgressDialog dialog;

    /**
     * Request kinds for getCase. INIT empties the list and shows the progress dialog, REFRESH
     * keeps the old rows until new ones arrive, and LOAD_MORE appends the next page.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_case, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.case_add) {
            Intent intent = new Intent();
            intent.setClass(CaseActivity.this, CaseAddModActivity.class);
            // Type 1 asks CaseAddModActivity for a new record. The item click below uses type 2
            // with the chosen Case, and both use request code 1, so onActivityResult reloads after
            // either.
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1);
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        user = ((MyApplication) getApplication()).getLoginUser();
        // Without a logged-in user the screen closes before the list, adapter or dialog is set up,
        // so none of the callbacks are wired.
        if (user == null) {
            showToast("请先登录");
            finish();
        } else {
            dialog = MyProgressDialog.createDialog(CaseActivity.this);
            dialog.setCanceledOnTouchOutside(false);

            listView = (DragListView) findViewById(R.id.case_list);
            List<Case> list = new ArrayList<Case>();
            adapter = new CaseAdapter(CaseActivity.this, R.layout.listitem_case_layout, list);
            listView.setAdapter(adapter);

            listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
                public void onRefresh(ListAdapter listAdapter) {
                    // Blocks load-more while the refresh runs; a load-more still pending is dropped
                    // in onSuccess, so both can't change currentpage at once.
                    loadMore = false;
                    getCase(REFRESH);
                }
            });

            listView.setOnLoadListener(new DragListView.OnLoadListener() {
                public void onLoad() {
                    if (loadMore) {
                        loadMore = false;
                        getCase(LOAD_MORE);
                    }
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Case cas = (Case) parent.getAdapter().getItem(position);
                    Intent intent = new Intent();
                    intent.setClass(CaseActivity.this, CaseAddModActivity.class);
                    intent.putExtra("type", 2);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("case", cas);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            });

            getCase(INIT);
        }
    }

    private void getCase(final int type) {
        if (user == null) {
            showToast("请先登录");
            finish();
        } else {
            if (type == INIT || type == REFRESH) {
                currentpage = 1;
            }
            if (type == INIT) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            String url = "http://app.service.example/?api/getprojectlist/YOUR_API_KEY/1";

            RequestParams params = new RequestParams();
            params.put("mid", user.getMid());
            params.put("page", currentpage);
            // The page number is captured now because currentpage can change before the response
            // arrives, and onSuccess compares the two.
            final int page = currentpage;

            if (type == INIT) {
                dialog.setMsg("加载中...");
                dialog.show();
            }

            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failure leaves loadMore as it was. That is false for both REFRESH and
                    // LOAD_MORE, since each clears it before requesting.
                    showToast("网络无法连接，请检查网络设置");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // A refresh or reload since this page was asked for starts again at page 1,
                    // so the older page is dropped.
                    if (type == LOAD_MORE && page != currentpage) {
                        return;
                    }
                    Gson gson = new Gson();
                    CaseRet ret;
                    // Malformed JSON makes Gson throw. The response is then dropped with a toast,
                    // and onFinish still runs to close the dialog and reset the list.
                    try {
                        ret = gson.fromJson(responseString, CaseRet.class);
                    } catch (Exception e) {
                        showToast("数据错误");
                        return;
                    }
                    if (ret == null) {
                        showToast("数据错误");
                    } else if (ret.getRet() == 1) {
                        if (type == REFRESH) {
                            adapter.clear();
                        }
                        adapter.addAll(ret.getData());
                        adapter.notifyDataSetChanged();
                        // Moves to the next page and allows another load-more. For example, once
                        // page 1 has loaded, the next onLoad requests page 2.
                        currentpage++;
                        loadMore = true;
                    } else {
                        showToast(ret.getMsg());
                        loadMore = false;
                    }
                }

                @Override
                public void onFinish() {
                    // Called after every request, including REFRESH and LOAD_MORE, where the
                    // dialog was never shown. REFRESH resets the pull header, while the other
                    // kinds pass the new loadMore state to the footer.
                    dialog.dismiss();
                    if (type == REFRESH) {
                        listView.resetHeadview(loadMore);
                    } else {
                        listView.setLoadMore(loadMore);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 covers both add and edit. An INIT reload rebuilds the list from page 1 so
        // that new or changed rows appear.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getCase(INIT);
        }
    }

    /**
     * Long toast centred on screen, used for the login, network, data and server messages.
     */
    private void showToast(String str) {
        Toast toast = Toast.makeText(CaseActivity.this, str, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
