/*
 * Shows the logged-in user's profile (avatar, display name, email, score, account type icon,
 * certification label) and links to related screens. onCreateView binds the views and calls init,
 * which fetches the user's info over HTTP using the login user's mid. A reply with ret 1 is stored
 * in MyApplication, and fillData then paints the views from that stored copy. onResume repaints
 * from the same copy, and doAction fetches only when no copy is stored. The bind-company entry
 * refetches the info first and then routes through bindCompany by certification, mobile and
 * binding state.
 */
package com.elrarix.gongkong.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.activity.BindActivity;
import com.elrarix.gongkong.activity.BindMobileActivity;
import com.elrarix.gongkong.activity.CaseActivity;
import com.elrarix.gongkong.activity.CertifyActivity;
import com.elrarix.gongkong.activity.FeedBackActivity;
import com.elrarix.gongkong.activity.MyCollectionActivity;
import com.elrarix.gongkong.activity.MyCommentActivity;
import com.elrarix.gongkong.activity.SettingActivity;
import com.elrarix.gongkong.activity.ShowBIndCompanyActivity;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.User;
import com.elrarix.gongkong.bean.UserInfo;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.apache.http.Header;

public class UserFragment extends MyFragment implements View.OnClickListener {

    /**
     * One progress dialog is shared by both requests: each shows it just before sending, and each
     * handler's onFinish dismisses it after either success or failure.
     */
    private MyProgressDialog dialog;

    private TextView tv_nickname;
    private TextView tv_email;
    private ImageView headpic;
    private TextView tv_score;
    private ImageView userStyle;
    private TextView tv_certify;

    /**
     * Both are set in onCreateView and read by fillData, so fillData needs the view to have been
     * created first.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;


    /**
     * The Bundle stays empty; no arguments are read anywhere in this class.
     */
    public static UserFragment newInstance() {

        UserFragment fragment = new UserFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The avatar is cached in memory and on disk, and the view is cleared before loading so an
        // old picture does not linger. It is drawn with corner radius 200 and stretched exactly to
        // the view's size.
        imageLoader = ImageLoadWrap.getImageLoader(getActivity().getApplicationContext());
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        RelativeLayout certify = (RelativeLayout) view.findViewById(R.id.user_certify);
        RelativeLayout comment = (RelativeLayout) view.findViewById(R.id.user_comment);
        RelativeLayout collection = (RelativeLayout) view.findViewById(R.id.user_collection);
        RelativeLayout proCase = (RelativeLayout) view.findViewById(R.id.user_case);
        RelativeLayout bind = (RelativeLayout) view.findViewById(R.id.user_bind_company);
        RelativeLayout feedback = (RelativeLayout) view.findViewById(R.id.user_opinion_feedback);

        ImageView mySetting = (ImageView) view.findViewById(R.id.user_setting);
        tv_nickname = (TextView) view.findViewById(R.id.user_nickname);
        headpic = (ImageView) view.findViewById(R.id.user_headpic);
        tv_email = (TextView) view.findViewById(R.id.user_email);
        tv_score = (TextView) view.findViewById(R.id.user_score);
        userStyle = (ImageView) view.findViewById(R.id.user_style);
        tv_certify = (TextView) view.findViewById(R.id.user_certify_txt);

        // Touching outside does not close it, so the dialog stays until the request's onFinish
        // dismisses it.
        dialog = MyProgressDialog.createDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);

        certify.setOnClickListener(this);
        comment.setOnClickListener(this);
        collection.setOnClickListener(this);
        proCase.setOnClickListener(this);
        bind.setOnClickListener(this);
        mySetting.setOnClickListener(this);
        feedback.setOnClickListener(this);

        // Runs last because its reply calls fillData, which writes to the fields bound above.
        init();

