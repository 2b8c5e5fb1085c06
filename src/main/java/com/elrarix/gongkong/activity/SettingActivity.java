/*
 * Settings screen that links to profile editing and to logging out. The logout entry is hidden
 * when MyApplication has no logged-in user. logout clears the in-memory user and user info and
 * deletes the saved auto-login token before closing the screen.
 */
package com.elrarix.gongkong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.sqlDb.db.AutoLoginDb;

/**
 * 设置页面：资料编辑、退出登录
 * 调用的接口：
 * 无
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        findViewById(R.id.setting_mod_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ModInfoActivity.class));
            }
        });
        View logout = findViewById(R.id.setting_logout);
        // Checked only in onCreate; the visibility does not change while the screen stays open.
        if (((MyApplication) getApplication()).getLoginUser() == null) {
            logout.setVisibility(View.GONE);
        }
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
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
     * 退出登录：清除内存中的用户与用户信息，以及保存的自动登录token
     */
    private void logout() {
        MyApplication app = (MyApplication) getApplication();
        // Clearing both makes screens that read the login user or UserInfo from MyApplication
        // treat the app as logged out.
        app.setUser(null);
        app.setUserInfo(null);
        AutoLoginDb autoLoginDb = new AutoLoginDb(this);
        // Removes the token that LoginActivity saved, so a later start finds none stored.
        autoLoginDb.delAutoLoginToken();
        autoLoginDb.close();
        finish();
    }
}
