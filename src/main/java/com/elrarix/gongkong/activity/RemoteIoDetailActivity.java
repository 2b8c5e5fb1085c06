/*
 * Edits one remote IO entry: four seek bars set the digital and analog input and output point
 * counts, a fifth sets the IO margin as a percentage, four spinners pick the point types and a
 * text field holds a remark. init closes the screen unless MyApplication has a logged-in user,
 * then wires the seek bars to this activity and fills the views from a "remoteIO" extra when one
 * is passed. onProgressChanged keeps each label equal to its bar, and save reads those labels and
 * spinners into a new RemoteIO returned to the caller with RESULT_OK.
 */
package com.elrarix.gongkong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.RemoteIO;
import com.elrarix.gongkong.bean.User;

public class RemoteIoDetailActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener{

    /**
     * Margin bar; its label shows the value with a "%" suffix, which fillData strips before
     * parsing and save keeps.
     */
    private SeekBar sb_ioleft;
    /**
     * 数字量输入数目
     */
    private SeekBar sb_digital_input;
    private Spinner sp_digital_input_type;
    /**
     * 数字量输出数目
     */
    private SeekBar sb_digital_output;
    private Spinner sp_digital_output_type;
    /**
     * 模拟量输入数目
     */
    private SeekBar sb_analog_input;
    private Spinner sp_analog_intput_type;
    /**
     * 模拟量输出数目
     */
    private SeekBar sb_analog_output;
    private Spinner sp_analog_output_type;
    /**
     * IO余量
     */
    private TextView tv_ioleft;
    /**
     * 数字量输入数目
     */
    private TextView tv_digital_input;
    /**
     * 数字量输出数目
     */
    private TextView tv_digital_output;
    /**
     * 模拟量输入数目
     */
    private TextView tv_analog_input;
    /**
     * 模拟量输出数目
     */
    private TextView tv_analog_output;
    /**
     *远程IO备注
     */
    private EditText et_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_io_detail);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plc_remote_io_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        if(id==android.R.id.home) {
            finish();
            result = true;
        } else {
            // The done item saves and finishes; the event still goes on to super, and result comes
            // from that call.
            if (id == R.id.plc_remote_detail_done) {
                 save();
            }
             result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * 初始化
     */
    private void init() {
        MyApplication myApplication = (MyApplication)getApplication();
        User user = myApplication.getLoginUser();
        // Without a logged-in user the screen closes at once and none of the view fields are
        // assigned.
        if(user==null){
            showToast("请先登录");
            finish();
        }else {

            sb_digital_input   = (SeekBar) findViewById(R.id.plc_digital_input_num_seekbar);
            tv_digital_input   = (TextView) findViewById(R.id.plc_digital_input_num_txt);
            sp_digital_input_type  = (Spinner) findViewById(R.id.plc_digital_input_type);

            sb_digital_output  = (SeekBar) findViewById(R.id.plc_digital_output_num_seekbar);
            tv_digital_output = (TextView) findViewById(R.id.plc_digital_output_num_txt);
            sp_digital_output_type =  (Spinner)findViewById(R.id.plc_digital_output_type);

            sb_analog_input   = (SeekBar) findViewById(R.id.plc_analog_input_num_seekbar);
            tv_analog_input   = (TextView) findViewById(R.id.plc_analog_input_num_txt);
            sp_analog_intput_type   = (Spinner) findViewById(R.id.plc_analog_input_type);

            sb_analog_output  = (SeekBar) findViewById(R.id.plc_analog_output_num_seekbar);
            tv_analog_output = (TextView) findViewById(R.id.plc_analog_output_num_txt);
            sp_analog_output_type  = (Spinner)findViewById(R.id.plc_analog_output_type);

            sb_ioleft = (SeekBar) findViewById(R.id.plc_io_left_seekbar);
            tv_ioleft   = (TextView) findViewById(R.id.plc_io_left_txt);


            et_remark  = (EditText) findViewById(R.id.plc_remark);

            // Listeners are attached before fillData so its setProgress calls also go through
            // onProgressChanged and rewrite the labels from the bar values.
            sb_ioleft.setOnSeekBarChangeListener(this);
            sb_digital_input.setOnSeekBarChangeListener(this);
            sb_digital_output.setOnSeekBarChangeListener(this);
            sb_analog_input.setOnSeekBarChangeListener(this);
            sb_analog_output.setOnSeekBarChangeListener(this);
            Bundle bundle = getIntent().getExtras();
            //得到新的Intent中取出特定的Extra数据，并显示在相应的文本控件上。
            if (bundle != null) {
                // Only a non-null "remoteIO" extra is used, and it is cast to RemoteIO, so the
                // caller must put that type under the key.
                if(bundle.get("remoteIO")!=null) {
                    RemoteIO remoteIO  = (RemoteIO) bundle.get("remoteIO");
                    fillData(remoteIO);
                }
            }
        }
    }

    /**
     * 接收到传来的数据时，进行填充
     * @param remoteIO 传来的数据
     */
    private void fillData(RemoteIO remoteIO) {
        // The label gets the margin with its "%", e.g. "35%"; the field in the passed object is
        // then rewritten to "35" so parseInt can read it for the bar.
        tv_ioleft.setText(remoteIO.getIOPLCIOYL());
        remoteIO.setIOPLCIOYL(remoteIO.getIOPLCIOYL().replace("%",""));
        sb_ioleft.setProgress(Integer.parseInt(remoteIO.getIOPLCIOYL()));
        tv_digital_input.setText(remoteIO.getIOPLCSZLSRDS());
        // Each count goes through Integer.parseInt, so it must be a plain integer string or a
        // NumberFormatException is thrown.
        sb_digital_input.setProgress(Integer.parseInt(remoteIO.getIOPLCSZLSRDS()));
        String[] input_type = getResources().getStringArray(R.array.digital_input_type);
        // Selects the position whose array entry equals the stored type; with no match the spinner
        // keeps its default, and with repeated entries the last match wins.
        for(int i = 0;i<input_type.length;i++){
            if(input_type[i].equals(remoteIO.getIOPLCSZLSRLX())){
                sp_digital_input_type.setSelection(i);
            }
        }
        tv_digital_output.setText(remoteIO.getIOPLCSZLSCDS());
        sb_digital_output.setProgress(Integer.parseInt(remoteIO.getIOPLCSZLSCDS()));
        String[] output_type = getResources().getStringArray(R.array.digital_output_type);
        for(int i = 0;i<output_type.length;i++){
            if(output_type[i].equals(remoteIO.getIOPLCSZLSCLX())){
                sp_digital_output_type.setSelection(i);
            }
        }
        tv_analog_input.setText(remoteIO.getIOPLCMNLSRDS());
        sb_analog_input.setProgress(Integer.parseInt(remoteIO.getIOPLCMNLSRDS()));
        String[] input_analog_type = getResources().getStringArray(R.array.analog_input_type);
        for(int i = 0;i<input_analog_type.length;i++){
            if(input_analog_type[i].equals(remoteIO.getIOPLCMNLSRLX())){
                sp_analog_intput_type.setSelection(i);
            }
        }
        tv_analog_output.setText(remoteIO.getIOPLCMNLSCDS());
        sb_analog_output.setProgress(Integer.parseInt(remoteIO.getIOPLCMNLSCDS()));
        String[] output_analog_type = getResources().getStringArray(R.array.analog_output_type);
        for(int i = 0;i<output_analog_type.length;i++){
            if(output_analog_type[i].equals(remoteIO.getIOPLCMNLSCLX())){
                sp_analog_output_type.setSelection(i);
            }
        }
        et_remark.setText(remoteIO.getPLCIOYLBZ());


    }

    /**
     * 保存远程IO信息
     */
    private void save() {
        RemoteIO remoteIO = new RemoteIO();
        // Values come from the labels, not the bars, so counts are saved as text such as "12" and
        // the margin as text such as "35%".
        remoteIO.setIOPLCSZLSRDS(tv_digital_input.getText().toString());
        remoteIO.setIOPLCSZLSRLX(sp_digital_input_type.getSelectedItem().toString());
        remoteIO.setIOPLCSZLSCDS(tv_digital_output.getText().toString());
        remoteIO.setIOPLCSZLSCLX(sp_digital_output_type.getSelectedItem().toString());
        remoteIO.setIOPLCMNLSRDS(tv_analog_input.getText().toString());
        remoteIO.setIOPLCMNLSRLX(sp_analog_intput_type.getSelectedItem().toString());
        remoteIO.setIOPLCMNLSCDS(tv_analog_output.getText().toString());
        remoteIO.setIOPLCMNLSCLX(sp_analog_output_type.getSelectedItem().toString());
        remoteIO.setIOPLCIOYL(tv_ioleft.getText().toString());
        // Only the remark is trimmed; counts and types are stored exactly as displayed.
        remoteIO.setPLCIOYLBZ(et_remark.getText().toString().trim());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The new object goes back as a Serializable under the same "remoteIO" key that init
        // reads.
        bundle.putSerializable("remoteIO", remoteIO);
        intent.putExtras(bundle);
        // The result is set before finish so the calling activity receives the edited entry in its
        // result callback.
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps each bar to its label by view id; counts show as the bare number and the margin as
        // e.g. "35%", the format save later stores.
        switch (seekBar.getId()){
            case R.id.plc_digital_input_num_seekbar : tv_digital_input.setText(String.valueOf(progress));break;
            case R.id.plc_digital_output_num_seekbar : tv_digital_output.setText(String.valueOf(progress));break;
            case R.id.plc_analog_input_num_seekbar : tv_analog_input.setText(String.valueOf(progress));break;
            case R.id.plc_analog_output_num_seekbar : tv_analog_output.setText(String.valueOf(progress));break;
            case R.id.plc_io_left_seekbar : tv_ioleft.setText(progress+"%");break;
            default:break;
        }
    }

    /**
     * Touch start and stop need no handling; labels change only through onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 自定义Toast
     * @param msg toast需要显示的信息
     */
    private void showToast(String msg)  {
        // Centred short toast, used here only for the login prompt in init.
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }
}
