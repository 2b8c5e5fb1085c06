/*
 * Shows two switchable lists, a paged news feed and a paged user ranking, each filled from an HTTP
 * GET whose JSON reply Gson parses. Tab taps go through showOption, which loads each list once on
 * its first showing; pull-to-refresh and scroll-to-end then call loadNews or loadUserSort with
 * REFRESH or LOAD_MORE. News pages take a detour: handleNews formats them on a background thread
 * and posts them to the handler, which appends them, advances newsQueryPage and re-enables paging.
 * The loadMore flags are shared by the request callbacks and the list listeners, and each
 * request's onFinish passes them to its list.
 */
package com.elrarix.gongkong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.activity.ZixunActivity;
import com.elrarix.gongkong.adapter.DynamicAdapter;
import com.elrarix.gongkong.adapter.UserInfoAdapter;
import com.elrarix.gongkong.bean.Dynamic;
import com.elrarix.gongkong.bean.UserInfo;
import com.elrarix.gongkong.bean.ret.DynamicRet;
import com.elrarix.gongkong.bean.ret.UserInfoRet;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.elrarix.gongkong.widget.DragListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**资讯动态页面*/
public class DynamicFragment extends MyFragment implements View.OnClickListener {

    /**
     * Tab labels; a tap on either goes through onClick to showOption, which also recolors them.
     */
    private TextView tv_news;
    private TextView tv_usersort;
    /**
     * Only one of these two lists is visible at a time, chosen by showOption.
     */
    private DragListView listView_news;
    private DragListView listView_user;

    private DynamicAdapter newsAdapter;
    private UserInfoAdapter userInfoAdapter;

    /**
     * Latest news page received; the handler compares a posted list against it by identity to
     * decide whether that list is still current.
     */
    private List<Dynamic> myDynamics;
    private MyProgressDialog dialog;
    /**
     * Starts at 0, which matches neither option, so the first showOption(1) in onCreateView is not
     * skipped.
     */
    private int status = 0;//当前选项，1:动态列表，2:用户排行

