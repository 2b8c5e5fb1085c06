/*
 * Shows companies near a location on a Baidu map and in a pull-to-refresh list, with filters for
 * area, product type and brand. The query location comes from the field itself, from the
 * application, or from a device location lookup. It can also come from geocoding a picked or typed
 * area, or from where the user pans the map. getYjwh fills in a missing location and initializes
 * the map once, then queryYjwh fetches one page of companies over HTTP. Each reply is parsed with
 * Gson, drawn as markers that carry their company in an extra bundle, and added to the list
 * adapter, while currentpage and loadMore track paging across INIT, REFRESH and LOAD_MORE calls.
 * Tapping a list row or a marker's info window opens DetailActivity for that company.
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

/**
 * Also acts as the click listener for the area tab, product tab, cover and area-search button;
 * every query goes through getYjwh so the location and map are ready before queryYjwh runs.
 */
public class YJWHActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Values for head, naming which dropdown is open: NONE when both are closed, AREA for the
     * province, city and county lists, PRODUCT for the product list.
     */
    private static final int NONE = 0;
    private static final int AREA = 1;
    private static final int PRODUCT = 2;

    private MapView mMapView;
    private DragListView yjwhList;
    private View cover;
    private EditText et_searchArea;
    private TextView areaTxt;
    private TextView productTxt;
    private LinearLayout linear_area;
    private ListView provinceList;
    private ListView cityList;
    private ListView countyList;
    private AreaDb areaDb;
    private AreaAdapter provinceAdapter;
    private AreaAdapter cityAdapter;
    private AreaAdapter countyAdapter;
    /**
     * Ids of the chosen province, city and county, with 0 meaning none chosen; each click handler
     * compares the tapped id with these to ignore a repeat tap, and a change at a higher level
     * resets the lower ones to 0.
     */
    private int provinceId;
    private int cityId;
    private int countyId;
    private MenuItem brandMenu;
    //产品分类
    private ListView productList;
    private SimpleProductAdapter simpleProductAdapter;
    /**
     * Names of the chosen area parts, joined into the geocoding address once a county is picked;
     * null means not chosen.
     */
    private String province;
    private String city;
    private String county;
    /**
     * Selected product name; null, empty or the all entry sends no product filter.
     */
    private String product;
    /**
     * Brand id returned from BrandActivity; only values above 0 are sent as a filter, so 0 means
     * any brand.
     */
    private int brandid;

    private CompanyAdapter companyAdapter;

    /**
     * Query types passed to getYjwh and queryYjwh: INIT empties the list before the request,
     * REFRESH replaces the list once the reply arrives, LOAD_MORE appends the next page.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    /**
     * LIST and MAP are values of status only, not query types, even though LIST has the same
     * number as REFRESH.
     */
    private static final int LIST = 2;

    private static final int MAP = 1;
    private int status = MAP;//当前状态，列表或地图
    private LinearLayout listLayout;
    /**
     * Centre of the current query, sent as lat and lon; replaced by geocoding results and by
     * finished map moves, and read from the application or a location lookup while null.
     */
    private Location location;//当前查询位置
    /**
     * Set true only after a successful page, so a pull-up asks for another page only when the last
     * reply had data.
     */
    private boolean loadMore = false;
    /**
     * Next page to request: reset to 1 by INIT and REFRESH, incremented after each successful
     * reply.
     */
    private int currentpage = 1;
    private int head = NONE;

    private MyProgressDialog dialog;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * One info window view reused for every marker; its image and text are rewritten on each
     * marker tap.
     */
    private View infoView;
    private ImageView info_img;
    private TextView info_txt;
    /**
     * Company shown in the info window, or null after a tap on the map; the info view's click
     * opens a detail screen only while it is set.
     */
    private Company currentCompany;
    /**
     * Guards initMap so the listeners and the first centring are applied once, on the first query
     * that has a location.
     */
    private boolean mapInitDone = false;//地图初始化完成

    /**
     * Enables the up arrow and builds the whole screen in init, which also starts the first query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjwh);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        init();
    }

    /**
     * Keeps the brand item so onActivityResult can show the chosen brand name as its title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_yjwh, menu);

        brandMenu = menu.findItem(R.id.yjwh_brand);

        return true;
    }

    /**
     * Home finishes the screen; the brand item opens BrandActivity with itemType 2 for a result
     * under request code 12, handled in onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        } else if (id == R.id.yjwh_brand) {
            Intent intent = new Intent();
            intent.setClass(this, BrandActivity.class);
            intent.putExtra("itemType", 2);
            startActivityForResult(intent, 12);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires every view, adapter and listener, then issues the INIT query; the province list is
     * filled from AreaDb, while the city, county and company lists start empty.
     */
    private void init() {
        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        // Info window images are cached in memory and on disk and stretched to the image view's
        // size.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        infoView = LayoutInflater.from(this).inflate(R.layout.active_info_layout, null);
        info_img = infoView.findViewById(R.id.info_img);
        info_txt = infoView.findViewById(R.id.info_txt);
        // The progress dialog is not dismissed by a tap outside it; queryYjwh shows it and closes
        // it in onFinish.
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        DragImageView dragImageView = findViewById(R.id.yjwh_dragimage);

        listLayout = findViewById(R.id.yjwh_list_layout);
        mMapView = findViewById(R.id.yjwh_bmapView);


        LinearLayout areaLayout = findViewById(R.id.yjwh_area);
        areaTxt = findViewById(R.id.yjwh_area_txt);
        LinearLayout productLayout = findViewById(R.id.yjwh_product);
        productTxt = findViewById(R.id.yjwh_product_txt);
        cover = findViewById(R.id.yjwh_cover);
        linear_area = findViewById(R.id.yjwh_list_area);
        provinceList = findViewById(R.id.yjwh_list_province);
        cityList = findViewById(R.id.yjwh_list_city);
        countyList = findViewById(R.id.yjwh_list_county);
        //产品
        productList = findViewById(R.id.yjwh_listview_product);

        yjwhList = findViewById(R.id.yjwh_list);
        et_searchArea = findViewById(R.id.yjwh_search_area_txt);
        Button btn_searchArea = findViewById(R.id.yjwh_search_area_btn);

        areaDb = new AreaDb(this);
        //取得所有省份信息
        List<Area> provinces = areaDb.getProvinces();
        //省份加载成适配器到listview
        provinceAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, provinces);
        provinceList.setAdapter(provinceAdapter);
        // Tapping a different province loads its cities, empties the county list and drops any
        // city and county choice; tapping the province already chosen does nothing, and no query
        // runs here.
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                if (area.getId() != provinceId) {
                    provinceAdapter.resetData();
                    area.setSelected(true);//选中
                    provinceAdapter.notifyDataSetChanged();
                    //获取市的信息
                    List<Area> cities = areaDb.getCities(area.getId());
                    cityAdapter.clear();
                    cityAdapter.addAll(cities);
                    cityAdapter.notifyDataSetChanged();
                    province = area.getName();
                    provinceId = area.getId();
                    city = null;
                    county = null;
                    cityId = 0;
                    countyId = 0;
                    countyAdapter.clear();
                    countyAdapter.notifyDataSetChanged();
                }
            }
        });

        List<Area> cities = new ArrayList<>();
        cityAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, cities);
        cityList.setAdapter(cityAdapter);

        List<Area> counties = new ArrayList<>();
        countyAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, counties);
        countyList.setAdapter(countyAdapter);

        // Same pattern one level down: a new city fills the county list and clears the county
        // choice, but no query runs until a county is picked.
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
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
        // Picking a different county sets the area label, closes the dropdown and geocodes the
        // joined name; a repeat tap on the chosen county does nothing.
        countyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                if (countyId != area.getId()) {
                    countyAdapter.resetData();
                    area.setSelected(true);
                    countyAdapter.notifyDataSetChanged();
                    areaTxt.setText(area.getName());
                    countyId = area.getId();
                    county = area.getName();
                    hideOptions();
                    // A part equal to the level above is skipped, so province A, city A, county B
                    // gives the address "AB", while province A, city C, county B gives "ACB".
                    String address = "";
                    if (province != null) {
                        address += province;

                        if (city != null) {
                            if (!city.equals(province)) {
                                address += city;
                            }

                            if (county != null) {
                                if (!county.equals(city)) {
                                    address += county;
                                }
                                //根据地名查询坐标
                                searchYjwhByArea(address);
                            }
                        }
                    }
                }
            }
        });
