/*
 * Signs a user in with email and password, and opens registration or password recovery on request.
 * login checks the input, posts the credentials, and on success stores a User holding the returned
 * mid in MyApplication. It then writes an auto-login token to AutoLoginDb through saveToken.
 * isLogining keeps one request in flight at a time: it is set before the post and cleared in
 * onFinish, where the dialog is also hidden.
 */
package com.elrarix.gongkong.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.elrarix.gongkong.bean.User;
import com.elrarix.gongkong.bean.ret.LoginRet;
import com.elrarix.gongkong.sqlDb.db.AutoLoginDb;
import com.elrarix.gongkong.util.Base64Utils;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 登录页面，登录成功后保存自动登录token
 * 调用的接口：
 * login
 */
public class LoginActivity extends AppCompatActivity {

    private EditText et_email;
    private EditText et_password;
    private MyProgressDialog dialog;
    //当前是否正在登录
    private boolean isLogining = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        et_email = (EditText) findViewById(R.id.login_email);
        et_password = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.login_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegistActivity.class));
            }
        });
        findViewById(R.id.login_fetch_psd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, FetchPsd2Activity.class));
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

    private void login() {
        // Ignores taps while a request is in flight; onFinish clears the flag.
        if (isLogining) {
            return;
        }
        String email = et_email.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are sent as typed.
        String password = et_password.getText().toString();
        if ("".equals(email)) {
            showToast("请输入邮箱");
            return;
        }
        if ("".equals(password)) {
            showToast("请输入密码");
            return;
        }
        isLogining = true;
        String url = "http://app.example/?api/login/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        dialog.setMsg("登录中...");
        dialog.show();
        // Unlike the other requests in these screens, the credentials are sent with post rather
        // than get.
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                // ret is null when the body is empty.
                LoginRet ret = gson.fromJson(responseString, LoginRet.class);
                if (ret == null) {
                    showToast("数据错误");
                } else if (ret.getRet() == 1) {
                    // Only the mid is filled in; it is the member id that other screens send with
                    // their requests.
                    User user = new User();
                    user.setMid(ret.getMid());
                    ((MyApplication) getApplication()).setUser(user);
                    // Written before finish, so the token is stored the next time the app starts.
                    saveToken(ret);
                    showToast(ret.getMsg());
                    finish();
                } else {
                    showToast(ret.getMsg());
                }
            }

            @Override
            public void onFinish() {
                // onFinish follows both onSuccess and onFailure, so the flag and the dialog are
                // reset on every outcome.
                isLogining = false;
                dialog.dismiss();
            }
        });
    }

    /**
     * 保存自动登录token，格式为 Base64("mid:登录时间毫秒:token")，WelcomeActivity据此自动登录
     */
    private void saveToken(LoginRet ret) {
        // Example: mid 12 and token abc give "12:<current millis>:abc", whose bytes are then
        // Base64 encoded.
        String value = ret.getMid() + ":" + System.currentTimeMillis() + ":" + ret.getToken();
        String token = Base64Utils.encode(value.getBytes());
        AutoLoginDb autoLoginDb = new AutoLoginDb(this);
        // Adds a token when none is stored and updates the stored one otherwise, so a repeat login
        // replaces the old token.
        if (autoLoginDb.getAutoLoginToken() == null) {
            autoLoginDb.addAutoLoginToken(token);
        } else {
            autoLoginDb.updateAutoLoginToken(token);
        }
        // Closed here because a new AutoLoginDb is opened on each save.
        autoLoginDb.close();
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
