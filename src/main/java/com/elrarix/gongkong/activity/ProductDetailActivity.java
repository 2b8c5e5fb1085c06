/*
 * Shows one product, loaded by the id extra, and offers actions on it. onCreate rejects ids of
 * zero or below, wires four buttons and calls getData, which fetches the product and passes the
 * first list entry to fillData. fillData sets the title field, which onClick later passes to the
 * comment screen. The menu items collect the product or add it to an inquiry through send, which
 * needs a logged-in user. The dialog is shown for each request and dismissed in onFinish.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.bean.Result;
import com.elrarix.gongkong.bean.User;
import com.elrarix.gongkong.bean.ret.ProductRet;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.http.Header;

/**
 * 产品详情，extra: id
 * 调用的接口：
 * getproductinfo, usercollection, addinquiry
 */
public class ProductDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Product id from the intent; checked to be positive in onCreate, and sent with every request
     * and to every sub-screen.
     */
    private int id;
    /**
     * Display name set in fillData; null until the data loads.
     */
    private String title;
    private MyProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        id = getIntent().getIntExtra("id", 0);
        // Also catches a missing extra, which getIntExtra turns into 0; the return skips the
        // listeners and the request.
        if (id <= 0) {
            showToast("数据错误");
            finish();
            return;
        }
        findViewById(R.id.product_detail_comment).setOnClickListener(this);
        findViewById(R.id.product_detail_manual).setOnClickListener(this);
        findViewById(R.id.product_detail_hookup).setOnClickListener(this);
        findViewById(R.id.product_detail_pic).setOnClickListener(this);
        getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_product_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Collect and inquiry share send and differ only in the endpoint name.
            case R.id.product_detail_collect:
                send("usercollection");
                return true;
            case R.id.product_detail_inquiry:
                send("addinquiry");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Every branch sets the target class, so the id added after the switch always reaches the
        // opened screen.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.product_detail_comment:
                intent.setClass(this, CommentActivity.class);
                intent.putExtra("type", CommentActivity.PRODUCT);
                // title is null until the data loads, so an empty string is sent in its place.
                intent.putExtra("title", title == null ? "" : title);
                break;
            case R.id.product_detail_manual:
                intent.setClass(this, ProductPicDetailActivity.class);
                intent.putExtra("type", ProductPicDetailActivity.MANUAL);
                break;
            case R.id.product_detail_hookup:
                intent.setClass(this, ProductPicDetailActivity.class);
                intent.putExtra("type", ProductPicDetailActivity.HOOKUP);
                break;
            // default handles product_detail_pic, the only other view registered with this
            // listener.
            default:
                intent.setClass(this, ProductPicDetailActivity.class);
                intent.putExtra("type", ProductPicDetailActivity.PRODUCT_PIC);
                break;
        }
        intent.putExtra("id", id);
        startActivity(intent);
    }

    private void getData() {
        String url = "http://app.example/?api/getproductinfo/YOUR_API_KEY/1";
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
                ProductRet ret = new Gson().fromJson(responseString, ProductRet.class);
                if (ret == null) {
                    showToast("数据错误");
                } else if (ret.getRet() == 1 && ret.getData() != null && !ret.getData().isEmpty()) {
                    // Only the first entry is used; the request asks for a single id.
                    fillData(ret.getData().get(0));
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

    private void fillData(Product product) {
        // Falls back to the title field when chinesename is null or empty.
        title = product.getChinesename();
        if (title == null || "".equals(title)) {
            title = product.getTitle();
        }
        setTitle(title);
        if (product.getImage() != null && !"".equals(product.getImage().trim())) {
            // A path without a scheme is made absolute by putting the site host in front of it;
            // full http or https addresses are kept as they are.
            if (!product.getImage().contains("http://") && !product.getImage().contains("https://")) {
                product.setImage("http://app.example" + product.getImage());
            }
            // Cached in memory and on disk, and stretched to fill the image view.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();
            // Runs only for a non-blank image field; a blank one skips loading entirely.
            ImageLoadWrap.getImageLoader(getApplicationContext())
                    .displayImage(product.getImage(), (ImageView) findViewById(R.id.product_detail_image), options);
        }
        ((TextView) findViewById(R.id.product_detail_name)).setText(title);
        ((TextView) findViewById(R.id.product_detail_catalognumber)).setText("型号：" + product.getCatalognumber());
        ((TextView) findViewById(R.id.product_detail_manufacturer)).setText("品牌：" + product.getManufacturer());
        ((TextView) findViewById(R.id.product_detail_category)).setText("系列：" + product.getCategory());
        ((TextView) findViewById(R.id.product_detail_sense)).setText("类别：" + product.getSense());
        ((TextView) findViewById(R.id.product_detail_price)).setText("价格：" + product.getPrice());
        ((TextView) findViewById(R.id.product_detail_content)).setText(product.getContent());
    }

    /**
     * 收藏（usercollection, type 1）或加入询价单（addinquiry），需要登录
     */
    private void send(String api) {
        // Without a login the login screen opens, and the action is not repeated after returning.
        User user = ((MyApplication) getApplication()).getLoginUser();
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        String url = "http://app.example/?api/" + api + "/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("mid", user.getMid());
        // Collect sends type 1 with the product id under companyid; inquiry sends the id as
        // productid.
        if ("usercollection".equals(api)) {
            params.put("type", 1);
            params.put("companyid", id);
        } else {
            params.put("productid", id);
        }
        dialog.setMsg("操作中...");
        dialog.show();
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Result result = new Gson().fromJson(responseString, Result.class);
                // The server message is shown whatever ret says, since neither action changes this
                // screen.
                showToast(result == null ? "数据错误" : result.getMsg());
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
