/*
 * Splash screen that prepares local data, tries a silent login and then moves on to the next
 * screen. On creation it copies the bundled brand asset into private storage if no brand version
 * is recorded yet, then asks ComputLocation for a position. When the location callback fires,
 * autoLogin checks the saved token and, if it looks valid, posts it to the server. Every path
 * through autoLogin ends in delayJump, which after two seconds signals the main-thread handler to
 * open either the carousel (first visit) or the main screen, unless the activity is already
 * destroyed.
 */
package com.elrarix.gongkong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Location;
import com.elrarix.gongkong.bean.User;
import com.elrarix.gongkong.bean.ret.LoginRet;
import com.elrarix.gongkong.sqlDb.db.AutoLoginDb;
import com.elrarix.gongkong.sqlDb.db.BrandVersionDb;
import com.elrarix.gongkong.sqlDb.db.VisitDb;
import com.elrarix.gongkong.util.Base64Utils;
import com.elrarix.gongkong.util.ComputLocation;
import com.elrarix.gongkong.util.HttpUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

import org.apache.http.Header;

public class WelcomeActivity extends AppCompatActivity {

    //记录首次进入
    private VisitDb visitDb;
    private BrandVersionDb brandVersionDb;
    private AutoLoginDb autoLoginDb;
    private MyApplication myApplication;
    //界面已销毁时不再跳转
    private boolean destroyed = false;


    /**
     * Created with the no-argument constructor on the UI thread, so it uses the main looper and
     * messages posted from delayJump's worker thread are handled on the main thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && !destroyed) {
                jump();
            }

            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        init();

    }

    /**
     * The database helpers must exist before the location callback runs, because autoLogin and
     * jump read from them.
     */
    private void init() {

        //记录用户访问情况
        visitDb = new VisitDb(this);
        brandVersionDb = new BrandVersionDb(this);
        autoLoginDb = new AutoLoginDb(this);
        myApplication = (MyApplication) getApplication();
        String version = brandVersionDb.getBrandVersion();
        // A null version means the brand data has never been copied, so the copy is done once and
        // later launches skip it.
        if (version == null) {
            initBrand();
        }
        //计算并保存经纬度
        ComputLocation computLocation = new ComputLocation(this);
        computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {
            @Override
            public void onComplete(Location bdlocation) {

                // Login is attempted whether or not a location was found; only a non-null location
                // is stored on the application object.
                if (bdlocation == null) {
                    autoLogin();//自动登录
                } else {
                    myApplication.setLocation(bdlocation);
                    autoLogin();
                }
            }
        });
        computLocation.getLocation();

    }

    //延迟
    private void delayJump() {

        // Sleeps on a background thread so the splash stays visible for about two seconds without
        // blocking the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //跳转页面，如果是第一次访问则跳转到轮播界面
    private void jump() {

        if (visitDb.isFirstVisit()) {
            Intent intent = new Intent();
            intent.setClass(this, CarouselActivity.class);
            startActivity(intent);
            visitDb.registVisit();
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Reads every line of the asset and joins them with no line separators, so line breaks are not
     * kept in the copy.
     */
    private void initBrand() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets()
                    .open("brand.txt")));

            String buffer = "";
            String line;
            while ((line = reader.readLine()) != null) {
                buffer += line;
            }
            FileOutputStream fos = openFileOutput("brand.txt",
                    Context.MODE_PRIVATE);
            try {
                // Bytes use the platform default charset.
                fos.write(buffer.getBytes());
            } finally {
                fos.close();
            }
            // Reached only when reading and writing both succeeded; an IOException skips it, so
            // the copy is retried on the next launch.
            brandVersionDb.addBrandVersion("1.0");
        } catch (IOException e) {
            Log.e("readfile-error", e.toString());
        } finally {

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("readfile-error", e.toString());
                }
            }
        }
    }

    /**
     * Any failure in the local checks skips the network call and goes straight to the delayed
     * jump.
     */
    private void autoLogin() {

        String token = autoLoginDb.getAutoLoginToken();
        if(token == null){
            delayJump();
            return;
        }

        String value = null;
        try {
            value = new String(Base64Utils.decode(token));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (value == null) {
            delayJump();
            return;
        }
        // The decoded token must have exactly three colon-separated parts; the second is read as a
        // millisecond timestamp.
        String str[] = value.split(":");
        if (str.length != 3) {
            delayJump();
            return;
        }
        long time = 0;
        try {
            time = Long.parseLong(str[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Zero stands for both an unparsable and a literal zero timestamp, and both are rejected.
        if (time == 0) {
            delayJump();
            return;
        }
        long now = new Date().getTime();
        // Fourteen days in milliseconds, 1,209,600,000, which still fits in an int before widening
        // to long. A token stamped 15 days ago gives a difference of 1,296,000,000, which is
        // larger, so no request is sent; a timestamp in the future gives a negative difference and
        // is also rejected.
        long maxtime = 60 * 60 * 24 * 1000 * 14;
        if (now - time > maxtime || now - time < 0) {
            delayJump();
            return;
        }

        String url = "http://app.example/?api/autologin/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("value", token);
        HttpUtil.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Gson gson = new Gson();
                LoginRet ret;
                try {
                    ret = gson.fromJson(responseString, LoginRet.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Only the member id from the response is kept; a parse error or any other ret
                // value leaves the application with no user.
                if (ret != null && ret.getRet() == 1) {
                    User user = new User();
                    user.setMid(ret.getMid());
                    MyApplication myApplication = (MyApplication) getApplication();
                    myApplication.setUser(user);

                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onFinish() {
                // Runs after success and failure alike, so the screen always moves on once the
                // request ends.
                delayJump();
            }
        });
    }

    @Override
    protected void onDestroy() {

        // Set before the helpers are closed so a pending jump cannot reach visitDb after close.
        destroyed = true;
        super.onDestroy();
        visitDb.close();
        brandVersionDb.close();
        autoLoginDb.close();
    }

}
