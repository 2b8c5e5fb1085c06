/*
 * Shows an A–Z indexed brand list with a side letter bar and a live name search. Tapping a brand
 * either opens a detail screen or returns the brand to the caller, depending on the itemType
 * extra. Data comes from the application-wide list if it already has entries; otherwise a version
 * check against the server chooses between reading the private brand.txt file on a worker thread
 * and downloading the list again. The worker thread reports through the handler: message 1 shows
 * the list and message 2 forces a download. The file and download paths both derive a name, pinyin
 * and sort letter for each brand, then fill brands and the application cache; downloads also
 * rewrite brand.txt and the stored version.
 */
package com.elrarix.gongkong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.adapter.BrandAdapter;
import com.elrarix.gongkong.adapter.BrandAdapter3;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Brand;
import com.elrarix.gongkong.bean.ret.BrandRet;
import com.elrarix.gongkong.bean.ret.BrandVersionResult;
import com.elrarix.gongkong.sqlDb.db.BrandVersionDb;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.Pinyin;
import com.elrarix.gongkong.widget.SideBar;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class BrandActivity extends AppCompatActivity {

    /**
     * Allowed sort letters: a brand whose first pinyin letter is not in this list is filed under
     * '#'. init replaces it with the fixed A–Z list.
     */
    private List<String> chars = new ArrayList<String>();
    private ListView listView;
    private ListView searchListView;
    private EditText et_search;
    private LinearLayout linear_searchCancel;
    private LinearLayout linear_searchRet;
    private LinearLayout linear_main;
    private BrandAdapter3 searchAdapter;
    private BrandAdapter brandAdapter;
    private TextView tv_searchErr;
    private TextView loading;
    /**
     * Reused buffer for the current search matches; it is cleared on every non-empty query.
     */
    private List<Brand> tempbrands; // 临时数据
    /**
     * Full list that the search scans; each load replaces it, so a search finds nothing until a
     * load has finished.
     */
    private List<Brand> brands; // 总品牌
    /**
     * Holds the brand list version saved after the last successful download; closed in onDestroy.
     */
    private BrandVersionDb brandVersionDb;

    /**
     * Values for the asked argument of getRemoteBrands: FORCE downloads at once, ASKED first shows
     * a confirm dialog.
     */
    private static int FORCE = 1;
    private static int ASKED = 2;

    /**
     * Read from the itemType intent extra in init; decides whether a tapped brand opens
     * DetailActivity or is returned as the result.
     */
    private int itemType = AS_ITEM_FOR_CHECK;
    public static final int AS_ITEM_FOR_CHECK = 1;
    public static final int AS_ITEM_FOR_SELECT = 2;

    /**
     * Hidden while a non-empty search shows its results, shown again when the query is cleared.
     */
    private FrameLayout cnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);// 显示返回键
        }
        // init must follow setContentView because initView looks up views in the inflated layout.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_brand, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * State is set up before the views and data, so the listeners from initView and the loaders
     * from initData find the lists, itemType and database ready.
     */
    private void init() {
        String[] chars = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
        };
        // Arrays.asList gives a fixed-size list backed by the array; it is only read here, through
        // contains.
        this.chars = Arrays.asList(chars);
        itemType = getIntent().getIntExtra("itemType", AS_ITEM_FOR_CHECK);
        brandVersionDb = new BrandVersionDb(BrandActivity.this);
        tempbrands = new ArrayList<>();
        brands = new ArrayList<>();
        initView();
        initData();
    }

    private void initView() {
        loading = (TextView) findViewById(R.id.brand_loading);
        cnt = (FrameLayout) findViewById(R.id.brand_cnt);
        listView = (ListView) findViewById(R.id.brand_list);
        SideBar sideBar = (SideBar) findViewById(R.id.brand_sidebar);
        TextView dialog = (TextView) findViewById(R.id.brand_letter);
        searchListView = (ListView) findViewById(R.id.brand_search_list);
        tv_searchErr = (TextView) findViewById(R.id.brand_search_error);
        linear_searchRet = (LinearLayout) findViewById(R.id.brand_search_ret);
        et_search = (EditText) findViewById(R.id.brand_search);
        linear_searchCancel = (LinearLayout) findViewById(R.id.brand_search_cancel);
        linear_main = (LinearLayout) findViewById(R.id.brand_main);
        sideBar.setmTextDialog(dialog);


        // 品牌列表
        List<Brand> list = new ArrayList<>();
        // Starts empty; updateList later fills it from initData, the handler or queryBrands.
        brandAdapter = new BrandAdapter(BrandActivity.this, R.layout.listitem_brand_layout, list);
        brandAdapter.setOnBrandClickListener(new BrandAdapter.OnBrandClickListener() {
            @Override
            public void onBrandClick(Brand brand) {
                // AS_ITEM_FOR_CHECK opens the detail screen with type 1 and the brand id.
                // AS_ITEM_FOR_SELECT returns name, id and company image with RESULT_OK and closes
                // this screen. Any other itemType does nothing.
                if (itemType == AS_ITEM_FOR_CHECK) {
                    Intent intent = new Intent();
                    intent.setClass(BrandActivity.this, DetailActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("id", brand.getId());
                    startActivity(intent);
                } else if (itemType == AS_ITEM_FOR_SELECT) {
                    Intent intent = new Intent();
                    intent.putExtra("name", brand.getName());
                    intent.putExtra("id", brand.getId());
                    intent.putExtra("image", brand.getCompanyImage());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        listView.setAdapter(brandAdapter);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A negative position is ignored, so touching a letter with no brand leaves the
                // list where it is.
                int position = brandAdapter.getLetterPosition(s);
                if (position >= 0) {
                    listView.setSelection(position);
                }
            }
        });

        // 搜索列表
        List<Brand> searchList = new ArrayList<>();
        searchAdapter = new BrandAdapter3(BrandActivity.this, R.layout.listitem_brand_layout, searchList);
        // Same handling as the main list, so a search result opens or returns a brand exactly as
        // the full list does.
        searchAdapter.setOnBrandClickListener(new BrandAdapter3.OnBrandClickListener() {
            @Override
            public void onBrandClick(Brand brand) {
                if (itemType == AS_ITEM_FOR_CHECK) {
                    Intent intent = new Intent();
                    intent.setClass(BrandActivity.this, DetailActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("id", brand.getId());
                    startActivity(intent);
                } else if (itemType == AS_ITEM_FOR_SELECT) {
                    Intent intent = new Intent();
                    intent.putExtra("name", brand.getName());
                    intent.putExtra("id", brand.getId());
                    intent.putExtra("image", brand.getCompanyImage());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        searchListView.setAdapter(searchAdapter);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Empty text restores the indexed list: the search adapter is emptied, and the
                // results area and cancel button are hidden.
                if ("".equals(content)) {
                    linear_searchCancel.setVisibility(View.GONE);
                    tv_searchErr.setVisibility(View.GONE);
                    searchAdapter.clear();
                    searchAdapter.notifyDataSetChanged();
                    searchListView.setVisibility(View.VISIBLE);
                    linear_searchRet.setVisibility(View.GONE);
                    cnt.setVisibility(View.VISIBLE);
                } else {
                    // Case-insensitive substring match over the full list, e.g. typing 'AB' lowers
                    // to 'ab' and matches a name 'Cable'.
                    tempbrands.clear();
                    content = content.toLowerCase();
                    for (Brand b : brands) {
                        // Brands without a name are skipped instead of throwing on toLowerCase.
                        if (b.getName() != null)
                            if (b.getName().toLowerCase().contains(content)) {
                                tempbrands.add(b);
                            }
                    }
                    searchAdapter.clear();
                    searchAdapter.addAll(tempbrands);
                    searchAdapter.notifyDataSetChanged();
                    linear_searchCancel.setVisibility(View.VISIBLE);
                    linear_searchRet.setVisibility(View.VISIBLE);
                    cnt.setVisibility(View.GONE);
                    // With no match the error text replaces the empty result list.
                    if (tempbrands.size() > 0) {
                        tv_searchErr.setVisibility(View.GONE);
                        searchListView.setVisibility(View.VISIBLE);
                    } else {
                        tv_searchErr.setVisibility(View.VISIBLE);
                        searchListView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Clearing the text fires afterTextChanged with an empty string, whose branch resets the
        // screen.
        linear_searchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空文字
                et_search.setText("");
            }
        });
    }

    /**
     * An application list with entries is used directly, with no network call; otherwise the
     * server is asked for the current list version first.
     */
    private void initData() {
        MyApplication application = (MyApplication) this.getApplication();
        List<Brand> cachedBrands = application.getBrands();
        if (cachedBrands != null && cachedBrands.size() > 0) {
            brandAdapter.updateList(cachedBrands);
            // brands is filled as well so that search works on the cached list.
            brands.addAll(cachedBrands);
            loading.setVisibility(View.GONE);
            linear_main.setVisibility(View.VISIBLE);
        } else {
            String url = "http://app.example/?api/getbrandversion/YOUR_APP_KEY/1";
            HttpUtil.post(url, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
                    // The loading text doubles as the error message; the list stays hidden.
                    loading.setText("网络无法连接，请检查网络设置");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    Gson gson = new Gson();
                    BrandVersionResult brandVersion;
                    try {
                        brandVersion = gson.fromJson(content, BrandVersionResult.class);
                    } catch (Exception e) {
                        loading.setText("数据错误");
                        return;
                    }
                    if (brandVersion == null) {
                        loading.setText("数据错误");
                        return;
                    }
                    // ret 1 means a version came back. A null or empty version reads the local
                    // file; otherwise a missing or different stored version offers a download, and
                    // an equal one reads the local file.
                    if (brandVersion.getRet() == 1) {
                        final String version = brandVersion.getValue();
                        if (version == null || "".equals(version)) {
                            getLocalBrands(version);
                        } else {
                            String localVersion = brandVersionDb.getBrandVersion();
                            // E.g. stored '2' and server '3' opens the update dialog; stored '3'
                            // and server '3' reads brand.txt.
                            if (localVersion == null || !localVersion.equals(version)) {
                                getRemoteBrands(version, ASKED);
                            } else {
                                getLocalBrands(version);
                            }
                        }
                    } else {
                        // 提示获取版本失败
                        loading.setText(brandVersion.getMsg());
                    }
                }
            });
        }
    }


    /**
     * asked 是否询问
     */
    private void getRemoteBrands(final String version, int asked) {
        // ASKED shows a dialog where 'update' downloads through queryBrands and 'don't update'
        // falls back to the local file; FORCE downloads at once.
        if (asked == ASKED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BrandActivity.this);
            builder.setMessage("品牌列表有更新，现在更新吗？");
            builder.setTitle("提示");
            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loading.setText("更新中...");
                    queryBrands(version);
                }
            });
            builder.setNegativeButton("不更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining still reads brand.txt; if that read fails, handler message 2
                    // forces a download anyway.
                    getLocalBrands(version);
                }
            });
            builder.show();
        } else {
            queryBrands(version);
        }
    }

    /**
     * Created as a field of the activity on the main thread, so handleMessage runs there.
     * getLocalBrands' worker posts 1 after filling brands and 2 after any failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // brands was already filled by the worker thread before message 1 was sent.
                    brandAdapter.clear();
                    brandAdapter.updateList(brands);
                    //隐藏loading
                    loading.setVisibility(View.GONE);
                    linear_main.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        loading.setText("抱歉，数据有错误");
                    } else {
                        // The version travels with the message so the forced download can store
                        // it; an empty one makes queryBrands store '1.0'.
                        String version = bundle.getString("version", "");
                        //闷更新
                        getRemoteBrands(version, FORCE);
                    }
                    break;
            }
        }
    };

    /**
     * 从本地重新获取品牌
     */
    private void getLocalBrands(final String version) {
        // Reading, parsing and pinyin conversion run on a new thread; results reach the views only
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyApplication application = (MyApplication) getApplication();
                try {
                    // Any exception ends in message 2. That covers a missing file, unparsable
                    // JSON and an empty file (null list, so the loop throws).
                    FileInputStream inStream = openFileInput("brand.txt");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    while ((n = inStream.read(buffer)) != -1) {
                        stream.write(buffer, 0, n);
                    }
                    inStream.close();
                    byte[] data = stream.toByteArray();
                    String jsonStr = new String(data);
                    Gson gson = new Gson();
                    // The file holds the JSON array that queryBrands writes.
                    List<Brand> tmpbrands = gson.fromJson(jsonStr, new TypeToken<List<Brand>>() {
                    }.getType());
                    Pinyin pinyin = new Pinyin();
                    // 把字母加上去
                    for (Brand b : tmpbrands) {
                        // The name is copied from the company title. The sort letter is the
                        // upper-cased first pinyin character, e.g. pinyin 'xinjie' gives 'X'; an
                        // empty pinyin, or one starting outside A–Z such as '3', gives '#'.
                        b.setName(b.getCompanyTitle());
                        b.setPinyinName(pinyin.getStringPinyin(b.getName()));
                        b.setSortLetter(b.getPinyinName().isEmpty() ? "#" : b.getPinyinName().substring(0, 1).toUpperCase());//转大写
                        if (!chars.contains(b.getSortLetter())) {
                            b.setSortLetter("#");
                        }
                    }
                    // Both lists are replaced before message 1 is sent, so the handler finds them
                    // filled.
                    brands.clear();
                    brands.addAll(tmpbrands);
                    application.setBrands(tmpbrands);
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 2;
                    Bundle bundle = new Bundle();
                    // A null version is passed on as '', which the forced download later stores as
                    // '1.0'.
                    if (version == null) {
                        bundle.putString("version", "");
                    } else {
                        bundle.putString("version", version);
                    }
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Downloads the full brand list, derives names and sort letters, shows the list, caches it in
     * the application and in brand.txt, then saves the version. Failures only change the loading
     * text.
     */
    private void queryBrands(final String version) {
        String url = "http://app.example/?api/getcompanylist/YOUR_APP_KEY/1&type=1";
        HttpUtil.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
                loading.setText("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                Gson gson = new Gson();
                BrandRet brandRet;
                try {
                    brandRet = gson.fromJson(content, BrandRet.class);
                } catch (Exception e) {
                    loading.setText("数据错误");
                    return;
                }
                if (brandRet == null) {
                    loading.setText("数据错误");
                    return;
                }
                // ret 1 means the data is usable; any other value shows the server's message
                // instead.
                if (brandRet.getRet() == 1) {
                    Pinyin pinyin = new Pinyin();
                    for (Brand b : brandRet.getData()) {
                        b.setName(b.getCompanyTitle());
                        b.setPinyinName(pinyin.getStringPinyin(b.getName()));
                        b.setSortLetter(b.getPinyinName().isEmpty() ? "#" : b.getPinyinName().substring(0, 1).toUpperCase());//转大写
                        if (!chars.contains(b.getSortLetter())) {
                            b.setSortLetter("#");
                        }
                    }
                    brands.clear();
                    brands.addAll(brandRet.getData());
                    brandAdapter.updateList(brandRet.getData());
                    MyApplication application = (MyApplication) getApplication();
                    application.setBrands(brandRet.getData());

                    // A failed write is only logged, so the list on screen is kept, and a later
                    // local read that fails falls back to a download.
                    String brandsJson = gson.toJson(brandRet.getData());
                    try {
                        FileOutputStream fos = openFileOutput("brand.txt", MODE_PRIVATE);
                        fos.write(brandsJson.getBytes());
                        fos.close();
                    } catch (IOException e) {
                        Log.e("readfile-error", e.toString());
                    }

                    // 隐藏loading
                    loading.setVisibility(View.GONE);
                    linear_main.setVisibility(View.VISIBLE);

                    // A null or empty version is saved as '1.0', e.g. a forced download after a
                    // failed local read with version ''.
                    String storedVersion = "";
                    if (version == null || "".equals(version)) {
                        storedVersion = "1.0";
                    } else {
                        storedVersion = version;
                    }
                    String localVersion = brandVersionDb.getBrandVersion();
                    // A null stored version means no row exists yet, so one is added; otherwise
                    // the existing row is updated.
                    if (localVersion == null) {
                        brandVersionDb.addBrandVersion(storedVersion);
                    } else {
                        brandVersionDb.updateBrandVersion(storedVersion);
                    }
                } else {
                    // 提示获取品牌失败
                    loading.setText(brandRet.getMsg());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database helper opened in init is closed along with the screen.
        if (brandVersionDb != null) {
            brandVersionDb.close();
        }
    }
}
