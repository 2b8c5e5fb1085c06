/*
 * Edits one HMI entry: fixed choices come from spinners, the communication interface is picked
 * from an overlay list or typed in, a quantity stepper keeps a count between 1 and MAX_NUM, and a
 * remark is free text. onCreate sets up the up arrow and calls init, which needs a logged-in user
 * from MyApplication and otherwise shows a toast and closes. If the starting intent carries an
 * "hmi" extra, fillData copies it into the widgets. The done menu item calls save, which returns a
 * newly built HMI under the same key with RESULT_OK, and the stepper images switch to their
 * _invailable variants at the bounds.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.HMI;
import com.elrarix.gongkong.bean.User;

public class HMIActivity extends AppCompatActivity implements View.OnClickListener{
    private Spinner sp_brand;//品牌
    private Spinner sp_dydj;//电压等级
    private Spinner sp_type;//类型
    private TextView tv_txjk;//通信接口
    private Spinner sp_chicun;//尺寸
    private Spinner sp_os;//操作系统
    private Spinner sp_tuceng;//涂层
    private Spinner sp_fxm;
    private Spinner sp_fangbao;//防爆
    private ImageView iv_minus;
    private TextView tv_num;
    private ImageView iv_add;
    private EditText et_remark;

    /**
     * The overlay: a tap on tv_txjk shows cover and this options panel together, and hideCover
     * hides both, so the two views change visibility as a pair.
     */
    private LinearLayout linear_tongxin_interface_options;
    private EditText et_txjk_input;
    private ListView txjk_options_list;
    private View cover;
    private TextView tv_txjk_add;

    /**
     * Upper bound of the quantity; the lower bound 1 is written inline in fillData and onClick.
     */
    private static final int MAX_NUM = 9999;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hmi);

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
        getMenuInflater().inflate(R.menu.menu_hmi, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }else if(id == R.id.hmi_done){
            // save finishes the activity itself; control then falls through to the superclass
            // handler, whose result is returned.
            save();
        }

        return super.onOptionsItemSelected(item);
    }

    private void init(){
        MyApplication app = (MyApplication) getApplication();
        User user = app.getLoginUser();
        // Without a logged-in user the screen closes before any view is looked up or listener set,
        // so the fields stay null; the return keeps the rest of init from running.
        if(user == null){
            showToast("请先登录");
            this.finish();
            return;
        }
        sp_brand = (Spinner)findViewById(R.id.hmi_brand);
        sp_dydj = (Spinner)findViewById(R.id.hmi_dydj);
        sp_type = (Spinner)findViewById(R.id.hmi_type);
        tv_txjk = (TextView)findViewById(R.id.hmi_txjk);
        sp_chicun = (Spinner)findViewById(R.id.hmi_chicun);
        sp_os = (Spinner)findViewById(R.id.hmi_os);
        sp_tuceng = (Spinner)findViewById(R.id.hmi_tc);
        sp_fxm = (Spinner)findViewById(R.id.hmi_fxm);
        sp_fangbao = (Spinner)findViewById(R.id.hmi_fb);
        iv_minus = (ImageView)findViewById(R.id.hmi_item_minus);
        tv_num = (TextView)findViewById(R.id.hmi_item_num);
        iv_add = (ImageView)findViewById(R.id.hmi_item_add);
        et_remark = (EditText)findViewById(R.id.hmi_remark);

        cover = findViewById(R.id.hmi_cover);
        linear_tongxin_interface_options = (LinearLayout)findViewById(R.id.hmi_tongxin_interfce_options);
        et_txjk_input = (EditText)findViewById(R.id.hmi_tongxin_interface_et);
        tv_txjk_add = (TextView)findViewById(R.id.hmi_tongxin_interface_add);
        txjk_options_list = (ListView)findViewById(R.id.hmi_tongxin_interface_list);
        // Preset interface names come from the plc_txjk string array and are shown one per row in
        // a plain list item.
        String[] arr = getResources().getStringArray(R.array.plc_txjk);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arr);
        txjk_options_list.setAdapter(adapter);
        txjk_options_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds the String array, so the item at position is the chosen name;
                // choosing it replaces tv_txjk's text and closes the overlay.
                String interfaceType = (String) parent.getAdapter().getItem(position);//获取选中项
                tv_txjk.setText(interfaceType);
                hideCover();
            }
        });
        tv_txjk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cover.setVisibility(View.VISIBLE);
                linear_tongxin_interface_options.setVisibility(View.VISIBLE);
            }
        });
        // A tap on the cover dismisses the overlay without changing tv_txjk.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCover();
            }
        });
        tv_txjk_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed input is trimmed; an empty or all-whitespace entry only shows a toast and
                // leaves the overlay open, otherwise it replaces tv_txjk's text just as a list
                // choice does.
                String inputed = et_txjk_input.getText().toString().trim();
                if("".equals(inputed)){
                    showToast("请填写通信接口");
                }else{
                    tv_txjk.setText(inputed);
                    hideCover();
                }
            }
        });

        iv_minus.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        // getExtras returns null when the intent has no extras, and a missing "hmi" entry means a
        // new entry, so the widgets keep their layout defaults; a value of another type under that
        // key would fail the cast.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            Object hmi = bundle.get("hmi");
            if(hmi != null){
                fillData((HMI) hmi);
            }
        }
    }

    /**
     * Clears the typed text so the next opening starts empty, hides the panel and cover, then asks
     * the input method to close the keyboard for the window that holds the input field.
     */
    private void hideCover(){
        et_txjk_input.setText("");
        linear_tongxin_interface_options.setVisibility(View.GONE);
        cover.setVisibility(View.GONE);
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_txjk_input.getWindowToken(), 0);
    }

    private void fillData(HMI hmi){
        String brand = hmi.getHMIPP();
        String[] brands = getResources().getStringArray(R.array.hmi_brands);
        // Each spinner position is found by locating the saved text in a string-array resource,
        // which shows the right item only when the spinner lists that array in the same order. A
        // value not found, null included, leaves the spinner on its current item. Only this brand
        // loop stops at the first match; the later loops scan to the end, so a repeated entry
        // would select its last index.
        for(int i=0;i<brands.length;i++){
            if(brands[i].equals(brand)){
                sp_brand.setSelection(i);
                break;
            }
        }

        String dydj = hmi.getHMIDYDJ();
        String[] arr = getResources().getStringArray(R.array.digital_input_type);
        for(int i=0;i<arr.length;i++){
            if(arr[i].equals(dydj)){
                sp_dydj.setSelection(i);
            }
        }

        String type = hmi.getHMILX();
        arr = getResources().getStringArray(R.array.button_type);
        for(int i=0;i<arr.length;i++){
            if(arr[i].equals(type)){
                sp_type.setSelection(i);
            }
        }

        String txjk = hmi.getHMITXJK();
        // The interface is free text, so it is shown as stored with no lookup.
        tv_txjk.setText(txjk);

        String size = hmi.getHMICC();
        String[] sizes = getResources().getStringArray(R.array.hmi_size);
        for(int i=0;i<sizes.length;i++){
            if(sizes[i].equals(size)){
                sp_chicun.setSelection(i);
            }
        }

        String os = hmi.getHMICZXT();
        String[] os_arr = getResources().getStringArray(R.array.os);
        for(int i=0;i<os_arr.length;i++){
            if(os_arr[i].equals(os)){
                sp_os.setSelection(i);
            }
        }

        // sp_tuceng, sp_fxm and sp_fangbao share the needable array, so one pass over it matches
        // all three saved values.
        String[] needable = getResources().getStringArray(R.array.needable);
        String tc = hmi.getHMITC();
        String fxm = hmi.getHMIFXM();
        String fb = hmi.getHMIFB();
        for(int i=0;i<needable.length;i++){
            if(needable[i].equals(tc)){
                sp_tuceng.setSelection(i);
            }
            if(needable[i].equals(fxm)){
                sp_fxm.setSelection(i);
            }
            if(needable[i].equals(fb)){
                sp_fangbao.setSelection(i);
            }
        }

        // Quantity text that is null or not an integer leaves sl at 1, and the result is clamped
        // to 1..MAX_NUM with the icons set to match: "0" shows 1 with the minus icon untouched,
        // "5" shows 5 with the normal minus icon, and "12000" shows 9999 with the add_invailable
        // icon.
        int sl = 1;
        try{
            sl = Integer.parseInt(hmi.getHMISL());
        }catch(NumberFormatException e){
        }
        if(sl<=1){
            sl = 1;
        }else{
            iv_minus.setImageResource(R.mipmap.minus);
        }
        if(sl >= MAX_NUM){
            sl = MAX_NUM;
            iv_add.setImageResource(R.mipmap.add_invailable);
        }
        tv_num.setText(String.valueOf(sl));

        String remark = hmi.getHMIBZ();
        et_remark.setText(remark);
    }

    /**
     * Builds a fresh HMI from the current widget state instead of changing the one received,
     * storing each spinner's selected item as text and the quantity as the displayed digits.
     */
    private void save(){
        HMI hmi = new HMI();
        hmi.setHMIPP(sp_brand.getSelectedItem().toString());
        hmi.setHMIDYDJ(sp_dydj.getSelectedItem().toString());
        hmi.setHMILX(sp_type.getSelectedItem().toString());
        hmi.setHMITXJK(tv_txjk.getText().toString());
        hmi.setHMICC(sp_chicun.getSelectedItem().toString());
        hmi.setHMICZXT(sp_os.getSelectedItem().toString());
        hmi.setHMITC(sp_tuceng.getSelectedItem().toString());
        hmi.setHMIFXM(sp_fxm.getSelectedItem().toString());
        hmi.setHMIFB(sp_fangbao.getSelectedItem().toString());
        hmi.setHMISL(tv_num.getText().toString());
        hmi.setHMIBZ(et_remark.getText().toString());

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Stored under "hmi", the key init reads, so a returned object can be passed back in as
        // the extra to open it again for editing.
        bundle.putSerializable("hmi", hmi);
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Handles the two stepper buttons registered in init; the count is parsed from tv_num on every
     * tap, so that text must hold an integer.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.hmi_item_minus:
                int num = Integer.parseInt(tv_num.getText().toString());
                if(num>1) {
                    // Stepping down from MAX_NUM restores the normal add icon, and reaching 1
                    // switches to minus_invailable: 2 becomes 1 and the minus icon changes, while
                    // a tap at 1 does nothing.
                    if (num == MAX_NUM) {
                        iv_add.setImageResource(R.mipmap.add);
                    }
                    num--;
                    tv_num.setText(String.valueOf(num));
                    if (num == 1) {
                        iv_minus.setImageResource(R.mipmap.minus_invailable);
                    }
                }
                break;
            case R.id.hmi_item_add:
                // num is the variable declared in the previous case, since both cases share the
                // switch block's scope.
                num = Integer.parseInt(tv_num.getText().toString());
                if(num<MAX_NUM){
                    // Leaving 1 restores the normal minus icon and reaching MAX_NUM switches to
                    // add_invailable: 9998 becomes 9999, and later taps are ignored.
                    if(num == 1){
                        iv_minus.setImageResource(R.mipmap.minus);
                    }
                    num++;
                    tv_num.setText(String.valueOf(num));
                    if(num == MAX_NUM){
                        iv_add.setImageResource(R.mipmap.add_invailable);
                    }
                }
                break;
        }
    }

    /**
     * Short toast centred on screen, used for the login and empty-input messages.
     */
    private void showToast(String msg) {
        Toast t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }
}
