/*
 * Binds a phone number to the logged-in account in two steps: queryCode asks the server to text a
 * verification code, then bind sends the member id, the number and the code. After each code
 * request the code button is locked, and a background thread posts one message per second to
 * handler, which shows the remaining seconds and unlocks the button at zero. The flags isQuering
 * and isInterrupted are shared by the click handlers, that thread and onDestroy. A successful bind
 * updates the cached UserInfo and closes the screen with RESULT_OK.
 */
package com.elrarix.gongkong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Result;
import com.elrarix.gongkong.bean.User;
import com.elrarix.gongkong.bean.UserInfo;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 绑定手机号
 * 调用的接口：
 * sendcode, bindmobile
 */
public class BindMobileActivity extends AppCompatActivity {

    private EditText et_mobile;
    private EditText et_code;
    private TextView tv_queryCode;
    private MyProgressDialog dialog;
    //当前是否正在获取验证码（含倒计时）
    private boolean isQuering = false;
    //计时器
    private static final int TIMER = 1;
    //倒计时线程是否被打断
    private boolean isInterrupted = false;

    /**
     * Created on the main thread, so it runs on the main looper and may change tv_queryCode; the
     * countdown thread only posts messages here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIMER) {
                int time = msg.arg1;
                // arg1 runs from setTime-1 down to -1. The value 0 arrives after about setTime
                // seconds, restores the clickable style and text, and clears isQuering. The
                // following -1 takes this branch again.
                if (time <= 0) {
                    tv_queryCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style3));
                    tv_queryCode.setText("获取验证码");
                    isQuering = false;
                } else {
                    tv_queryCode.setText(time + "秒");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        et_mobile = (EditText) findViewById(R.id.bind_mobile_number);
        et_code = (EditText) findViewById(R.id.bind_mobile_code);
        tv_queryCode = (TextView) findViewById(R.id.bind_mobile_query_code);
        tv_queryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryCode();
            }
        });
        findViewById(R.id.bind_mobile_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取验证码
     */
    private void queryCode() {
        // Blocks a second request while a code is being sent or the countdown runs; only the
        // handler clears this flag, when the count reaches zero.
        if (isQuering) {
            return;
        }
        String mobile = et_mobile.getText().toString().trim();
        if ("".equals(mobile)) {
            showToast("请输入手机号");
            return;
        }
        // Set before the request, so repeated taps during the network round trip are ignored.
        isQuering = true;
        tv_queryCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style4));
        tv_queryCode.setText("正在发送");
        String url = "http://app.example/?api/sendcode/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("type", 2);
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络无法连接，请检查网络设置");
                // The countdown also starts on network failure, so the button stays locked for 40
                // seconds either way.
                countDown(40);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Gson returns null for an empty body, which is shown as a data error.
                Result result = new Gson().fromJson(responseString, Result.class);
                showToast(result == null ? "数据错误" : result.getMsg());
                countDown(40);
            }
        });
    }

    /**
     * 绑定手机号，成功后更新共享的用户信息并返回RESULT_OK
     */
    private void bind() {
        // bind needs the member id, so nothing is sent without a logged-in user.
        User user = ((MyApplication) getApplication()).getLoginUser();
        if (user == null) {
            showToast("请先登录");
            return;
        }
        // Declared final so the response callback can write this same number into UserInfo.
        final String mobile = et_mobile.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        if ("".equals(mobile)) {
            showToast("请输入手机号");
            return;
        }
        if ("".equals(code)) {
            showToast("请输入验证码");
            return;
        }
        String url = "http://app.example/?api/bindmobile/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("mid", user.getMid());
        params.put("mobile", mobile);
        params.put("code", code);
        dialog.setMsg("绑定中...");
        // The dialog is dismissed in onFinish, which runs after either success or failure.
        dialog.show();
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Result result = new Gson().fromJson(responseString, Result.class);
                if (result == null) {
                    showToast("数据错误");
                } else if (result.getRet() == 1) {
                    UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
                    // Updates the shared UserInfo object in place, so other screens that read it
                    // from MyApplication see the new number without reloading; if it was never
                    // loaded, nothing changes.
                    if (userInfo != null) {
                        userInfo.setMobile(mobile);
                    }
                    showToast(result.getMsg());
                    // Set before finish, so a caller that started this screen for a result gets
                    // RESULT_OK in onActivityResult.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(result.getMsg());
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

    /**
     * 获取验证码反倒计时线程
     * @param setTime 参数为需要等待的秒数
     */
    private void countDown(final int setTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Trace for setTime 40: each pass decrements first, sleeps one second, then posts.
                // The handler therefore receives 39, 38, … 0, -1, which is 41 messages over about
                // 41 seconds.
                int time = setTime;
                // isInterrupted is checked once per pass, so after onDestroy the thread may still
                // finish its current sleep and post one more message.
                while (time >= 0 && !isInterrupted) {
                    time--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = TIMER;
                    message.arg1 = time;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        //倒计时消息不在主线程中，销毁时打断
        isInterrupted = true;
        super.onDestroy();
    }
}
