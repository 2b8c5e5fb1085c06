/*
 * Edits one inverter entry with seven fixed-choice spinners, a communication interface picked from
 * an overlay list or typed in, a quantity stepper held between 1 and MAX_NUM, and a free-text
 * remark. init closes the screen with a toast when MyApplication has no logged-in user; otherwise
 * it looks up the widgets, wires the overlay and the stepper, and loads an "inverter" extra into
 * them through fillData when one is present. The done menu item runs save, which sends a newly
 * built Inverter back under the same key with RESULT_OK and finishes.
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
import com.elrarix.gongkong.bean.Inverter;
import com.elrarix.gongkong.bean.User;

public class InverterActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * The seven fixed-choice spinners; fillData positions each from its own string array and save
     * reads each selected item back as text.
     */
    private Spinner sp_brand,sp_dydj,sp_fhdj,sp_emc,sp_loadType,sp_zddz,sp_zdfs;
    private TextView tv_num,tv_txjk;
    /**
     * Stepper buttons; their images switch to the _invailable variants when the count reaches a
     * bound.
     */
    private ImageView iv_minus,iv_add;
    private EditText et_remark;

    /**
     * The interface overlay: cover and this panel are shown together when tv_txjk is tapped and
     * hidden together in hideCover.
     */
    private LinearLayout linear_tongxin_interface_options;
    private EditText et_txjk_input;
    private ListView txjk_options_list;
    private View cover;
    private TextView tv_txjk_add;

    /**
     * Quantity ceiling; the floor of 1 is hard-coded in fillData and onClick.
     */
    private static final int MAX_NUM = 9999;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inverter);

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
        getMenuInflater().inflate(R.menu.menu_inverter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }else if(id == R.id.inverter_done){
            // save ends the activity; control still reaches the superclass call below, whose
            // result is returned.
            save();
        }

        return super.onOptionsItemSelected(item);
    }

    private void init(){
        MyApplication app = (MyApplication) getApplication();
        User user = app.getLoginUser();
        // With no logged-in user, init returns before any widget is found or listener attached,
        // leaving every view field null.
        if(user == null){
            showToast("请先登录");
            this.finish();
            return;
        }

        sp_brand = (Spinner)findViewById(R.id.inverter_brand);
        sp_dydj = (Spinner)findViewById(R.id.inverter_dydj);
        sp_fhdj = (Spinner)findViewById(R.id.inverter_fhdj);
        sp_emc = (Spinner)findViewById(R.id.inverter_emc);
        sp_loadType = (Spinner)findViewById(R.id.inverter_load_type);
        sp_zddz = (Spinner)findViewById(R.id.inverter_zddz);
        sp_zdfs = (Spinner)findViewById(R.id.inverter_zdfs);
        tv_txjk = (TextView)findViewById(R.id.inverter_txjk);
        iv_minus = (ImageView)findViewById(R.id.inverter_item_minus);
        tv_num = (TextView)findViewById(R.id.inverter_item_num);
        iv_add = (ImageView)findViewById(R.id.inverter_item_add);
        et_remark = (EditText)findViewById(R.id.inverter_remark);

        cover = findViewById(R.id.inverter_cover);
        linear_tongxin_interface_options = (LinearLayout)findViewById(R.id.inverter_tongxin_interfce_options);
        et_txjk_input = (EditText)findViewById(R.id.inverter_tongxin_interface_et);
        tv_txjk_add = (TextView)findViewById(R.id.inverter_tongxin_interface_add);
        txjk_options_list = (ListView)findViewById(R.id.inverter_tongxin_interface_list);
        // The preset list shows the plc_txjk string array, one name per row in a plain list item.
        String[] arr = getResources().getStringArray(R.array.plc_txjk);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arr);
        txjk_options_list.setAdapter(adapter);
        txjk_options_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at position is the tapped preset string; it becomes tv_txjk's text and
                // the overlay closes.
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
        // A tap on the cover closes the overlay and keeps the current interface text.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCover();
            }
        });
        tv_txjk_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so whitespace-only text counts as empty and only raises
                // a toast with the overlay left open; any other text is taken as the interface.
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

        // No extras, or no "inverter" entry, means a new entry and the widgets keep their layout
        // defaults; a value under that key that is not an Inverter would fail the cast.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            Object inverter = bundle.get("inverter");
            if(inverter != null){
                fillData((Inverter) inverter);
            }
        }
    }

    /**
     * Resets the typed text, hides both overlay views and closes the soft keyboard for the input
     * field's window.
     */
    private void hideCover(){
        et_txjk_input.setText("");
        linear_tongxin_interface_options.setVisibility(View.GONE);
        cover.setVisibility(View.GONE);
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_txjk_input.getWindowToken(), 0);
    }

    private void fillData(Inverter inverter){
        // Saved texts are matched against string-array resources and the index found becomes the
        // spinner selection, which lands on the right item only if the spinner lists that array in
        // the same order; unmatched or null values leave the spinner unchanged. Only the brand
        // loop breaks on its first match.
        String brand = inverter.getBPQPP();
        String[] brands = getResources().getStringArray(R.array.inverter_brands);
        for(int i=0;i<brands.length;i++){
            if(brands[i].equals(brand)){
                sp_brand.setSelection(i);
                break;
            }
        }

        // The remaining loops run to the end, so a value listed twice in an array would select its
        // later position.
        String dydj = inverter.getBPDYDJ();
        String[] dydjs = getResources().getStringArray(R.array.inverter_dydj);
        for(int i=0;i<dydjs.length;i++){
            if(dydjs[i].equals(dydj)){
                sp_dydj.setSelection(i);
            }
        }

        String fhdj = inverter.getBPQFHDJ();
        String[] fhdjs = getResources().getStringArray(R.array.inverter_fhdj);
        for(int i=0;i<fhdjs.length;i++){
            if(fhdjs[i].equals(fhdj)){
                sp_fhdj.setSelection(i);
            }
        }

        String emc = inverter.getBPQEMCLB();
        String[] emcs = getResources().getStringArray(R.array.emc_filter);
        for(int i=0;i<emcs.length;i++){
            if(emcs[i].equals(emc)){
                sp_emc.setSelection(i);
            }
        }

        String loadType = inverter.getBPQFZLX();
        String[] loadTypes = getResources().getStringArray(R.array.load_type);
        for(int i=0;i<loadTypes.length;i++){
            if(loadTypes[i].equals(loadType)){
                sp_loadType.setSelection(i);
            }
        }

        String zddz = inverter.getBPQZDDZ();
        String[] zddzs = getResources().getStringArray(R.array.braking_resistor);
        for(int i=0;i<zddzs.length;i++){
            if(zddzs[i].equals(zddz)){
                sp_zddz.setSelection(i);
            }
        }

        String zdfs = inverter.getBPQZDFS();
        String[] zdfss = getResources().getStringArray(R.array.inverter_zdfs);
        for(int i=0;i<zdfss.length;i++){
            if(zdfss[i].equals(zdfs)){
                sp_zdfs.setSelection(i);
            }
        }

        // The interface is free text and is shown as stored, with no lookup.
        String txjk = inverter.getBPQTXJK();
        tv_txjk.setText(txjk);

        // Unparsable or null quantity text keeps sl at 1, and the value is clamped to 1..MAX_NUM
        // with icons to match: "abc" shows 1, "3" shows 3 with the normal minus icon, and "10000"
        // shows 9999 with add_invailable.
        int sl = 1;
        try{
            sl = Integer.parseInt(inverter.getBPQSL());
        }catch (NumberFormatException e){}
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

        String remark = inverter.getBPQBZ();
        et_remark.setText(remark);
    }

    /**
     * A new Inverter is filled from the widgets rather than updating the one received; the
     * spinners give their selected items as text and the quantity is the shown digits.
     */
    private void save(){
        Inverter inverter = new Inverter();
        inverter.setBPQPP(sp_brand.getSelectedItem().toString());
        inverter.setBPDYDJ(sp_dydj.getSelectedItem().toString());
        inverter.setBPQFHDJ(sp_fhdj.getSelectedItem().toString());
        inverter.setBPQEMCLB(sp_emc.getSelectedItem().toString());
        inverter.setBPQFZLX(sp_loadType.getSelectedItem().toString());
        inverter.setBPQZDDZ(sp_zddz.getSelectedItem().toString());
        inverter.setBPQZDFS(sp_zdfs.getSelectedItem().toString());
        inverter.setBPQTXJK(tv_txjk.getText().toString());
        inverter.setBPQSL(tv_num.getText().toString());
        inverter.setBPQBZ(et_remark.getText().toString());

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Uses the "inverter" key that init reads, so the result can be passed back in to edit it
        // again.
        bundle.putSerializable("inverter", inverter);
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
        // Inside save, InverterActivity.this is the same object as this, since the call is not in
        // an inner class.
        InverterActivity.this.finish();
    }

    private void showToast(String msg) {
        Toast t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * Stepper handler for the two buttons registered in init; it parses tv_num on each tap, so
     * that text must hold an integer.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.inverter_item_minus:
                int num = Integer.parseInt(tv_num.getText().toString());
                if(num>1) {
                    // Leaving MAX_NUM restores the normal add icon before the decrement, and
                    // landing on 1 switches to minus_invailable: 2 goes to 1 and the minus image
                    // changes; at 1 the tap does nothing.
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
            case R.id.inverter_item_add:
                // Reuses num from the case above, as both cases share one switch scope.
                num = Integer.parseInt(tv_num.getText().toString());
                if(num<MAX_NUM){
                    // Leaving 1 restores the normal minus icon, and landing on MAX_NUM switches to
                    // add_invailable: 9998 goes to 9999, after which taps are ignored.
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
}
