/*
 * Lists companies near a location both as map markers and as a pull-to-refresh list, filtered by
 * product type, brand and a picked or typed area. init wires the views and the area, product and
 * company lists, then calls getJingxiao. That method finds a location (the field, then the
 * application, then a fresh fix), sets up the map once, and hands off to queryJingxiao for one
 * paged request whose reply fills both the markers and the list adapter. The shared state is
 * location, the filters, currentpage and loadMore: a product, brand or area change and a finished
 * map move each first replace location or a filter, then reload from page 1, while scrolling the
 * list asks for later pages. The map depends on the MapView lifecycle calls forwarded from
 * onResume, onPause and onDestroy.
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
 * Acts as its own click listener for the area header, the product header, the cover and the area
 * search button, and onClick tells them apart by view id.
 */
public class JingxiaoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * MAP and LIST share values with AREA, PRODUCT, INIT and REFRESH (1 and 2), so each constant
     * only means something with its own field or parameter: status takes MAP or LIST, head takes
     * NONE, AREA or PRODUCT, and getJingxiao takes INIT, REFRESH or LOAD_MORE.
     */
    private static final int NONE = 0;
    private static final int AREA = 1;
    private static final int PRODUCT = 2;
    private static final int MAP = 1;
    private static final int LIST = 2;
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    /**
     * List with a pull header and a load footer; its onRefresh and onLoad callbacks drive the
     * REFRESH and LOAD_MORE queries.
     */
    private DragListView jingxiaoList;
    /**
     * Inflated once in init and reused for every marker's info window; each marker tap overwrites
     * its image and text.
     */
    private View infoView;
    private LinearLayout listLayout;
    /**
     * Centre of every query. getJingxiao fills it lazily, and area search and map moves replace it
     * with a new object; initMap and queryJingxiao read it without a null check, so they run only
     * after getJingxiao has one.
     */
    private Location location;
    private MapView mMapView;
    /**
     * Records whether the map or the list is showing. In LIST the progress dialog and the server's
     * error messages appear; in MAP both stay hidden.
     */
    private int status = MAP;
    private LinearLayout linear_area;
    private TextView areaTxt;
    private TextView productTxt;
    private ListView provinceList;
    private ListView cityList;
    private ListView countyList;
    private ListView productList;
    private AreaAdapter provinceAdapter;
    private AreaAdapter cityAdapter;
    private AreaAdapter countyAdapter;
    private SimpleProductAdapter simpleProductAdapter;
    private CompanyAdapter companyAdapter;
    /**
     * Shown behind an open option panel so a tap outside the panel closes it.
     */
    private View cover;
    private AreaDb areaDb;
    private String province;
    private String city;
    private String county;
    /**
     * Ids of the picked area levels, with 0 meaning nothing picked; the click handlers compare
     * against them so a second tap on the same item is ignored.
     */
    private int provinceId;
    private int cityId;
    private int countyId;
    /**
     * Product filter name; null, empty or the catch-all first entry adds no product parameter to
     * the request.
     */
    private String product;
    /**
     * Only a reply with ret 1 sets this to true; any other reply or a pull-to-refresh clears it.
     * onLoad fetches another page only while it is true.
     */
    private boolean loadMore = false;
    /**
     * Page that the next request asks for. Example: INIT sends page 1 and a good reply moves it to
     * 2, so the next LOAD_MORE sends page 2 and a good reply moves it to 3.
     */
    private int currentpage = 1;
    /**
     * Which option panel is open, so that showOption can close that panel when its header is
     * tapped again.
     */
    private int head = NONE;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Company whose info window is showing; a marker tap sets it, a map tap clears it, and a tap
     * on the info window reads it.
     */
    private Company currentCompany;
    private ImageView info_img;
    private TextView info_txt;
    private MyProgressDialog dialog;
    /**
     * Kept from onCreateOptionsMenu so that onActivityResult can show the chosen brand's name as
     * the item title.
     */
    private MenuItem brandMenu;
    /**
     * Brand filter; a value of 0 or less adds no brand parameter.
     */
    private int brandid;
    private EditText et_searchArea;
    /**
     * Lets getJingxiao run initMap just once, on the first query that has a location.
     */
    private boolean mapInitDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingxiao);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // init builds every list and listener and ends with the first query, so it has to run
        // after setContentView has supplied the views.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_jingxiao, menu);
        brandMenu = menu.findItem(R.id.jingxiao_brand);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.jingxiao_brand) {
            // Request code 12 is the one that onActivityResult handles, reading the picked brand's
            // name and id from the returned intent.
            Intent intent = new Intent();
            intent.setClass(this, BrandActivity.class);
            intent.putExtra("itemType", 2);
            startActivityForResult(intent, 12);
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        // Options for the info window image: cached in memory and on disk, and stretched to fill
        // the view.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        infoView = LayoutInflater.from(this).inflate(R.layout.active_info_layout, null);
        info_img = (ImageView) infoView.findViewById(R.id.info_img);
        info_txt = (TextView) infoView.findViewById(R.id.info_txt);
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        DragImageView dragImageView = (DragImageView) findViewById(R.id.jingxiao_dragimage);
        listLayout = (LinearLayout) findViewById(R.id.jingxiao_list_layout);
        mMapView = (MapView) findViewById(R.id.jingxiao_bmapView);
        LinearLayout areaLayout = (LinearLayout) findViewById(R.id.jingxiao_area);
        areaTxt = (TextView) findViewById(R.id.jingxiao_area_txt);
        LinearLayout productLayout = (LinearLayout) findViewById(R.id.jingxiao_product);
        productTxt = (TextView) findViewById(R.id.jingxiao_product_txt);
        cover = findViewById(R.id.jingxiao_cover);
        linear_area = (LinearLayout) findViewById(R.id.jingxiao_list_area);
        provinceList = (ListView) findViewById(R.id.jingxiao_list_province);
        cityList = (ListView) findViewById(R.id.jingxiao_list_city);
        countyList = (ListView) findViewById(R.id.jingxiao_list_county);
        productList = (ListView) findViewById(R.id.jingxiao_listview_product);
        jingxiaoList = (DragListView) findViewById(R.id.jingxiao_list);
        et_searchArea = (EditText) findViewById(R.id.jingxiao_search_area_txt);
        Button btn_searchArea = (Button) findViewById(R.id.jingxiao_search_area_btn);

        areaDb = new AreaDb(this);
        // Only provinces are loaded at start. The city and county adapters begin empty and are
        // filled from areaDb as the level above them is picked.
        List<Area> provinces = areaDb.getProvinces();
        provinceAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, provinces);
        provinceList.setAdapter(provinceAdapter);
        provinceList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                // A new province goes through resetData and marks itself selected, loads its
                // cities, and clears the chosen city, county and the county list, so no county can
                // remain from a different province.
                if (area.getId() != provinceId) {
                    provinceAdapter.resetData();
                    area.setSelected(true);
                    provinceAdapter.notifyDataSetChanged();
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
        List<Area> cities = new ArrayList<Area>();
        cityAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, cities);
        cityList.setAdapter(cityAdapter);
        List<Area> counties = new ArrayList<Area>();
        countyAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, counties);
        countyList.setAdapter(countyAdapter);
        cityList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                // A new city loads its counties and clears the chosen county; tapping the current
                // city again does nothing.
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
        countyList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                // Picking a county closes the panel and geocodes the joined names, skipping any
                // name equal to the level above. Province X, city X, county Y gives XY; province
                // P, city C, county C gives PC. No search runs until a province and a city have
                // been picked.
                if (countyId != area.getId()) {
                    countyAdapter.resetData();
                    area.setSelected(true);
                    countyAdapter.notifyDataSetChanged();
                    // The header label shows only the county name, not the full joined address.
                    areaTxt.setText(area.getName());
                    countyId = area.getId();
                    county = area.getName();
                    hideOptions();
                    String address = "";
                    if (province != null) {
                        address += province;
                        if (city != null) {
                            if (!city.equals(province)) {
                                address += city;
                            }
                            if (county != null) {
                                if(!county.equals(city)){
                                    address += county;
                                }
                                searchJingxiaoByArea(address);
                            }
                        }
                    }
                }
            }
        });
        // The first entry is a catch-all named 全部, which queryJingxiao treats as no product
        // filter; the rest follow the product_types string array in order.
        String[] productData = getResources().getStringArray(R.array.product_types);
        List<Product> products = new ArrayList<Product>();
        Product allProduct = new Product();
        allProduct.setName("全部");
        products.add(allProduct);
        for (String name : productData) {
            Product product = new Product();
            product.setName(name);
            products.add(product);
        }
        simpleProductAdapter = new SimpleProductAdapter(this, R.layout.listitem_options_layout, products);
        productList.setAdapter(simpleProductAdapter);
        productList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = (Product) parent.getAdapter().getItem(position);
                simpleProductAdapter.resetData();
                product.setSelected(true);
                simpleProductAdapter.notifyDataSetChanged();
                productTxt.setText(product.getName());
                // Every product choice, the catch-all included, reloads from page 1 with INIT.
                JingxiaoActivity.this.product = product.getName();
                hideOptions();
                getJingxiao(INIT);
            }
        });
        List<Company> companies = new ArrayList<Company>();
        companyAdapter = new CompanyAdapter(this, R.layout.listitem_company_layout, companies);
        jingxiaoList.setAdapter(companyAdapter);
        // loadMore is cleared before the refresh starts, so a load-more footer that fires while
        // the refresh is pending does nothing; the reply decides whether paging may resume.
        jingxiaoList.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                loadMore = false;
                getJingxiao(REFRESH);
            }
        });
        jingxiaoList.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (loadMore) {
                    getJingxiao(LOAD_MORE);
                }
            }
        });
        // A tap on a row opens DetailActivity with type 3 and the company id, the same as a tap on
        // the map's info window.
        jingxiaoList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Company company = (Company) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(JingxiaoActivity.this, DetailActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("id", company.getId());
                startActivity(intent);
            }
        });
        // The image is not dragged; it only toggles between the list and the map and switches
        // status, which in turn decides whether later queries show the dialog and messages.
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
                // Once a map tap has cleared currentCompany, a tap on a stale info view opens
                // nothing.
                if (currentCompany != null) {
                    Intent intent = new Intent();
                    intent.setClass(JingxiaoActivity.this, DetailActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("id", currentCompany.getId());
                    startActivity(intent);
                }
            }
        });
        areaLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        cover.setOnClickListener(this);
        btn_searchArea.setOnClickListener(this);
        // The first load is a full INIT load, and it also sets up the map once a location is known.
        getJingxiao(INIT);
    }

    /**
     * Requires location to be set. Centres the map there at zoom 14 and installs the marker,
     * map-tap and status listeners; the marker listener reads the Company that queryJingxiao
     * stores in each marker's extra bundle under "company".
     */
    private void initMap() {
        mMapView.showZoomControls(false);
        // Besides turning off the zoom controls, the map's child at index 1 is made invisible when
        // it is an ImageView or a ZoomControls.
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        final BaiduMap mBaiduMap = mMapView.getMap();
        LatLng point = new LatLng(location.getLatitude(), location.getLontitude());
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(point)
                .zoom(14)
                .build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Company company = (Company) marker.getExtraInfo().get("company");
                if (company != null) {
                    LatLng pt = new LatLng(company.getLatitude(), company.getLongitude());
                    info_txt.setText(company.getCompanyTitle());
                    imageLoader.displayImage(company.getCompanyImage(), info_img, options);
                    // The window is anchored at the company's own coordinates, the same point its
                    // marker was placed at.
                    InfoWindow infoWindow = new InfoWindow(infoView, pt, -115);
                    mBaiduMap.showInfoWindow(infoWindow);
                    currentCompany = company;
                }
                // Returns false, so the click is not reported as consumed.
                return false;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map closes the info window and forgets the company, so the info
                // view's click handler does nothing afterwards.
                currentCompany = null;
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

            // Each pan or zoom that ends makes the new map centre the search location and reloads
            // from page 1. A status centred on the location already searched is the screen's own
            // move (initMap and the area search send their own query), so it reloads nothing.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                double lat = mapStatus.target.latitude;
                double lon = mapStatus.target.longitude;
                if (lat == location.getLatitude() && lon == location.getLontitude())
                    return;
                // REFRESH keeps the old rows until the reply arrives and restarts at page 1 around
                // the new centre.
                location = new Location();
                location.setLatitude(lat);
                location.setLontitude(lon);
                getJingxiao(REFRESH);
            }
        });
        mapInitDone = true;
    }

    /**
     * Looks for a location in three places, in order: the field, the application's stored
     * location, and a new fix from ComputLocation that arrives in a callback. With a location
     * already known the query runs at once; otherwise it runs in the callback, or not at all when
     * no fix comes back, leaving the list and map as they were.
     */
    private void getJingxiao(final int type) {
        if (location == null) {
            MyApplication myApplication = (MyApplication) getApplication();
            location = myApplication.getLocation();
        }
        if (location == null) { // 当定位信息不存在时，尝试获取
            ComputLocation computLocation = new ComputLocation(this);
            computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {
                @Override
                public void onComplete(Location bdlocation) {
                    if (bdlocation == null) {
                        showToast("无法获取当前位置，请开启定位");
                    } else {
                        // The new fix is kept only in this activity's field, so later queries
                        // reuse it without asking again.
                        location = bdlocation;
                        if(!mapInitDone) {
                            initMap();
                        }
                        queryJingxiao(type);
                    }
                }
            });
            computLocation.getLocation();
        } else {
            if(!mapInitDone) {
                initMap();
            }
            queryJingxiao(type);
        }
    }

    /**
     * Geocodes an area name, passing it as both address and city. On a hit it makes the result the
     * new location, reloads with INIT and centres the map there at zoom 14; on a miss only a
     * message shows and location keeps its old value.
     */
    private void searchJingxiaoByArea(String area) {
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
                if (latLng == null) {
                    showToast("未查询到输入地址");
                } else {
                    // location is set before getJingxiao(INIT), so the reload uses the geocoded
                    // point and not the old one.
                    location = new Location();
                    location.setLatitude(latLng.latitude);
                    location.setLontitude(latLng.longitude);
                    getJingxiao(INIT);
                    BaiduMap mBaiduMap = mMapView.getMap();
                    MapStatus mMapStatus = new MapStatus.Builder()
                            .target(latLng)
                            .zoom(14)
                            .build();
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    mBaiduMap.setMapStatus(mapStatusUpdate);
                    // The soft keyboard is hidden only after a hit; after a miss it stays open so
                    // the text can be edited.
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
     * Runs one paged request for the current location and filters. INIT and REFRESH restart at page
     * 1, and LOAD_MORE asks for currentpage, which each successful response has already moved on
     * by one. A network failure leaves currentpage and loadMore unchanged.
     */
    private void queryJingxiao(final int type) {
        if (type == INIT || type == REFRESH) {
            currentpage = 1;
            loadMore = false;
        }
        // INIT empties the list before the request is sent. REFRESH keeps the old rows until the
        // response arrives, so a pulled-down list is not blank while it waits.
        if (type == INIT) {
            companyAdapter.clear();
            companyAdapter.notifyDataSetChanged();
        }
        String url = "http://app.example/?api/getcompanylist/APP_TOKEN_PLACEHOLDER/1";
        RequestParams params = new RequestParams();
        // Coordinates are sent as strings, and type 3 goes with every request.
        params.put("lat", location.getLatitude() + "");
        params.put("lon", location.getLontitude() + "");
        params.put("type", 3);
        if (product != null && !"".equals(product) && !"全部".equals(product)) {
            params.put("product", product);
        }
        // getIntExtra defaults to 0 when the brand screen returns no id, and 0 adds no brand
        // parameter here.
        if (brandid > 0) {
            params.put("brand", brandid);
        }
        params.put("page", currentpage);
        // REFRESH already shows the list's pull header, and in map mode no dialog appears;
        // onFinish dismisses the dialog whatever the outcome.
        if (type != REFRESH && status == LIST) {
            dialog.setMsg("加载中...");
            dialog.show();
        }
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure shows only a message; onFinish still updates the header or footer
                // using the unchanged loadMore.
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
                // ret 1 is the success code; any other value goes to the else branch and is
                // reported with the server's message.
                if (companyRet.getRet() == 1) {
                    // INIT and REFRESH replace every marker, and LOAD_MORE adds markers for the new
                    // page only. On either outcome the map is cleared for a full reload, so a
                    // failed query leaves no stale markers.
                    if (type == INIT || type == REFRESH) {
                        mBaiduMap.clear();
                    }
                    if (type == REFRESH) {
                        companyAdapter.clear();
                        companyAdapter.notifyDataSetChanged();
                    }
                    // Each company gets a marker that carries the Company in its extra bundle,
                    // which the marker click listener reads back.
                    for (Company company : companyRet.getData()) {
                        LatLng point = new LatLng(company.getLatitude(), company.getLongitude());
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark);
                        OverlayOptions options = new MarkerOptions().position(point).icon(bitmapDescriptor);
                        Marker marker = (Marker) mBaiduMap.addOverlay(options);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("company", company);
                        marker.setExtraInfo(bundle);
                    }
                    // The list gets the same rows in the same order as the markers, appended after
                    // earlier pages on LOAD_MORE.
                    companyAdapter.addAll(companyRet.getData());
                    companyAdapter.notifyDataSetChanged();
                    // Any reply with ret 1, even one with few rows, allows another page and moves
                    // currentpage on by one.
                    loadMore = true;
                    currentpage++;
                } else {
                    if (type == INIT || type == REFRESH) {
                        mBaiduMap.clear();
                    }
                    if (type == REFRESH) {
                        companyAdapter.clear();
                        companyAdapter.notifyDataSetChanged();
                    }
                    // In map mode the server's message is not shown; the map simply ends up with
                    // fewer or no markers.
                    if (status == LIST) {
                        showToast(companyRet.getMsg());
                    }
                    // Stops onLoad from asking for more pages until a later query succeeds.
                    loadMore = false;
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                if (type == REFRESH) {
                    jingxiaoList.resetHeadview(loadMore);
                } else {
                    jingxiaoList.setLoadMore(loadMore);
                }
            }
        });
    }

    /**
     * Closes both panels and the cover, sets both header labels back to black and marks no panel
     * as open; county and product picks, the cover and showOption all go through it.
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
     * Tapping the header of the open panel closes it. Any other tap first closes everything, then
     * opens the requested panel with its label in red, scrolls its lists to each adapter's
     * selection and shows the cover.
     */
    private void showOption(int type) {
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
            }
            cover.setVisibility(View.VISIBLE);
            head = type;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jingxiao_search_area_btn:
                // Blank or whitespace-only input is ignored. Otherwise the picked province, city
                // and county, their lists and the label 地区 are reset before the typed text is
                // geocoded, so the area panel shows no older pick.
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

                    searchJingxiaoByArea(area);
                }
                break;
            case R.id.jingxiao_area:
                showOption(AREA);
                break;
            case R.id.jingxiao_product:
                showOption(PRODUCT);
                break;
            case R.id.jingxiao_cover:
                // A tap on the cover closes whichever panel is open.
                cover.setVisibility(View.GONE);
                hideOptions();
                break;
        }
    }

    /**
     * A long toast centred on screen; every error and notice in this activity uses it.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 12, started from the brand menu item, is handled, and only when the
        // result is RESULT_OK, so a cancelled pick changes nothing.
        switch (requestCode) {
            case 12:
                if (resultCode == RESULT_OK) {
                    String brandName = data.getStringExtra("name");
                    int brandId = data.getIntExtra("id", 0);
                    // Names longer than 13 characters become their first 10 plus "...", so a
                    // 15-character name shows as 13 characters; a name of exactly 13 is kept
                    // whole.
                    if (brandName != null && !"".equals(brandName) && brandName.length() > 13) {
                        brandName = brandName.substring(0, 10) + "...";
                    }
                    brandMenu.setTitle(brandName);
                    brandid = brandId;
                    // The new brand filter reloads from page 1 with INIT, clearing the list first.
                    getJingxiao(INIT);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView has to be told of each lifecycle step, so onResume, onPause and onDestroy
        // each forward to it.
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
        // areaDb is opened in init and closed here when the activity ends.
        if (areaDb != null) {
            areaDb.close();
        }
    }
}
