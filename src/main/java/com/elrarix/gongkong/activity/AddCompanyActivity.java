/*
 * Collects a company's name, email, website and type from a form, checks them, and posts them to a
 * remote add-company endpoint. A click on the commit view runs save(). save() checks the fields in
 * order, turns the spinner label into a numeric type, shows the progress dialog and sends the
 * request through HttpUtil. save() and the response handler share the isAdding flag, which keeps a
 * second request from starting while one is pending. The handler parses the reply into a Result
 * and closes the screen when its ret is 1.
 */
package com.elrarix.gongkong.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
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

import org.apache.http.Header;

public class AddCompanyActivity extends AppCompatActivity {
    private EditText et_name,et_email,et_web;
    private Spinner sp_type;
    private MyProgressDialog dialog;
    /**
     * Set from the start of save() until a validation check fails or the request's onFinish runs;
     * while it is set, further taps on commit are ignored.
     */
    private boolean isAdding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_company);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case android.R.id.home:
                // The up arrow closes the screen; the item is still passed to the superclass
                // handler afterward.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        dialog = MyProgressDialog.createDialog(this);
        // Stops taps outside the dialog from dismissing it mid-request; it is dismissed only in
        // onFinish.
        dialog.setCanceledOnTouchOutside(false);
        et_name = (EditText) findViewById(R.id.add_company_name);
        sp_type = (Spinner) findViewById(R.id.add_company_type);
        et_email = (EditText) findViewById(R.id.add_company_email);
        et_web = (EditText) findViewById(R.id.add_company_web_site);
        TextView commit = (TextView) findViewById(R.id.add_company_commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        if(!isAdding){
            // Set before validation so a second tap is dropped; every early return below clears it
            // again, or the form would stay locked.
            isAdding = true;
            String name = et_name.getText().toString().trim();
            if("".equals(name)){
                showToast("请输入企业名称");
                isAdding = false;
                return;
            }
            String email = et_email.getText().toString().trim();
            if("".equals(email)){
                showToast("请输入企业邮箱");
                isAdding = false;
                return;
            }
            String website = et_web.getText().toString().trim();
            if("".equals(website)){
                showToast("请输入企业网址");
                isAdding = false;
                return;
            }
            if(!website.startsWith("http://") && !website.startsWith("https://")){
                showToast("企业网址请输入完整名称\n网址以\"http://\"或着以\"https://\"开始");
                isAdding = false;
                return;
            }

            // Each listed spinner label maps to a code from 2 to 8 by exact text match; any other
            // label is sent as 0.
            int companyType = 0;
            String type = sp_type.getSelectedItem().toString();
            if("分销商".equals(type)){
                companyType = 2;
            }else if("经销商".equals(type)){
                companyType = 3;
            }else if("系统集成商".equals(type)){
                companyType = 4;
            }else if("盘柜商".equals(type)){
                companyType = 5;
            }else if("工程安装公司".equals(type)){
                companyType = 6;
            }else if("硬件维修商".equals(type)){
                companyType = 7;
            }else if("培训机构".equals(type)){
                companyType = 8;
            }

            String url = "http://app.portal.example/?api/addcompany/YOUR_API_KEY/1";
            RequestParams params = new RequestParams();
            params.put("title",name);
            params.put("type",companyType);
            params.put("email",email);
            params.put("website",website);
            dialog.setMsg("添加中...");
            dialog.show();

            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    showToast("网络无法连接，请检查网络设置");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Gson gson = new Gson();
                    Result result;
                    // Malformed JSON throws and an empty body yields null, and both show the same
                    // toast; onFinish still runs afterward to dismiss the dialog and clear the
                    // flag.
                    try {
                        result = gson.fromJson(responseString, Result.class);
                    } catch (Exception e) {
                        showToast("数据错误");
                        return;
                    }
                    if (result == null) {
                        showToast("数据错误");
                        return;
                    }
                    // A ret of 1 means success and closes the screen; any other value shows the
                    // server's msg text.
                    if (result.getRet() == 1) {
                        showToast("添加成功");
                        finish();
                    }else{
                        showToast(result.getMsg());
                    }
                }

                @Override
                public void onFinish() {
                    // Runs after either onSuccess or onFailure, so this is the one place the
                    // in-flight state is cleared.
                    dialog.dismiss();
                    isAdding = false;
                }
            });
        }
    }

    /**
     * A long toast centred on screen, used for both validation and server messages.
     */
    private void showToast(String msg){
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }
}
