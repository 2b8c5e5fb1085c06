/*
 * Lets the user build a list of up to ten bearing rows, each edited in BearingActivity, and
 * returns that list to the caller. On start it checks for a logged-in user, then rebuilds rows
 * from a "bearings" list passed in the starting intent. Each row gets an integer id that keys
 * three things at once: its view in views, its Bearing in data, and the request code used to open
 * BearingActivity, so onActivityResult can find the row again. The done menu item packs the data
 * map's values into a "bearings" list, sets it as the result and finishes.
 */
package com.elrarix.gongkong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Bearing;
import com.elrarix.gongkong.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The two counters play different roles: autoId only grows, so a deleted row's id is never handed
 * out again, while num counts the rows currently shown and is what the ten-row limit checks.
 */
public class PrisysBearingActivity extends AppCompatActivity {

    // 新增选项
    private TextView tv_options_add;

    // 选项
    private LinearLayout linear_bearing_options;

    /**
     * Row views keyed by row id; a row can be in views without being in data until a bearing has
     * been chosen for it.
     */
    private HashMap<Integer, View> views;

    // 用户添加的轴承
    private HashMap<Integer, Bearing> data;

    // 所有View动态
    private int autoId = 1;

    // 现存View
    private int num = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prisys_bearing);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_prisys_bearing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            finish();
            return true;
        } else if(id == R.id.prisys_bearing_done) {
            save();
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        MyApplication app = (MyApplication) getApplication();
        User user = app.getLoginUser();
        // Without a logged-in user the maps and views are never set up, so no row can be added.
        if(user == null) {
            showToast("请先登录");
            finish();
        } else {
            data = new HashMap<Integer, Bearing>();
            views = new HashMap<Integer, View>();

            linear_bearing_options = (LinearLayout)findViewById(R.id.prisys_bearing_options);

            tv_options_add = (TextView)findViewById(R.id.prisys_bearing_options_add);

            tv_options_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addOptions();
                }
            });

            fillData();
        }

    }

    /**
     * Adds an empty row whose id is captured by the click listeners below; a new row has an entry
     * in views only, so tapping it opens BearingActivity with no bearing extra.
     */
    private void addOptions() {
        // num, not autoId, is compared: after adding ten rows and deleting three, num is 7 and
        // three more rows are allowed even though autoId is already 11.
        if(num >= 10) {
            showToast("最多添加10个");
        } else {
            final int id = autoId;
            final View view = LayoutInflater.from(this).inflate(R.layout.prisys_bearing_item, null);
            TextView del = (TextView)view.findViewById(R.id.style_option_bearing_del);
            RelativeLayout bearingOption = (RelativeLayout)view.findViewById(R.id.style_option_prisys_bearing);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting removes the row from both maps and the layout by its captured id; a
                    // later result for that request code then finds no view and is ignored.
                    views.remove(id);
                    data.remove(id);
                    linear_bearing_options.removeView(view);
                    num--;
                }
            });

            bearingOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PrisysBearingActivity.this, BearingActivity.class);
                    // Only a row that already holds a bearing passes it along, so BearingActivity
                    // can show its current values.
                    if(data.containsKey(id)) {
                        Bearing bearing = data.get(id);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bearing", bearing);
                        intent.putExtras(bundle);
                    }
                    startActivityForResult(intent, id);
                }
            });

            linear_bearing_options.addView(view);
            views.put(id, view);
            num++;
            autoId++;
        }

    }

    /**
     * Rebuilds rows from the caller's list: each bearing gets the next id, is stored in data at
     * once, and its row shows the chosen icon, with the same delete and edit handlers as rows made
     * by addOptions.
     */
    private void fillData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            try {
                ArrayList<Bearing> bearings = (ArrayList<Bearing>) bundle.get("bearings");
                if(bearings != null) {
                    for (Bearing bearing : bearings) {
                        final int id = autoId;
                        data.put(id, bearing);
                        final View view = LayoutInflater.from(this).inflate(R.layout.prisys_bearing_item, null);
                        TextView del = (TextView) view.findViewById(R.id.style_option_bearing_del);
                        RelativeLayout bearingOption = (RelativeLayout) view.findViewById(R.id.style_option_prisys_bearing);
                        ImageView img = (ImageView) view.findViewById(R.id.style_option_bearing_img);
                        img.setImageResource(R.mipmap.dui);
                        del.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                views.remove(id);
                                data.remove(id);
                                linear_bearing_options.removeView(view);
                                num--;
                            }
                        });

                        bearingOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(PrisysBearingActivity.this, BearingActivity.class);
                                if(data.containsKey(id)) {
                                    Bearing bearing = data.get(id);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("bearing", bearing);
                                    intent.putExtras(bundle);
                                }
                                startActivityForResult(intent, id);
                            }
                        });

                        linear_bearing_options.addView(view);
                        views.put(id, view);
                        num++;
                        autoId++;
                    }
                }
            } catch (ClassCastException e) {
                // A "bearings" extra of another type is logged and leaves the screen with no rows.
                e.printStackTrace();
            }
        }
    }

    /**
     * The returned list follows the data map's iteration order, which need not match the on-screen
     * row order, and holds only rows that have a bearing; rows still empty are dropped. With no
     * rows it returns an empty list.
     */
    private void save() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        ArrayList<Bearing> bearings = new ArrayList<Bearing>();
        for(Map.Entry<Integer, Bearing> entry : data.entrySet()) {
            Bearing bearing = entry.getValue();
            bearings.add(bearing);
        }
        bundle.putSerializable("bearings", bearings);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result changes nothing. For a live row, a null "bearing" extra removes that
        // row entirely; otherwise the bearing replaces the row's entry in data and its icon
        // switches to the chosen mark.
        if(resultCode == RESULT_OK) {
            if(views.containsKey(requestCode)) {
                Bearing bearing = (Bearing) data.getExtras().getSerializable("bearing");
                if(bearing == null) {
                    View view = views.get(requestCode);
                    linear_bearing_options.removeView(view);
                    views.remove(requestCode);
                    this.data.remove(requestCode);
                    num--;
                } else {
                    this.data.put(requestCode, bearing);
                    ImageView img = (ImageView)views.get(requestCode).findViewById(R.id.style_option_bearing_img);
                    img.setImageResource(R.mipmap.dui);
                }
            }
        }
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
