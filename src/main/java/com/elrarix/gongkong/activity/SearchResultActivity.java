/*
 * Shows search results for the keywords passed in the "value" extra as two tabs, companies and
 * products, each a DragListView with pull-to-refresh and load-more. Tapping a tab header goes
 * through showOption, which switches which list is visible and loads a tab's first page only the
 * first time that tab is shown. loadCustomers and loadProduct send the same search request,
 * differing only in the type parameter (0 or 1). Each parses the reply with Gson and keeps, per
 * tab, the next page to request and whether more pages may be loaded. Tapping a row opens
 * DetailActivity for a company or ProductDetailActivity for a product, passing its id.
 */
package com.elrarix.gongkong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.adapter.CompanyAdapter;
import com.elrarix.gongkong.adapter.ProductAdapter;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.bean.Product;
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

public class SearchResultActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Tab identifiers for showOption; status holds the tab currently shown and starts at 0, so the
     * first showOption call always runs.
     */
    private static final int CUSTOMER = 1;
    private static final int PRODUCT = 2;
    private int status = 0;
    private TextView tv_customer;
    private TextView tv_product;
    private DragListView listView_customer;
    private DragListView listView_product;
    private CompanyAdapter companyAdapter;
    private ProductAdapter productAdapter;
    /**
     * Set once a tab has been shown, so switching back to it does not reload page 1.
     */
    private boolean loaddata4customer = false;
    private boolean loaddata4product = false;
    /**
     * Load modes: INIT is a tab's first load, REFRESH a pull-down and LOAD_MORE a scroll-to-end
     * fetch. The mode decides whether the list is cleared, whether the progress dialog shows and
     * how the list is reset in onFinish.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    /**
     * True only after a tab's last parsed reply had ret == 1; load-more requests are sent only
     * while it is true.
     */
    private boolean customer_loadMore = false;
    private boolean product_loadMore = false;
    private MyProgressDialog dialog;
    /**
     * Page to send with the next load-more request; each load stores its page here, and success
     * advances it by one.
     */
    private int customerQueryPage = 1;
    private int productQueryPage = 1;
    private String keyWords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up navigation builds an intent for the parent activity registered for this
                // screen instead of just finishing.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                                    // Navigate up to the closest parent
                            .startActivities();
                } else {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        tv_customer = (TextView) findViewById(R.id.search_tit_customer);
        tv_product = (TextView) findViewById(R.id.search_tit_product);
        listView_customer = (DragListView) findViewById(R.id.search_list_customer);
        listView_product = (DragListView) findViewById(R.id.search_list_product);
        // Both tabs share one progress dialog, which a touch outside it does not dismiss.
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        tv_customer.setOnClickListener(this);
        tv_product.setOnClickListener(this);
        List<Company> companies = new ArrayList<>();
        companyAdapter = new CompanyAdapter(this, R.layout.listitem_company_layout, companies);
        listView_customer.setAdapter(companyAdapter);
        listView_customer.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                // Clearing the flag first stops a load-more from firing while the page-1 refresh
                // is in flight.
                customer_loadMore = false;
                loadCustomers(1, REFRESH);
            }
        });
        listView_customer.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Ignored when the previous reply was not a success, e.g. once the server has
                // answered with ret != 1.
                if (customer_loadMore)
                    loadCustomers(customerQueryPage, LOAD_MORE);
            }
        });
        listView_customer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row through the clicked AdapterView's adapter and passes the company's
                // id and type to DetailActivity.
                Company company = (Company) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.putExtra("id", company.getId());
                intent.putExtra("type", company.getType());
                intent.setClass(SearchResultActivity.this, DetailActivity.class);
                startActivity(intent);
            }
        });

        List<Product> products = new ArrayList<>();
        productAdapter = new ProductAdapter(this, R.layout.listitem_product_layout, products);
        listView_product.setAdapter(productAdapter);
        listView_product.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                product_loadMore = false;
                loadProduct(1, REFRESH);
            }
        });
        listView_product.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (product_loadMore)
                    loadProduct(productQueryPage, LOAD_MORE);
            }
        });
        listView_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = (Product) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.putExtra("id", product.getId());
                intent.setClass(SearchResultActivity.this, ProductDetailActivity.class);
                startActivity(intent);
            }
        });
        Intent intent = getIntent();
        // keyWords is null when the extra is missing; the load methods then show a toast instead
        // of sending a request.
        keyWords = intent.getStringExtra("value");
        // Showing the company tab first triggers its page-1 load.
        showOption(CUSTOMER);
    }

    private void showOption(int type) {
        // Choosing the tab that is already visible does nothing.
        if (status == type) return;
        switch (type) {
            case CUSTOMER:
                tv_customer.setTextColor(0xff0a8cec);
                tv_product.setTextColor(Color.BLACK);
                listView_customer.setVisibility(View.VISIBLE);
                listView_product.setVisibility(View.GONE);
                if (!loaddata4customer) {
                    loadCustomers(1, INIT);
                }
                loaddata4customer = true;
                break;
            case PRODUCT:
                tv_customer.setTextColor(Color.BLACK);
                tv_product.setTextColor(0xff0a8cec);
                listView_customer.setVisibility(View.GONE);
                listView_product.setVisibility(View.VISIBLE);
                if (!loaddata4product) {
                    loadProduct(1, INIT);
                }
                loaddata4product = true;
                break;
        }
        status = type;
    }

    /**
     * Requests one page of company results: INIT and REFRESH ask for page 1 and replace the list,
     * while LOAD_MORE appends. Trace: INIT on page 1 succeeds, so customerQueryPage becomes 2 and
     * load-more is enabled. Reaching the end then calls loadCustomers(2, LOAD_MORE), which on
     * success appends the rows and moves the page to 3.
     */
    private void loadCustomers(int page, final int type) {
        if (keyWords == null) {
            showToast("未获得查询文字");
            dialog.dismiss();
            return;
        }
        // Stored before the request so the ret != 1 branch can tell whether this was page 1.
        customerQueryPage = page;
        String url = "http://app.example/?api/search/API_KEY_PLACEHOLDER/1";
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("type", 0);
        params.put("searchKey", keyWords);
        // A pull-to-refresh does not show the dialog; INIT and LOAD_MORE do.
        if (type != REFRESH) {
            dialog.setMsg("加载中...");
            dialog.show();
        }
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure leaves customer_loadMore and customerQueryPage unchanged, so
                // the same page can be requested again.
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                CompanyRet companyRet;
                try {
                    companyRet = gson.fromJson(responseString, CompanyRet.class);
                } catch (Exception e) {
                    showToast("无法获取数据");
                    return;
                }
                if (companyRet == null) showToast("无法获取数据");
                else if (companyRet.getRet() == 1) {
                    // INIT and REFRESH replace the list; LOAD_MORE appends to it.
                    if (type == INIT || type == REFRESH) {
                        companyAdapter.clear();
                    }
                    companyAdapter.addAll(companyRet.getData());
                    companyAdapter.notifyDataSetChanged();
                    customer_loadMore = true;
                    customerQueryPage++;
                } else {
                    // ret != 1 stops further loads and shows the server's msg. The list is cleared
                    // only when this was page 1, so a later failed page keeps the rows already
                    // loaded.
                    customer_loadMore = false;
                    if (customerQueryPage == 1) {
                        companyAdapter.clear();
                        companyAdapter.notifyDataSetChanged();
                    }
                    showToast(companyRet.getMsg());
                }
            }

            @Override
            public void onFinish() {
                // Runs after either outcome, so the dialog is dismissed whichever way the request
                // ended.
                dialog.dismiss();
                // A refresh resets the pulled header; the other two modes only update the
                // load-more state. Each passes whether more pages may be fetched.
                if (type == INIT) {
                    listView_customer.setLoadMore(customer_loadMore);
                } else if (type == REFRESH) {
                    listView_customer.resetHeadview(customer_loadMore);
                } else {
                    listView_customer.setLoadMore(customer_loadMore);
                }
            }
        });
    }

    /**
     * Same flow as loadCustomers for the product tab, sending type 1 and using productQueryPage
     * and product_loadMore.
     */
    private void loadProduct(int page, final int type) {
        if (keyWords == null) {
            showToast("未获得查询文字");
            dialog.dismiss();
            return;
        }
        // Stored before the request so the ret != 1 branch below can tell whether page 1 failed.
        productQueryPage = page;
        String url = "http://app.example/?api/search/API_KEY_PLACEHOLDER/1";
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("type", 1);
        params.put("searchKey", keyWords);
        if (type != REFRESH) {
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
                ProductRet productRet;
                try {
                    productRet = gson.fromJson(responseString, ProductRet.class);
                } catch (Exception e) {
                    showToast("无法获取数据");
                    return;
                }
                if (productRet == null) showToast("无法获取数据");
                else if (productRet.getRet() == 1) {
                    if (type == INIT || type == REFRESH) {
                        productAdapter.clear();
                    }
                    // A LOAD_MORE reply only extends the list, so pages appear in the order their
                    // replies arrive.
                    productAdapter.addAll(productRet.getData());
                    productAdapter.notifyDataSetChanged();
                    product_loadMore = true;
                    productQueryPage++;
                } else {
                    product_loadMore = false;
                    // As for companies, a failed page 1 empties the list, while a failed later
                    // page keeps what is shown.
                    if (productQueryPage == 1) {
                        productAdapter.clear();
                        productAdapter.notifyDataSetChanged();
                    }
                    showToast(productRet.getMsg());
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                if (type == INIT) {
                    listView_product.setLoadMore(product_loadMore);
                } else if (type == REFRESH) {
                    listView_product.resetHeadview(product_loadMore);
                } else {
                    listView_product.setLoadMore(product_loadMore);
                }
            }
        });
    }

    private void showToast(String msg) {
        // Long, centered toast, used for errors and server messages.
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onClick(View v) {
        // The two tab headers switch tabs; any other view id is ignored.
        switch (v.getId()) {
            case R.id.search_tit_customer:
                showOption(CUSTOMER);
                break;
            case R.id.search_tit_product:
                showOption(PRODUCT);
                break;
        }
    }
}
