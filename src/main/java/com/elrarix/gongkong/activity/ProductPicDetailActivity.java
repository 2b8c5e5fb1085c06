/*
 * Shows one uploaded product item, a manual, wiring diagram or product picture, fetched from the
 * server by the id and type given in the starting intent. init validates the id and builds the
 * image loader options, then getdata maps the type to the server's code and posts the request. The
 * success handler fills the uploader name, upload date and click count and adds one ImageView per
 * picture URL; every failure path sets err and shows a toast, and onFinish closes the screen when
 * err is 1.
 */
package com.elrarix.gongkong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.bean.ProductPic;
import com.elrarix.gongkong.bean.ret.ProductPicRet;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.elrarix.gongkong.util.TimeFormat;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.http.Header;

public class ProductPicDetailActivity extends AppCompatActivity {

    /** Item type */
    public static final int MANUAL = 1;

    public static final int HOOKUP = 2;

    public static final int PRODUCT_PIC = 3;

    // 1 手册 2 接线图 3 产品图片
    private int type = 0;

    /**
     * Set to 1 by any failure in the request handlers; read in onFinish to decide whether to close
     * the screen.
     */
    private int err;

    private int aid;

    private TextView tv_uploader;

    private TextView tv_uploadDate;

    private TextView tv_clickNum;

    private LinearLayout linear_pics;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_pic_detail);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case android.R.id.home:
                finish();
                break;

        }


        return super.onOptionsItemSelected(item);
    }

    private void init() {
        Intent intent = getIntent();
        aid = intent.getIntExtra("id", 0);
        type = intent.getIntExtra("type", 0);
        // A missing "id" extra defaults to 0 and so ends here, before any view is looked up.
        if(aid <= 0) {
            showToast("数据错误");
            finish();
        } else {
            tv_uploader = (TextView)findViewById(R.id.product_pic_uploader);
            tv_uploadDate= (TextView)findViewById(R.id.product_pic_upload_time);
            tv_clickNum = (TextView)findViewById(R.id.product_pic_click_num);

            linear_pics = (LinearLayout)findViewById(R.id.product_detail_pics);

            imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());

            // Images are cached in memory and on disk, the view is cleared before each load, and
            // EXACTLY_STRETCHED scales the decoded bitmap to the target size.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(false)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();
            getdata();
        }
    }

    private void getdata() {
        int proType = 0;
        // The intent type (1 to 3) is shifted down to the server's code (0 to 2), so HOOKUP 2 is
        // sent as 1. Any other value, including the default 0, closes the screen before a request
        // is made.
        if(type == MANUAL) {
            proType = 0;
        } else if(type == HOOKUP) {
            proType = 1;
        } else if(type == PRODUCT_PIC) {
            proType = 2;
        } else {
            showToast("数据错误");
            finish();
            return;
        }
        String url = "http://app.picshare.example/?api/getproductdata/YOUR_API_KEY/1";

        RequestParams params = new RequestParams();
        params.put("aid", aid);
        params.put("type", proType);
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络无法连接，请检查网络设置");
                err = 1;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Malformed JSON and a null parse result both count as data errors and end the
                // screen through onFinish.
                Gson gson = new Gson();
                ProductPicRet ret = null;
                try {
                    ret = gson.fromJson(responseString, ProductPicRet.class);
                } catch(Exception e) {
                    showToast("数据错误");
                    err = 1;
                    return;
                }
                if(ret == null) {
                    showToast("数据错误");
                    err = 1;
                } else {
                    if (ret.getRet() == 1) {
                        ProductPic productPic = ret.getData();
                        // The uploader is shown by the first non-empty of nickname, real name and
                        // email; if all are empty, null or an empty string reaches the label.
                        String name = productPic.getNickname();
                        if(name == null || "".equals(name)) {
                            name = productPic.getRealname();
                        }
                        if(name == null || "".equals(name)) {
                            name = productPic.getEmail();
                        }
                        tv_uploader.setText(name);

                        // The server time is in seconds and is multiplied by 1000L as a long to
                        // get milliseconds, so 86400 becomes 86400000 without int overflow.
                        tv_uploadDate.setText(TimeFormat.formatDate(productPic.getUploadtime() * 1000L, "yyyy-MM-dd"));

                        tv_clickNum.setText(String.valueOf(productPic.getClick()));

                        String picsStr = productPic.getImageurl();
                        if(picsStr == null || "".equals(picsStr)) {
                            showToast("没有图片");
                            err = 1;
                        } else {
                            // Full-width commas are normalised to ASCII before splitting, so
                            // "a.jpg，b.jpg" yields two entries; empty pieces from doubled commas
                            // are skipped below.
                            String[] pics = picsStr.replace("，", ",").split(",");
                            for (String pic : pics) {
                                if(pic != null && !"".equals(pic)) {
                                    // relative paths are resolved against the server host
                                    if(!pic.contains("http://") && !pic.contains("https://")) {
                                        pic = "http://app.picshare.example" + pic;
                                    }
                                    ImageView imageView = new ImageView(ProductPicDetailActivity.this);
                                    // The loader fetches asynchronously into the new view, which
                                    // is added at full width and its own wrapped height.
                                    imageLoader.displayImage(pic, imageView, options);
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    linear_pics.addView(imageView, paras);
                                }
                            }
                        }
                    } else {
                        // A ret other than 1 shows the server's own message.
                        showToast(ret.getMsg());
                        err = 1;
                    }
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after either callback, so the screen closes only once the error
                // toast has been shown.
                if(err == 1) {
                    finish();
                }
            }
        });
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
