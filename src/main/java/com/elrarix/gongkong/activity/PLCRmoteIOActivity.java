/*
 * Edits a list of up to 10 RemoteIO entries, each shown as an inflated row in
 * linear_remote_options. Each row gets an id from autoId, which only increases; that id keys both
 * views and data, and it doubles as the request code when the row opens RemoteIoDetailActivity.
 * num counts the rows on screen, while data holds only rows that already have a RemoteIO, so a row
 * created by addOptions adds nothing to save until its detail screen returns one. save gathers the
 * values in data into "remoteIOs" and finishes with RESULT_OK.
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
import com.elrarix.gongkong.bean.RemoteIO;
import com.elrarix.gongkong.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PLCRmoteIOActivity extends AppCompatActivity {
    /**
     * Row views by row id, used to find a row again when its detail result arrives.
     */
    private HashMap<Integer, View> views;
    private LinearLayout linear_remote_options;
    private TextView tv_options_add;
    /**
     * Starts at 1 and is never decremented, so ids of deleted rows are not reused and late results
     * for them fail the containsKey check in onActivityResult.
     */
    private int autoId = 1;
    /**
     * Rows currently on screen. It gates addOptions at 10 and includes rows loaded by fillData,
     * which adds every passed entry without checking the limit.
     */
    private int num = 0;
    /**
     * RemoteIO per row id. As a HashMap, its iteration order in save is not tied to the on-screen
     * row order.
     */
    private HashMap<Integer, RemoteIO> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plcrmote_io);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plc_remote_io, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean flag = false;
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            flag = true;
        }
        if (id == R.id.plc_remote_done) {
            save();
        }
        if (!flag) {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }


    private void init() {
        MyApplication application = (MyApplication) getApplication();
        User user = application.getLoginUser();
        if (user == null) {
            showToast("请先登录");
            finish();
        } else {
            data = new HashMap<>();
            views = new HashMap<>();
            linear_remote_options = (LinearLayout) findViewById(R.id.plc_remote_options);
            tv_options_add = (TextView) findViewById(R.id.plc_remote_options_add);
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
     * 添加选项
     */
    private void addOptions() {
        // With 10 rows, another tap only shows the toast; deleting one brings num to 9 and allows
        // one more row.
        if (num >= 10) {
            showToast("最多添加10个I/O站");
        } else {
            // Captured as a final copy so both listeners keep this row's id after autoId advances.
            final int id = autoId;
            final View view = LayoutInflater.from(this).inflate(R.layout.plc_remote_io_item, null);
            TextView del = (TextView) view.findViewById(R.id.style_option_plc_remote_io_del);
            RelativeLayout ioOption = (RelativeLayout) view.findViewById(R.id.style_option_plc_remote_io);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion drops the row from both maps and the layout and frees one slot
                    // under the limit.
                    views.remove(id);
                    data.remove(id);
                    linear_remote_options.removeView(view);
                    num--;
                }
            });
            ioOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PLCRmoteIOActivity.this, RemoteIoDetailActivity.class);
                    if (data.containsKey(id)) {
                        RemoteIO remoteIO = data.get(id);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("remoteIO", remoteIO);
                        intent.putExtras(bundle);
                    }
                    // Using the row id as the request code lets onActivityResult find the row the
                    // result belongs to.
                    startActivityForResult(intent, id);
                }
            });

            linear_remote_options.addView(view);
            views.put(id, view);
            num++;
            autoId++;
        }
    }


    private void fillData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                ArrayList<RemoteIO> remoteIOs = (ArrayList<RemoteIO>) bundle.get("remoteIOs");
                if (remoteIOs != null) {
                    for (final RemoteIO remoteIO : remoteIOs) {
                        // Loaded entries go into data and get the dui image at once, unlike rows
                        // from addOptions, which start without a RemoteIO.
                        final int id = autoId;
                        data.put(id, remoteIO);
                        final View view = LayoutInflater.from(this).inflate(R.layout.plc_remote_io_item, null);
                        TextView del = (TextView) view.findViewById(R.id.style_option_plc_remote_io_del);
                        RelativeLayout ioOption = (RelativeLayout) view.findViewById(R.id.style_option_plc_remote_io);
                        ImageView image = (ImageView) view.findViewById(R.id.style_option_remote_io_img);
                        image.setImageResource(R.mipmap.dui);
                        del.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                views.remove(id);
                                data.remove(id);
                                linear_remote_options.removeView(view);
                                num--;
                            }
                        });
                        ioOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(PLCRmoteIOActivity.this, RemoteIoDetailActivity.class);
                                if (data.containsKey(id)) {
                                    RemoteIO remoteIO = data.get(id);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("remoteIO", remoteIO);
                                    intent.putExtras(bundle);
                                }
                                startActivityForResult(intent, id);
                            }
                        });
                        linear_remote_options.addView(view);
                        views.put(id, view);
                        num++;
                        autoId++;
                    }

                }
            } catch (ClassCastException e) {
                // A wrong-typed extra is only logged; any rows added before the failing cast
                // remain.
                e.printStackTrace();
            }
        }
    }


    private void save() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        ArrayList<RemoteIO> remoteIOs = new ArrayList<>();
        // Only rows that hold a RemoteIO are collected; empty rows added with addOptions are
        // skipped.
        for (Map.Entry<Integer, RemoteIO> entry : data.entrySet()) {
            RemoteIO remoteIO = entry.getValue();
            remoteIOs.add(remoteIO);
        }
        bundle.putSerializable("remoteIOs", remoteIOs);
        intent.putExtras(bundle);
        // The caller needs RESULT_OK before it accepts "remoteIOs".
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for ids no longer in views, such as deleted rows, are ignored.
        if (resultCode == RESULT_OK && views.containsKey(requestCode)) {
            RemoteIO remoteIO = (RemoteIO) data.getExtras().getSerializable("remoteIO");
            // A RESULT_OK carrying no RemoteIO removes the row the same way its delete button
            // does.
            if (remoteIO == null) {
                View view = views.get(requestCode);
                linear_remote_options.removeView(view);
                views.remove(requestCode);
                this.data.remove(requestCode);
                num--;
            } else {
                // Replaces any earlier entry for this row and marks the row with the dui image.
                this.data.put(requestCode, remoteIO);
                View view = views.get(requestCode);
                ImageView image = (ImageView) view.findViewById(R.id.style_option_remote_io_img);
                image.setImageResource(R.mipmap.dui);
            }
        }

    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
