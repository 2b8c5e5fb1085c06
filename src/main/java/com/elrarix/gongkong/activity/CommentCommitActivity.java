/*
 * Posts a new comment on a product or company, and finishes at once if no user is logged in or the
 * "type"/"id" extras are invalid. For companies, the screen also shows a rating bar and lets the
 * user add tags through a dialog. Each tag becomes a TextView inside linear_lables, and commit
 * later reads those views back into a comma-joined string. commit validates the text, sends one
 * request guarded by isPosting, and on success sets RESULT_OK and finishes, which makes
 * CommentActivity reload its list.
 */
package com.elrarix.gongkong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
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

public class CommentCommitActivity extends AppCompatActivity {

    private int type = 0;

    private int id;

    private String title;

    /**
     * Rating section, hidden for products.
     */
    private LinearLayout linear_totalEval;

    private LinearLayout linear_lable;

    private RatingBar ratingBar;

    private EditText et_comment;

    /**
     * Holds one TextView per added tag; its children are the only record of the tags.
     */
    private LinearLayout linear_lables;

    private TextView tv_addLable;

    private MyProgressDialog dialog;

    /**
     * Blocks repeated commits while a request is in flight; it is set after validation passes and
     * cleared in onFinish.
     */
    private boolean isPosting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_commit);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_comment_commit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.comment_commit:
                commit();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    private void init() {
        // Login is checked before the extras so that an anonymous user never sees the form.
        User user = ((MyApplication)getApplication()).getLoginUser();
        if (user == null) {
            showToast("请先登录");
            finish();
            return;
        }

        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        id = intent.getIntExtra("id", 0);
        title = intent.getStringExtra("title");

        if (type != CommentActivity.COMPANY && type != CommentActivity.PRODUCT) {
            showToast("参数有错误");
            finish();
            return;
        }

        if (id <= 0) {
            showToast("参数有错误");
            finish();
            return;
        }

        if (title != null && !"".equals(title)) {
            this.setTitle(title);
        }

        linear_totalEval = (LinearLayout) findViewById(R.id.comment_total_eval);
        ratingBar = (RatingBar) findViewById(R.id.comment_rating);
        et_comment = (EditText) findViewById(R.id.comment_edittext);
        linear_lable = (LinearLayout) findViewById(R.id.comment_lable);
        linear_lables = (LinearLayout) findViewById(R.id.comment_lable_linear);
        tv_addLable = (TextView) findViewById(R.id.comment_add_lable);
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        // Products get neither rating nor tags, so no tag click handler is registered for them.
        if (type == CommentActivity.PRODUCT) {
            linear_totalEval.setVisibility(View.GONE);
            linear_lable.setVisibility(View.GONE);
        } else {
            tv_addLable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EditText labelInput = new EditText(CommentCommitActivity.this);
                    labelInput.setFocusable(true);
                    labelInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Limits each tag to 20 characters.
                    labelInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                    AlertDialog.Builder builder = new AlertDialog.Builder(CommentCommitActivity.this);
                    builder.setTitle(R.string.add_lable).setView(labelInput)
                            .setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String input = labelInput.getText().toString().trim();
                            // Blank or whitespace-only input adds nothing; duplicate tags are
                            // still allowed.
                            if (!"".equals(input)) {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // The margin is in raw pixels, not dp.
                                layoutParams.leftMargin = 10;
                                TextView textView = new TextView(CommentCommitActivity.this);
                                textView.setText(input);
                                textView.setBackgroundResource(R.drawable.textview_style);
                                textView.setLayoutParams(layoutParams);

                                linear_lables.addView(textView);
                            }
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    private void commit() {
        if (isPosting) {
            // 正在提交中
            return;
        }

        // The login is checked again because the user may have been logged out since init.
        User user = ((MyApplication)getApplication()).getLoginUser();
        if (user == null) {
            showToast("请先登录");
            return;
        }

        String comment = et_comment.getText().toString().trim();
        if ("".equals(comment)) {
            showToast("请写下您的评论");
            return;
        }

        String url = "http://app.portal.example/?api/postComment/YOUR_API_KEY/1";

        RequestParams params = new RequestParams();
        params.put("mid", user.getMid());
        params.put("aid", id);
        // Uses the same mapping as the list request: 1 for a product, 0 for a company.
        params.put("type", type == CommentActivity.PRODUCT ? 1 : 0);
        params.put("content", comment);

        if (type == CommentActivity.COMPANY) {
            // 公司那需要加入评分和标签
            params.put("score", ratingBar.getRating());

            // The size check keeps the substring below from running on an empty string.
            int size = linear_lables.getChildCount();
            if (size != 0) {
                String tags = "";
                for(int i = 0; i < size; i++) {
                    // The cast relies on the tag dialog adding only TextViews to this layout.
                    TextView textView = (TextView) linear_lables.getChildAt(i);
                    String tag = textView.getText().toString();
                    tags += tag + ",";
                }

                // Drops the trailing comma. For example, tags "fast" and "cheap" build
                // "fast,cheap," and become "fast,cheap".
                tags = tags.substring(0, tags.length() - 1);

                params.put("tag", tags);
            }
        }

        dialog.setMsg("发表中...");
        dialog.show();
        // The flag is set only after every early return, so a rejected commit never leaves it
        // stuck true.
        isPosting = true;

        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                Result ret;
                try {
                    ret = gson.fromJson(responseString, Result.class);
                } catch (Exception e) {
                    showToast("数据有错误");
                    return;
                }

                if (ret == null) {
                    showToast("数据有错误");
                } else {
                    if (ret.getRet() == 1) {
                        showToast("发表成功");
                        // Finishing with RESULT_OK is what makes CommentActivity reload from page
                        // 1.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // On a server refusal the screen stays open, and the input is kept for
                        // another try.
                        showToast(ret.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                // Clearing the flag after success or failure re-enables the commit action.
                isPosting = false;
            }
        });
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
