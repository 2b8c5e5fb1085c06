/*
 * Runs the e-mail registration screen, where the account, password, account-type spinner and code
 * fields feed two flows: one asks the server to send a verification code, the other posts the
 * registration. Both flows check input on the main thread, send an asynchronous request through
 * HttpUtil, collapse doubled brackets in the text reply and parse it into a Result with Gson.
 * After any code request, countDown starts a background thread that posts one TIMER message per
 * second to handler, which relabels the code button and clears isQuering when the count reaches
 * zero. isQuering and isRegisting ignore repeat taps while a flow is running, and onDestroy sets
 * isInterrupted to stop the countdown thread.
 */
package com.elrarix.gongkong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.bean.Result;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class RegistActivity extends AppCompatActivity{
    private EditText et_account;
    private EditText et_password;
    private Spinner spinner_type;
    private EditText et_validCode;
    private TextView tv_queryCode;
    private TextView tv_regist;
    //当前是否正在查询
    private boolean isQuering = false;
    //当前是否正在注册
    private boolean isRegisting = false;

    /**
     * Progress dialog shown only while a registration POST is in flight; that request's onFinish
     * dismisses it.
     */
    private MyProgressDialog dialog;
    //计时器
    private static final int TIMER = 1;
    //获取验证码单开线程所用变量，是否被打断
    private volatile boolean isInterrupted = false;

    /**
     * Created as a field while the activity is built on the main thread, so it is bound to the
     * main looper and handleMessage runs there; the countdown thread changes the button only by
     * sending it messages.
     */
    Handler handler = new Handler() {
             @Override
            public void handleMessage(Message msg) {
                  switch (msg.what) {
                  case TIMER:
                      int time = msg.arg1;
                      // A count of zero or below restores the clickable look and label and clears
                      // isQuering, which is what lets queryCode run again; a positive count only
                      // shows the remaining seconds, e.g. 39 becomes the label "39秒".
                      if(time <= 0){
                          tv_queryCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style3));
                          tv_queryCode.setText("立即获取");
                          isQuering = false;
                      }else{
                          tv_queryCode.setText(time+"秒");
                      }
                      break;
                  default:
                        break;
                  }
            }
       };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            //给左上角图标的左边加上一个返回的图标
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_regist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow enabled in onCreate arrives as android.R.id.home and just closes the
        // screen; every other item goes to the default handling.
        if(item.getItemId()==android.R.id.home){
            finish();
            result = true;
        }else{
            result = super.onOptionsItemSelected(item);
        }
        return  result;
    }

    /**
     * 初始化变量
     */
    private void init() {
        dialog =  MyProgressDialog.createDialog(this);
        // Keeps a tap outside the dialog from closing it while the registration request is
        // running.
        dialog.setCanceledOnTouchOutside(false);
        et_account  = (EditText)findViewById(R.id.regist_account);
        et_password  = (EditText)findViewById(R.id.regist_password);
        spinner_type  = (Spinner)findViewById(R.id.regist_type);
        et_validCode  = (EditText)findViewById(R.id.regist_valid_code);
        tv_queryCode  = (TextView)findViewById(R.id.regist_queryCode);
        tv_regist  = (TextView)findViewById(R.id.regist_regist);
        tv_queryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               queryCode();
            }
        });
        tv_regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    regist();
            }
        });

    }

    /**
     * 获取验证码
     */
    private void queryCode() {
        //如果当前正在查询验证码，则不重复启动计时器与查询网络
        if(!isQuering) {
            // Set before validation so a second tap is ignored; each failing check below sets it
            // back to false, while a sent request leaves it true until the countdown reaches zero.
            isQuering = true;
            String account = et_account.getText().toString().trim();
            if("".equals(account)){
                showToast("请输入邮箱");
                isQuering = false;
            }else{
                //判断邮箱格式正不正确
                Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
                Matcher matcher = pattern.matcher(account);
                if(!matcher.matches()){
                    showToast("邮箱格式不正确");
                    isQuering = false;
                }else {
                    //如果账号正确，则发送网络请求查询验证码
                    //此时应改变tv_text颜色，提示用户
                    tv_queryCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style4));
                    // The button is greyed and relabelled before the request goes out; this label
                    // stays until the first countdown message, about a second after a reply,
                    // replaces it.
                    tv_queryCode.setText("正在发送");
                    String url = "http://service.example/?api/sendcode/YOUR_API_KEY/1";
                    RequestParams params = new RequestParams();
                    // Sent as a GET with the trimmed e-mail and a fixed type of 1.
                    params.put("email",account);
                    params.put("type",1);
                    HttpUtil.get(url, params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // A network failure still starts the 40-second countdown, so the
                            // button stays locked for the same time as after a reply.
                            showToast("网络无法连接，请检查网络设置");
                            //启动获取验证码按钮
                            countDown(40);

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Gson gson = new Gson();
                            //解析返回数据
                            String tempResponseText = responseString;
                            // Any "[[" or "]]" is collapsed to a single bracket before parsing; a
                            // reply without "[[" is parsed unchanged.
                            if(responseString.contains("[["))
                                tempResponseText = responseString.replace("[[","[").replace("]]","]");
                            Result result;
                            // A reply Gson cannot parse becomes null, so it takes the same "数据错误"
                            // path as a reply that parses to nothing.
                            try {
                                result = gson.fromJson(tempResponseText, Result.class);
                            } catch (Exception e) {
                                result = null;
                            }
                            if(result==null){
                                showToast("数据错误");
                                countDown(40);
                            }else {
                                // The countdown starts whatever the server message says, so the
                                // reply never unlocks the button early.
                                showToast(result.getMsg());
                                countDown(40);
                            }
                        }
                    });

                }

            }
        }
    }

    /**
     * 注册
     */
    private void regist() {
        //如果当前正在注册，则不让用户进行注册
        if(!isRegisting) {

            // Guard set first and cleared by each failing check below; once the POST is sent only
            // onFinish clears it.
            isRegisting = true;
            String account = et_account.getText().toString().trim();
            if("".equals(account)){
                showToast("请输入邮箱");
                isRegisting = false;
            }else {
                //判断邮箱格式正不正确
                Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
                Matcher matcher = pattern.matcher(account);
                if (!matcher.matches()) {
                    showToast("邮箱格式不正确");
                    isRegisting = false;
                } else {
                    // The password is not trimmed, so spaces are sent as typed; only a completely
                    // empty field is rejected.
                    String password = et_password.getText().toString();
                    if ("".equals(password)) {
                        showToast("请输入密码");
                        isRegisting = false;
                    } else {
                        String validCode = et_validCode.getText().toString().trim();
                        if ("".equals(validCode)) {
                            showToast("请输入验证码");
                            isRegisting = false;
                        } else {
                            String type = spinner_type.getSelectedItem().toString();
                            // "style" is 1 only when the selected spinner text is exactly 企业; any
                            // other choice sends 0.
                            int typeid = 0;
                            if ("企业".equals(type)) {
                                typeid = 1;
                            }
                            //可以开始网络请求
                            String url = "http://service.example/?api/register/YOUR_API_KEY/1";
                            RequestParams params = new RequestParams();
                            params.put("email", account);
                            params.put("password", password);
                            params.put("code",validCode);
                            params.put("style", typeid);
                            dialog.setMsg("注册中...");
                            // Shown just before the POST; the handler calls onFinish after either
                            // onSuccess or onFailure, and that is where it is dismissed.
                            dialog.show();
                            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    showToast("网络无法连接，请检查网络设置");
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    Gson gson = new Gson();
                                    //解析返回数据
                                    String tempResponseText = responseString;
                                    if (responseString.contains("[["))
                                        tempResponseText = responseString.replace("[[", "[").replace("]]", "]");
                                    Result result;
                                    try {
                                        result = gson.fromJson(tempResponseText, Result.class);
                                    } catch (Exception e) {
                                        result = null;
                                    }
                                    if (result == null) {
                                        showToast("数据错误");
                                    } else {
                                        // Only ret equal to 1 closes the screen after showing the
                                        // message; any other value shows the server message and
                                        // leaves the form open to correct.
                                        if (result.getRet() == 1) {
                                            showToast(result.getMsg());
                                            finish();
                                        }else
                                            showToast(result.getMsg());
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    // Runs after either outcome, so the guard and dialog are reset
                                    // whether the POST succeeded, failed or returned unparsable
                                    // data.
                                    isRegisting = false;
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * 自定义Toast
     * @param msg toast需要显示的信息
     */
    private void showToast(String msg)  {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        // Centred short toast, used for every validation error and server message on this screen.
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * 获取验证码反倒计时线程
     * @param setTime 参数为需要等待的秒数
     */
    private void countDown(final int setTime) {
        // Set again here so the button stays locked until handler receives a count of zero or
        // below.
        isQuering = true;
        tv_queryCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style4));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message;
                // Cleared at the start of each run, so a flag left set earlier does not stop this
                // thread at once.
                isInterrupted = false;
                int time = setTime;
                while (time >= 0) {
                    //如果当前线程被打断，则不再继续执行
                    if(isInterrupted){
                        break;
                    }
                    // Trace for setTime 40: the counter drops before each one-second sleep, so
                    // messages carry 39, 38, ... 0 and finally -1, about 41 seconds in all;
                    // handler resets the button at 0 and again at -1.
                    time--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupted sleep is only logged; the loop carries on and still posts
                        // this tick's message.
                        Log.e("threadException", "thread interrupted when sleep", e);
                    }
                    // A fresh Message is built for every tick because a message already handed to
                    // the queue may not be sent again.
                    message = new Message();
                    message.what = TIMER;
                    message.arg1 = time;
                    handler.sendMessage(message);
                }
            }
        }).start();

    }


    @Override
    protected void onDestroy() {
        //由于获取验证码的反倒计时消息并非在主线程中，需要在销毁的时候将其线程打断
        isInterrupted = true;
        // The thread sees the flag at its next loop check, after finishing its current one-second
        // sleep and message.
        super.onDestroy();
    }

}
