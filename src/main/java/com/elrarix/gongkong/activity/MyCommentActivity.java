/*
 * Shows the logged-in user's comments, switching between a product-comment fragment and a
 * merchant-comment fragment through two tab labels. Each tap replaces the content container with a
 * freshly created fragment and recolors the labels; the product tab opens first.
 */
package com.elrarix.gongkong.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.User;
import com.elrarix.gongkong.fragment.CommentMerchantFragment;
import com.elrarix.gongkong.fragment.CommentProductFragment;

/**
 * 我的点评页面（包括产品和供应商）
 * 调用的接口：
 * 无
 */
public class MyCommentActivity extends AppCompatActivity {

    private TextView prolib, merchant;

    /**
     * Tab identifiers passed to tagFragment.
     */
    private static final int PRO_LIB = 1;
    private static final int CUSTOMER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_comment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is reported as handled after finishing; other items fall through to the default
        // handling.
        boolean handled = true;

        if (item.getItemId() == android.R.id.home)
            finish();
        else
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    /**
     * Finishes at once when no user is logged in; otherwise binds both labels to tagFragment and
     * opens the product tab.
     */
    private void init() {
        MyApplication app = (MyApplication)getApplication();
        User user = app.getLoginUser();
        if(user == null){
            showToast("请先登录");
            finish();
        }else{
            prolib = (TextView) findViewById(R.id.mycomment_prolib);
            merchant = (TextView) findViewById(R.id.mycomment_customer);

            prolib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tagFragment(PRO_LIB);
                }
            });
            merchant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tagFragment(CUSTOMER);
                }
            });

            tagFragment(PRO_LIB);
        }
    }

    /**
     * Builds a new fragment for the chosen tab and replaces the container's content, even when
     * that tab is already showing, so its state is recreated each time.
     */
    private void tagFragment(int tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment f;
        switch (tag) {
            case PRO_LIB:
                prolib.setTextColor(0xFF0A8CEC);
                merchant.setTextColor(0xFF000000);
                f = CommentProductFragment.newInstance();
                break;

            case CUSTOMER:
                prolib.setTextColor(0xFF000000);
                merchant.setTextColor(0xFF0A8CEC);
                f = CommentMerchantFragment.newInstance();
                break;

            // Unknown tags fall back to the product fragment without changing label colors.
            default:
                f = CommentProductFragment.newInstance();
                break;
        }

        fragmentTransaction.replace(R.id.mycomment_cnt, f);
        // Commits even if the activity state has already been saved, in which case the change can
        // be lost when the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showToast(String info){
        Toast toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0,0);
        toast.show();
    }
}
