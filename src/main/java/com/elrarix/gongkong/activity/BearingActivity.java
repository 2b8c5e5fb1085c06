/*
 * Edits a Bearing's type, size, speed, cable length, brake, encoder and remark through a form and
 * hands the result back to the calling screen. init() requires a logged-in user from the
 * application and wires the type spinner to switch the size caption between power and torque
 * units. When the launching intent carries a Bearing under "bearing", fillData() preselects the
 * spinners and fills the text fields from it. The menu's done item runs save(), which builds a new
 * Bearing from the current inputs and returns it as the activity result.
 */
package com.elrarix.gongkong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Bearing;
import com.elrarix.gongkong.bean.User;

public class BearingActivity extends AppCompatActivity {
    private Spinner sp_type,sp_brake,sp_encoder;
    private TextView tv_size_tit;
    private EditText et_size,et_speed,et_cableLength,et_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bearing);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bearing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean res;
        // The up arrow closes without calling setResult, so the caller gets the default cancelled
        // result and no bean.
        if(id == android.R.id.home){
            finish();
            res = true;
        }else if (id == R.id.bearing_done) {
            save();
            res = super.onOptionsItemSelected(item);
        }else{
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    private void init() {
        MyApplication app = (MyApplication) getApplication();
        User user = app.getLoginUser();
        // Without a logged-in user the screen closes before any view is looked up or listener is
        // set.
        if(user == null){
            showToast("请先登录");
            finish();
            return ;
        }
        sp_type = (Spinner) findViewById(R.id.bearing_type);
        tv_size_tit = (TextView) findViewById(R.id.bearing_size_tit);
        et_size = (EditText) findViewById(R.id.bearing_size);
        et_speed = (EditText) findViewById(R.id.bearing_speed);
        et_cableLength = (EditText) findViewById(R.id.bearing_cable_length);
        sp_brake = (Spinner) findViewById(R.id.bearing_brake);
        sp_encoder = (Spinner) findViewById(R.id.bearing_encoder);
        et_remark = (EditText) findViewById(R.id.bearing_remark);
        // The caption starts on the power unit, matching spinner position 0 before any selection
        // callback fires.
        tv_size_tit.setText("功率(kw)");
        sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the power entry; every other position shows the torque caption.
                if(position == 0) {
                    tv_size_tit.setText("功率(kw)");
                }else{
                    tv_size_tit.setText("扭矩(nm)");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.get("bearing") != null){
            Bearing bean = (Bearing) extras.get("bearing");
            fillData(bean);
        }
    }

    /**
     * Each spinner is set by finding the index of the bean's stored text in a string-array
     * resource and selecting that index; if no entry matches exactly, the loop ends without a call
     * and the spinner keeps its current choice.
     */
    private void fillData(Bearing bean) {
        String[] stringArray = getResources().getStringArray(R.array.type_select);
        for(int i = 0 ; i < stringArray.length ; i++){
            if(stringArray[i].equals(bean.getSFZLX())){
                sp_type.setSelection(i);
                break;
            }
        }
        // Sets the caption from the stored text itself instead of relying on the selection
        // listener; any value other than the torque label, including null, gives the power
        // caption.
        if("扭矩".equals(bean.getSFZLX())){
            tv_size_tit.setText("扭矩(nm)");
        }else{
            tv_size_tit.setText("功率(kw)");
        }
        et_size.setText(bean.getSFZDX());
        et_speed.setText(bean.getSFZZS());
        et_cableLength.setText(bean.getSFZDLCD());
        stringArray = getResources().getStringArray(R.array.yes_no);
        for(int i = 0 ; i < stringArray.length ; i++){
            if(stringArray[i].equals(bean.getSFZBZ())){
                sp_brake.setSelection(i);
                break;
            }
        }
        stringArray = getResources().getStringArray(R.array.encoder);
        for(int i = 0 ; i < stringArray.length ; i++){
            if(stringArray[i].equals(bean.getSFZBMQ())){
                sp_encoder.setSelection(i);
                break;
            }
        }
        et_remark.setText(bean.getSFZQTYQ());
    }

    private void save() {
        // Size and speed are trimmed, while cable length and remark are stored exactly as typed;
        // spinner values are their displayed label text.
        Bearing bearing = new Bearing();
        bearing.setSFZLX(sp_type.getSelectedItem().toString());
        bearing.setSFZDX(et_size.getText().toString().trim());
        bearing.setSFZZS(et_speed.getText().toString().trim());
        bearing.setSFZDLCD(et_cableLength.getText().toString());
        bearing.setSFZBZ(sp_brake.getSelectedItem().toString());
        bearing.setSFZBMQ(sp_encoder.getSelectedItem().toString());
        bearing.setSFZQTYQ(et_remark.getText().toString());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bearing",bearing);
        intent.putExtras(bundle);
        // The Bearing goes back as a Serializable under "bearing", the same key init() reads, so a
        // returned bean can be reopened here for editing.
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * A short toast centred on screen, used here only for the login prompt.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
