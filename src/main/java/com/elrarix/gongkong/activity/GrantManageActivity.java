/*
 * Shows a list of Active items in a ListView through an ActiveAdapter, with an action-bar up arrow
 * that closes the screen. onCreate sets the layout and the up arrow, then init binds the ListView
 * to an adapter built over a new ArrayList and calls initData only after that binding is in place.
 */
package com.elrarix.gongkong.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.adapter.ActiveAdapter;
import com.elrarix.gongkong.bean.Active;

import java.util.ArrayList;
import java.util.List;

public class GrantManageActivity extends AppCompatActivity {
    private ListView listView;
    private ActiveAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grant_manage);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // 显示返回键
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_grant_manage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow is reported under android.R.id.home; finishing returns to the screen that
        // started this one, and returning true marks the event as handled.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init(){
        listView = (ListView) findViewById(R.id.grant_list);
        List<Active> activities = new ArrayList<Active>();
        // Each row is drawn from the listitem_gain_grant_layout item layout.
        adapter = new ActiveAdapter(this, R.layout.listitem_gain_grant_layout, activities);
        listView.setAdapter(adapter);
        initData();
    }

    private void initData(){
    }
}
