/*
 * Screen that shows the logged-in member's inquiry product list and lets them add, delete and send
 * products to merchants. Without a logged-in user it redirects to login; otherwise it builds the
 * list and loads data through getXunjia, which also serves pull-to-refresh. Products added locally
 * are kept in addedProducts and put back ahead of server data on every reload. A long press
 * selects a product and shows a delete overlay that delXunjia acts on. Sending passes the
 * adapter's products to the merchant selection screen, and a successful result there closes this
 * screen.
 */
package com.elrarix.gongkong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.adapter.XunjiaAdapter;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.bean.Result;
import com.elrarix.gongkong.bean.User;
import com.elrarix.gongkong.bean.ret.ProductRet;
import com.elrarix.gongkong.util.DoubleTrans;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.elrarix.gongkong.widget.DragListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class XunjiaActivity extends AppCompatActivity {

    /**
     * ADD_PRODUCT and MERCHANT_SELECTION are startActivityForResult request codes, while INIT and
     * REFRESH are load modes for getXunjia; their equal values never meet because they are used in
     * different places.
     */
    private static final int ADD_PRODUCT = 2;
    private static final int MERCHANT_SELECTION = 1;
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    /**
     * Large enough that a single request is expected to return the whole list.
     */
    private static final int PAGE_SIZE = 1000;
    private MyProgressDialog dialog;


    private XunjiaAdapter adapter;

    private DragListView listView;
    private User user;
    /**
     * Products received from the add screen; kept apart from server data so each reload can add
     * them again.
     */
    private List<Product> addedProducts;
    private boolean loadMore = false;
    /**
     * The product picked by a long press, which delete acts on; null when nothing is selected.
     */
    private Product product;
    private RelativeLayout relative_view;
    private TextView tv_totalPrice;
    private int currentPage = 0;
    /**
     * Guards against a second delete starting while one is still running.
     */
    private boolean isdeleting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xunjia);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_xunjia, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        boolean result;
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            if (id == R.id.xunjia_add) {

                Intent intent = new Intent();
                intent.setClass(this, XunjiaAddItemActivity.class);
                startActivityForResult(intent, ADD_PRODUCT);
            }
            // Even after starting the add screen, the add item falls through to the superclass,
            // whose result is returned.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void init() {

        // All loading needs the member id, so without a logged-in user this screen goes to login
        // and closes at once.
        user = ((MyApplication) getApplication()).getLoginUser();
        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();

        } else {
            addedProducts = new ArrayList<>();
            initView();
            initData();
        }
    }

    private void initView() {
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        listView = (DragListView) findViewById(R.id.xunjia_list);
        List<Product> list = new ArrayList<>();
        adapter = new XunjiaAdapter(this, R.layout.listitem_xunjia_layout, list);
        adapter.setOnXunjiaChange(new XunjiaAdapter.OnXunjiaChange() {
            @Override
            public void onChange() {
                // Keeps the total label in step whenever the adapter reports a change to the
                // inquiry prices.
                tv_totalPrice.setText("￥" + DoubleTrans.trans(adapter.getTotalXunjiaPrice()));
            }
        });
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter listAdapter) {
                // Pull-to-refresh always reloads from page 0 in REFRESH mode.
                loadMore = false;
                getXunjia(0, REFRESH);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                product = (Product) adapterView.getAdapter().getItem(position);
                relative_view.setVisibility(View.VISIBLE);

                // Returning false does not consume the long press.
                return false;
            }
        });


        tv_totalPrice = (TextView) findViewById(R.id.xunjia_total_price);
        TextView tv_send = (TextView) findViewById(R.id.xunjia_send);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copied into an ArrayList so it can be put into the Bundle as a Serializable.
                ArrayList<Product> list = new ArrayList<>();
                list.addAll(adapter.getProducts());
                if (list.size() <= 0) {
                    showToast("请添加询价产品");
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("products", list);
                    bundle.putInt("from", MerchantSelectActivity.XUNJIA);
                    intent.putExtras(bundle);
                    intent.setClass(XunjiaActivity.this, MerchantSelectActivity.class);
                    startActivityForResult(intent, MERCHANT_SELECTION);
                }
            }
        });


        // 删除询价悬浮窗口
        relative_view = (RelativeLayout) findViewById(R.id.xunjia_cover);
        TextView tv_del = (TextView) findViewById(R.id.xunjia_del);
        // Tapping outside the delete button cancels the selection and hides the overlay.
        relative_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                product = null;
                relative_view.setVisibility(View.GONE);
            }
        });
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                delXunjia();

            }
        });


    }

    private void initData() {
        getXunjia(0, INIT);
    }


    /**
     * currentPage is set before the request and advanced only on success, so the error branch can
     * tell whether the first page failed. Only INIT shows the progress dialog; refresh shows
     * progress in the list header.
     */
    private void getXunjia(int page, final int action) {
        String url = "http://app.example/?api/getInquiryList/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("mid", user.getMid());
        params.put("page", page);
        params.put("pagesize", PAGE_SIZE);
        currentPage = page;
        if (action == INIT) {
            dialog.setMsg("加载中");
            dialog.show();
        }
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Gson gson = new Gson();
                String json = responseString;
                // Strips one level of nested array brackets by plain text replacement anywhere in
                // the response, e.g. "[[{...}]]" becomes "[{...}]", so it parses as a flat product
                // list.
                if (responseString.contains("[[")) {
                    json = responseString.replace("[[", "[").replace("]]", "]");
                }
                ProductRet ret;
                try {
                    ret = gson.fromJson(json, ProductRet.class);
                } catch (Exception e) {
                    showToast("数据错误");
                    return;
                }
                if (ret == null) {
                    showToast("数据错误");
                } else if (ret.getRet() == 1) {
                    // INIT and REFRESH replace the whole list, so the adapter is cleared before
                    // local and server products are added back.
                    if (action == INIT || action == REFRESH) {
                        adapter.clear();


                    }
                    for (Product p : ret.getData()) {
                        // Each server product's displayed price starts as its listed price.
                        p.setShowPrice(p.getPrice());
                    }

                    // Local additions go first, then the server list, so added items stay at the
                    // top after a reload.
                    adapter.addAll(addedProducts);
                    adapter.addAll(ret.getData());
                    adapter.notifyDataSetChanged();
                    tv_totalPrice.setText("￥" + DoubleTrans.trans(adapter.getTotalXunjiaPrice()));
                    loadMore = true;
                    currentPage++;
                } else {
                    loadMore = false;
                    // When the first page fails, old rows are cleared and the total reset, so the
                    // screen does not show stale data.
                    if (currentPage == 0) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        tv_totalPrice.setText("￥" + DoubleTrans.trans(adapter.getTotalXunjiaPrice()));
                    }
                    showToast(ret.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                showToast("网络无法连接，请检查网络设置");
            }


            @Override
            public void onFinish() {
                // Each mode ends in its own way: INIT updates load-more and closes the dialog,
                // REFRESH resets the pull header, and any other action only updates load-more.
                if (action == INIT) {
                    listView.setLoadMore(loadMore);
                    dialog.dismiss();
                } else if (action == REFRESH) {
                    listView.resetHeadview(loadMore);
                } else {
                    listView.setLoadMore(loadMore);
                }
            }
        });

    }

    /**
     * Sets the guard first, so a repeated tap while a delete is running returns at once; every
     * path below clears it again.
     */
    private void delXunjia() {
        if (!isdeleting) {
            isdeleting = true;

        } else {
            return;
        }
        if (product == null) {
            showToast("参数错误");
            relative_view.setVisibility(View.GONE);
            isdeleting = false;
            return;
        }

        // Products with id -1 are removed only from local state and the adapter, with no server
        // request.
        if (product.getId() == -1) {
            addedProducts.remove(product);
            adapter.remove(product);
            adapter.notifyDataSetChanged();
            tv_totalPrice.setText("￥" + DoubleTrans.trans(adapter.getTotalXunjiaPrice()));
            product = null;
            isdeleting = false;
            dialog.dismiss();
            relative_view.setVisibility(View.GONE);
            showToast("删除成功");

        } else {
            String url = "http://app.example/?api/deleteInquiry/YOUR_API_KEY/1";
            RequestParams params = new RequestParams();
            params.put("mid", user.getMid());
            params.put("productid", product.getId());
            dialog.setMsg("删除中...");
            dialog.show();
            HttpUtil.get(url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    Gson gson = new Gson();
                    String json = responseString;
                    if (responseString.contains("[[")) {
                        json = responseString.replace("[[", "[").replace("]]", "]");
                    }
                    Result ret;
                    try {
                        ret = gson.fromJson(json, Result.class);
                    } catch (Exception e) {
                        showToast("数据错误");
                        return;
                    }

                    if (ret == null) {
                        showToast("数据错误");
                    } else {
                        // The row is removed only when the server reports success, but the server
                        // message is shown either way.
                        if (ret.getRet() == 1) {
                            adapter.remove(product);
                            adapter.notifyDataSetChanged();
                            tv_totalPrice.setText("￥" + DoubleTrans.trans(adapter.getTotalXunjiaPrice()));
                            product = null;
                        }
                        showToast(ret.getMsg());
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    showToast("网络无法连接，请检查网络设置");
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure, so the guard, dialog and overlay are always
                    // reset. On failure the product stays selected even though the overlay closes.
                    isdeleting = false;
                    dialog.dismiss();
                    relative_view.setVisibility(View.GONE);
                }
            });
        }

    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case MERCHANT_SELECTION:
                // A successful merchant selection ends the inquiry flow, so this screen closes as
                // well.
                if(resultCode == Activity.RESULT_OK){
                    finish();
                }
                break;
            case ADD_PRODUCT:

                if (resultCode == Activity.RESULT_OK) {
                    // Only RESULT_OK reads the extras; a cancelled add does nothing.
                    Product product = (Product) data.getExtras().getSerializable("product");
                    if (product == null) {
                        showToast("数据错误，未能添加产品");
                    } else {
                        // Stored in addedProducts so later reloads keep it; the adapter is then
                        // rebuilt so the new product comes first, ahead of the existing rows.
                        addedProducts.add(product);
                        List<Product> list = new ArrayList<>();
                        list.addAll(adapter.getProducts());
                        adapter.clear();
                        adapter.add(product);
                        adapter.addAll(list);
                        adapter.notifyDataSetChanged();
                        tv_totalPrice.setText("￥" + DoubleTrans.trans(adapter.getTotalXunjiaPrice()));
                    }
                }
                break;

        }
    }

}
