/*
 * Shows a screen with an up button and a list view bound to an ActiveAdapter, which draws
 * listitem_gain_grant_layout rows over a list of Active items that starts empty; the home button
 * closes the screen.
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

public class GainManageActivity extends AppCompatActivity {

    private ListView listView;
    private ActiveAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gain_manage);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gain_manage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // flag records whether the home item was handled here; every other item falls back to the
        // superclass, and its answer is returned.
        boolean flag = false;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            flag = true;
        }
        if(!flag) {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    private void init(){
        listView = (ListView)findViewById(R.id.gain_list);
        // The adapter receives this list instance, and initData runs only after the adapter is
        // attached to the list view.
        List<Active> datas = new ArrayList<Active>();
        adapter = new ActiveAdapter(this, R.layout.listitem_gain_grant_layout, datas);
        listView.setAdapter(adapter);
        initData();
    }

    private void initData(){

    }
}
