/*
 * Shows one news article. The title extra fills the action bar and the heading at once; getData
 * then fetches the post by id, replaces the heading, shows the creation time and renders the HTML
 * body. An id of zero or below, including a missing extra, shows an error and closes the screen
 * without a request. The progress dialog covers the request and is dismissed in onFinish on every
 * outcome.
 */
package com.elrarix.gongkong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.bean.Dynamic;
import com.elrarix.gongkong.bean.ret.DynamicRet;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.elrarix.gongkong.util.TimeFormat;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 资讯详情，extras: id, title
 * 调用的接口：
 * getpost
 */
public class ZixunActivity extends AppCompatActivity {

    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_body;
    private MyProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zixun);
        Intent intent = getIntent();
        int id = intent.getIntExtra("id", 0);
        String title = intent.getStringExtra("title");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (title != null) {
                actionBar.setTitle(title);
            }
        }
        tv_title = (TextView) findViewById(R.id.zixun_title);
        tv_time = (TextView) findViewById(R.id.zixun_time);
        tv_body = (TextView) findViewById(R.id.zixun_body);
        // Shown before loading so the heading is not blank during the request; a null title leaves
        // it empty.
        tv_title.setText(title);
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is created before this check because getData shows it right away.
        if (id <= 0) {
            showToast("数据错误");
            finish();
        } else {
            getData(id);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getData(int id) {
        String url = "http://app.example/?api/getpost/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("id", id);
        dialog.setMsg("加载中...");
        dialog.show();
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                DynamicRet ret = new Gson().fromJson(responseString, DynamicRet.class);
                if (ret == null) {
                    showToast("数据错误");
                } else if (ret.getRet() == 1 && ret.getItems() != null && !ret.getItems().isEmpty()) {
                    Dynamic dynamic = ret.getItems().get(0);
                    tv_title.setText(dynamic.getTitle());
                    // creatdate 单位为秒
                    tv_time.setText(TimeFormat.formatDate(dynamic.getCreatdate() * 1000L, "yyyy-MM-dd HH:mm"));
                    // Html.fromHtml turns the body's markup into styled text; a null body is
                    // replaced by an empty string first.
                    tv_body.setText(Html.fromHtml(dynamic.getBody() == null ? "" : dynamic.getBody()));
                } else {
                    showToast(ret.getMsg());
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
