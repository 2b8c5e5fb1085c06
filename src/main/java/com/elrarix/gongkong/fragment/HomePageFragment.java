/*
 * Builds the home screen: a pull-to-refresh list of news posts under a header holding an advert
 * carousel with dot indicators and a row of category icons, each of which opens its own activity.
 * On creation it requests the carousel and page 1 of posts. Pull-to-refresh repeats both and
 * clears the list, and reaching the list's end asks for the next page. Post replies are parsed
 * with Gson and formatted on a worker thread, then a Handler appends them, advances queryPage and
 * re-enables paging. The loadMore flag, shared by the load listener, the request callbacks and the
 * Handler, gates paging: onLoad fetches only while it is true.
 */
package com.elrarix.gongkong.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.activity.BrandActivity;
import com.elrarix.gongkong.activity.FenxiaoActivity;
import com.elrarix.gongkong.activity.GCAZActivity;
import com.elrarix.gongkong.activity.JingxiaoActivity;
import com.elrarix.gongkong.activity.PanguiActivity;
import com.elrarix.gongkong.activity.PeixunActivity;
import com.elrarix.gongkong.activity.SearchActivity;
import com.elrarix.gongkong.activity.XitongJichengActivity;
import com.elrarix.gongkong.activity.YJWHActivity;
import com.elrarix.gongkong.activity.ZixunActivity;
import com.elrarix.gongkong.adapter.DynamicAdapter;
import com.elrarix.gongkong.adapter.ViewPagerAdapter;
import com.elrarix.gongkong.bean.Advert;
import com.elrarix.gongkong.bean.Dynamic;
import com.elrarix.gongkong.bean.ret.AdvertRet;
import com.elrarix.gongkong.bean.ret.DynamicRet;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.elrarix.gongkong.widget.DragListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * homepage.
 */
public class HomePageFragment extends MyFragment implements View.OnClickListener {

    /**
     * Request kinds passed to getNews; INIT is also the what code of the message the worker thread
     * sends to the Handler.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;

    private ViewPager viewPager;
    private LinearLayout pointbox;
    /**
     * One dot per carousel page, rebuilt by updateHeadPic; null until the first carousel reply
     * succeeds.
     */
    private TextView[] mTextviews;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Posts from the latest successful reply; the Handler compares it by identity with the page it
     * formatted and empties it once appended.
     */
    private List<Dynamic> myDynamics;
    private DynamicAdapter adapter;
    private boolean firstSelect = true; //要初始化小圆点的背景色

    private DragListView dragListView;
    private ImageView search;

    private ImageView brand;  //品牌
    private ImageView fenxiaodaili; //分销代理
    private ImageView jingxiaoshang;  //经销商
    private ImageView xitongjicheng;  //系统集成
    private ImageView pangui; //盘柜
    private ImageView gongchenganzhuang;  //工程安装
    private ImageView yingjianweihu;  //硬件维护
    private ImageView peixun;  //培训

    private MyProgressDialog dialog;

    /**
     * Next page number to request; reset to 1 for INIT and REFRESH and advanced by the Handler
     * after each appended page, so once page 1 is shown a load-more asks for page 2.
     */
    private int queryPage = 1;
    /**
     * True only after a page has been appended, or again after a load-more that could not connect.
     * Cleared before each load-more request so repeated onLoad calls during that request fetch
     * nothing.
     */
    private boolean loadMore = false;


    /**
     * Returns a fragment with an empty argument bundle; no arguments are read back in this class.
     */
    public static HomePageFragment newInstance() {
        HomePageFragment fragment = new HomePageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    public HomePageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);

        // Inflated with no parent; it becomes the list's header row that holds the carousel and
        // category icons.
        View linear_head = inflater.inflate(R.layout.homepage_header, null, false);

        dragListView = (DragListView) view.findViewById(R.id.homepage_list);
        dragListView.addHeaderView(linear_head);


        // The adapter starts empty; rows are added only by the Handler.
        List<Dynamic> dynamics = new ArrayList<>();
        adapter = new DynamicAdapter(getActivity(), R.layout.listitem_dynamic_layout, dynamics);