//产品初始化
        String[] productData = getResources().getStringArray(R.array.product_types);
        // The product list starts with an all entry, followed by the names from the product_types
        // array; choosing the all entry removes the product filter in queryYjwh.
        List<Product> products = new ArrayList<>();
        Product allProduct = new Product();
        allProduct.setName("全部");
        products.add(allProduct);

        for (String name : productData) {
            Product p = new Product();
            p.setName(name);
            products.add(p);
        }

        simpleProductAdapter = new SimpleProductAdapter(this, R.layout.listitem_options_layout, products);
        productList.setAdapter(simpleProductAdapter);
        // Every product tap, even on the current choice, closes the dropdown and reloads from page
        // 1.
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product p = (Product) parent.getAdapter().getItem(position);
                simpleProductAdapter.resetData();
                p.setSelected(true);
                simpleProductAdapter.notifyDataSetChanged();
                productTxt.setText(p.getName());
                product = p.getName();

                hideOptions();
                getYjwh(INIT);
            }
        });

        List<Company> companies = new ArrayList<>();
        companyAdapter = new CompanyAdapter(this, R.layout.listitem_company_layout, companies);
        yjwhList.setAdapter(companyAdapter);
        // Pull-down reloads page 1 at the same location; loadMore is cleared first so a pull-up
        // during the refresh requests no page.
        yjwhList.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                loadMore = false;
                getYjwh(REFRESH);
            }
        });
        // Pull-up requests the next page only while the last reply succeeded.
        yjwhList.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (loadMore) {
                    getYjwh(LOAD_MORE);
                }
            }
        });

        // Rows open DetailActivity with type 7 and the company id, the same extras the info window
        // click sends.
        yjwhList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Company company = (Company) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(YJWHActivity.this, DetailActivity.class);
                intent.putExtra("type", 7);
                intent.putExtra("id", company.getId());
                startActivity(intent);
            }
        });

        // The image is not draggable and works as a toggle between map and list; status also
        // decides whether queryYjwh shows the progress dialog and the server's error message.
        dragImageView.setIsDragable(false);
        dragImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == LIST) {//切换到地图
                    status = MAP;
                    listLayout.setVisibility(View.GONE);
                    mMapView.setVisibility(View.VISIBLE);
                } else {//处于地图，切换列表界面
                    status = LIST;
                    listLayout.setVisibility(View.VISIBLE);
                    mMapView.setVisibility(View.GONE);
                }
            }
        });

        // After a map tap clears currentCompany, a click on this view does nothing.
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentCompany != null) {
                    Intent intent = new Intent();
                    intent.setClass(YJWHActivity.this, DetailActivity.class);
                    intent.putExtra("type", 7);
                    intent.putExtra("id", currentCompany.getId());
                    startActivity(intent);
                }
            }
        });

        areaLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        cover.setOnClickListener(this);
        btn_searchArea.setOnClickListener(this);

        // The first query resolves the location and initializes the map before fetching page 1.
        getYjwh(INIT);

    }

    //初始化百度地图
    private void initMap() {
        // Needs location to be set, which getYjwh ensures before calling it; the built-in zoom
        // controls are turned off, and the map's second child is hidden when it is an ImageView or
        // ZoomControls.
        mMapView.showZoomControls(false);
        //隐藏地图上的缩放控件
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        // Centres the map on the query location at zoom 13, the same zoom searchYjwhByArea uses.
        final BaiduMap mBaiduMap = mMapView.getMap();
        LatLng point = new LatLng(location.getLatitude(), location.getLontitude());
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(point)
                .zoom(13)
                .build();

        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);

        // Each marker carries its Company in an extra bundle under "company", set in queryYjwh; a
        // tap fills the shared info view and shows it at the company's coordinates.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Company company = (Company) marker.getExtraInfo().get("company");
                if (company != null) {
                    LatLng pt = new LatLng(company.getLatitude(), company.getLongitude());
                    info_txt.setText(company.getCompanyTitle());
                    imageLoader.displayImage(company.getCompanyImage(), info_img, options);
                    InfoWindow infoWindow = new InfoWindow(infoView, pt, -115);
                    mBaiduMap.showInfoWindow(infoWindow);
                    currentCompany = company;
                }

                return false;
            }
        });

        // A tap on empty map closes the info window and forgets the company; POI taps are left
        // unhandled.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                currentCompany = null;
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            /**
             * 地图状态改变开始时的回调函数
             *
             * @param mapStatus 地图状态改变开始时的地图状态
             */
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            /**
             * 地图状态变化中的回调函数
             *
             * @param mapStatus 当前地图状态
             */
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            /**
             * 地图状态改变结束后的回调函数
             *
             * @param mapStatus 地图状态改变结束后的地图状态
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // When a pan or zoom finishes, the map centre becomes the query location and the
                // list reloads from page 1. A status centred on the location already searched is
                // the screen's own move (initMap and the area search send their own query), so it
                // reloads nothing.
                double lat = mapStatus.target.latitude;
                double lon = mapStatus.target.longitude;
                // The comparison is exact, so any other target, however close, replaces the
                // location.
                if (lat == location.getLatitude() && lon == location.getLontitude())
                    return;
                location = new Location();
                location.setLatitude(lat);
                location.setLontitude(lon);
                // REFRESH keeps the current rows until the reply replaces them, and paging
                // restarts at page 1.
                getYjwh(REFRESH);
            }
        });

        // Set only after the listeners are installed, so later queries skip initMap.
        mapInitDone = true;
    }

    //取得位置后查询公司，地图未初始化时先初始化地图
    private void getYjwh(int type) {
        // The location is taken from this field first, then from MyApplication; only when both are
        // null does a ComputLocation lookup run, and the query then waits for its callback.
        if (location == null) {
            MyApplication myApplication = (MyApplication) getApplication();
            location = myApplication.getLocation();
        }

        if (location == null) {
            ComputLocation computLocation = new ComputLocation(this);
            computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {
                @Override
                public void onComplete(Location bdlocation) {
                    // When the lookup yields nothing, the user is asked to turn on location and no
                    // query runs, so the map and list keep what they showed.
                    if (bdlocation == null) {
                        showToast("无法获取当前位置，请开启定位");
                    } else {
                        location = bdlocation;
                        // On either path the map is initialized on the first query that has a
                        // location and before the fetch, because initMap reads location.
                        if (!mapInitDone) {
                            initMap();
                        }
                        queryYjwh(type);
                    }
                }
            });
            computLocation.getLocation();
        } else {
            if (!mapInitDone) {
                initMap();
            }
            queryYjwh(type);
        }
    }

    /**
     * Geocodes an area name, passing the same text as address and as city; on a hit the query
     * moves there and the map follows.
     */
    private void searchYjwhByArea(String area) {
        GeoCodeOption option = new GeoCodeOption();
        option.address(area);
        option.city(area);
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // Each search has its own GeoCoder, released once its answer is in.
                geoCoder.destroy();
                LatLng latLng = geoCodeResult.getLocation();
                // A result without coordinates leaves location unchanged and only shows a message.
                if (latLng == null) {
                    showToast("未查询到输入地址");
                } else {
                    // location is replaced before getYjwh(INIT) and before the map moves: the
                    // request reads it, and the map status callback compares its target against
                    // it.
                    location = new Location();
                    location.setLatitude(latLng.latitude);
                    location.setLontitude(latLng.longitude);
                    getYjwh(INIT);

                    final BaiduMap mBaiduMap = mMapView.getMap();
                    MapStatus mMapStatus = new MapStatus.Builder()
                            .target(latLng)
                            .zoom(13)
                            .build();

                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    mBaiduMap.setMapStatus(mapStatusUpdate);

                    // The keyboard is closed only after a successful search, using the search
                    // field's window token.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
     * Sends one page request with the location, fixed type 7, optional product and brand filters
     * and the page number, then updates map, list and paging from the reply.
     */
    private void queryYjwh(final int type) {
        // INIT and REFRESH restart paging; INIT also empties the list at once, while REFRESH
        // leaves the rows in place until the reply.
        if (type == INIT || type == REFRESH) {
            currentpage = 1;
            loadMore = false;
        }
        if (type == INIT) {
            companyAdapter.clear();
            companyAdapter.notifyDataSetChanged();
        }

        String url = "http://app.example/?api/getcompanylist/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("lat", "" + location.getLatitude());
        params.put("lon", "" + location.getLontitude());
        params.put("type", 7);
        //产品
        if (product != null && !"".equals(product) && !"全部".equals(product)) {
            params.put("product", product);
        }
        //品牌
        if (brandid > 0) {
            params.put("brand", brandid);
        }
        params.put("page", currentpage);//当前页码

        // The dialog appears only for INIT and LOAD_MORE while the list is showing; a pull-down
        // refresh or a query in map mode shows none.
        if (type != REFRESH && status == LIST) {
            dialog.setMsg("加载中...");
            dialog.show();
        }

        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure only shows a message; list, map and paging stay as they were,
                // and onFinish still closes the dialog and updates the list.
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
                BaiduMap mBaiduMap = mMapView.getMap();
                // ret 1 means a page of companies; any other value is treated as an end-of-data or
                // error reply.
                if (companyRet.getRet() == 1) {
                    // Markers are cleared on INIT and REFRESH so the map holds only the current
                    // query's pages, while LOAD_MORE adds to them.
                    if (type == INIT || type == REFRESH) {
                        mBaiduMap.clear();
                    }
                    if (type == REFRESH) {
                        companyAdapter.clear();
                        companyAdapter.notifyDataSetChanged();
                    }

                    // Each company gets a marker at its coordinates with itself stored under
                    // "company", which the marker listener in initMap reads back.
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

                    // After page 1 succeeds, currentpage becomes 2 and loadMore true, so the next
                    // pull-up requests page 2.
                    loadMore = true;
                    currentpage++;
                } else {
                    // On any other ret, INIT and REFRESH empty the map, REFRESH empties the list,
                    // and loadMore turns false so pull-up stops; LOAD_MORE keeps what is shown,
                    // and the server message appears only in list mode.
                    if (type == INIT || type == REFRESH) {
                        mBaiduMap.clear();
                    }
                    if (type == REFRESH) {
                        companyAdapter.clear();
                        companyAdapter.notifyDataSetChanged();
                    }
                    if (status == LIST) {
                        showToast(companyRet.getMsg());
                    }
                    loadMore = false;
                }
            }

            @Override
            public void onFinish() {
                // A REFRESH passes loadMore to resetHeadview, any other type passes it to
                // setLoadMore, so the list learns whether another page may follow.
                dialog.dismiss();
                if (type == REFRESH) {
                    yjwhList.resetHeadview(loadMore);
                } else {
                    yjwhList.setLoadMore(loadMore);
                }
            }
        });
    }

    /**
     * Closes both dropdowns and the cover, turns both tab labels black and sets head to NONE.
     */
    private void hideOptions() {
        cover.setVisibility(View.GONE);
        linear_area.setVisibility(View.GONE);
        productList.setVisibility(View.GONE);
        areaTxt.setTextColor(getResources().getColor(R.color.black));
        productTxt.setTextColor(getResources().getColor(R.color.black));
        head = NONE;
    }

    /**
     * Works as a toggle: the tab already open just closes. Otherwise everything is closed first,
     * then the requested dropdown opens with its lists scrolled to the adapters' selections, its
     * label turns red, the cover shows, and head records it.
     */
    private void showOption(int type) {
        if (head == type) {
            hideOptions();
        } else {
            hideOptions();
            switch (type) {
                case AREA: {
                    areaTxt.setTextColor(getResources().getColor(R.color.red));
                    linear_area.setVisibility(View.VISIBLE);
                    provinceList.setSelection(provinceAdapter.getSelection());
                    cityList.setSelection(cityAdapter.getSelection());
                    countyList.setSelection(countyAdapter.getSelection());
                }
                break;
                case PRODUCT: {
                    productTxt.setTextColor(getResources().getColor(R.color.red));
                    productList.setSelection(simpleProductAdapter.getSelection());
                    productList.setVisibility(View.VISIBLE);
                }
                break;
            }
            cover.setVisibility(View.VISIBLE);
            head = type;
        }
    }

    /**
     * Sends the area and product tabs to showOption, the cover to hideOptions, and the search
     * button to a geocoding search.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yjwh_area:
                showOption(AREA);
                break;
            case R.id.yjwh_product: {
                showOption(PRODUCT);
            }
            break;
            case R.id.yjwh_cover: {
                cover.setVisibility(View.GONE);
                hideOptions();
            }
            break;
            case R.id.yjwh_search_area_btn: {
                // A blank entry does nothing; otherwise the picked province, city and county and
                // their lists are cleared and the area label reset, because the typed place now
                // sets the location.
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

                    searchYjwhByArea(area);
                }
            }
            break;
        }
    }

    /**
     * Messages appear centred for the long duration.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Only request code 12 from the brand menu is handled, and a canceled result keeps the current
     * brand filter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 12: {
                if (resultCode == RESULT_OK) {
                    String brandName = data.getStringExtra("name");
                    int brandId = data.getIntExtra("id", 0);
                    if (brandName != null && !"".equals(brandName)) {
                        // A name longer than 13 characters keeps its first 10 plus "...", so a
                        // 20-character name shows as 13 characters, while a name of 11 to 13
                        // characters shows whole.
                        if (brandName.length() > 13) {
                            brandName = brandName.substring(0, 10) + "...";
                        }
                    }
                    brandMenu.setTitle(brandName);
                    // The returned id replaces the brand filter, 0 when the extra is missing, and
                    // INIT reloads from page 1.
                    this.brandid = brandId;
                    getYjwh(INIT);
                }
            }
            break;
        }
    }

    /**
     * The map view gets the activity's resume, pause and destroy calls forwarded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Besides the map view, destroy closes the AreaDb opened in init.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (areaDb != null) {
            areaDb.close();
        }
    }
}
