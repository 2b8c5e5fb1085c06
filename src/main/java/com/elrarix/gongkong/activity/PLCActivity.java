/*
 * Presents a form for one PLC configuration record, optionally pre-filled from a PLC passed in the
 * launching intent's "plc" extra, and returns the edited values as a new PLC in the result. init
 * runs only when a user is logged in: it binds the widgets, routes five seek bars to
 * onProgressChanged, which mirrors each progress into its companion text view, and wires an
 * overlay for choosing or typing the communication interface. The remote I/O list is held in
 * remoteIOs. fillData seeds it, the count view sends it to PLCRmoteIOActivity under request code
 * 1, and onActivityResult replaces its contents. save then reads every spinner and text view back
 * into the PLC along with that list.
 */
package com.elrarix.gongkong.activity;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.PLC;
import com.elrarix.gongkong.bean.RemoteIO;
import com.elrarix.gongkong.bean.User;

import java.util.ArrayList;

public class PLCActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    private EditText et_gsjssl;   //工程技术数量
    private Spinner sp_systype;   //系统类型
    private EditText et_txjk;         //通讯接口数量
    private TextView tv_tongxin;    //通讯接口
    private LinearLayout linear_tongxin_interface_options;
    /**
     * Shown together with the interface options panel; tapping it closes both through hideCover.
     */
    private View cover;
    private EditText et_txjk_input;
    private TextView tv_txjk_add;
    private ListView txjk_options_list;

    private SeekBar sb_ioleft;  //I/O预留
    /**
     * Holds the IO reserve as progress plus a "%" suffix; save stores this text as is, and
     * fillData strips the "%" before parsing.
     */
    private TextView tv_ioleft;
    private TextView tv_remotIoNum;    //远程I/O数量
    private SeekBar sb_digital_input;  //数字量输入点数
    private TextView tv_digital_input;
    private Spinner sp_digital_input_type; //数字量输入类型
    private SeekBar sb_digital_output;  //数字量输出点数
    private TextView tv_digital_output;
    private Spinner sp_digital_output_type; //数字量输出类型
    private SeekBar sb_analog_input;     //模拟量输入点数
    private TextView tv_analog_input;
    private Spinner sp_analog_intput_type;  //模拟量输入类型
    private SeekBar sb_analog_output;    //模拟量输出点数
    private TextView tv_analog_output;
    private Spinner sp_analog_output_type;  //模拟量输出类型
    private EditText et_remark;   //备注

    private Spinner sp_brand;    //品牌
    private Spinner sp_dylx;     //供电类型
    private Spinner sp_dyry;     //供电冗余

    /**
     * Created once in init and afterwards only cleared and refilled, so the same instance is sent
     * to the remote I/O screen and attached to the saved PLC.
     */
    private ArrayList<RemoteIO> remoteIOs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plc);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // init may call finish when no user is logged in, in which case no widget is bound and no
        // listener is set.
        init();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plc, menu);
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
        // save sets the result and finishes; flag stays false on this path, so the item is also
        // passed to super.
        if (id == R.id.plc_done) {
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
        // Finishing here happens before any findViewById, so every widget field and remoteIOs stay
        // null for the rest of this instance.
        if (user == null) {
            showToast("请先登录");
            finish();
        } else {
            remoteIOs = new ArrayList<>();
            et_gsjssl = (EditText) findViewById(R.id.plc_jishuqi_num);
            sp_systype = (Spinner) findViewById(R.id.plc_system_type);
            et_txjk = (EditText) findViewById(R.id.plc_tongxun_interface_num);
            tv_tongxin = (TextView) findViewById(R.id.plc_tongxin_interface);
            sb_ioleft = (SeekBar) findViewById(R.id.plc_io_left_seekbar);
            tv_ioleft = (TextView) findViewById(R.id.plc_io_left_txt);
            tv_remotIoNum = (TextView) findViewById(R.id.plc_io_num);
            sb_digital_input = (SeekBar) findViewById(R.id.plc_digital_input_num_seekbar);
            tv_digital_input = (TextView) findViewById(R.id.plc_digital_input_num_txt);
            sp_digital_input_type = (Spinner) findViewById(R.id.plc_digital_input_type);
            sb_digital_output = (SeekBar) findViewById(R.id.plc_digital_output_num_seekbar);
            tv_digital_output = (TextView) findViewById(R.id.plc_digital_output_num_txt);
            sp_digital_output_type = (Spinner) findViewById(R.id.plc_digital_output_type);
            sb_analog_input = (SeekBar) findViewById(R.id.plc_analog_input_num_seekbar);
            tv_analog_input = (TextView) findViewById(R.id.plc_analog_input_num_txt);
            sp_analog_intput_type = (Spinner) findViewById(R.id.plc_analog_input_type);
            sb_analog_output = (SeekBar) findViewById(R.id.plc_analog_output_num_seekbar);
            tv_analog_output = (TextView) findViewById(R.id.plc_analog_output_num_txt);
            sp_analog_output_type = (Spinner) findViewById(R.id.plc_analog_output_type);
            et_remark = (EditText) findViewById(R.id.plc_remark);
            sp_brand = (Spinner) findViewById(R.id.plc_brand);
            sp_dylx = (Spinner) findViewById(R.id.plc_power_supply_type);
            sp_dyry = (Spinner) findViewById(R.id.plc_power_supply_redundancy);
            cover = findViewById(R.id.plc_cover);
            linear_tongxin_interface_options = (LinearLayout) findViewById(R.id.plc_tongxin_interfce_options);
            et_txjk_input = (EditText) findViewById(R.id.plc_tongxin_interface_et);
            tv_txjk_add = (TextView) findViewById(R.id.plc_tongxin_interface_add);
            txjk_options_list = (ListView) findViewById(R.id.plc_tongxin_interface_list);

            // All five bars share this activity as their listener; onProgressChanged tells them
            // apart by view id.
            sb_ioleft.setOnSeekBarChangeListener(this);
            sb_digital_input.setOnSeekBarChangeListener(this);
            sb_digital_output.setOnSeekBarChangeListener(this);
            sb_analog_input.setOnSeekBarChangeListener(this);
            sb_analog_output.setOnSeekBarChangeListener(this);

            String[] txjkInterfaceOptions = getResources().getStringArray(R.array.plc_txjk);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, txjkInterfaceOptions);
            txjk_options_list.setAdapter(adapter);
            // Choosing a preset interface copies its text into tv_tongxin and closes the overlay;
            // hideCover also clears whatever was typed in the free-text field.
            txjk_options_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String text = (String) parent.getAdapter().getItem(position);
                    tv_tongxin.setText(text);
                    hideCover();
                }
            });

            tv_remotIoNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PLCActivity.this, PLCRmoteIOActivity.class);
                    Bundle bundle = new Bundle();
                    // The current list goes out as a Serializable extra; changes made on the
                    // remote I/O screen come back only through onActivityResult with request code
                    // 1.
                    bundle.putSerializable("remoteIOs", remoteIOs);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            });

            tv_tongxin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the overlay only changes visibility; the option list was filled once
                    // from the plc_txjk array above.
                    cover.setVisibility(View.VISIBLE);
                    linear_tongxin_interface_options.setVisibility(View.VISIBLE);
                }
            });

            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideCover();
                }
            });

            tv_txjk_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = et_txjk_input.getText().toString().trim();
                    // Input that is empty after trimming, including whitespace only, shows a toast
                    // and leaves the overlay open; otherwise the typed text replaces the interface
                    // value.
                    if ("".equals(text)) {
                        showToast("请填写通信接口");
                    } else {
                        tv_tongxin.setText(text);
                        hideCover();
                    }
                }
            });


            // Pre-filling happens only when the intent carries a non-null "plc"; otherwise the
            // form keeps its layout defaults and remoteIOs stays empty.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.get("plc") != null) {
                PLC plc = (PLC) bundle.get("plc");
                fillData(plc);
            }
        }

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also fires when fillData calls setProgress, so the texts end up written from the bar
        // values. For example, progress 30 on the IO reserve bar shows "30%", while 12 on a
        // point-count bar shows "12".
        switch (seekBar.getId()) {
            case R.id.plc_digital_input_num_seekbar:
                tv_digital_input.setText(String.valueOf(progress));
                break;
            case R.id.plc_digital_output_num_seekbar:
                tv_digital_output.setText(String.valueOf(progress));
                break;
            case R.id.plc_analog_input_num_seekbar:
                tv_analog_input.setText(String.valueOf(progress));
                break;
            case R.id.plc_analog_output_num_seekbar:
                tv_analog_output.setText(String.valueOf(progress));
                break;
            case R.id.plc_io_left_seekbar:
                tv_ioleft.setText(progress + "%");
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * 填写数据
     *
     * @param plc
     */
    private void fillData(PLC plc) {
        // Each spinner is matched by locating the stored string in a string-array resource; when
        // no entry equals the stored value, the spinner keeps its current selection.
        int i;
        // 系统类型
        String[] systypes = getResources().getStringArray(R.array.plc_system_type);
        for (i = 0; i < systypes.length; i++) {
            if (systypes[i].equals(plc.getPLCXTLX())) {
                sp_systype.setSelection(i);
                break;
            }
        }
        // 品牌
        String[] brands = getResources().getStringArray(R.array.plc_brands);
        for (i = 0; i < brands.length; i++) {
            if (brands[i].equals(plc.getPLCPP())) {
                sp_brand.setSelection(i);
                break;
            }
        }
        // 供电类型
        String[] dylxs = getResources().getStringArray(R.array.power_supply_types);
        for (i = 0; i < dylxs.length; i++) {
            if (dylxs[i].equals(plc.getPLCDYLX())) {
                sp_dylx.setSelection(i);
                break;
            }
        }
        // 供电冗余
        String[] yesno = getResources().getStringArray(R.array.yes_no);
        for (i = 0; i < yesno.length; i++) {
            if (yesno[i].equals(plc.getPLCDYRY())) {
                sp_dyry.setSelection(i);
                break;
            }
        }
        // Text fields take the stored strings directly, with no parsing.
        et_gsjssl.setText(plc.getPLCGSJSSL()); //工程技术数量
        et_txjk.setText(plc.getPLCTXJKSL()); //通讯接口数量
        tv_tongxin.setText(plc.getPLCTXJK()); //通讯接口
        tv_ioleft.setText(plc.getPLCIOYL()); //IO预留
        // The reserve arrives as text such as "25%". The "%" is removed in the passed PLC object
        // itself, so parseInt receives "25" and the bar is set to 25.
        plc.setPLCIOYL(plc.getPLCIOYL().replace("%", ""));
        sb_ioleft.setProgress(Integer.parseInt(plc.getPLCIOYL()));
        tv_digital_input.setText(plc.getPLCSZLSRDS());  //数字量输入点数
        // Point counts must be integer strings here, because Integer.parseInt accepts nothing
        // else.
        sb_digital_input.setProgress(Integer.parseInt(plc.getPLCSZLSRDS()));
        // 数字量输入类型
        String[] digitalInputTypes = getResources().getStringArray(R.array.digital_input_type);
        for (i = 0; i < digitalInputTypes.length; i++) {
            if (digitalInputTypes[i].equals(plc.getPLCSZLSRLX())) {
                sp_digital_input_type.setSelection(i);
                break;
            }
        }

        tv_digital_output.setText(plc.getPLCSZLSCDS()); //数字量输出点数
        sb_digital_output.setProgress(Integer.parseInt(plc.getPLCSZLSCDS()));
        // 数字量输出类型
        String[] digitalOutputTypes = getResources().getStringArray(R.array.digital_output_type);
        for (i = 0; i < digitalOutputTypes.length; i++) {
            if (digitalOutputTypes[i].equals(plc.getPLCSZLSCLX())) {
                sp_digital_output_type.setSelection(i);
                break;
            }
        }

        tv_analog_input.setText(plc.getPLCMNLSRDS());  //模拟量输入点数
        sb_analog_input.setProgress(Integer.parseInt(plc.getPLCMNLSRDS()));
        // 模拟量输入类型
        String[] analogIntputTypes = getResources().getStringArray(R.array.analog_input_type);
        for (i = 0; i < analogIntputTypes.length; i++) {
            if (analogIntputTypes[i].equals(plc.getPLCMNLSRLX())) {
                sp_analog_intput_type.setSelection(i);
                break;
            }
        }

        tv_analog_output.setText(plc.getPLCMNLSCDS());  //模拟量输出点数
        sb_analog_output.setProgress(Integer.parseInt(plc.getPLCMNLSCDS()));
        // 模拟量输出类型
        String[] analogOutputTypes = getResources().getStringArray(R.array.analog_output_type);
        for (i = 0; i < analogOutputTypes.length; i++) {
            if (analogOutputTypes[i].equals(plc.getPLCMNLSCLX())) {
                sp_analog_output_type.setSelection(i);
                break;
            }
        }

        et_remark.setText(plc.getPLCBZ()); //备注


        // The count text and the list are replaced only for a non-empty list; with null or empty,
        // the count keeps its layout text and remoteIOs stays empty.
        if (plc.getPLCYCIOZZX() != null && plc.getPLCYCIOZZX().size() > 0) {
            tv_remotIoNum.setText(String.valueOf(plc.getPLCYCIOZZX().size()));
            remoteIOs.clear();
            remoteIOs.addAll(plc.getPLCYCIOZZX());
        }


    }

    /**
     * 保存数据
     */
    private void save() {
        // A fresh PLC is built from the widgets. Point counts and the reserve come from the text
        // views rather than the seek bars, so they carry the strings written by onProgressChanged
        // or fillData, such as "12" or "30%".
        PLC plc = new PLC();
        plc.setPLCXTLX(sp_systype.getSelectedItem().toString());  //系统类型
        plc.setPLCPP(sp_brand.getSelectedItem().toString());  //品牌
        plc.setPLCDYLX(sp_dylx.getSelectedItem().toString());    //供电类型
        plc.setPLCDYRY(sp_dyry.getSelectedItem().toString());
        plc.setPLCGSJSSL(et_gsjssl.getText().toString().trim());  //工程技术数量
        plc.setPLCTXJKSL(et_txjk.getText().toString().trim());    //通讯接口数量
        plc.setPLCTXJK(tv_tongxin.getText().toString().trim());    //通讯接口
        plc.setPLCIOYL(tv_ioleft.getText().toString());    //IO预留
        // Taken from the displayed count, which onActivityResult blanks when the remote I/O screen
        // returns an empty list.
        plc.setPLCYCIOSL(tv_remotIoNum.getText().toString());  //IO站数量
        plc.setPLCSZLSRDS(tv_digital_input.getText().toString());   //数字量输入点数
        plc.setPLCSZLSRLX(sp_digital_input_type.getSelectedItem().toString());  //数字量输入类型

        plc.setPLCSZLSCDS(tv_digital_output.getText().toString());   //数字量输出点数
        plc.setPLCSZLSCLX(sp_digital_output_type.getSelectedItem().toString());  //数字量输出类型

        plc.setPLCMNLSRDS(tv_analog_input.getText().toString());   //模拟量输入点数
        plc.setPLCMNLSRLX(sp_analog_intput_type.getSelectedItem().toString()); //模拟量输入类型

        plc.setPLCMNLSCDS(tv_analog_output.getText().toString());  //模拟量输出点数
        plc.setPLCMNLSCLX(sp_analog_output_type.getSelectedItem().toString()); //模拟量输出类型

        plc.setPLCBZ(et_remark.getText().toString().trim()); //备注

        // This is the same instance onActivityResult refills, so the result includes the latest
        // remote I/O edits.
        plc.setPLCYCIOZZX(remoteIOs);   //远程IO站列表

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("plc", plc);
        intent.putExtras(bundle);
        // The caller reads the "plc" extra.
        this.setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used when starting the remote I/O screen from the count view.
        if (requestCode == 1) {
            // The list is replaced in place rather than reassigned, keeping the instance shared
            // with save. For example, a returned list of 3 shows "3", and an empty list clears the
            // count.
            if (resultCode == RESULT_OK && data.getExtras().get("remoteIOs") != null) {
                try {
                    ArrayList<RemoteIO> remoteIOs = (ArrayList<RemoteIO>) data.getExtras().get("remoteIOs");
                    if (remoteIOs != null) {
                        this.remoteIOs.clear();
                        this.remoteIOs.addAll(remoteIOs);
                        if (remoteIOs.size() > 0) {
                            tv_remotIoNum.setText(String.valueOf(remoteIOs.size()));
                        } else {
                            tv_remotIoNum.setText("");
                        }
                    }
                } catch (ClassCastException e) {
                    // An extra of the wrong type is only logged, leaving the previous list and
                    // count unchanged.
                    e.printStackTrace();
                }
            }
        }
    }


    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Resets the typed interface, hides the panel and cover, and dismisses the keyboard using the
     * input field's window token. It runs after a preset pick, after a manual add and on a cover
     * tap.
     */
    private void hideCover() {
        et_txjk_input.setText("");
        linear_tongxin_interface_options.setVisibility(View.GONE);
        cover.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_txjk_input.getWindowToken(), 0);
    }
}
