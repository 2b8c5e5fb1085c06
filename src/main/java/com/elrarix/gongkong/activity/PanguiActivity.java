/*
 * Shows nearby companies on a Baidu map and in a pull-to-refresh list, filtered by a location, a
 * product type and a brand. Every query goes through getPangui. It resolves the location first
 * from the field, then from the application's cached value, then from an asynchronous locate. It
 * builds the map once, then calls queryPangui to fetch one page and draw markers and list rows.
 * The location field is shared state: an area pick or the search box replaces it by geocoding, and
 * panning the map replaces it with the new map centre. The area and product option panels share
 * one grey cover and one open-panel state, head.
 */
package com.elrarix.gongkong.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.adapter.AreaAdapter;
import com.elrarix.gongkong.adapter.CompanyAdapter;
import com.elrarix.gongkong.adapter.SimpleProductAdapter;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Area;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.bean.Location;
import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.bean.ret.CompanyRet;
import com.elrarix.gongkong.sqlDb.db.AreaDb;
import com.elrarix.gongkong.util.ComputLocation;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.elrarix.gongkong.widget.DragImageView;
import com.elrarix.gongkong.widget.DragListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PanguiActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * listLayout and mMapView are shown one at a time; each tap on the drag image swaps them.
     */
    private LinearLayout listLayout;
    private MapView mMapView;
    private DragListView panguiList;
    private EditText et_searchArea;
    //选项按钮
    private TextView areaTxt, productTxt;
    /**
     * Panel holding the three area lists; showOption and hideOptions toggle it together with
     * productList.
     */
    private LinearLayout linear_area;
    private ListView countyList, cityList, provinceList, productList;
    private AreaAdapter provinceAdapter, cityAdapter, countyAdapter;
    private SimpleProductAdapter simpleProductAdapter;
    private CompanyAdapter companyAdapter;

    //选项选中时灰色遮罩
    private View cover;

    /**
     * Request types for getPangui and queryPangui: INIT restarts at page 1 and empties the list
     * before the request, REFRESH restarts at page 1 but empties the list only when the reply
     * arrives, and LOAD_MORE appends the next page. LIST and MAP are values of status, which
     * records whether the list or the map is on screen.
     */
    private static final int INIT = 1, LIST = 2, LOAD_MORE = 3,REFRESH=2;
    /**
     * Which options panel is open, kept in head; showOption compares against it so a second tap on
     * the same header closes the panel.
     */
    private static final int NONE = 0, AREA = 1, PRODUCT = 2;
    /**
     * status starts at MAP, so the first tap on the drag image always switches to the list.
     */
    private int status = MAP, head = NONE;
    private static final int MAP = 1;
    //初次加载地图并完成初始化标记
    private boolean mapInitDone=false;

    //当前位置信息
    private Location location;
    //查询数据库地址信息
    private AreaDb areaDb;
    /**
     * Current area picks; a null name and an id of 0 mean that level is not chosen. Picking a
     * higher level resets the lower ones, and the search button resets all three.
     */
    private String province, city, county;
    private int provinceId, cityId, countyId;

    //查询参数信息
    private String product;
    /**
     * product and brandid are the query filters: product is sent unless it is null, empty or the
     * all entry, and brandid only when it is above 0, so the default 0 means any brand.
     */
    private int brandid;

    //是否加载更多
    private boolean loadMore=false;
    //当前请求页
    private int currentpage=1;

    //当前标志公司相关信息
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * One view reused for every marker's info window; the marker listener refills its image and
     * text before showing it.
     */
    private View infoView;
    private ImageView info_img;
    private TextView info_txt;
    /**
     * Company whose info window is showing; a map click sets it back to null, so a tap on a
     * leftover view opens nothing.
     */
    private Company currentCompany;

    /**
     * Shown for INIT and LOAD_MORE requests in list view only, and dismissed in the request's
     * onFinish.
     */
    private MyProgressDialog dialog;

    //品牌筛选
    private MenuItem brandMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pangui);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pangui, menu);
        // Kept so onActivityResult can put the chosen brand name on this item.
        brandMenu = menu.findItem(R.id.pangui_brand);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.pangui_brand) {
            Intent intent = new Intent();
            intent.setClass(PanguiActivity.this, BrandActivity.class);
            intent.putExtra("itemType", 2);
            // Request code 12 is the one onActivityResult checks to read the chosen brand back.
            startActivityForResult(intent, 12);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds views, adapters and listeners, then issues the first INIT query, which also builds
     * the map once a location is known.
     */
    private void init() {

        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        // Display options for the info window image, cached in memory and on disk.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        // Inflated without a parent because it is handed to the map as an InfoWindow rather than
        // added to the layout.
        infoView = LayoutInflater.from(this).inflate(R.layout.active_info_layout, null);
        info_img = (ImageView) infoView.findViewById(R.id.info_img);
        info_txt = (TextView) infoView.findViewById(R.id.info_txt);

        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        DragImageView dragImageView = (DragImageView) findViewById(R.id.pangui_dragimage);
        listLayout = (LinearLayout) findViewById(R.id.pangui_list_layout);
        mMapView = (MapView) findViewById(R.id.pangui_bmapView);

        LinearLayout areaLayout = (LinearLayout) findViewById(R.id.pangui_area);
        areaTxt = (TextView) findViewById(R.id.pangui_area_txt);
        LinearLayout productLayout = (LinearLayout) findViewById(R.id.pangui_product);
        productTxt = (TextView) findViewById(R.id.pangui_product_txt);

        cover = findViewById(R.id.pangui_cover);

        linear_area = (LinearLayout) findViewById(R.id.pangui_list_area);
        provinceList = (ListView) findViewById(R.id.pangui_list_province);
        cityList = (ListView) findViewById(R.id.pangui_list_city);
        countyList = (ListView) findViewById(R.id.pangui_list_county);
        productList = (ListView) findViewById(R.id.pangui_listview_product);
        panguiList = (DragListView) findViewById(R.id.pangui_list);
        et_searchArea = (EditText) findViewById(R.id.pangui_search_area_txt);
        Button btn_searchArea = (Button) findViewById(R.id.pangui_search_area_btn);

        areaDb = new AreaDb(this);
        // Provinces are loaded once here; the city and county adapters start empty and are filled
        // only when their parent level is tapped.
        List<Area> provinces = areaDb.getProvinces();
        provinceAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, provinces);
        provinceList.setAdapter(provinceAdapter);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                //同一选项不请求
                if (area.getId() != provinceId) {
                    // The adapter is reset and the tapped province marked selected, then its
                    // cities from areaDb replace the city list.
                    provinceAdapter.resetData();
                    area.setSelected(true);
                    provinceAdapter.notifyDataSetChanged();

                    List<Area> cities = areaDb.getCities(area.getId());
                    cityAdapter.clear();
                    cityAdapter.addAll(cities);
                    cityAdapter.notifyDataSetChanged();

                    province = area.getName();
                    provinceId = area.getId();
                    // Lower levels are cleared so a county from the old province can't be combined
                    // with the new one; picking a province alone starts no search.
                    city = null;
                    county = null;
                    cityId = 0;
                    countyId = 0;

                    countyAdapter.clear();
                    countyAdapter.notifyDataSetChanged();
                }
            }
        });
        List<Area> cities = new ArrayList<Area>();
        cityAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, cities);
        cityList.setAdapter(cityAdapter);

        List<Area> counties = new ArrayList<Area>();
        countyAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, counties);
        countyList.setAdapter(countyAdapter);

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                // Same pattern one level down: a new city reloads the county list and clears the
                // county pick.
                if (cityId != area.getId()) {
                    cityAdapter.resetData();
                    area.setSelected(true);
                    cityAdapter.notifyDataSetChanged();

                    List<Area> counties = areaDb.getCounties(area.getId());
                    countyAdapter.clear();
                    countyAdapter.addAll(counties);
                    countyAdapter.notifyDataSetChanged();

                    city = area.getName();
                    cityId = area.getId();
                    county = null;
                    countyId = 0;
                }
            }
        });
        countyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                // Only a county pick starts an area search; the area label then shows the county
                // name.
                if (countyId != area.getId()) {
                    countyAdapter.resetData();
                    area.setSelected(true);
                    countyAdapter.notifyDataSetChanged();

                    areaTxt.setText(area.getName());
                    countyId = area.getId();
                    county = area.getName();
                    hideOptions();
                    // The address joins the names, skipping a level equal to its parent: province
                    // P, city P and county C give PC, while P, city Q and C give PQC. The search
                    // needs province and city to be set, which holds whenever the county list has
                    // rows, since it is filled from a city pick.
                    String address="";
                    if (province != null) {
                        address+=province;
                        if (city!= null) {
                            if (!city.equals(province)){
                                address+=city;
                            }
                            if (county != null) {
                                if (!county.equals(city)) {
                                    address+=county;
                                }
                                searchPanguiByArea(address);
                            }
                        }
                    }
                }
            }
        });

        // The product list is the resource array with an all entry in front; choosing that entry
        // removes the product filter, because queryPangui skips it by name.
        String[] productData = getResources().getStringArray(R.array.pangui_product_types);
        List<Product> products = new ArrayList<Product>();
        //添加全部选项
        Product allProduct=new Product();
        allProduct.setName("全部");
        products.add(allProduct);

        for (String name : productData) {
            Product product = new Product();
            product.setName(name);
            products.add(product);
        }

        simpleProductAdapter = new SimpleProductAdapter(this, R.layout.listitem_options_layout, products);
        productList.setAdapter(simpleProductAdapter);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the area lists, tapping the current product again still reloads from page
                // 1.
                Product product = (Product) parent.getAdapter().getItem(position);
                simpleProductAdapter.resetData();
                product.setSelected(true);
                simpleProductAdapter.notifyDataSetChanged();

                productTxt.setText(product.getName());
                PanguiActivity.this.product=product.getName();
                hideOptions();
                //根据条件查询
                getPangui(INIT);
            }
        });
        List<Company> companies = new ArrayList<>();
        companyAdapter = new CompanyAdapter(this, R.layout.listitem_company_layout, companies);
        panguiList.setAdapter(companyAdapter);
        panguiList.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                // loadMore is turned off first, so a load callback during the refresh fetches
                // nothing until the reply sets it again.
                loadMore=false;
                getPangui(REFRESH);
            }
        });
        panguiList.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Fetches only when loadMore is set, which happens after a reply with ret 1; INIT,
                // REFRESH and any other reply turn it off.
                if (loadMore) {
                    getPangui(LOAD_MORE);
                }
            }
        });
        panguiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen with type 5 and the company id, the same extras the info
                // window uses.
                Company company= (Company) parent.getAdapter().getItem(position);
                Intent intent=new Intent();
                intent.setClass(PanguiActivity.this,DetailActivity.class);
                intent.putExtra("type", 5);
                intent.putExtra("id", company.getId());
                startActivity(intent);
            }
        });

        // The drag image works as a toggle. Each tap swaps the list and the map and records the
        // visible one in status, which later decides whether the dialog and error toasts appear.
        dragImageView.setIsDragable(false);
        dragImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == LIST) {
                    status = MAP;
                    listLayout.setVisibility(View.GONE);
                    mMapView.setVisibility(View.VISIBLE);
                } else {
                    status = LIST;
                    listLayout.setVisibility(View.VISIBLE);
                    mMapView.setVisibility(View.GONE);
                }
            }
        });
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户可能因为未点击公司标志刷新地图而遗留，此处做判断
                if (currentCompany!=null) {
                    Intent intent = new Intent();
                    intent.setClass(PanguiActivity.this, DetailActivity.class);
                    intent.putExtra("type", 5);
                    intent.putExtra("id", currentCompany.getId());
                    startActivity(intent);
                }
            }
        });
        areaLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        cover.setOnClickListener(this);
        btn_searchArea.setOnClickListener(this);

        // First query; with no location yet, it waits for ComputLocation before building the map.
        getPangui(INIT);
    }
    /**
     * Runs after location is known: it hides the zoom control, centres on location at zoom 14,
     * registers the marker, map click and status listeners, and sets mapInitDone so getPangui does
     * not call it again.
     */
    private void initMap(){
        mMapView.showZoomControls(false);
        //隐藏自带缩放控件
        View child = mMapView.getChildAt(1);
        // Child 1 is hidden only if it is an image or zoom control, so another view in that slot
        // is left as it is.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        BaiduMap mBaiduMap = mMapView.getMap();
        //设置缩放中心点，默认为地图中心位置
        LatLng point = new LatLng(location.getLatitude(), location.getLontitude());
        MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(14).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each marker carries its Company in its extra bundle under the key company, put
                // there by queryPangui.
                Company company = (Company) marker.getExtraInfo().get("company");
                if (company != null) {
                    LatLng pt = new LatLng(company.getLatitude(), company.getLongitude());
                    info_txt.setText(company.getCompanyTitle());
                    imageLoader.displayImage(company.getCompanyImage(), info_img, options);
                    //显示弹窗
                    InfoWindow infoWindow = new InfoWindow(infoView, pt, -115);
                    mBaiduMap.showInfoWindow(infoWindow);

                    // Remembered so a tap on the info window opens this company's details.
                    currentCompany = company;
                }
                return false;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Clearing currentCompany along with the window keeps the info view click from
                // opening a company that is no longer shown.
                currentCompany=null;
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                //地图拖动或放大缩小完成后刷新标签
                double lat=mapStatus.target.latitude;
                double lon=mapStatus.target.longitude;
                // A status centred on the location already searched is the screen's own move
                // (initMap and the area search send their own query), so it refreshes nothing.
                if (lat==location.getLatitude() && lon==location.getLontitude())
                    return;
                //设置位置信息刷新标签
                location=new Location();
                location.setLatitude(lat);
                location.setLontitude(lon);
                // REFRESH keeps the list until the reply and shows no dialog; from here on, load
                // more and filter changes also query around this new centre.
                getPangui(REFRESH);
            }
        });

        // Set last, so getPangui builds the map only on its first pass with a known location.
        mapInitDone=true;
    }

    /**
     * Resolves location before querying: the field comes first, then the application's last
     * location, then an asynchronous ComputLocation request. If that request returns null, a toast
     * asks to enable location and no query is sent. Otherwise the map is built on first use and
     * queryPangui runs with the same type.
     */
    private void getPangui(final int type) {
        if (location==null) {
            MyApplication myApplication = (MyApplication) this.getApplication();
            //获取位置信息
            location = myApplication.getLocation();
        }
        if (location == null) {
            ComputLocation computLocation = new ComputLocation(this);
            computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {
                @Override
                public void onComplete(Location bdlocation) {
                    if (bdlocation == null) {
                        showToast("无法获取当前位置，请开启定位");
                    } else {
                        location = bdlocation;
                        //地图第一次加载
                        if (!mapInitDone) {
                            initMap();
                        }
                        queryPangui(type);
                    }
                }
            });
            computLocation.getLocation();
        } else {
            //地图第一次加载
            if (!mapInitDone) {
                initMap();
            }
            queryPangui(type);
        }
    }

    /**
     * Geocodes a typed or assembled area name, passing it as both address and city, and on a hit
     * makes the result the new location.
     */
    private void searchPanguiByArea(String area){
        // 创建地理编码检索实例
        GeoCodeOption option=new GeoCodeOption();
        option.address(area);
        option.city(area);
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // Each search has its own GeoCoder, released once its answer is in.
                geoCoder.destroy();

                // A null location means the address wasn't found; location and the map then stay
                // as they were.
                LatLng latLng=geoCodeResult.getLocation();
                if (latLng==null){
                    showToast("未查询到输入地址");
                }else {
                    // location is replaced before the map is moved, so the status-change listener
                    // sees its own target and skips a second query. getPangui then queries at
                    // once, since location is set.
                    location=new Location();
                    location.setLatitude(latLng.latitude);
                    location.setLontitude(latLng.longitude);
                    getPangui(INIT);

                    BaiduMap mBaiduMap = mMapView.getMap();
                    MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(13).build();
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    mBaiduMap.setMapStatus(mapStatusUpdate);

                    // The keyboard is hidden only after a successful search, so a failed one
                    // leaves the typed text open for editing.
                    InputMethodManager imm = (InputMethodManager) PanguiActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_searchArea.getWindowToken(), 0);
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        });
        geoCoder.geocode(option);
    }

    /**
     * Sends one page request around location with the current product and brand filters, and
     * updates markers, list rows, loadMore and currentpage from the reply.
     */
    private void queryPangui(final int type) {
        // INIT and REFRESH restart at page 1, while LOAD_MORE keeps the page advanced by the last
        // good reply: after pages 1 and 2 succeed, it asks for page 3.
        if (type == INIT||type==REFRESH) {
            currentpage=1;
            loadMore=false;
        }
        // Only INIT empties the list at once; REFRESH keeps the old rows visible until its reply.
        if (type==INIT){
            companyAdapter.clear();
            companyAdapter.notifyDataSetChanged();
        }
        String url = "http://app.example/?api/getcompanylist/API_KEY_PLACEHOLDER/1";

        RequestParams params = new RequestParams();

        params.put("lat", "" + location.getLatitude());
        params.put("lon", "" + location.getLontitude());
        params.put("type", 5);
        //搜索字符串
        if (product != null && !"".equals(product)&&!"全部".equals(product)) {
            params.put("product", product);
        }
        //搜索品牌
        if (brandid > 0) {
            params.put("brand", brandid);
        }

        params.put("page", currentpage);

        // The dialog appears only in list view and never for a pull refresh, which uses the list's
        // header instead.
        if (type != REFRESH && status == LIST) {
            dialog.setMsg("加载中...");
            dialog.show();
        }

        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request only shows a toast; onFinish still dismisses the dialog and
                // passes loadMore to the list.
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                CompanyRet companyRet = null;
                // A reply that is no JSON, or empty, is not used: it shows a data error.
                try {
                    companyRet = gson.fromJson(responseString, CompanyRet.class);
                } catch (Exception e) {
                    showToast("获取数据错误");
                    return;
                }
                if (companyRet == null) {
                    showToast("获取数据错误");
                    return;
                }
                // Markers are cleared only for INIT and REFRESH, so LOAD_MORE adds its page to the
                // markers already on the map.
                BaiduMap mBaiduMap = mMapView.getMap();
                if (companyRet.getRet() == 1) {
                    //刷新地图，初次加载和刷新均重新获取
                    if (type == INIT || type == REFRESH) {
                        mBaiduMap.clear();
                    }
                    //刷新时清空列表
                    if (type==REFRESH) {
                        companyAdapter.clear();
                        companyAdapter.notifyDataSetChanged();
                    }
                    // Each company gets a marker at its coordinates, with the Company stored in
                    // the marker's bundle for the marker click listener.
                    for (Company company : companyRet.getData()) {
                        LatLng point = new LatLng(company.getLatitude(), company.getLongitude());
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark);
                        OverlayOptions options = new MarkerOptions().position(point).icon(bitmapDescriptor);
                        Marker marker = (Marker) mBaiduMap.addOverlay(options);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("company", company);
                        marker.setExtraInfo(bundle);
                    }
                    companyAdapter.addAll(companyRet.getData());
                    companyAdapter.notifyDataSetChanged();
                    // Any page with ret 1 enables further loading and moves to the next page,
                    // whatever its size.
                    loadMore=true;
                    currentpage++;
                } else {
                    if (type == INIT || type == REFRESH) {
                        mBaiduMap.clear();
                    }
                    if (type==REFRESH) {
                        companyAdapter.clear();
                        companyAdapter.notifyDataSetChanged();
                    }
                    // The server message is shown only in list view, so browsing the map shows no
                    // toast.
                    if (status==LIST){
                        showToast(companyRet.getMsg());
                    }
                    loadMore=false;
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                if (type == REFRESH) {
                    panguiList.resetHeadview(loadMore);
                } else {
                    panguiList.setLoadMore(loadMore);
                }
            }
        });
    }

    //隐藏选项choose
    private void hideOptions() {
        cover.setVisibility(View.GONE);
        linear_area.setVisibility(View.GONE);
        productList.setVisibility(View.GONE);

        areaTxt.setTextColor(getResources().getColor(R.color.black));
        productTxt.setTextColor(getResources().getColor(R.color.black));

        // head goes back to NONE so the next header tap opens its panel.
        head = NONE;
    }
    //显示选项
    private void showOption(int type) {
        // A second tap on the open header closes it. Any other tap closes all panels, then opens
        // the chosen one, scrolls its lists to the current picks and shows the cover.
        if (head == type) {
            hideOptions();
        } else {
            hideOptions();
            switch (type) {
                case AREA:
                    areaTxt.setTextColor(getResources().getColor(R.color.red));
                    linear_area.setVisibility(View.VISIBLE);
                    provinceList.setSelection(provinceAdapter.getSelection());
                    cityList.setSelection(cityAdapter.getSelection());
                    countyList.setSelection(countyAdapter.getSelection());
                    break;
                case PRODUCT:
                    productTxt.setTextColor(getResources().getColor(R.color.red));
                    productList.setSelection(simpleProductAdapter.getSelection());
                    productList.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            cover.setVisibility(View.VISIBLE);
            head = type;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pangui_search_area_btn:
                // Blank input is ignored; otherwise the area picks and label are reset, so the
                // lists don't show a choice that no longer matches the searched place.
                String area = et_searchArea.getText().toString().trim();
                if (!"".equals(area)) {
                    areaTxt.setText("地区");
                    province = null;
                    provinceId = 0;
                    city = null;
                    cityId = 0;
                    county = null;
                    countyId = 0;

                    provinceAdapter.resetData();
                    provinceAdapter.notifyDataSetChanged();
                    cityAdapter.clear();
                    cityAdapter.notifyDataSetChanged();
                    countyAdapter.clear();
                    countyAdapter.notifyDataSetChanged();

                    searchPanguiByArea(area);
                }
                break;
            case R.id.pangui_area:
                showOption(AREA);
                break;
            case R.id.pangui_product:
                showOption(PRODUCT);
                break;
            case R.id.pangui_cover:
                // A tap on the grey cover closes whichever panel is open.
                cover.setVisibility(View.GONE);
                hideOptions();
                break;
            default:
                break;
        }
    }
    /**
     * Long toast centred on screen, used for the errors and server messages in this activity.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 12:
                //品牌筛选返回
                if (resultCode == RESULT_OK) {
                    // Names over 13 characters are cut to 10 plus an ellipsis, so a 15-character
                    // name becomes 13; names of 13 or fewer stay whole.
                    String brandName = data.getStringExtra("name");
                    int brandId = data.getIntExtra("id", 0);
                    if (brandName != null && !"".equals(brandName) && brandName.length() > 13) {
                        brandName = brandName.substring(0, 10) + "...";
                    }
                    brandMenu.setTitle(brandName);
                    // A new brand reloads from page 1; an id of 0 drops the brand filter.
                    brandid = brandId;

                    getPangui(INIT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view follows the activity's lifecycle, as the Baidu map SDK expects.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // areaDb was opened once in init and is closed here with the activity.
        if (areaDb != null) {
            areaDb.close();
        }
    }
}
