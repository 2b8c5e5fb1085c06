/*
 * Searches for companies near the user's location and binds the logged-in user to one of them. The
 * search button and the list's pull gestures call getCompany, which resolves a location and then
 * hands off to queryCompany. queryCompany sends a paged GET and fills the CompanyAdapter shown by
 * the DragListView. Tapping a result binds a user whose style is "企业" at once; any other user
 * picks seller or tech in a popup, then enters a city in a panel whose commit posts the personal
 * bind. The fields company, peopleBindCompany and userBindType carry the selection between these
 * steps, and the dismiss and cancel handlers reset them.
 */
package com.elrarix.gongkong.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.adapter.CompanyAdapter;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.bean.Location;
import com.elrarix.gongkong.bean.Result;
import com.elrarix.gongkong.bean.UserInfo;
import com.elrarix.gongkong.bean.ret.CompanyRet;
import com.elrarix.gongkong.util.ComputLocation;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.elrarix.gongkong.widget.DragListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BindActivity extends AppCompatActivity {

    private EditText et_search;
    private Button btn_search;
    /**
     * Drives pull-to-refresh and load-more callbacks; queryCompany's onFinish sets its header or
     * footer state after every request.
     */
    private DragListView listView;
    private MyProgressDialog dialog;
    /**
     * The next page to request. It is reset to 1 for INIT and REFRESH and incremented only after a
     * successful page is appended. For example, INIT loads page 1 and success makes it 2, so the
     * next LOAD_MORE asks for page 2.
     */
    private int currentPage = 1;
    /**
     * Cached once resolved and never cleared, so every later search and page reuses the first
     * location found.
     */
    private Location location;
    private LinearLayout linear_bindCity;
    private EditText et_bindCity;
    private PopupWindow bindCompanyStylePopupWindow;
    private View bindCompanyStyleView;
    private TextView tv_tech;
    /**
     * The last non-empty, trimmed search text. Refresh and load-more reuse it rather than
     * rereading the text box.
     */
    private String keyWords;
    private View cover;
    private CompanyAdapter adapter;
    /**
     * company is the tapped item, and the popup's dismiss listener clears it. peopleBindCompany
     * keeps that item once a role is chosen, so the city panel still knows the target after the
     * popup closes.
     */
    private Company company, peopleBindCompany;
    /**
     * Gates load-more so only one page request runs at a time. It is cleared before a request
     * starts and set to true only when a page arrives with ret 1.
     */
    private boolean loadMore = false;
    /**
     * INIT, REFRESH and LOAD_MORE select how queryCompany treats the list. SELLER and TECH are
     * sent as bindStyle, so TECH sharing the value 1 with INIT matters only in that each is used
     * in its own role.
     */
    private static final int INIT = 1, REFRESH = 2, LOAD_MORE = 3, SELLER = 0, TECH = 1;
    /**
     * -1 means no role has been chosen; bindCompanyByGeren accepts only SELLER or TECH here.
     */
    private int userBindType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Builds views, listeners and the bind popup content; the activity does nothing until the
        // user searches.
        init();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bind, menu);
        return true;
    }

    /**
     * The Up arrow closes the activity; every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    private void init() {
        // A single progress dialog serves searches and both bind requests; outside touches cannot
        // cancel it while a request runs.
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        et_search = (EditText) this.findViewById(R.id.bind_search_txt);
        btn_search = (Button) this.findViewById(R.id.bind_search_btn);
        listView = (DragListView) this.findViewById(R.id.bind_search_list);
        linear_bindCity = (LinearLayout) this.findViewById(R.id.bind_city_linear);
        et_bindCity = (EditText) this.findViewById(R.id.bind_city_et);
        TextView tv_bindCityCancel = (TextView) this.findViewById(R.id.cancel_bind_city);
        TextView tv_bindCityCommit = (TextView) this.findViewById(R.id.commit_bind_city);
        // Cancelling the city panel drops the tapped company; hideBindCity also clears the chosen
        // role and peopleBindCompany.
        tv_bindCityCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                company = null;
                hideBindCity();// 隐藏填写所属城市框
            }
        });
        tv_bindCityCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindCompanyByGeren();
            }
        });
        cover = this.findViewById(R.id.bind_cover);
        // The adapter starts empty and is filled only by queryCompany.
        List<Company> companies = new ArrayList<>();
        adapter = new CompanyAdapter(this, R.layout.listitem_company_layout, companies);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Clearing the flag before requesting stops repeated scroll callbacks from firing
                // duplicate page loads.
                if (loadMore) {// 当可以加载更多时
                    loadMore = false;
                    getCompany(LOAD_MORE);// 加载数据
                }
            }
        });
        listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                // Blocks load-more while the refresh is in flight; a successful response turns it
                // back on.
                loadMore = false;
                getCompany(REFRESH);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                company = (Company) parent.getAdapter().getItem(position);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards run in order: no logged-in user, then a bind status other than 0, which
                // covers both bound and pending users.
                MyApplication myApplication = (MyApplication) getApplication();
                UserInfo userInfo = myApplication.getUserInfo();
                if (userInfo == null) {
                    showToast("请先登录");
                } else if (userInfo.getBindstatus() != 0) {
                    showToast("您已绑定企业或正在等待审核，不能再绑定");
                } else {
                    Company company = (Company) parent.getAdapter().getItem(position);
                    BindActivity.this.company = company;
                    if ("企业".equals(userInfo.getStyle())) {// 绑定企业
                        bindCompanyByQiye();
                    } else { // 绑定个人
                        // The tech option is hidden for every company type except 1, 2 and 7, so
                        // only the seller choice remains for those companies.
                        if (company.getType() != 1 && company.getType() != 2 && company.getType() != 7) {// 类型不是1、2、7时隐藏技术选项
                            tv_tech.setVisibility(View.GONE);
                        } else { // 显示技术
                            tv_tech.setVisibility(View.VISIBLE);
                        }
                        showBindCompanyOptions();
                    }
                }
            }
        });
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or whitespace-only query is rejected here; otherwise the keywords are
                // stored and a fresh search starts from page 1.
                String words = et_search.getText().toString().trim();
                if ("".equals(words)) {
                    showToast("请输入搜索名称");
                } else {
                    keyWords = words;
                    getCompany(INIT);
                }
            }
        });
        // Must run during init so tv_tech exists before the first item click sets its visibility.
        initBindCompany();// 初始化选择绑定企业
    }

    /**
     * 隐藏填写所属城市框
     */
    private void hideBindCity() {
        // Clears the role and peopleBindCompany as well as the text, so an earlier selection
        // cannot be submitted on the next commit.
        cover.setVisibility(View.GONE);
        linear_bindCity.setVisibility(View.GONE);
        et_bindCity.setText("");
        userBindType = -1;
        peopleBindCompany = null;

        // isActive reports whether an input method is active; if so, the keyboard is closed using
        // the panel's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            //如果开着,隐藏键盘
            imm.hideSoftInputFromWindow(linear_bindCity.getWindowToken(), 0);
        }
    }

    /**
     * 显示填写所属城市框
     */
    private void showBindCity() {
        // The cover stays visible under the panel; hideBindCity is its only counterpart.
        cover.setVisibility(View.VISIBLE);
        linear_bindCity.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化绑定企业
     */
    private void initBindCompany() {
        // The popup content is inflated once and reused; the PopupWindow itself is created lazily
        // in showBindCompanyOptions.
        bindCompanyStyleView = LayoutInflater.from(this).inflate(R.layout.popup_window_bind_people_options_layout, null);
        TextView seller = (TextView) bindCompanyStyleView.findViewById(R.id.popup_bind_tuijian_sell);
        tv_tech = (TextView) bindCompanyStyleView.findViewById(R.id.popup_bind_tuijian_tech);
        TextView cancel = (TextView) bindCompanyStyleView.findViewById(R.id.popup_bind_cancel);
        seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (company != null) {
                    // peopleBindCompany is copied before dismiss, because the dismiss listener
                    // nulls company; reversing these lines would leave the panel without a target.
                    peopleBindCompany = company;
                    bindCompanyStylePopupWindow.dismiss();
                    userBindType = SELLER;
                    showBindCity();// 输入所属城市
                }
            }
        });
        // Same flow as the seller option, but it records TECH as the role.
        tv_tech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (company != null) {
                    peopleBindCompany = company;
                    bindCompanyStylePopupWindow.dismiss();
                    userBindType = TECH;
                    showBindCity();// 输入所属城市
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing triggers the listener that clears company and hides the cover.
                bindCompanyStylePopupWindow.dismiss();
            }
        });
    }

    /**
     * 显示绑定选项
     */
    private void showBindCompanyOptions() {
        cover.setVisibility(View.VISIBLE);
        // Built only on first use. The transparent background plus outside-touchable setting let a
        // tap outside close the popup, which then runs the dismiss listener.
        if (bindCompanyStylePopupWindow == null) {
            bindCompanyStylePopupWindow = new PopupWindow(bindCompanyStyleView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            bindCompanyStylePopupWindow.setAnimationStyle(R.style.PopupAnimation2);
            bindCompanyStylePopupWindow.setClippingEnabled(true);
            bindCompanyStylePopupWindow.setFocusable(true);
            ColorDrawable cdw = new ColorDrawable(Color.TRANSPARENT);
            bindCompanyStylePopupWindow.setBackgroundDrawable(cdw);
            bindCompanyStylePopupWindow.setOutsideTouchable(true);
            bindCompanyStylePopupWindow.update();
            // 设置disMiss监听  
            bindCompanyStylePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    company = null;
                    cover.setVisibility(View.GONE);
                }
            });

        }
        // et_search serves only as the anchor for the window token; the popup is placed at the
        // bottom of the screen.
        bindCompanyStylePopupWindow.showAtLocation(et_search, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 获取或自动定位
     *
     * @param type
     */
    private void getCompany(final int type) {
        // The location is looked up in order: the cached field, then the application's stored
        // value, then an asynchronous ComputLocation lookup as a last resort.
        if (location == null) {
            MyApplication myApplication = (MyApplication) getApplication();
            location = myApplication.getLocation();
        }
        if (location == null) {
            ComputLocation computLocation = new ComputLocation(this);
            computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {
                @Override
                public void onComplete(Location result) {
                    // With no location, no query is made: the error is shown and a refresh ends.
                    if (result == null) {
                        showToast("无法获取当前位置，请开启定位");
                        if (type == REFRESH) {
                            listView.resetHeadview(loadMore);
                        }
                    } else {
                        location = result;
                        queryCompany(type);
                    }
                }
            });
            computLocation.getLocation();
        } else {
            // With a cached location the query starts synchronously.
            queryCompany(type);
        }
    }

    /**
     * 获取
     *
     * @param type
     */
    private void queryCompany(final int type) {
        // When either check fails, only a refresh needs its header reset, because INIT and
        // LOAD_MORE have not changed list state yet.
        MyApplication myApplication = (MyApplication) getApplication();
        UserInfo userInfo = myApplication.getUserInfo();
        if (userInfo == null) {
            showToast("请先登录");
            if (type == REFRESH) {
                listView.resetHeadview(loadMore);
            }
        } else if (keyWords == null || "".equals(keyWords)) {
            showToast("请输入搜索名称");
            // Dismissed here because this path never reaches the request's onFinish.
            dialog.dismiss();
            if (type == REFRESH) {
                listView.resetHeadview(loadMore);
            }
        } else {
            if (type == INIT || type == REFRESH) {// 当是刷新时，恢复页数
                currentPage = 1;
            }
            // INIT empties the list and shows the dialog right away. REFRESH keeps the old items
            // visible until a successful response clears them.
            if (type == INIT) {// 清空旧数据
                adapter.clear();
                adapter.notifyDataSetChanged();
                dialog.setMsg("加载中...");
                dialog.show();
            }
            String url = "http://app.example/?api/search/YOUR_API_KEY/1";
            RequestParams params = new RequestParams();
            // The page, fixed type 0, user-dependent style, keywords and coordinates make up the
            // query. style is 0 for "企业" users and 10 for everyone else.
            params.put("page", currentPage);
            params.put("type", 0);
            if ("企业".equals(userInfo.getStyle())) {// 当用户是企业时
                params.put("style", 0);
            } else {
                params.put("style", 10);
            }
            params.put("searchKey", keyWords);
            params.put("lat", location.getLatitude());
            params.put("lon", location.getLontitude());
            HttpUtil.get(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    showToast("网络无法连接，请检查网络设置");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Gson gson = new Gson();
                    CompanyRet companyRet;
                    try {
                        companyRet = gson.fromJson(responseString, CompanyRet.class);
                    } catch (Exception e) {
                        // An unparseable body shows an error and leaves loadMore false; onFinish
                        // still runs and updates the list state.
                        e.printStackTrace();
                        showToast("数据错误");
                        return;
                    }
                    if (companyRet == null) {// 数据解析错误
                        showToast("数据错误");
                    } else {
                        // On success a refresh replaces the list and other kinds append to it,
                        // then the page advances. For example, a load-more on page 3 appends that
                        // page's items and sets currentPage to 4.
                        if (companyRet.getRet() == 1) {// 获取成功
                            if (type == REFRESH) {
                                adapter.clear();
                            }
                            adapter.addAll(companyRet.getData());
                            adapter.notifyDataSetChanged();
                            loadMore = true;
                            currentPage++;
                        } else {// 获取失败
                            // On failure further paging stops. The list is emptied only when page
                            // 1 failed, so earlier pages stay visible when a later page fails.
                            loadMore = false;
                            if (currentPage == 1) {
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                            }
                            showToast(companyRet.getMsg());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure. A refresh closes its header with the current
                    // loadMore, while INIT and LOAD_MORE update the footer with it.
                    dialog.dismiss();
                    if (type == INIT) {
                        listView.setLoadMore(loadMore);
                    } else if (type == REFRESH) {
                        listView.resetHeadview(loadMore);
                    } else {
                        listView.setLoadMore(loadMore);
                    }
                }
            });
        }
    }

    /**
     * 绑定企业
     */
    private void bindCompanyByQiye() {
        // Company-style users bind in one step with bindStyle 2; no role or city is asked for.
        MyApplication myApplication = (MyApplication) getApplication();
        final UserInfo userInfo = myApplication.getUserInfo();
        if (userInfo == null) {
            showToast("请先登录");
        } else if (company == null) {
            showToast("参数有误，请退出重试");
        } else {
            String url = "http://app.example/?api/bindcompany/YOUR_API_KEY/1";
            RequestParams params = new RequestParams();
            params.put("mid", userInfo.getMid());
            params.put("companyid", company.getId());
            params.put("bindStyle", 2);
            dialog.setMsg("绑定中...");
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
                    try {
                        result = gson.fromJson(responseString, Result.class);
                    } catch (Exception e) {
                        showToast("数据错误");
                        return;
                    }
                    if (result == null) {// 数据解析错误
                        showToast("数据错误");
                    } else {
                        if (result.getRet() == 1) {// 成功
                            showToast("绑定成功");
                            // Marking the local user as bound makes the item-click guard reject
                            // any further bind attempts in this session.
                            userInfo.setBindstatus(1);// 已绑定
                        } else {// 失败
                            showToast(result.getMsg());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // The selection is cleared whatever the outcome, so a retry needs a new tap.
                    company = null;
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 绑定个人
     */
    private void bindCompanyByGeren() {
        // Checks run in order: city text, then a valid role, then the target company, and each
        // failure shows its own toast.
        String city = et_bindCity.getText().toString().trim();
        if ("".equals(city)) {
            showToast("请填写所属城市");
        } else if (userBindType != SELLER && userBindType != TECH) {// 判断绑定身份有没有选择或参数有问题
            showToast("参数有错误");
        } else if (peopleBindCompany == null) {// 判断绑定的企业消息是否存在
            showToast("参数有错误");
        } else {
            MyApplication myApplication = (MyApplication) getApplication();
            final UserInfo userInfo = myApplication.getUserInfo();

            String url = "http://app.example/?api/bindcompany/YOUR_API_KEY/1";
            RequestParams params = new RequestParams();
            // The chosen role goes out as bindStyle together with the city, unlike the company
            // path's fixed 2.
            params.put("mid", userInfo.getMid());
            params.put("companyid", peopleBindCompany.getId());
            params.put("bindStyle", userBindType);
            params.put("city", city);
            this.dialog.setMsg("绑定中...");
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
                    try {
                        result = gson.fromJson(responseString, Result.class);
                    } catch (Exception e) {
                        showToast("数据错误");
                        return;
                    }
                    if (result == null) {// 数据解析错误
                        showToast("数据错误");
                    } else {
                        if (result.getRet() == 1) {// 成功
                            showToast("绑定成功");
                            userInfo.setBindstatus(1);// 已绑定
                            // The panel closes only on success; after a server-side failure the
                            // city and selection stay, so the user can commit again.
                            hideBindCity();// 隐藏填写所属城市框
                        } else {// 失败
                            showToast(result.getMsg());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Closes the dialog on every outcome; unlike the company path, the selection
                    // is left in place.
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Every message uses a long toast centered on the screen.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
