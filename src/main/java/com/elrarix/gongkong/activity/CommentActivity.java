/*
 * Shows a paged list of comments for one product or company, chosen by the "type", "id" and
 * "title" intent extras. init checks those extras, wires a DragListView to a CommentAdapter,
 * registers pull-to-refresh and load-more listeners, and then loads the first page. getComment
 * posts the page request and, on success, adds the items, advances currentPage and re-arms
 * loadMore. The menu action opens login, or the commit screen with request code 1, whose RESULT_OK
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.adapter.CommentAdapter;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Comment2;
import com.elrarix.gongkong.bean.User;
import com.elrarix.gongkong.bean.ret.CommentRet;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.elrarix.gongkong.widget.DragListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CommentActivity extends AppCompatActivity {

    public static final int PRODUCT = 1;
    public static final int COMPANY = 2;

    /**
     * Holds PRODUCT or COMPANY from the intent; the default 0 matches neither, so init rejects it.
     */
    private int type = 0;

    private int id;

    private String title;

    private LinearLayout linear_evaluation;

    private DragListView listView;

    private CommentAdapter adapter;

    /**
     * Gates onLoad so only one load-more request is in flight: it is cleared before each request
     * and set again only by a successful response.
     */
    private boolean loadMore = false;

    /**
     * One-based number of the next page to request; reset to 1 by INIT and REFRESH and incremented
     * after each successful page.
     */
    private int currentPage = 1;

    private MyProgressDialog dialog;

    private static final int PAGE_SIZE = 10;

    /**
     * Load modes passed to getComment; they are separate from the PRODUCT and COMPANY values kept
     * in the type field.
     */
    private static final int INIT = 0x01;
    private static final int REFRESH = 0x02;
    private static final int LOAD_MORE = 0x03;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_comment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.fabiaopingjia:
                User user = ((MyApplication)getApplication()).getLoginUser();
                // Without a logged-in user, login is opened instead of the commit screen.
                if (user == null) {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent();
                    intent.setClass(this, CommentCommitActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("id", this.id);
                    intent.putExtra("title", title);
                    // Request code 1 is the one onActivityResult checks before reloading.
                    startActivityForResult(intent, 1);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    private void init() {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        id = intent.getIntExtra("id", 0);
        title = intent.getStringExtra("title");

        // On bad extras this returns before any view is wired, so no request is ever sent.
        if (type != CommentActivity.COMPANY && type != CommentActivity.PRODUCT) {
            showToast("参数有错误");
            return;
        }

        if (id <= 0) {
            showToast("参数有错误");
            return;
        }

        if (title != null && !"".equals(title)) {
            this.setTitle(title);
        }

        linear_evaluation = (LinearLayout) findViewById(R.id.comment_evaluation);
        listView = (DragListView) findViewById(R.id.comment_list);
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        // The evaluation section is only kept for companies.
        if (type == PRODUCT) {
            linear_evaluation.setVisibility(View.GONE);
        }

        List<Comment2> comments = new ArrayList<Comment2>();
        adapter = new CommentAdapter(this, R.layout.listitem_comment_layout, comments);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                // Clears the gate so a load-more cannot start while a refresh is running.
                loadMore = false;
                getComment(REFRESH);
            }
        });

        listView.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if(loadMore){
                    loadMore = false;
                    getComment(LOAD_MORE);
                }
            }
        });

        // 加载评论
        getComment(INIT);
    }

    /**
     * The parameter type is the load mode, while this.type still holds PRODUCT or COMPANY. For
     * example, after INIT succeeds, currentPage becomes 2, and the next onLoad requests page 2.
     */
    private void getComment(final int type) {
        // 重置当前页
        if (type == INIT || type == REFRESH) {
            currentPage = 1;
        }

        // 清空之前数据
        if (type == INIT) {
            // Only INIT empties the list up front; REFRESH keeps the old rows until new data
            // arrives.
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        String url = "http://app.portal.example/?api/commentlist/YOUR_API_KEY/1";

        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("page", currentPage);
        params.put("pagesize", PAGE_SIZE);
        // The server receives 1 for a product and 0 for a company, not the PRODUCT and COMPANY
        // constants.
        if (this.type == PRODUCT) {
            params.put("type", 1);
        } else {
            params.put("type", 0);
        }

        if (type == INIT) {
            // 只有全部加载才显示针加载中对话框
            dialog.setMsg("加载中...");
            dialog.show();
        }

        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // loadMore keeps its cleared value here, so onFinish turns load-more off after a
                // failure.
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                CommentRet ret;
                try {
                    ret = gson.fromJson(responseString, CommentRet.class);
                } catch (Exception e) {
                    showToast("数据有错误");
                    return;
                }

                if (ret == null) {
                    showToast("数据有错误");
                } else {
                    if (ret.getRet() == 1) {
                        // 添加数据，更新界面
                        if (type == REFRESH) {
                            // REFRESH clears the list only on success, so a failed refresh leaves
                            // the old comments visible.
                            adapter.clear();
                        }

                        adapter.addAll(ret.getItems());
                        adapter.notifyDataSetChanged();
                        currentPage++;

                        loadMore = true;
                    } else {
                        // A non-1 ret disables further paging and shows the server's message.
                        showToast(ret.getMsg());
                        loadMore = false;
                    }
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure. It dismisses the dialog even for
                // modes that never showed it.
                dialog.dismiss();
                // REFRESH resets the pull-down header; INIT and LOAD_MORE update the footer with
                // the current loadMore state.
                if(type == REFRESH) {
                    listView.resetHeadview(loadMore);
                } else {
                    listView.setLoadMore(loadMore);
                }
            }
        });
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 重新加载评论
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getComment(INIT);
        }
    }
}
