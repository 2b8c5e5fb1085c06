/*
 * Shows a paged product list fetched over HTTP and lets the user narrow it by category, sort
 * order, brand and search text. onCreateView binds the views and calls init, which builds the
 * adapters and listeners and starts the first load. Each filter change stores its value in a field
 * and calls getProduct for page 1. getProduct reads all those fields to build the request and, on
 * reply, either replaces or extends the product adapter. currentPage and loadMore carry paging
 * state between the refresh, load-more and filter paths, and head records which drop-down panel is
 * open.
 */
package com.elrarix.gongkong.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.activity.BrandActivity;
import com.elrarix.gongkong.activity.ProductDetailActivity;
import com.elrarix.gongkong.adapter.ProductAdapter;
import com.elrarix.gongkong.adapter.SortAdapter;
import com.elrarix.gongkong.adapter.TypeAdapter;
import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.bean.Sort;
import com.elrarix.gongkong.bean.Type;
import com.elrarix.gongkong.bean.ret.ProductRet;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.elrarix.gongkong.widget.DragListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ProductFragment extends MyFragment implements View.OnClickListener{
    /**
     * These name the open drop-down stored in head; TYPE also serves as the getProduct mode for a
     * full reload that shows the progress dialog.
     */
    private static final int NONE = 0;
    private static final int TYPE = 1;
    private static final int SORT = 2;

    /**
     * showOption compares the tapped header against this, so a second tap on the same header
     * closes its panel instead of reopening it.
     */
    private int head = NONE;
    private TextView tv_brand;
    private EditText et_searchWords;
    /**
     * The filter state that getProduct reads on every request; a null or empty value leaves that
     * parameter out of the query.
     */
    private String searchWords;
    private String category;
    private String sortWords;
    private String brandWords;
    private ListView typeListView;
    private ListView sortListView;
    private View cover;
    private TextView type_txt;
    private TextView sort_txt;
    private DragListView proListView;
    private MyProgressDialog dialog;

    /**
     * Set only after a reply with ret 1, so load-more always asks for the page after the last one
     * that actually arrived.
     */
    private int currentPage;
    private static final int INIT = 1;
    /**
     * UPDATE is the pull-to-refresh mode, which clears the list and resets the header; LOAD_MORE
     * appends the next page without the dialog.
     */
    private static final int UPDATE = 2;
    private static final int LOAD_MORE = 3;
    /**
     * Gates onLoad: it stays false until a page arrives, and it turns false again when the server
     * returns any ret other than 1.
     */
    private boolean loadMore = false;
    private TypeAdapter typeAdapter;
    private SortAdapter sortAdapter;
    private ProductAdapter productAdapter;

    public static ProductFragment newInstance() {
        ProductFragment fragment = new ProductFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        tv_brand = (TextView)view.findViewById(R.id.prolib_brand);
        et_searchWords = (EditText)view.findViewById(R.id.prolib_search_txt);
        Button btn_search = (Button)view.findViewById(R.id.prolib_search_btn);
        LinearLayout linear_type = (LinearLayout)view.findViewById(R.id.prolib_type);
        type_txt = (TextView)view.findViewById(R.id.prolib_type_txt);
        LinearLayout linear_sort = (LinearLayout)view.findViewById(R.id.prolib_sort);
        sort_txt = (TextView)view.findViewById(R.id.prolib_sort_txt);
        
        proListView = (DragListView)view.findViewById(R.id.prolib_list);
        dialog = MyProgressDialog.createDialog(getActivity());
        typeListView = (ListView)view.findViewById(R.id.prolib_type_list);
        sortListView = (ListView)view.findViewById(R.id.prolib_sort_list);
        cover = view.findViewById(R.id.prolib_cover);
        
        // The footer starts enabled; onFinish in getProduct later sets it from loadMore after each
        // request.
        proListView.setLoadMore(true);
        // The dialog stays up until onFinish dismisses it for a TYPE request.
        dialog.setCanceledOnTouchOutside(false);
        
        btn_search.setOnClickListener(this);
    	linear_type.setOnClickListener(this);
    	linear_sort.setOnClickListener(this);
    	cover.setOnClickListener(this);
    	tv_brand.setOnClickListener(this);

    	// init attaches adapters to the list views found above and starts the first request, so it
    	// must run after they are assigned.
    	init();
        return view;
    }

    private void init() {
        List<Product> products = new ArrayList<>();
        productAdapter = new ProductAdapter(getActivity(), R.layout.listitem_product_layout, products);
        proListView.setAdapter(productAdapter);
        // Refresh reloads page 1 in UPDATE mode; clearing loadMore first stops a load-more from
        // firing while the refresh is in flight.
        proListView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                loadMore = false;
                getProduct(1, UPDATE);
            }
        });

        proListView.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (loadMore) {
                    getProduct(currentPage + 1, LOAD_MORE);
                }
            }
        });

        proListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = (Product) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                // The product id is the only extra the detail screen receives.
                intent.putExtra("id", product.getId());
                intent.setClass(getActivity(), ProductDetailActivity.class);
                startActivity(intent);
            }
        });

        // Category options come from a string-array resource, preceded by one extra entry whose
        // name getProduct treats as no category filter.
        String[] typeData = getResources().getStringArray(R.array.product_types);
        List<Type> typelist = new ArrayList<>();
        Type type = new Type();
        type.setName("全部");
        typelist.add(type);

        for (String name : typeData) {
            Type t = new Type();
            t.setName(name);
            typelist.add(t);
        }

        typeAdapter = new TypeAdapter(getActivity(), R.layout.listitem_options_layout, typelist);
        typeListView.setAdapter(typeAdapter);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Type item = (Type) parent.getAdapter().getItem(position);
                // resetData runs before the tapped item is marked, so the reset cannot undo the
                // new selection.
                typeAdapter.resetData();
                item.setSelected(true);
                typeAdapter.notifyDataSetChanged();
                type_txt.setText(item.getName());
                // The display name itself is sent as the category parameter.
                category = item.getName();
                hideOptions();
                // A filter change reloads from page 1 in TYPE mode, so the list is replaced and
                // the dialog is shown.
                getProduct(1, TYPE);
            }
        });

        // Each Sort pairs a display name with the letter string sent as the sort parameter;
        // "default" is the one value getProduct omits, so the first entry leaves the order to the
        // server.
        List<Sort> sorts = new ArrayList<>();
        Sort default_sort = new Sort();
        default_sort.setName("默认");
        default_sort.setLetter("default");
        sorts.add(default_sort);

        Sort no_sort = new Sort();
        no_sort.setName("型号");
        no_sort.setLetter("catalognumber");
        sorts.add(no_sort);

        Sort price_sort = new Sort();
        price_sort.setName("价格");
        price_sort.setLetter("price");
        sorts.add(price_sort);

        Sort category_sort = new Sort();
        category_sort.setName("系列");
        category_sort.setLetter("category");
        sorts.add(category_sort);

        Sort sense_sort = new Sort();
        sense_sort.setName("类别");
        sense_sort.setLetter("sense");
        sorts.add(sense_sort);

        Sort brand_sort = new Sort();
        brand_sort.setName("品牌");
        brand_sort.setLetter("manufacturer");
        sorts.add(brand_sort);

        Sort sub_brand = new Sort();
        sub_brand.setName("");

        sortAdapter = new SortAdapter(getActivity(), R.layout.listitem_options_layout, sorts);
        sortListView.setAdapter(sortAdapter);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Sort item = (Sort) parent.getAdapter().getItem(position);
                sortAdapter.resetData();
                item.setSelected(true);
                sortAdapter.notifyDataSetChanged();
                sort_txt.setText(item.getName());
                // The query gets the letter, not the display name; for example, picking the price
                // entry sends sort=price.
                sortWords = item.getLetter();
                hideOptions();
                getProduct(1, TYPE);
            }
        });

        initData();
    }

    private void initData() {
        getProduct(1,TYPE);
    }

    /**
     * Builds the query from the current search, category, brand and sort state, and records page
     * in currentPage once it has loaded. type decides whether the dialog shows and whether results replace or extend
     * the list.
     */
    private void getProduct(final int page, final int type){
        String url = "http://app.productcatalog.example/?api/getproductlist/API_KEY_PLACEHOLDER/1";
        RequestParams params = new RequestParams();
        params.put("page", page);
        // For example, a category that is null, empty or the leading entry adds no parameter,
        // while any other category name is sent unchanged.
        if(category != null && !"".equals(category) && !"全部".equals(category))
            params.put("category", category);
        if(brandWords != null && !"".equals(brandWords)){
            params.put("manufacturer", brandWords);
        }
        // A null or "default" sortWords sends no sort parameter.
        if(sortWords != null && !"default".equals(sortWords))
            params.put("sort", sortWords);
        if(searchWords!=null && !"".equals(searchWords))
            params.put("searchKey", searchWords);
        // Only TYPE shows the dialog, because refresh and load-more already show progress inside
        // the list.
        if(type == TYPE){
            dialog.setMsg("加载中");
            dialog.show();
        }
        // The callbacks use the page and type captured for this call, so overlapping requests each
        // finish according to their own mode.
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // A failed request leaves the list and loadMore unchanged; onFinish still runs
                // afterwards.
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                Gson gson = new Gson();
                ProductRet productRet = null;
                // Malformed JSON shows a toast and returns early; onFinish still closes the
                // dialog.
                try {
                    productRet = gson.fromJson(responseString, ProductRet.class);
                } catch (Exception e) {
                    showToast("无法获取数据");
                    return;
                }
                if(productRet == null){
                    showToast("无法获取数据");
                }else{
                    // ret 1 carries a page of data: TYPE and UPDATE replace the list and LOAD_MORE
                    // appends to it. For example, after page 2 loads in LOAD_MORE mode,
                    // currentPage becomes 2 and the next onLoad asks for page 3.
                    if(productRet.getRet() ==1){
                        if(type == TYPE || type == UPDATE){
                            productAdapter.clear();
                        }
                        productAdapter.addAll(productRet.getData());
                        productAdapter.notifyDataSetChanged();
                        currentPage = page;
                        loadMore = true;
                    }else{
                        // Any other ret stops further load-more. On page 1 the list is emptied so
                        // results from an earlier filter do not stay on screen; a failed later
                        // page keeps the rows already shown.
                        loadMore = false;
                        if(page == 1){
                            productAdapter.clear();
                        }
                        productAdapter.notifyDataSetChanged();
                        showToast(productRet.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                // Each mode restores its own indicator: TYPE also dismisses the dialog, UPDATE
                // resets the pull header, and LOAD_MORE updates only the footer. Each passes
                // loadMore, so the footer shows whether another page can be requested.
                if(type == TYPE){
                    proListView.setLoadMore(loadMore);
                    dialog.dismiss();
                }else if(type == UPDATE){
                    proListView.resetHeadview(loadMore);
                }else{
                    proListView.setLoadMore(loadMore);
                }
            }
        });
    }

    private void showOption(int type){
        if(head==type){
            // 点击同一项目，隐藏
            hideOptions();
        }else{
            // Hiding first closes any other open panel and resets both header colours before one
            // header is highlighted.
            hideOptions();
            switch (type) {
                case TYPE:
                    type_txt.setTextColor(getResources().getColor(R.color.red));
                    typeListView.setVisibility(View.VISIBLE);
                    break;
                case SORT:
                    sort_txt.setTextColor(getResources().getColor(R.color.red));
                    sortListView.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
            // The cover appears together with the open panel, and tapping it calls hideOptions
            // through onClick.
            cover.setVisibility(View.VISIBLE);
            head = type;
        }
    }

    private void hideOptions() {
        cover.setVisibility(View.GONE);
        typeListView.setVisibility(View.GONE);
        sortListView.setVisibility(View.GONE);
        type_txt.setTextColor(getResources().getColor(R.color.black));
        sort_txt.setTextColor(getResources().getColor(R.color.black));
        // With head back at NONE, the next tap on either header opens its panel.
        head = NONE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prolib_search_btn:
                // The trimmed text is stored and kept for later filter and paging requests until
                // another search replaces it; an empty box drops the searchKey parameter.
                searchWords = et_searchWords.getText().toString().trim();
                getProduct(1, TYPE);
                break;
            case R.id.prolib_type:
                showOption(TYPE);
                break;
            case R.id.prolib_sort:
                showOption(SORT);
                break;
            case R.id.prolib_cover:
                hideOptions();
                break;
            case R.id.prolib_brand:
                hideOptions();
                Intent brandIntent = new Intent();
                brandIntent.setClass(getActivity(), BrandActivity.class);
                brandIntent.putExtra("itemType", 2);
                // Request code 10 is the value that onActivityResult checks for.
                startActivityForResult(brandIntent, 10);
                break;
            default:
                break;
        }
    }

    private void showToast(String msg) {
        // A reply can come after the screen was left: there is nothing to show it on then.
        if (getActivity() == null) {
            return;
        }
        Toast toast = Toast.makeText(getActivity(), msg,Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 10 is applied. The returned name becomes both the
        // label and the manufacturer filter, and then the list reloads from page 1.
        if(requestCode==10 && resultCode==Activity.RESULT_OK){
            Bundle bundle = data.getExtras();
            String brandname = bundle.getString("name");
            if(brandname == null){
                showToast("参数错误");
            }else{
                tv_brand.setText(brandname);
                brandWords = brandname;
                getProduct(1, TYPE);
            }
        }
    }

}
