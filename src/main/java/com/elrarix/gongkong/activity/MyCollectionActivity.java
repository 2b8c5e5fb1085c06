/*
 * Shows the logged-in user's collected companies and products in two pull-to-refresh lists, one
 * visible at a time, and lets the user remove an entry. Each list loads lazily the first time its
 * tab is opened, through loadCustomers or loadProduct, which fetch one page of JSON and either
 * replace or append adapter contents. Per-list page counters and load-more flags carry paging
 * state between the list callbacks and the HTTP handlers. A long press stores the item id in delId
 * and shows a cover; tapping the delete view then calls delCollection, which uses the current tab
 * in status to pick the request type and reloads that tab's list on success.
 */
package com.elrarix.gongkong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.adapter.CompanyAdapter;
import com.elrarix.gongkong.adapter.ProductAdapter;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.bean.Result;
import com.elrarix.gongkong.bean.User;
import com.elrarix.gongkong.bean.ret.CompanyRet;
import com.elrarix.gongkong.bean.ret.ProductRet;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.elrarix.gongkong.widget.DragListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 查看我的收藏页面（包括收藏的产品和厂商）
 */
public class MyCollectionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tab identifiers; subtracting one gives the type value sent to the server, 0 for companies
     * and 1 for products, matching the typeid chosen in delCollection.
     */
    private static final int CUSTOMER = 1;
    private static final int PRODUCT = 2;

    /**
     * Kinds of load: INIT and REFRESH replace the list on success, LOAD_MORE appends, and each
     * ends the list's loading state differently in onFinish.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;

    private static final int PAGE_SIZE = 10;

    /**
     * Set once in init; every request reads its mid, so the loaders must not run when init
     * finished the activity for a missing login.
     */
    private User user;

    private MyProgressDialog dialog;
    /**
     * Currently shown tab; 0 before the first showOption call, so the first call always applies
     * its branch.
     */
    private int status = 0;

    /**
     * Set once a tab has been opened, whether or not its first load succeeded, so later tab
     * switches do not reload automatically.
     */
    private boolean loaddata4customer = false;
    private boolean loaddata4product = false;

    /**
     * Whether the list may ask for the next page; set true after each successful page and false on
     * a server rejection or at the start of a refresh.
     */
    private boolean customer_loadMore = false;
    private boolean product_loadMore = false;

    /**
     * Page the next load-more request asks for: each loader first sets it to the requested page
     * and then advances it by one on success.
     */
    private int customerPage = 1;
    private int productPage = 1;

    private TextView tv_customer, tv_product;
    private DragListView listView_customer, listView_product;

    private CompanyAdapter companyAdapter;
    private ProductAdapter productAdapter;

    /**
     * Cover shown by a long press; it hosts the delete view and dismisses the pending deletion
     * when tapped itself.
     */
    private RelativeLayout relative_delCover;
    private TextView tv_del;

    /**
     * Id of the item awaiting deletion; 0 or below means nothing is selected, and it is reset to 0
     * after each attempt or cancel.
     */
    private int delId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires both lists to empty adapters and their refresh, load-more, click and long-press
     * callbacks, then opens the company tab, which triggers its first load.
     */
    private void init() {
        MyApplication myApplication = (MyApplication)getApplication();
        user = myApplication.getLoginUser();
        // Without a logged-in user the activity closes and no views are bound, so nothing else in
        // the class may run.
        if (user == null) {
            showToast("请先登录");
            finish();
        }else{
            tv_customer = (TextView)findViewById(R.id.mycollection_tit_customer);
            tv_product = (TextView)findViewById(R.id.mycollection_tit_product);
            listView_customer = (DragListView)findViewById(R.id.mycollection_list_customer);
            listView_product = (DragListView)findViewById(R.id.mycollection_list_product);

            relative_delCover = (RelativeLayout)findViewById(R.id.mycollection_cover);
            tv_del = (TextView)findViewById(R.id.mycollection_del);

            dialog = MyProgressDialog.createDialog(this);
            dialog.setCanceledOnTouchOutside(false);

            tv_customer.setOnClickListener(this);
            tv_product.setOnClickListener(this);
            relative_delCover.setOnClickListener(this);
            tv_del.setOnClickListener(this);

            List<Company> companies = new ArrayList<>();
            companyAdapter = new CompanyAdapter(this, R.layout.listitem_company_layout, companies);
            listView_customer.setAdapter(companyAdapter);
            listView_customer.setOnRefreshListener(new DragListView.OnRefreshListener() {
                @Override
                public void onRefresh(ListAdapter listAdapter) {
                    // Clearing the flag first keeps a load-more from firing while page 1 is being
                    // refetched.
                    customer_loadMore = false;
                    loadCustomers(1, REFRESH);
                }
            });
            listView_customer.setOnLoadListener(new DragListView.OnLoadListener() {
                @Override
                public void onLoad() {
                    // Example: after page 1 succeeds customerPage is 2, so this requests page 2
                    // and appends it; once a page is rejected the flag is false and scrolling to
                    // the end requests nothing.
                    if(customer_loadMore){
                        loadCustomers(customerPage, LOAD_MORE);
                    }
                }
            });
            listView_customer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from the view's own adapter rather than companyAdapter, so
                    // the position is resolved by whatever adapter the list reports.
                    Company company = (Company)parent.getAdapter().getItem(position);
                    Intent intent = new Intent();
                    intent.putExtra("id", company.getId());
                    intent.putExtra("type", company.getType());
                    intent.setClass(MyCollectionActivity.this, DetailActivity.class);
                    startActivity(intent);
                }
            });
            listView_customer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Company company = (Company)parent.getAdapter().getItem(position);
                    // Only the id is kept; which list it came from is inferred later from status,
                    // which matches the visible list because only one list is shown.
                    delId = company.getId();
                    relative_delCover.setVisibility(View.VISIBLE);
                    return true;
                }
            });

            List<Product> products = new ArrayList<>();
            productAdapter = new ProductAdapter(this, R.layout.listitem_product_layout, products);
            listView_product.setAdapter(productAdapter);
            listView_product.setOnRefreshListener(new DragListView.OnRefreshListener() {
                @Override
                public void onRefresh(ListAdapter listAdapter) {
                    product_loadMore = false;
                    loadProduct(1, REFRESH);
                }
            });
            listView_product.setOnLoadListener(new DragListView.OnLoadListener() {
                @Override
                public void onLoad() {
                    if(product_loadMore){
                        loadProduct(productPage, LOAD_MORE);
                    }
                }
            });
            listView_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Product product = (Product)parent.getAdapter().getItem(position);
                    Intent intent = new Intent();
                    intent.putExtra("id", product.getId());
                    intent.setClass(MyCollectionActivity.this, ProductDetailActivity.class);
                    startActivity(intent);
                }
            });
            listView_product.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Product product = (Product)parent.getAdapter().getItem(position);
                    delId = product.getId();
                    relative_delCover.setVisibility(View.VISIBLE);
                    return true;
                }
            });

            // Runs last so that all listeners are in place before the first request.
            showOption(CUSTOMER);
        }
    }

    /**
     * Switches text colors and list visibility to the chosen tab and loads its first page on the
     * first visit only; choosing the tab already shown does nothing but reassign status.
     */
    private void showOption(int option) {

        if (status != option) {
            switch (option) {
                case CUSTOMER:
                    tv_customer.setTextColor(0xFF0A8CEC);
                    tv_product.setTextColor(0xFF000000);

                    listView_customer.setVisibility(View.VISIBLE);
                    listView_product.setVisibility(View.GONE);
                    if (!loaddata4customer)
                        loadCustomers(1, INIT);
                    // Set right after the request starts rather than on success, so a failed first
                    // load is only retried by a pull to refresh.
                    loaddata4customer = true;
                    break;
                case PRODUCT:
                    tv_customer.setTextColor(0xFF000000);
                    tv_product.setTextColor(0xFF0A8CEC);

                    listView_customer.setVisibility(View.GONE);
                    listView_product.setVisibility(View.VISIBLE);
                    if (!loaddata4product)
                        loadProduct(1, INIT);
                    loaddata4product = true;
                    break;
            }
        }
        status = option;
    }

    /**
     * Fetches one page of collected companies; results, paging flags and the list's loading
     * indicator are all updated in the asynchronous handler callbacks.
     */
    private void loadCustomers(final int page, final int type) {
        // Recorded before the request so the rejection branch can tell whether the failed request
        // was for page 1.
        customerPage = page;
        String url = "http://app.industry-portal.example/?api/collectionlist/API_KEY_PLACEHOLDER/1";
        RequestParams params = new RequestParams();
        params.put("type", CUSTOMER - 1);
        params.put("mid", user.getMid());
        params.put("page", page);
        params.put("pagesize", PAGE_SIZE);

        // A refresh shows no dialog; onFinish still dismisses it for every type.
        if(type != REFRESH){
            dialog.setMsg("加载中...");
            dialog.show();
        }

        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure leaves customer_loadMore unchanged, so onFinish restores the
                // list with the previous flag value.
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                CompanyRet ret = gson.fromJson(responseString, CompanyRet.class);
                // A null parse result leaves the list and paging state as they were.
                if (ret == null) {
                    showToast("无法获取数据");
                } else if (ret.getRet() == 1) {
                    // Page 1 requests replace the content; load-more pages are appended to it.
                    if (type == INIT || type == REFRESH) {
                        companyAdapter.clear();
                    }
                    companyAdapter.addAll(ret.getData());
                    companyAdapter.notifyDataSetChanged();
                    customer_loadMore = true;
                    // Advances to the next page only after data arrived, so a failed load-more
                    // retries the same page.
                    customerPage++;
                } else {
                    customer_loadMore = false;

                    // Clears the list only when page 1 itself was rejected, for example after
                    // deleting the last collected item; a rejected later page keeps the rows
                    // already shown.
                    if(customerPage == 1){
                        companyAdapter.clear();
                        companyAdapter.notifyDataSetChanged();
                    }

                    showToast(ret.getMsg());
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();

                // INIT and LOAD_MORE both end by updating the load-more footer; REFRESH ends
                // through resetHeadview, passing the same flag.
                if(type == INIT){
                    listView_customer.setLoadMore(customer_loadMore);
                }else if(type == REFRESH){
                    listView_customer.resetHeadview(customer_loadMore);
                }else{
                    listView_customer.setLoadMore(customer_loadMore);
                }

            }
        });
    }

    /**
     * Same flow as loadCustomers, applied to the product list, its adapter, productPage and
     * product_loadMore.
     */
    private void loadProduct(final int page, final int type) {
        productPage = page;
        String url = "http://app.industry-portal.example/?api/collectionlist/API_KEY_PLACEHOLDER/1";
        RequestParams params = new RequestParams();
        // Evaluates to 1, the product type value.
        params.put("type", PRODUCT - 1);
        params.put("mid", user.getMid());
        params.put("page", page);
        params.put("pagesize", PAGE_SIZE);

        if(type != REFRESH){
            dialog.setMsg("加载中...");
            dialog.show();
        }

        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                ProductRet ret = gson.fromJson(responseString, ProductRet.class);
                if (ret == null) {
                    showToast("无法获取数据");
                } else if (ret.getRet() == 1) {
                    if (type == INIT || type == REFRESH) {
                        productAdapter.clear();
                    }
                    productAdapter.addAll(ret.getData());
                    productAdapter.notifyDataSetChanged();
                    product_loadMore = true;
                    productPage++;
                } else {
                    product_loadMore = false;

                    if(productPage == 1){
                        productAdapter.clear();
                        productAdapter.notifyDataSetChanged();
                    }

                    showToast(ret.getMsg());
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();

                if(type == INIT){
                    listView_product.setLoadMore(product_loadMore);
                }else if(type == REFRESH){
                    listView_product.resetHeadview(product_loadMore);
                }else{
                    listView_product.setLoadMore(product_loadMore);
                }
            }
        });
    }

    /**
     * Cancels the collection stored in delId, or just hides the cover when no item is selected.
     */
    private void delCollection(){
        if(delId <= 0) {
            relative_delCover.setVisibility(View.GONE);
        }else{
            String url = "http://app.industry-portal.example/?api/cancelcollection/API_KEY_PLACEHOLDER/1";
            // Uses the visible tab to decide the type: 0 for companies, 1 for products; the id is
            // sent under the same key for both.
            int typeid = status == CUSTOMER ? 0 : 1;
            RequestParams params = new RequestParams();
            params.put("type", typeid);
            params.put("mid", user.getMid());
            params.put("companyid", delId);

            dialog.setMsg("操作中...");
            dialog.show();

            HttpUtil.get(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    showToast("网络无法连接，请检查网络设置");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Gson gson = new Gson();
                    Result result = gson.fromJson(responseString, Result.class);
                    if (result == null) {
                        showToast("数据错误");
                    } else {
                        if (result.getRet() == 1) {
                            // On success the visible list is reloaded from page 1 with INIT, which
                            // resets its page counter and replaces its rows.
                            if (status == CUSTOMER) {
                                loadCustomers(1, INIT);
                            } else if (status == PRODUCT) {
                                loadProduct(1, INIT);
                            }
                        }
                        // The server message is shown for both success and rejection.
                        showToast(result.getMsg());
                    }
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure, so the selection is always cleared and the
                    // cover hidden when the request ends.
                    delId = 0;
                    relative_delCover.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.mycollection_tit_customer:
                showOption(CUSTOMER);
                break;
            case R.id.mycollection_tit_product:
                showOption(PRODUCT);
                break;
            // Tapping the cover outside the delete view cancels the pending deletion.
            case R.id.mycollection_cover:
                delId = 0;
                relative_delCover.setVisibility(View.GONE);
                break;
            case R.id.mycollection_del:
                delCollection();
                break;
        }
    }

    /**
     * Shows a short toast centered on the screen; used by both tabs and all request callbacks.
     */
    private void showToast(String info){
        Toast toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0,0);
        toast.show();
    }
}