        dragListView.setAdapter(adapter);
        dragListView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                // Clearing loadMore stops onLoad from requesting another page while page 1 is
                // reloaded; the Handler sets it again once the new page is appended.
                loadMore = false;
                initHeadPic();
                getNews(REFRESH);
            }
        });
        dragListView.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (loadMore) {
                    loadMore = false;
                    getNews(LOAD_MORE);
                }
            }
        });

        //条目监听
        dragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 open nothing; from 2 on, the row is read from the list's
                // adapter as a Dynamic and its id and title go to ZixunActivity.
                if (position > 1) {
                    //跳转到详情页面
                    Dynamic dynamic = (Dynamic) parent.getAdapter().getItem(position);
                    Intent intent = new Intent();
                    intent.putExtra("id", dynamic.getId());
                    intent.putExtra("title", dynamic.getTitle());
                    intent.setClass(getActivity(), ZixunActivity.class);
                    startActivity(intent);
                }
            }
        });

        // One dialog shared by every INIT request: getNews shows it and onFinish dismisses it.
        dialog = MyProgressDialog.createDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);

        search = (ImageView) view.findViewById(R.id.search);
        viewPager = (ViewPager) linear_head.findViewById(R.id.home_viewpager);
        pointbox = (LinearLayout) linear_head.findViewById(R.id.home_viewpager_pointbox);

        brand = (ImageView) linear_head.findViewById(R.id.brand);
        fenxiaodaili = (ImageView) linear_head.findViewById(R.id.fenxiaodaili);
        jingxiaoshang = (ImageView) linear_head.findViewById(R.id.jingxiaoshang);
        xitongjicheng = (ImageView) linear_head.findViewById(R.id.xitongjicheng);
        pangui = (ImageView) linear_head.findViewById(R.id.pangui);
        gongchenganzhuang = (ImageView) linear_head.findViewById(R.id.gongchenganzhuang);
        yingjianweihu = (ImageView) linear_head.findViewById(R.id.yingjianweihu);
        peixun = (ImageView) linear_head.findViewById(R.id.peixun);


        //viewPager需要绑定相应的pagerAdapter。否则无法找到相应图片
        List<View> views = new ArrayList<>();
        // The pager starts with no pages; updateHeadPic fills it once the carousel reply arrives.
        pagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Highlights the current page's dot once after each carousel reload, which covers
                // the page shown before any selection happens.
                if (firstSelect) {
                    firstSelect = false;
                    if (mTextviews != null && mTextviews.length > position) {
                        mTextviews[position].setBackgroundResource(R.drawable.circle_corner_selected);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Only the two neighbouring dots are reset: with four dots, selecting page 2
                // resets dots 1 and 3 and highlights dot 2.
                if (mTextviews != null && mTextviews.length > position) {
                    if ((position - 1) >= 0) {
                        mTextviews[position - 1].setBackgroundResource(R.drawable.circle_corner);
                    }
                    if ((position + 1) < mTextviews.length) {
                        mTextviews[position + 1].setBackgroundResource(R.drawable.circle_corner);
                    }
                    mTextviews[position].setBackgroundResource(R.drawable.circle_corner_selected);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // The fragment itself handles clicks on the search icon and the eight category icons;
        // onClick tells them apart by view id.
        search.setOnClickListener(this);
        brand.setOnClickListener(this);
        fenxiaodaili.setOnClickListener(this);
        jingxiaoshang.setOnClickListener(this);
        xitongjicheng.setOnClickListener(this);
        pangui.setOnClickListener(this);
        gongchenganzhuang.setOnClickListener(this);
        yingjianweihu.setOnClickListener(this);
        peixun.setOnClickListener(this);

        //初始化广告轮播图
        initHeadPic();

        //从网络获取数据
        getNews(INIT);

        return view;
    }


    @Override
    public void onClick(View v) {
        // Each known id opens one activity by explicit class with no extras; any other id matches
        // no case and nothing starts.
        Activity activity = getActivity();
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.search:
                intent.setClass(activity, SearchActivity.class);
                startActivity(intent);
                break;

            case R.id.brand:
                intent.setClass(activity, BrandActivity.class);
                startActivity(intent);
                break;

            case R.id.fenxiaodaili:
                intent.setClass(activity, FenxiaoActivity.class);
                startActivity(intent);
                break;

            case R.id.jingxiaoshang:
                intent.setClass(activity, JingxiaoActivity.class);
                startActivity(intent);
                break;

            case R.id.xitongjicheng:
                intent.setClass(activity, XitongJichengActivity.class);
                startActivity(intent);
                break;
            case R.id.pangui:
                intent.setClass(activity, PanguiActivity.class);
                startActivity(intent);
                break;
            case R.id.gongchenganzhuang:
                intent.setClass(activity, GCAZActivity.class);
                startActivity(intent);
                break;
            case R.id.yingjianweihu:
                intent.setClass(activity, YJWHActivity.class);
                startActivity(intent);
                break;
            case R.id.peixun:
                intent.setClass(activity, PeixunActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Requests the carousel list; on ret 1 it builds one ImageView per advert and hands them to
     * updateHeadPic, otherwise it toasts the server's msg or an error.
     */
    private void initHeadPic() {

        String url = "http://api.example/?api/getcarouselfigure/API_KEY_PLACEHOLDER/1";
        HttpUtil.get(url, new TextHttpResponseHandler() {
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
                AdvertRet advertRet = null;
                try {
                    advertRet = gson.fromJson(responseString, AdvertRet.class);
                } catch (Exception e) {
                    showToast("获取数据错误");
                    return;
                }
                // A null result from Gson is treated the same as a parse failure.
                if (advertRet == null) {
                    showToast("获取数据错误");
                    return;
                }
                if (advertRet.getRet() == 1) {
                    final List<View> views = new ArrayList<>();
                    ImageLoader imageLoader = ImageLoadWrap.getImageLoader(getContext().getApplicationContext());
                    // Images are cached on disk only, decoded as RGB_565 (two bytes per pixel) and
                    // subsampled by a whole-number factor to fit the view; each view is cleared
                    // before its image loads.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(false)
                            .cacheOnDisk(true)
                            .considerExifParams(false)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .resetViewBeforeLoading(true)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .build();

                    for (Advert advert : advertRet.getData()) {
                        ImageView imageView = new ImageView(getActivity());
                        // displayImage loads asynchronously, so the views reach the pager before
                        // their bitmaps arrive.
                        imageLoader.displayImage(advert.getUrl(), imageView, options);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击图片事件的处理。
                            }
                        });
                        views.add(imageView);
                    }
                    updateHeadPic(views);
                } else {
                    showToast(advertRet.getMsg());
                }
            }
        });
    }

    /**
     * 从网络获取数据。
     */

    private void getNews(final int type) {
        String url = "http://api.example/?api/postlist/API_KEY_PLACEHOLDER/1";

        // Asks for page queryPage of type 1 posts; type decides whether the dialog shows, whether
        // the list is cleared on success and how onFinish resets the list.
        final RequestParams params = new RequestParams();
        // LOAD_MORE keeps queryPage, which the Handler has already moved to the next page.
        if (type == INIT || type == REFRESH) {
            queryPage = 1;
        }


        params.put("page", queryPage);
        params.put("type", 1);

        // Only INIT shows the blocking dialog.
        if (type == INIT) {
            dialog.setMsg("加载中...");
            dialog.show();
        }

        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A load-more that could not connect is asked again on the next scroll.
                if (type == LOAD_MORE) {
                    loadMore = true;
                }
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                DynamicRet dynamicRet = null;
                try {
                    dynamicRet = gson.fromJson(responseString, DynamicRet.class);
                } catch (Exception e) {
                    showToast("获取数据错误");
                    return;
                }

                if (dynamicRet == null) {
                    showToast("获取数据错误");
                    return;
                }

                if (dynamicRet.getRet() == 1) {
                    // The list is cleared only once the reply is valid, so a refresh that fails
                    // keeps the old rows.
                    if (type == REFRESH) {
                        adapter.clear();
                    }

                    // Rows are appended later by the Handler; handleNews ignores a null or empty
                    // page, so an empty load-more page leaves loadMore false and paging stops.
                    myDynamics = dynamicRet.getItems();
                    handleNews();
                } else {
                    showToast(dynamicRet.getMsg());
                    // A server error ends paging until a later page is appended.
                    loadMore = false;
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after either callback while the worker thread may still be
                // formatting the page, so loadMore can still be false here; the Handler calls
                // setLoadMore again when it appends.
                if (type == INIT) {
                    dragListView.setLoadMore(loadMore);
                    dialog.dismiss();
                } else if (type == REFRESH) {
                    dragListView.resetHeadview(loadMore);
                } else {
                    dragListView.setLoadMore(loadMore);
                }
            }
        });
    }


    /**
     * Bound to the looper of the thread that constructs the fragment, so adapter changes happen
     * there rather than on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == INIT) {
                // A page that a newer reply replaced while it was formatted is dropped.
                if (myDynamics != null && msg.obj == myDynamics) {
                    adapter.addAll(myDynamics);
                    // Emptying the reply list means a second message carrying it would add no
                    // rows.
                    myDynamics.clear();
                    adapter.notifyDataSetChanged();
                    // Advancing the page and setting loadMore only after the rows are in is what
                    // lets the next onLoad ask for the following page.
                    queryPage++;
                    loadMore = true;
                    dragListView.setLoadMore(loadMore);
                }
            }
        }
    };

    /**
     * Returns at once on a null or empty page, so no message is sent and queryPage and loadMore
     * stay as they were.
     */
    private void handleNews() {
        if (myDynamics == null || myDynamics.size() == 0) {
            return;
        }

        // HTML parsing and date formatting run off the calling thread. Only the Handler touches
        // the adapter afterwards. The thread formats this page's own list: a newer reply may
        // replace myDynamics meanwhile.
        final List<Dynamic> items = myDynamics;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                for (Dynamic dynamic : items) {
                    // creatdate is in seconds: 86400 becomes 86,400,000 ms, one day after the
                    // epoch, then is printed as yyyy-MM-dd.
                    dynamic.setTimefmt(dateFormat.format(new Date(dynamic.getCreatdate() * 1000L)));
                    // The body is reduced to plain text, then cut to its first 200 characters; a
                    // 350-character text keeps characters 0 to 199.
                    dynamic.setBody(Html.fromHtml(dynamic.getBody()).toString());
                    if (dynamic.getBody().length() > 200) {
                        dynamic.setBody(dynamic.getBody().substring(0, 200));
                    }
                }

                Message message = new Message();
                message.what = INIT;
                // The message carries this page's own list so the Handler can tell whether
                // myDynamics still refers to it.
                message.obj = items;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 装载新的headpic图片，在新的viewpager中显示。
     */
    private void updateHeadPic(List<View> views) {

        //首先清空原来的小点点，装入新的小点
        pointbox.removeAllViews();

        int size = views.size();

        // One dot per page; an empty reply leaves no dots and an empty array.
        TextView[] textViews = new TextView[size];

        for (int i = 0; i < size; i++) {
            TextView textView = new TextView(getActivity());
            // Dots are 25 by 25 pixels with 15-pixel margins on each side, so neighbouring dots
            // sit 30 pixels apart.
            textView.setWidth(25);
            textView.setHeight(25);
            textView.setBackgroundResource(R.drawable.circle_corner);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            layoutParams.leftMargin = 15;
            layoutParams.rightMargin = 15;

            pointbox.addView(textView, layoutParams);
            textViews[i] = textView;
        }
        mTextviews = textViews;
        // The new dots all start unselected, so the next onPageScrolled highlights the current
        // page's dot.
        firstSelect = true;

        // Moves back to the first page only when both the old and new page lists are non-empty,
        // before the adapter swaps its pages.
        if (size > 0 && pagerAdapter.getCount() > 0) {
            viewPager.setCurrentItem(0);
        }
        pagerAdapter.update(views);
    }


    /**
     * Shows a long toast centred on screen; every network and parse error here is reported through
     * it.
     */
    private void showToast(String msg) {
        // A reply can come after the screen was left: there is nothing to show it on then.
        if (getActivity() == null) {
            return;
        }
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
