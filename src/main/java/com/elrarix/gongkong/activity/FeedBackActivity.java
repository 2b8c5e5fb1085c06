/*
 * Lets a logged-in user send free-text feedback. init caches the logged-in user and finishes the
 * screen if there is none. save rejects empty text, posts the content with the user's mid, and
 * uses isPosting to block duplicate submissions until onFinish. A response with ret 1 closes the
 * screen; any other response shows the server's message.
 */
package com.elrarix.gongkong.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Result;
import com.elrarix.gongkong.bean.User;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class FeedBackActivity extends AppCompatActivity {

    private EditText et_feedback;

    /**
     * Captured once in init; save checks it again because init does not return after finish.
     */
    private User user;

    private MyProgressDialog dialog;

    private boolean isPosting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else if (id == R.id.feedback_post) {
            // After save, control falls through to super, unlike the home case, which returns
            // true.
            save();
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        et_feedback = (EditText) findViewById(R.id.feedback_txt);

        user = ((MyApplication)getApplication()).getLoginUser();
        if (user == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            this.finish();
        }

        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void save() {
        if (user == null) {
            // ...用户没有登录
            return;
        }

        // Ignores taps while a post is running.
        if (isPosting) return;

        // The flag is set before the empty-text check, so the empty branch must clear it again, or
        // the screen would refuse every later submit.
        isPosting = true;

        String txt = et_feedback.getText().toString().trim();
        if ("".equals(txt)) {
            Toast.makeText(this, "请填写您宝贵的意见，亲", Toast.LENGTH_SHORT).show();
            isPosting = false;
        } else {
            String url = "http://app.portal.example/?api/userfeedback/YOUR_API_KEY/1";

            RequestParams params = new RequestParams();
            params.put("content", txt);
            params.put("mid", user.getMid());

            dialog.setMsg("提交中...");
            dialog.show();

            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(FeedBackActivity.this, "网络无法连接，请检查网络设置", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Gson gson = new Gson();
                    Result result;
                    try {
                        result = gson.fromJson(responseString, Result.class);
                    } catch (Exception e) {
                        // A malformed body shows an error and leaves the screen open; onFinish
                        // still clears isPosting.
                        Toast.makeText(FeedBackActivity.this, "数据错误", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (result == null) {
                        Toast.makeText(FeedBackActivity.this, "数据错误", Toast.LENGTH_SHORT).show();
                    } else {
                        if (result.getRet() == 1) {
                            Toast.makeText(FeedBackActivity.this, "提交成功，谢谢您的意见", Toast.LENGTH_SHORT).show();
                            // Finishing only after ret 1 leaves the text in place after any other
                            // outcome.
                            FeedBackActivity.this.finish();
                        } else {
                            Toast.makeText(FeedBackActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    dialog.dismiss();
                    isPosting = false;
                }
            });
        }
    }
}