    /**
     * Set on the first showing of each tab, so the INIT load with its dialog runs once per view;
     * later tab switches only change visibility and keep the loaded rows and page numbers.
     */
    private boolean loaddata4News = false;
    private boolean loaddata4UserSort = false;
    private static final int PAGE_SIZE = 6;
    /**
     * Next news page to request: INIT and REFRESH reset it to 1, and only the handler advances it
     * once a page has reached the adapter.
     */
    private int newsQueryPage = 1;
    /**
     * Next ranking page for LOAD_MORE, set to the answered page plus one after each reply with ret
     * 1.
     */
    private int userQueryPage = 1;
    /**
     * Also acts as a busy guard. It is cleared before a load-more request and set true again
     * after a page of news reaches the adapter, so repeated scroll triggers do not send duplicate
     * requests. An empty page or a ret other than 1 leaves it false, which stops paging; a
     * load-more that could not connect turns it back on.
     */
    private boolean news_loadMore = false;
    /**
     * Same guard role as news_loadMore for the ranking list, but it is set true after every reply
     * with ret 1, whatever its item count.
     */
    private boolean user_loadMore = false;
    /**
     * Request kinds: INIT shows the progress dialog, REFRESH clears the adapter on success and
     * resets the list header, LOAD_MORE appends.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    /**
     * Sent as the type parameter of the news query.
     */
    private static final int NEWS = 1;
    private static final int UPLOAD = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynamic, container, false);
        tv_news = (TextView) view.findViewById(R.id.dynamic_news);
        tv_usersort = (TextView) view.findViewById(R.id.dynamic_usersort);
        listView_news = (DragListView) view.findViewById(R.id.dynamic_list_news);
        listView_user = (DragListView) view.findViewById(R.id.dynamic_list_usersort);

        // Both adapters start empty and are filled only by the request callbacks.
        List<Dynamic> dynamics = new ArrayList<Dynamic>();
        newsAdapter = new DynamicAdapter(getActivity(), R.layout.listitem_dynamic_layout, dynamics);
        listView_news.setAdapter(newsAdapter);
        listView_news.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (news_loadMore) {
                    news_loadMore = false;
                    loadNews(LOAD_MORE);
                }
            }
        });
        listView_news.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                // Cleared so a scroll to the end during the refresh cannot start a load-more for
                // the old page count.
                news_loadMore = false;
                loadNews(REFRESH);
            }
        });
        listView_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading the item through the list's own adapter keeps the position in the list's
                // numbering, which counts any header rows the list adds; the item's id and title
                // go to ZixunActivity as extras.
                Dynamic dynamic = (Dynamic) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.putExtra("id", dynamic.getId());
                intent.putExtra("title", dynamic.getTitle());
                intent.setClass(getActivity(), ZixunActivity.class);
                startActivity(intent);
            }
        });
        List<UserInfo> userInfos = new ArrayList<UserInfo>();
        userInfoAdapter = new UserInfoAdapter(getActivity(), R.layout.listitem_user_layout, userInfos);
        listView_user.setAdapter(userInfoAdapter);
        listView_user.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                user_loadMore = false;
                // The ranking always reloads from page 1.
                loadUserSort(1, REFRESH);
            }
        });
        listView_user.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (user_loadMore) {
                    user_loadMore = false;
                    loadUserSort(userQueryPage, LOAD_MORE);
                }
            }
        });

        // Shown only for INIT loads and dismissed in their onFinish; touches outside it do not
        // close it.
        dialog = MyProgressDialog.createDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        tv_news.setOnClickListener(this);
        tv_usersort.setOnClickListener(this);

        // Opens on the news tab, which starts its INIT load.
        showOption(1);

        return view;
    }

    public static DynamicFragment newInstance() {
        DynamicFragment fragment = new DynamicFragment();
        Bundle args = new Bundle();
        // Fragment arguments are an empty bundle; nothing is read from them here.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dynamic_news:
                showOption(1);
                break;
            case R.id.dynamic_usersort:
                showOption(2);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the requested tab is already current, so repeated taps send no requests.
     */
    private void showOption(int type) {
        if (status != type) {
            switch (type) {
                case 1:
                    tv_news.setTextColor(0xFF0A8CEC);
                    tv_usersort.setTextColor(0xFF000000);
                    listView_news.setVisibility(View.VISIBLE);
                    listView_user.setVisibility(View.GONE);
                    if (!loaddata4News) loadNews(INIT);
                    loaddata4News = true;
                    break;
                case 2:
                    tv_news.setTextColor(0xFF000000);
                    tv_usersort.setTextColor(0xFF0A8CEC);
                    listView_news.setVisibility(View.GONE);
                    listView_user.setVisibility(View.VISIBLE);
                    if (!loaddata4UserSort) loadUserSort(1, INIT);
                    loaddata4UserSort = true;
                    break;
            }
            status = type;
        }
    }

    private void loadNews(final int type) {
        String url = "http://app.newsportal.example/?api/postlist/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        // LOAD_MORE keeps the page number the handler advanced: after pages 1 and 2 have been
        // shown, newsQueryPage is 3.
        if (type == INIT || type == REFRESH) newsQueryPage = 1;
        params.put("page", newsQueryPage);
        params.put("type", NEWS);
        if (type == INIT) {
            dialog.setMsg("加载中...");
            dialog.show();
        }
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A load-more that could not connect is asked again on the next scroll.
                if (type == LOAD_MORE) {
                    news_loadMore = true;
                }
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                DynamicRet dynamicRet = null;
                try {
                    // A reply that is not valid JSON for DynamicRet is reported and dropped;
                    // onFinish still runs afterwards and closes the dialog.
                    dynamicRet = gson.fromJson(responseString, DynamicRet.class);
                } catch (Exception e) {
                    showToast("获取数据错误");
                    return;
                }
                if (dynamicRet == null)
                    showToast("获取数据错误");
                else {
                    if (dynamicRet.getRet() == 1) {//查询成功
                        // Clearing at reply time rather than when the refresh starts keeps the old
                        // rows on screen until a good reply arrives.
                        if (type == REFRESH)
                            newsAdapter.clear();
                        // news_loadMore stays false here; it becomes true only when the handler
                        // has appended this page.
                        myDynamics = dynamicRet.getItems();
                        handleNews();
                    } else {//查询失败
                        showToast(dynamicRet.getMsg());
                        // A ret other than 1 stops paging until a refresh or a later success.
                        news_loadMore = false;
                    }
                }
            }

            @Override
            public void onFinish() {
                // onFinish can run before the background formatting is done, so on success it may
                // still pass false; the handler then calls setLoadMore(true) itself.
                if (type == INIT) {
                    listView_news.setLoadMore(news_loadMore);
                    dialog.dismiss();
                } else if (type == REFRESH) {
                    listView_news.resetHeadview(news_loadMore);
                } else
                    listView_news.setLoadMore(news_loadMore);
            }
        });
    }

    private void handleNews() {
        // An empty or missing page returns here, leaving news_loadMore false and newsQueryPage
        // unchanged, which ends paging.
        if (myDynamics == null || myDynamics.size() == 0)
            return;
        // The thread formats this page's own list: a newer reply may replace myDynamics meanwhile.
        final List<Dynamic> items = myDynamics;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new formatter for each run, since SimpleDateFormat instances are not meant to
                // be shared between threads.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                for (Dynamic dynamic : items) {
                    // Creatdate is in seconds and Date takes milliseconds: 86400 becomes 86400000
                    // ms, one day after the epoch, and the date printed follows the device's time
                    // zone.
                    dynamic.setTimefmt(dateFormat.format(new Date(dynamic.getCreatdate() * 1000L)));
                    // Html.fromHtml turns the markup into plain text; bodies longer than 200
                    // characters are cut, so a 350-character body keeps its first 200.
                    dynamic.setBody(Html.fromHtml(dynamic.getBody()).toString());
                    if (dynamic.getBody().length() > 200)
                        dynamic.setBody(dynamic.getBody().substring(0, 200));
                }
                Message message = new Message();
                message.what = 1;
                message.obj = items;
                // The list itself travels in the message so the handler can tell which page was
                // formatted.
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Built without a Looper, so it handles messages on the thread that creates the fragment,
     * where adapter and list updates can run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A page that a newer reply replaced while it was formatted is dropped.
                    if (myDynamics != null && msg.obj == myDynamics) {
                        newsAdapter.addAll(myDynamics);
                        // Emptying the list after the append means a second message for the same
                        // list would add nothing.
                        myDynamics.clear();
                        newsAdapter.notifyDataSetChanged();
                        // Advanced only after the rows are added, so the next LOAD_MORE asks for
                        // the page after the one just shown.
                        newsQueryPage++;
                        news_loadMore = true;
                        listView_news.setLoadMore(news_loadMore);
                    }
                    break;
            }

        }
    };

    /**
     * The caller picks the page: REFRESH and INIT pass 1, LOAD_MORE passes userQueryPage; each
     * page asks for 20 users.
     */
    private void loadUserSort(final int page, final int type) {
        String url = "http://app.newsportal.example/?api/getuser/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pagesize", 20);
        if (type == INIT) {
            dialog.setMsg("加载中...");
            dialog.show();
        }
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (type == LOAD_MORE) {
                    user_loadMore = true;
                }
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                UserInfoRet userInfoRet = null;
                try {
                    // Parse errors and null results are reported and dropped; user_loadMore keeps
                    // whatever value it had.
                    userInfoRet = gson.fromJson(responseString, UserInfoRet.class);
                } catch (Exception e) {
                    showToast("获取数据错误");
                    return;
                }
                if (userInfoRet == null) {
                    showToast("获取数据错误");
                    return;
                }
                if (userInfoRet.getRet() == 1) {//查询成功
                    if (type == REFRESH)
                        userInfoAdapter.clear();
                    // Ranking rows go to the adapter at once, with no formatting step.
                    userInfoAdapter.addAll(userInfoRet.getItems());
                    userInfoAdapter.notifyDataSetChanged();
                    // Example: a successful reply for page 2 sets userQueryPage to 3.
                    userQueryPage=page+1;
                    user_loadMore = true;
                } else {//查询失败
                    showToast(userInfoRet.getMsg());
                    user_loadMore = false;
                }
            }

            @Override
            public void onFinish() {
                // Same ending as the news request: INIT closes the dialog, REFRESH resets the
                // header, and each passes the current flag to the list.
                if (type == INIT) {
                    listView_user.setLoadMore(user_loadMore);
                    dialog.dismiss();
                } else if (type == REFRESH) {
                    listView_user.resetHeadview(user_loadMore);
                } else
                    listView_user.setLoadMore(user_loadMore);
            }
        });
    }

    private void showToast(String msg){
        // A reply can come after the screen was left: there is nothing to show it on then.
        if (getActivity() == null) {
            return;
        }
        Toast toast=Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG);
        // Long toasts are shown centered on the screen.
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }
}