        return view;
    }

    /**
     * Needs a logged-in user: with none, it shows the login prompt and sends no request. On
     * success the reply replaces the application's stored info before the views are filled.
     */
    private void init() {
        MyApplication app = (MyApplication) getActivity().getApplication();
        User user = app.getLoginUser();
        if (user == null) {
            showToast("请先登录");
            return;
        }
        String url = "http://server.example/?api/getuserinfo/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();

        // The server identifies the user by this mid parameter alone.
        params.put("mid", user.getMid());

        dialog.setMsg("资料加载中...");
        dialog.show();

        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A reply that comes after the screen was left has no views to fill.
                if (getActivity() == null) {
                    return;
                }
                Gson gson = new Gson();
                UserInfo userInfo = null;
                try {
                    // Malformed JSON makes Gson throw, which the catch turns into the data-error
                    // toast.
                    userInfo = gson.fromJson(responseString, UserInfo.class);
                } catch (Exception e) {
                    showToast("数据错误");
                    return;
                }

                // Gson returns null for an empty body, so an empty reply also ends here.
                if (userInfo == null) {
                    showToast("数据错误");
                    return;
                }

                // Only ret 1 counts as success; any other value shows the server's msg. The info
                // is stored before fillData because fillData reads from the application, not from
                // this local variable.
                if (userInfo.getRet() == 1) {
                    MyApplication app = (MyApplication) getActivity().getApplication();
                    app.setUserInfo(userInfo);
                    fillData();
                } else {
                    showToast(userInfo.getMsg());
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Paints only from the application's stored info. When none is stored yet, for example when
     * onResume runs before the first reply, the views are left unchanged.
     */
    private void fillData() {
        MyApplication app = (MyApplication) getActivity().getApplication();
        UserInfo userInfo = app.getUserInfo();

        if (userInfo != null) {
            if (userInfo.getFace() != null && !"".equals(userInfo.getFace())) {
                if (!userInfo.getFace().contains("http://") && !userInfo.getFace().contains("https://")) {
                    userInfo.setFace("http://server.example" + userInfo.getFace());

                }
                imageLoader.displayImage(userInfo.getFace(), headpic, options);
            }

            // The name falls back from nickname to real name to email. With nickname "" and real
            // name null, the email is shown.
            String name = userInfo.getNickname();
            if (name == null || "".equals(name)) {
                name = userInfo.getRealname();
            }
            if (name == null || "".equals(name)) {
                name = userInfo.getEmail();
            }

            tv_nickname.setText(name);
            tv_email.setText("邮箱：" + userInfo.getEmail());
            tv_score.setText("积分：" + userInfo.getScore());

            // Comparing from the literal side makes a null style fall through to the personal icon
            // instead of throwing.
            if ("企业".equals(userInfo.getStyle())) {
                userStyle.setImageResource(R.mipmap.qiye);
            } else {
                userStyle.setImageResource(R.mipmap.geren);
            }

            // Certificate 1 shows the waiting-for-review label and 2 shows the certified label.
            // Any other value, including 0, shows not certified.
            if (userInfo.getCertificate() == 1) {
                tv_certify.setText("等待审核");
            } else if (userInfo.getCertificate() == 2) {
                tv_certify.setText("已认证");
            } else {
                tv_certify.setText("未认证");
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Each row starts its screen directly except the bind row, which first needs fresh data
        // from the server. Settings is started with request code 0.
        switch (view.getId()) {
            case R.id.user_setting:
                startActivityForResult(new Intent(getActivity(), SettingActivity.class), 0);
                break;
            case R.id.user_certify:
                Intent certify = new Intent();
                certify.setClass(getActivity(), CertifyActivity.class);
                startActivity(certify);
                break;
            case R.id.user_comment:
                startActivity(new Intent(getActivity(), MyCommentActivity.class));
                break;
            case R.id.user_collection:
                startActivity(new Intent(getActivity(), MyCollectionActivity.class));
                break;
            case R.id.user_case:
                startActivity(new Intent(getActivity(), CaseActivity.class));
                break;
            case R.id.user_bind_company:
                // 获取最新用户信息，再根据认证、手机号与绑定状态跳转
                refreshUserinfo();
                break;
            case R.id.user_opinion_feedback:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
        }
    }

    /**
     * Same request as init, but a successful reply goes on to bindCompany instead of fillData.
     * This way routing uses the server's current state rather than a copy cached earlier.
     */
    private void refreshUserinfo() {

        MyApplication app = (MyApplication) getActivity().getApplication();
        User user = app.getLoginUser();
        if (user == null) {
            showToast("请先登录");
            return;
        }
        String url = "http://server.example/?api/getuserinfo/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();

        params.put("mid", user.getMid());

        dialog.setMsg("资料加载中...");
        dialog.show();

        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A reply that comes after the screen was left has no views to fill.
                if (getActivity() == null) {
                    return;
                }
                Gson gson = new Gson();
                UserInfo userInfo = null;
                try {
                    userInfo = gson.fromJson(responseString, UserInfo.class);
                } catch (Exception e) {
                    showToast("数据错误");
                    return;
                }

                if (userInfo == null) {
                    showToast("数据错误");
                    return;
                }

                if (userInfo.getRet() == 1) {
                    MyApplication app = (MyApplication) getActivity().getApplication();
                    app.setUserInfo(userInfo);
                    bindCompany();
                } else {
                    showToast(userInfo.getMsg());
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * The checks run in a fixed order. Bind status 1 (under review) stops everything first, even
     * when the user is not certified. Next, certificate must be 2, then a mobile number must be
     * present. Only then does bind status pick the screen: 0 opens binding, 2 shows the bound
     * company, and anything else shows the invalid-parameter toast. For example, certificate 2, a
     * non-empty mobile and bind status 0 open BindActivity.
     */
    private void bindCompany() {

        final MyApplication app = (MyApplication) getActivity().getApplication();
        UserInfo userInfo = app.getUserInfo();

        if (userInfo == null) {
            showToast("请先登录");
            return;
        }

        if (userInfo.getBindstatus() == 1) {
            showToast("您的绑定企业正在审核中");
            return;
        }

        if (userInfo.getCertificate() != 2) {
            // The cancel button has a null listener, so it only closes the dialog. The confirm
            // button opens certification.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("还未认证，请先进行身份认证")
                    .setNegativeButton(R.string.cancel, null)
            ;
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent certify = new Intent();
                            certify.setClass(getActivity(), CertifyActivity.class);
                            startActivity(certify);
                        }
                    }
            );
            builder.show();
        } else {
            // A null or empty mobile both count as not bound.
            if (userInfo.getMobile() == null || "".equals(userInfo.getMobile())) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("还未绑定手机号，请先绑定手机号码")
                        .setNegativeButton(R.string.cancel, null)
                ;
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent bindMobile = new Intent();
                                bindMobile.setClass(getActivity(), BindMobileActivity.class);
                                startActivity(bindMobile);
                            }
                        }
                );
                builder.show();
                // Stops here so the binding screens are not opened while the phone prompt is up.
                return;
            }

            if (userInfo.getBindstatus() == 0) {
                startActivity(new Intent(getActivity(), BindActivity.class));
            } else if (userInfo.getBindstatus() == 2) {
                startActivity(new Intent(getActivity(), ShowBIndCompanyActivity.class));
            } else {
                showToast("无效的参数");
            }
        }

    }

    private void showToast(String msg) {
        // A reply can come after the screen was left: there is nothing to show it on then.
        if (getActivity() == null) {
            return;
        }
        // The toast is short and centred on screen, not at the default bottom position.
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repaints from the stored info without a new request, so changes that other screens saved
        // into the application show when the user returns here.
        fillData();
    }

    @Override
    public void doAction() {
        // Fetches only when no user info is stored yet; otherwise it does nothing and the views
        // keep what fillData last drew.
        MyApplication app = (MyApplication) getActivity().getApplication();
        UserInfo userInfo = app.getUserInfo();
        if (userInfo == null) {
            init();
        }

    }
}
