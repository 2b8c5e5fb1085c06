/*
 * Hosts five tab fragments in R.id.main_content and switches between them by hiding and showing
 * them rather than replacing them. fragments holds one slot per tab; showTab fills the slots
 * lazily, and onCreate recovers them by tag after the activity is recreated. current marks the
 * visible fragment. Tab views and fragment slots share the same index order: 0 home, 1 dynamic, 2
 * product, 3 service, 4 user.
 */
package com.elrarix.gongkong.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.fragment.DynamicFragment;
import com.elrarix.gongkong.fragment.HomePageFragment;
import com.elrarix.gongkong.fragment.MyFragment;
import com.elrarix.gongkong.fragment.ProductFragment;
import com.elrarix.gongkong.fragment.ServiceFragment;
import com.elrarix.gongkong.fragment.UserFragment;

/**
 * 主界面：首页、资讯、产品、服务、我的 五个标签页
 * 调用的接口：
 * 无
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag prefix: tab i is added as "tab"+i, so onCreate can find it again.
     */
    private static final String TAB = "tab";

    private TextView[] tabs;
    /**
     * Five slots matching tabs; a null slot means that tab has not been created yet.
     */
    private MyFragment[] fragments = new MyFragment[5];
    private MyFragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = new TextView[]{
                (TextView) findViewById(R.id.main_tab_home),
                (TextView) findViewById(R.id.main_tab_dynamic),
                (TextView) findViewById(R.id.main_tab_product),
                (TextView) findViewById(R.id.main_tab_service),
                (TextView) findViewById(R.id.main_tab_user)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // 重建时（如旋转屏幕）FragmentManager已恢复原来的标签页：按tag找回，并继续显示未隐藏的那一页
        int index = 0;
        // If several fragments are visible, the last one wins; if none is found, index stays 0 and
        // the home tab is shown.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = (MyFragment) getSupportFragmentManager().findFragmentByTag(TAB + i);
            if (fragments[i] != null && !fragments[i].isHidden()) {
                current = fragments[i];
                index = i;
            }
        }
        showTab(index);
    }

    @Override
    public void onClick(View v) {
        // Finds the index of the clicked view by comparing references.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    /**
     * 显示第index个标签页。首次显示时创建并添加，之后只是隐藏/显示，并调用doAction
     */
    private void showTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab gets the highlight colour and the others opaque black, even when
            // the early return below follows.
            tabs[i].setTextColor(i == index ? 0xFF0A8CEC : 0xFF000000);
        }
        MyFragment fragment = fragments[index];
        // Reselecting the visible tab stops here; the null check lets the first call through while
        // the slot is still empty.
        if (fragment == current && fragment != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        if (fragment == null) {
            // 新建的标签页在自己的onCreateView/onStart中加载，不需要doAction
            switch (index) {
                case 0:
                    fragment = HomePageFragment.newInstance();
                    break;
                case 1:
                    fragment = DynamicFragment.newInstance();
                    break;
                case 2:
                    fragment = ProductFragment.newInstance();
                    break;
                case 3:
                    fragment = ServiceFragment.newInstance();
                    break;
                default:
                    // default covers index 4, the user tab.
                    fragment = UserFragment.newInstance();
                    break;
            }
            fragments[index] = fragment;
            transaction.add(R.id.main_content, fragment, TAB + index);
            transaction.commit();
        } else {
            transaction.show(fragment);
            transaction.commit();
            // Only a re-shown tab is refreshed through doAction, called after the commit is
            // issued.
            fragment.doAction();
        }
        current = fragment;
    }
}
