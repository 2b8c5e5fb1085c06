/*
 * First step of a two-screen flow: a logged-in user taps up to four category images, and each tap
 * toggles a 0/1 flag and swaps the image between its plain and selected icons. The confirm item
 * requires at least one flag to be set, then sends all four flags as int extras to
 * StyleOptionActivity with request code 1. Any RESULT_OK coming back closes this screen as well.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.User;

/**
 * 风格   采购----发布产品---见页面，风格
 */
public class StyleActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_plc , iv_hmi , iv_inverter , iv_prisys;

    /**
     * Each flag is 0 or 1, so their sum is the number of selected categories, for example PLC plus
     * HMI gives 2.
     */
    private int plc = 0 , hmi = 0 , inverter = 0 , privateSys = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_style, menu);
        return true;
    }

    /**
     * Home returns true after finishing; every other item, including confirm, falls through to the
     * superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean re = true;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
        }else{
            if(id == R.id.style_ok){
                // A sum of 0 means nothing is selected; the method returns early without starting
                // the next screen.
                if(plc + hmi + inverter +privateSys <= 0){
                    showToast("请选择至少一项");
                    return re;
                }
                Intent intent = new Intent();
                intent.putExtra("plc" , plc);
                intent.putExtra("hmi" , hmi);
                intent.putExtra("inverter" , inverter);
                intent.putExtra("prisys" , privateSys);
                intent.setClass(StyleActivity.this , StyleOptionActivity.class);
                startActivityForResult(intent , 1);
            }
            // Runs after a successful confirm as well, so the returned value comes from the
            // superclass.
            re = super.onOptionsItemSelected(item);
        }


        return re;
    }


    /**
     * Without a logged-in user the screen finishes and no image gets a click listener.
     */
    private void init(){

        MyApplication application = (MyApplication) getApplication();
        User user = application.getLoginUser();

        if(user == null ){
            showToast("请先登录");
            this.finish();
        }else{

            iv_plc = (ImageView) findViewById(R.id.style_plc);
            iv_hmi = (ImageView) findViewById(R.id.style_hmi);
            iv_inverter = (ImageView) findViewById(R.id.style_inverter);
            iv_prisys = (ImageView) findViewById(R.id.style_prisys);

            iv_plc.setOnClickListener(this);
            iv_hmi.setOnClickListener(this);
            iv_inverter.setOnClickListener(this);
            iv_prisys.setOnClickListener(this);
        }
    }


    /**
     * Each case flips its flag between 0 and 1 and shows the matching icon; the fourth flag,
     * privateSys, uses the servo images.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.style_plc:
                if(plc == 1){
                    plc = 0;
                    iv_plc.setImageResource(R.mipmap.plc);
                }else{
                    plc = 1;
                    iv_plc.setImageResource(R.mipmap.plc_selected);
                }
                break;

            case R.id.style_hmi:
                if(hmi == 1){
                    hmi = 0;
                    iv_hmi.setImageResource(R.mipmap.hmi);
                }else{
                    hmi = 1;
                    iv_hmi.setImageResource(R.mipmap.hmi_selected);
                }
                break;

            case R.id.style_inverter:
                if(inverter == 1){
                    inverter = 0;
                    iv_inverter.setImageResource(R.mipmap.inverter);
                }else{
                    inverter = 1;
                    iv_inverter.setImageResource(R.mipmap.inverter_selected);
                }
                break;

            case R.id.style_prisys:
                if(privateSys == 1){
                    privateSys = 0;
                    iv_prisys.setImageResource(R.mipmap.servo);
                }else{
                    privateSys = 1;
                    iv_prisys.setImageResource(R.mipmap.servo_selected);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any RESULT_OK ends this screen; StyleOptionActivity returns that only after merchant
        // selection succeeds.
        if(resultCode == RESULT_OK){
            //发布
            finish();
        }

    }

    private void showToast(String msg){
        Toast toast = Toast.makeText(this , msg , Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER , 0 , 0);
        toast.show();
    }
}
