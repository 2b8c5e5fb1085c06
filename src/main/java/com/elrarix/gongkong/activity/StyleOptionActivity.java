/*
 * Second step of the style flow: reads the four 0/1 flags from the intent and shows a clickable
 * row only for each selected category. Each row opens its own form activity, passing back in any
 * object already entered, and a RESULT_OK reply is stored in the shared StyleOption while that
 * row's image switches to dui. Submit requires every selected category to have an object, fills
 * the unselected ones with empty instances, and sends the StyleOption to MerchantSelectActivity. A
 * RESULT_OK from there is passed up with setResult, which also closes StyleActivity.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.HMI;
import com.elrarix.gongkong.bean.Inverter;
import com.elrarix.gongkong.bean.PLC;
import com.elrarix.gongkong.bean.PriSystem;
import com.elrarix.gongkong.bean.StyleOption;
import com.elrarix.gongkong.bean.User;

/**
 * 根据风格活动进入此活动让用户选品牌 数量等
 */
public class StyleOptionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in init only when the user is logged in and at least one flag is set; submit shows
     * an error if it is still null.
     */
    private StyleOption styleOption;
    //----PLC   HMI  Inverter  PriSystem  MerSelection
    public static final int SIGN_PLC = 1;                // 风格选项中的 PLC
    /**
     * These request codes, together with SIGN_PLC above, let onActivityResult tell which form
     * replied.
     */
    public static final int SIGN_HMI = 2;                // 风格选项中的 HMI
    public static final int SIGN_INVERTER = 3;         // 风格选项中的 变频器
    public static final int SIGN_PRI_SYSTEM = 4;      // 风格选项中的 伺服系统
    /**
     * Request code for the merchant selection screen started by submit.
     */
    public static final int MERCHANT_SELECTION = 5; // 代理商 选择

    //如果了 PLC 则填写，没有则点 下一步
    private ImageView iv_plc , iv_hmi , iv_inverter , iv_prisys;


    /**
     * Copied from the intent extras in init, defaulting to 0 when an extra is missing.
     */
    private int plc = 0 , hmi = 0 , inverter = 0 , privateSys = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style_option);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_style_option, menu);
        return true;
    }

    /**
     * Home finishes the screen; submit runs its checks first, and then the superclass result is
     * returned.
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
            if(id == R.id.style_option_submit){
                //进行提交，没有选中的项设为空对象
                submit();
            }
            re = super.onOptionsItemSelected(item);
        }


        return re;
    }


    private void init(){

        MyApplication application = (MyApplication) getApplication();
        User user = application.getLoginUser();

        if(user == null ){
            showToast("请先登录");
            this.finish();
        }else{

            //获取选中    1 或 0
            Intent intent = getIntent();
            // These are the flags StyleActivity sends under the same keys.
            plc = intent.getIntExtra("plc" , 0);
            hmi = intent.getIntExtra("hmi" , 0);
            inverter = intent.getIntExtra("inverter" , 0);
            privateSys = intent.getIntExtra("prisys" , 0);

            // Repeats StyleActivity's check in case this screen is started with no flag set.
            if(plc + hmi + inverter +privateSys <= 0){
                showToast("请选择至少一项");
                finish();
            }else{

                // Starts with all four parts null; each one is filled in by a form result or by
                // submit.
                styleOption = new StyleOption();

                RelativeLayout relat_plc = (RelativeLayout) findViewById(R.id.style_option_plc);
                RelativeLayout relat_hmi = (RelativeLayout) findViewById(R.id.style_option_hmi);
                RelativeLayout relat_inverter = (RelativeLayout) findViewById(R.id.style_option_inverter);
                RelativeLayout relat_prisys = (RelativeLayout) findViewById(R.id.style_option_prisys);
                iv_plc = (ImageView) findViewById(R.id.style_option_plc_img);
                iv_hmi = (ImageView) findViewById(R.id.style_option_hmi_img);
                iv_inverter = (ImageView) findViewById(R.id.style_option_inverter_img);
                iv_prisys = (ImageView) findViewById(R.id.style_option_prisys_img);


                //要填写显示
                if(plc == 1){
                    // Only the rows for selected categories are made visible and given a click
                    // listener.
                    relat_plc.setVisibility(View.VISIBLE);
                    relat_plc.setOnClickListener(this);
                }

                if(hmi == 1){
                    relat_hmi.setVisibility(View.VISIBLE);
                    relat_hmi.setOnClickListener(this);
                }

                if(inverter == 1){
                    relat_inverter.setVisibility(View.VISIBLE);
                    relat_inverter.setOnClickListener(this);
                }

                if(privateSys == 1){
                    relat_prisys.setVisibility(View.VISIBLE);
                    relat_prisys.setOnClickListener(this);
                }

            }
        }
    }

    /**
     * 风格solution  选择厂商   进行提交
     */
    private void submit(){
        // Checks the parts in the order PLC, HMI, inverter, servo and stops at the first selected
        // one that is still missing.
        if(styleOption == null ){
            showToast("数据有错误，请退出重新选择");
        }else{

            //需要填写  1 对应上传类，否则进行 赋值一个空 对应类
            if(plc == 1){
                // A null here means the form never returned RESULT_OK with data. For example, with
                // plc=1 and the PLC form filled, the HMI part (hmi=0) becomes a new HMI() and the
                // check passes on.
                if(styleOption.getPlc() == null){
                    showToast("请填写PLC信息");
                    return;
                }
            }else{
                // Unselected categories get an empty instance, so all four parts are non-null once
                // the checks pass.
                styleOption.setPlc(new PLC());
            }

            if(hmi == 1){
                if(styleOption.getHmi() == null){
                    showToast("请填写HMI信息");
                    return;
                }
            }else{
                styleOption.setHmi(new HMI());
            }

            if(inverter == 1){
                if(styleOption.getInverter() == null){
                    showToast("请填写变频器信息");
                    return;
                }
            }else{
                styleOption.setInverter(new Inverter());
            }

            if(privateSys == 1){
                if(styleOption.getPrisystem() == null){
                    showToast("请填写伺服系统信息");
                    return;
                }
            }else{
                styleOption.setPrisystem(new PriSystem());
            }


            //详细 信息没有问题，去选择代理商
            Intent intent = new Intent();
            // The whole StyleOption travels as a Serializable under "styleOption".
            Bundle bundle = new Bundle();
            bundle.putSerializable("styleOption" , styleOption);
            // XUANXING is passed under "from" for MerchantSelectActivity to read.
            bundle.putInt("from" , MerchantSelectActivity.XUANXING);
            intent.putExtras(bundle);
            intent.setClass(StyleOptionActivity.this , MerchantSelectActivity.class);
            startActivityForResult(intent , MERCHANT_SELECTION);
        }


    }

    private void showToast(String msg){
        Toast toast = Toast.makeText(this , msg , Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER , 0 , 0);
        toast.show();
    }

    /**
     * Each row reopens its form with the current object, if there is one, under the same key that
     * onActivityResult later reads back; the servo form uses "priSys".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.style_option_plc:
                Intent plcIntent = new Intent();
                if(styleOption.getPlc() != null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("plc" , styleOption.getPlc());
                    plcIntent.putExtras(bundle);
                }
                plcIntent.setClass(StyleOptionActivity.this , PLCActivity.class);
                startActivityForResult(plcIntent , SIGN_PLC);
                break;

            case R.id.style_option_hmi:
                Intent hmiIntent = new Intent();
                if(styleOption.getHmi() != null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("hmi" , styleOption.getHmi());
                    hmiIntent.putExtras(bundle);
                }
                hmiIntent.setClass(StyleOptionActivity.this , HMIActivity.class);
                startActivityForResult(hmiIntent , SIGN_HMI);
                break;

            case R.id.style_option_inverter:
                Intent inverterIntent = new Intent();
                if(styleOption.getInverter() != null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("inverter" , styleOption.getInverter());
                    inverterIntent.putExtras(bundle);
                }
                inverterIntent.setClass(StyleOptionActivity.this , InverterActivity.class);
                startActivityForResult(inverterIntent , SIGN_INVERTER);
                break;

            case R.id.style_option_prisys:
                Intent priSystemIntent = new Intent();
                if(styleOption.getPrisystem() != null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("priSys" , styleOption.getPrisystem());
                    priSystemIntent.putExtras(bundle);
                }
                priSystemIntent.setClass(StyleOptionActivity.this , PrivateSystemActivity.class);
                startActivityForResult(priSystemIntent , SIGN_PRI_SYSTEM);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A form result is stored only when it is RESULT_OK and the extra under its key is
        // non-null; otherwise the earlier state and image stay as they were.
        switch (requestCode){
            case SIGN_PLC:
                if(resultCode == RESULT_OK){
                    Bundle plcBundle = data.getExtras();
                    // The object comes back under the key it was sent with, and its row image
                    // changes to dui to mark it as filled.
                    if(plcBundle.get("plc") != null ){
                        PLC plc = (PLC) plcBundle.get("plc");
                        styleOption.setPlc(plc);
                        iv_plc.setImageResource(R.mipmap.dui);
                    }
                }
                break;
            case SIGN_HMI:
                if(resultCode == RESULT_OK){
                    Bundle hmiBundle = data.getExtras();
                    if(hmiBundle.get("hmi") != null ){
                        HMI hmi = (HMI) hmiBundle.get("hmi");
                        styleOption.setHmi(hmi);
                        iv_hmi.setImageResource(R.mipmap.dui);
                    }
                }
                break;
            case SIGN_INVERTER:
                if(resultCode == RESULT_OK){
                    Bundle inverterBundle = data.getExtras();
                    if(inverterBundle.get("inverter") != null ){
                        Inverter inverter = (Inverter) inverterBundle.get("inverter");
                        styleOption.setInverter(inverter);
                        iv_inverter.setImageResource(R.mipmap.dui);
                    }
                }
                break;
            case SIGN_PRI_SYSTEM:
                if(resultCode == RESULT_OK){
                    Bundle priSysBundle = data.getExtras();
                    if(priSysBundle.get("priSys") != null ){
                        PriSystem priSystem = (PriSystem) priSysBundle.get("priSys");
                        styleOption.setPrisystem(priSystem);
                        iv_prisys.setImageResource(R.mipmap.dui);
                    }
                }
                break;

            // Success from merchant selection is passed up as RESULT_OK before finishing, which
            // makes StyleActivity finish too.
            case MERCHANT_SELECTION:
                if(resultCode == RESULT_OK){
                    //状态响应成功
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }


    }
}
