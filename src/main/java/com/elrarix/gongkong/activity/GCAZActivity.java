/*
 * Shows companies around a point both as markers on a Baidu map and as a paged, pull-to-refresh
 * list, filtered by area, project type and industry. init wires every view and listener and ends
 * with getGcaz(INIT). getGcaz resolves location from this field, then the application, then an
 * asynchronous ComputLocation fix; it builds the map once through initMap and passes the call on
 * to queryGcaz. queryGcaz sends the coordinates, filters and currentpage as an HTTP GET and turns
 * the JSON reply into markers, which carry their Company in a Bundle, and into list rows. Picking
 * a county or searching an address goes through searchGcazByArea, which geocodes the text,
 * replaces location and reloads; a finished map pan or zoom also replaces location and refreshes.
 */
package com.elrarix.gongkong.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.elrarix.gongkong.adapter.IndustryAdapter;
import com.elrarix.gongkong.adapter.SimpleProductAdapter;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Area;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.bean.Industry;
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
 * The filter tabs, the grey cover and the address search button share the onClick below. List
 * rows, option lists and map markers use their own listeners, set up in init and initMap.
 */
public class GCAZActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * NONE, AREA, PROJECT_TYPE and INDUSTRY are the values of head, the filter tab that is open;
     * showOption compares against them.
     */
    private final static int NONE = 0;
    //查询条件
    private final static int AREA = 1;
    private final static int PROJECT_TYPE = 2;
    private final static int INDUSTRY = 3;
    //显示列表或地图
    private final static int INIT = 1;
    /**
     * INIT, REFRESH and LOAD_MORE are the type argument of getGcaz and queryGcaz, while LIST and
     * MAP are values of status. The two sets overlap in value (LIST and REFRESH are both 2), so a
     * type must never be compared with status.
     */
    private final static int LIST = 2;
    /**
     * MAP shares the value 1 with INIT. status starts at MAP, so the first toggle switches to the
     * list.
     */
    private final static int MAP = 1;
    //刷新
    private final static int REFRESH = 2;
    /**
     * LOAD_MORE keeps the current list and markers and asks for page currentpage; only INIT and
     * REFRESH go back to page 1.
     */
    private final static int LOAD_MORE = 3;

    /**
     * Read by the toggle in init and by queryGcaz, which shows the loading dialog and the server's
     * error message only while status is LIST.
     */
    private int status = MAP;// 1 显示地图，2 显示列表

    /**
     * Shown by queryGcaz for INIT and LOAD_MORE requests in list mode, and dismissed in onFinish
     * after every request, whichever branch ran.
     */
    private MyProgressDialog dialog;
    //定位信息
    private Location location;
    //加载更多标志
    private boolean loadMore = false;
    //当前页码
    private int currentpage = 1;

    /**
     * The map and the list layout are visible one at a time; the drag button swaps their
     * visibility.
     */
    private MapView mMapView;
    private LinearLayout listLayout;

    //搜索
    private EditText et_searchArea;
    //查询条件
    private LinearLayout linear_area;
    /**
     * Tab labels: showOption draws the open tab red and hideOptions sets all three back to black.
     * areaTxt also shows the chosen county or the reset text 地区.
     */
    private TextView areaTxt, projectTypeTxt, industryTxt;
    /**
     * Tapping it closes whatever option panel is open, through onClick.
     */
    private View cover;//选择区域的时候，背景遮盖层
    //地区query
    private String province, city, county;
    /**
     * Ids of the chosen area levels, with 0 meaning no choice at that level. Each click listener
     * compares against these, so clicking the row that is already chosen changes nothing.
     */
    private int provinceId, cityId, countyId;
    /**
     * Opened in init for the province, city and county lookups and closed in onDestroy.
     */
    private AreaDb areaDb;
    //地区适配器
    private AreaAdapter provinceAdapter, cityAdapter, countyAdapter;
    //项目类型query
    private String projectType;
    //行业query
    private String industry;
    //查询条件
    private int head = NONE;

    /**
     * Three columns of the area picker: picking a province fills cityList, picking a city fills
     * countyList.
     */
    private ListView provinceList, cityList, countyList;
    //项目类型option list
    private ListView pjTypeList;
    //行业option list
    private ListView industryList;

    /**
     * Both option lists start with a 全部 entry, which queryGcaz treats as no filter.
     */
    private SimpleProductAdapter pjTypeAdapter;
    private IndustryAdapter industryAdapter;
    //列表适配器
    private CompanyAdapter companyAdapter;

    /**
     * Popup content for the map InfoWindow. It is inflated once and reused for every marker, so
     * its image and text are overwritten on each tap.
     */
    private View infoView;
    private ImageView info_img;
    private TextView info_txt;
    //图片显示配置
    private DisplayImageOptions options;
    //图片显示加载类
    private ImageLoader imageLoader;
    //地图初始化完毕标识
    private boolean mapInitDone = false;
    //当前激活Company
    private Company currentCompany;
    /**
     * Pull-to-refresh list. onRefresh sends REFRESH, onLoad sends LOAD_MORE only while loadMore is
     * true, and onFinish in queryGcaz reports back whether more pages may follow.
     */
    private DragListView gcazList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcaz);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // init needs the content view set above, since it looks up every view by id.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gcaz, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The Up arrow closes this screen instead of going to a parent activity.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the adapters, listeners and image options, then asks for the first page. The province
     * listener uses cityAdapter and countyAdapter, which are created further down; this works
     * because the listener only runs on a click after init has returned.
     */
    private void init() {
        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        // Options for the company picture in the marker popup. The image is cached in memory and
        // on disk, the view is cleared before each load so the last company's picture does not
        // linger, and the image is stretched to the view size.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        //布局
        infoView = LayoutInflater.from(this).inflate(R.layout.active_info_layout, null);
        info_img = (ImageView) infoView.findViewById(R.id.info_img);
        info_txt = (TextView) infoView.findViewById(R.id.info_txt);
        //加载框
        dialog = MyProgressDialog.createDialog(this);
        // A tap outside the progress dialog does not close it, so it stays until onFinish
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        DragImageView dragImageView = (DragImageView) findViewById(R.id.gcaz_dragimage);
        listLayout = (LinearLayout) findViewById(R.id.gcaz_list_layout);
        mMapView = (MapView) findViewById(R.id.gcaz_bmapView);
        LinearLayout areaLayout = (LinearLayout) findViewById(R.id.gcaz_area);
        areaTxt = (TextView) findViewById(R.id.gcaz_area_txt);
        LinearLayout pjTypeLayout = (LinearLayout) findViewById(R.id.gcaz_project_type);
        projectTypeTxt = (TextView) findViewById(R.id.gcaz_project_type_txt);
        LinearLayout industryLayout = (LinearLayout) findViewById(R.id.gcaz_industry);
        industryTxt = (TextView) findViewById(R.id.gcaz_industry_txt);
        cover = findViewById(R.id.gcaz_cover);
        //地区选择layout
        linear_area = (LinearLayout) findViewById(R.id.gcaz_list_area);
        provinceList = (ListView) findViewById(R.id.gcaz_list_province);
        cityList = (ListView) findViewById(R.id.gcaz_list_city);
        countyList = (ListView) findViewById(R.id.gcaz_list_county);
        //项目类型列表
        pjTypeList = (ListView) findViewById(R.id.gcaz_listview_project_type);
        //行业列表
        industryList = (ListView) findViewById(R.id.gcaz_listview_industry);
        //企业列表展示
        gcazList = (DragListView) findViewById(R.id.gcaz_list);
        et_searchArea = (EditText) findViewById(R.id.gcaz_search_area_txt);
        Button btn_searchArea = (Button) findViewById(R.id.gcaz_search_area_btn);
        // Provinces are read from the local database at startup; cities and counties are loaded on
        // demand by the click listeners below.
        areaDb = new AreaDb(this);
        //省
        List<Area> provinces = areaDb.getProvinces();
        provinceAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, provinces);
        provinceList.setAdapter(provinceAdapter);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                // Clicking the province already chosen does nothing. Otherwise the highlight moves
                // to this row, the city column is refilled, and the city and county choices are
                // wiped together with the county column, so no county from another province
                // remains. Choosing a province sends no query.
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
        //市
        List<Area> cities = new ArrayList<>();
        cityAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, cities);
        cityList.setAdapter(cityAdapter);
        //区
        List<Area> counties = new ArrayList<>();
        countyAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, counties);
        countyList.setAdapter(countyAdapter);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                // Like the province column one level down: a new city refills the county column
                // and clears the county choice, but sends no query.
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
                // Only a county click starts a search. It marks the row, puts the county name on
                // the tab label and closes the picker before geocoding.
                if (countyId != area.getId()) {
                    countyAdapter.resetData();
                    area.setSelected(true);
                    countyAdapter.notifyDataSetChanged();
                    areaTxt.setText(area.getName());
                    countyId = area.getId();
                    county = area.getName();
                    hideOptions();
                    // Province always starts the address; city is added only if it differs from
                    // province, and county only if it differs from city. For example 北京市, 北京市, 朝阳区
                    // gives 北京市朝阳区, while 广东省, 广州市, 天河区 gives 广东省广州市天河区.
                    String address = "";
                    // The search runs only when province and city are set; county was assigned
                    // just above.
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
                                //异步获取坐标[展示]
                                searchGcazByArea(address);
                            }
                        }
                    }
                }
            }
        });
        //项目类型列表
        Resources res = getResources();
        String[] pjTypesData = res.getStringArray(R.array.project_types);
        // Index 0 is always the 全部 entry, followed by the project_types array in its own order.
        List<Product> pjTypes = new ArrayList<>();
        Product allPjType = new Product();
        allPjType.setName("全部");
        pjTypes.add(allPjType);
        for (String name : pjTypesData) {
            Product pjType = new Product();
            pjType.setName(name);
            pjTypes.add(pjType);
        }
        pjTypeAdapter = new SimpleProductAdapter(this, R.layout.listitem_options_layout, pjTypes);
        pjTypeList.setAdapter(pjTypeAdapter);
        pjTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any click, even on the type already chosen, stores the name, closes the list and
                // reloads page 1 with INIT.
                Product product = (Product) parent.getAdapter().getItem(position);
                pjTypeAdapter.resetData();
                product.setSelected(true);
                pjTypeAdapter.notifyDataSetChanged();
                projectTypeTxt.setText(product.getName());
                projectType = product.getName();
                hideOptions();
                getGcaz(INIT);
            }
        });
        //行业列表
        List<Industry> industries = new ArrayList<>();
        // Built the same way as the project types: 全部 first, then the industry array.
        Industry allIndustry = new Industry();
        allIndustry.setName("全部");
        industries.add(allIndustry);
        String[] industryData = res.getStringArray(R.array.industry);
        for (String name : industryData) {
            Industry ind = new Industry();
            ind.setName(name);
            industries.add(ind);
        }
        industryAdapter = new IndustryAdapter(this, R.layout.listitem_options_layout, industries);
        industryList.setAdapter(industryAdapter);
        industryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Industry industry = (Industry) parent.getAdapter().getItem(position);
                industryAdapter.resetData();
                industry.setSelected(true);
                industryAdapter.notifyDataSetChanged();
                industryTxt.setText(industry.getName());
                // The outer field is named through GCAZActivity.this because the local variable
                // industry hides it.
                GCAZActivity.this.industry = industry.getName();
                hideOptions();
                getGcaz(INIT);
            }
        });
        // List rows and map markers are filled from the same server pages; the adapter starts
        // empty.
        List<Company> companies = new ArrayList<>();
        companyAdapter = new CompanyAdapter(this, R.layout.listitem_company_layout, companies);
        gcazList.setAdapter(companyAdapter);
        gcazList.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                // queryGcaz also clears loadMore for REFRESH; clearing it here as well makes
                // onLoad ignore swipes from the moment the pull starts.
                loadMore = false;
                getGcaz(REFRESH);
            }
        });
        //加载更多
        gcazList.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Ignored until a page has loaded, because loadMore becomes true only in the
                // success branch of queryGcaz.
                if (loadMore) {
                    getGcaz(LOAD_MORE);
                }
            }
        });
        gcazList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A list row and the marker popup both open DetailActivity with type 6 and the
                // company id; 6 is also the type value sent to the server.
                Company company = (Company) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(GCAZActivity.this, DetailActivity.class);
                intent.putExtra("type", 6);
                intent.putExtra("id", company.getId());
                startActivity(intent);
            }
        });
        //拖动
        dragImageView.setIsDragable(false);
        // dragImageView is made non-draggable above, so it only acts as a button that swaps
        // between the map and the list.
        dragImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any status other than LIST counts as the map view here.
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
        // The popup opens details only while a company is selected; a marker tap sets
        // currentCompany and a tap on the map clears it.
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentCompany != null) {
                    Intent intent = new Intent();
                    intent.setClass(GCAZActivity.this, DetailActivity.class);
                    intent.putExtra("type", 6);
                    intent.putExtra("id", currentCompany.getId());
                    startActivity(intent);
                }
            }
        });
        //省市区
        areaLayout.setOnClickListener(this);
        //项目类型
        pjTypeLayout.setOnClickListener(this);
        //行业
        industryLayout.setOnClickListener(this);
        //百灰色，选择下拉列表弹出时为一灰色背景
        cover.setOnClickListener(this);
        btn_searchArea.setOnClickListener(this);
        // First load: INIT clears the list and resets to page 1, and through getGcaz it may first
        // wait for a location fix and build the map.
        getGcaz(INIT);
    }

    /**
     * Called through getGcaz only, once location is non-null and while mapInitDone is false. It
     * centres the map on location at zoom 14 and installs the marker, map-click and map-move
     * listeners.
     */
    private void initMap() {
        //去掉百度logo和地图放大缩小控件
        mMapView.showZoomControls(false);
        // Only the child at index 1 is checked, and it is hidden only if it is an ImageView or
        // ZoomControls; INVISIBLE keeps its space in the layout.
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            //去掉百度地图logo
            child.setVisibility(View.INVISIBLE);
        }
        final BaiduMap mBaiduMap = mMapView.getMap();
        LatLng point = new LatLng(location.getLatitude(), location.getLontitude());
        //地图缩放级别
        MapStatus mMapStatus = new MapStatus
                .Builder()
                .target(point)
                .zoom(14)
                .build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The Bundle read here is the one queryGcaz attaches to each marker it adds, under
                // the key "company".
                Company company = (Company) marker.getExtraInfo().get("company");
                if (company != null) {
                    LatLng pt = new LatLng(company.getLatitude(), company.getLongitude());
                    info_txt.setText(company.getCompanyTitle());
                    imageLoader.displayImage(company.getCompanyImage(), info_img, options);
                    // The popup is drawn at the company's coordinates, shifted 115 pixels
                    // vertically by the last argument.
                    InfoWindow infoWindow = new InfoWindow(infoView, pt, -115);
                    mBaiduMap.showInfoWindow(infoWindow);
                    currentCompany = company;
                }
                // Returning false does not mark the click as handled.
                return false;
            }
        });
        // A tap on empty map closes the popup and clears currentCompany, so a later popup click
        // opens nothing.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //隐藏窗体
                currentCompany = null;
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        //地图移动
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Each finished pan or zoom replaces location with the new map center. It then
                // reloads page 1 around that point, without the loading dialog. A status centred on
                // the location already searched is the screen's own move (initMap and the area
                // search send their own query), so it reloads nothing.
                double lat = mapStatus.target.latitude;
                double lon = mapStatus.target.longitude;
                if (lat == location.getLatitude() && lon == location.getLontitude())
                    return;
                location = new Location();
                location.setLatitude(lat);
                location.setLontitude(lon);
                // For example, a pan from 39.90,116.40 to 39.95,116.40 sets location to
                // 39.95,116.40 and asks for page 1 there. REFRESH leaves the old markers and rows
                // until the reply arrives.
                getGcaz(REFRESH);
            }
        });
        // Set only after all listeners are installed; getGcaz checks it before every query so they
        // are installed once.
        mapInitDone = true;
    }

    /**
     * 获取数据
     *
     * @param type
     */
    private void getGcaz(int type) {
        // The location is looked up lazily: the field is filled from the application, and a new
        // fix is requested only when both are null.
        if (location == null) {
            MyApplication myApplication = (MyApplication) getApplication();
            location = myApplication.getLocation();
        }
        if (location == null) {
            // Without a location the query waits for the ComputLocation callback. A null fix shows
            // a toast and sends no request, so the map and list stay as they were.
            ComputLocation computLocation = new ComputLocation(this);
            computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {
                @Override
                public void onComplete(Location bdlocation) {
                    if (bdlocation == null) {
                        showToast("无法获取当前位置，请开启定位");
                    } else {
                        location = bdlocation;
                        // initMap is called here and in the else branch, so the map is built by
                        // whichever path first has a location, and only once.
                        if (!mapInitDone) {
                            initMap();
                        }
                        queryGcaz(type);
                    }
                }
            });
            computLocation.getLocation();
        } else {
            if (!mapInitDone) {
                initMap();
            }
            queryGcaz(type);
        }
    }

    /**
     * 地址搜索
     *
     * @param area
     */
    private void searchGcazByArea(String area) {
        // The same text is passed as both the address and the city of the geocoding request.
        GeoCodeOption option = new GeoCodeOption();
        option.address(area);
        option.city(area);
        // A new GeoCoder is made for each search and answers asynchronously through the listener
        // below.
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // Each search has its own GeoCoder, released once its answer is in.
                geoCoder.destroy();
                LatLng latLng = geoCodeResult.getLocation();
                // With no location in the result only a toast is shown; location, map and list
                // keep their values.
                if (latLng == null) {
                    showToast("未查询到输入地址");
                } else {
                    // location is replaced before getGcaz(INIT), so the query uses the geocoded
                    // point; the map is then moved there at zoom 13.
                    location = new Location();
                    location.setLatitude(latLng.latitude);
                    location.setLontitude(latLng.longitude);
                    getGcaz(INIT);
                    BaiduMap mBaiduMap = mMapView.getMap();
                    //地图缩放级别
                    MapStatus mMapStatus = new MapStatus
                            .Builder()
                            .target(latLng)
                            .zoom(13)
                            .build();
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    mBaiduMap.setMapStatus(mapStatusUpdate);
                    //关闭键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only after a search that found a location.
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
     * type : 1 初始化 ,2 刷新,3加载更多
     *
     * @param type
     */
    private void queryGcaz(final int type) {
        // INIT and REFRESH restart at page 1 and stop load-more until a reply arrives. Only INIT
        // empties the list at once; REFRESH keeps the old rows on screen until the new page comes
        // in.
        if (type == INIT || type == REFRESH) {
            currentpage = 1;
            loadMore = false;
        }
        if (type == INIT) {
            companyAdapter.clear();
            companyAdapter.notifyDataSetChanged();
        }
        final String url = "http://app.example/?api/getcompanylist/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("lat", "" + location.getLatitude());
        params.put("lon", "" + location.getLontitude());
        // Every request also sends type 6.
        params.put("type", 6);
        // A filter that is unset, blank or the all-entry 全部 is left out of the request, so picking
        // 全部 removes that filter.
        if (projectType != null && !"".equals(projectType) && !"全部".equals(projectType)) {
            params.put("engineeringType", projectType);
        }
        if (industry != null && !"".equals(industry) && !"全部".equals(industry)) {
            params.put("industry", industry);
        }
        // page is the value before the reply increments it. After two successful pages currentpage
        // is 3, so LOAD_MORE asks for page 3.
        params.put("page", currentpage);
        // REFRESH, used by the pull-down and by map moves, never shows the dialog; INIT and
        // LOAD_MORE show it only in list mode.
        if (type != REFRESH) {
            if (status == LIST) {
                dialog.setMsg("加载中...");
                dialog.show();
            }
        }
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure only a toast is shown: currentpage and loadMore keep the values set
                // before the request, and onFinish still runs.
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
                // The reply's ret field decides the branch: 1 means companies were returned,
                // anything else is treated as no data.
                BaiduMap mBaiduMap = mMapView.getMap();
                if (companyRet.getRet() == 1) {
                    // INIT and REFRESH remove all earlier map overlays before the new markers go
                    // on, so only this page's markers show; LOAD_MORE adds to the old ones.
                    if (type == INIT || type == REFRESH) {
                        //原覆盖约束，清除
                        mBaiduMap.clear();
                    }
                    if (type == REFRESH) {
                        companyAdapter.clear();
                        companyAdapter.notifyDataSetChanged();
                    }
                    // Each company becomes a marker at its coordinates with the Company stored in
                    // the marker's Bundle, which the marker listener in initMap reads back.
                    for (Company company : companyRet.getData()) {
                        LatLng point = new LatLng(company.getLatitude(), company.getLongitude());
                        //构建Marker的icon对象
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark);
                        //构建MarkerOptions，用于在地图上添加Marker
                        OverlayOptions options = new MarkerOptions().position(point).icon(bitmapDescriptor);
                        //在地图上添加Marker，并显示
                        Marker marker = (Marker) mBaiduMap.addOverlay(options);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("company", company);
                        marker.setExtraInfo(bundle);
                    }
                    companyAdapter.addAll(companyRet.getData());
                    companyAdapter.notifyDataSetChanged();
                    // A successful page turns on load-more and advances currentpage, for example
                    // from 1 to 2 after the first page.
                    loadMore = true;
                    currentpage++;
                } else {
                    // Any other ret clears markers and rows for INIT and REFRESH just as success
                    // does, turns off load-more, and shows the server's msg only in list mode.
                    if (type == INIT || type == REFRESH) {
                        //原覆盖约束，清除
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
                // Runs after success and failure alike. REFRESH resets the pull header and the
                // other types update the footer, both with the final loadMore.
                dialog.dismiss();
                if (type == REFRESH) {
                    gcazList.resetHeadview(loadMore);
                } else {
                    gcazList.setLoadMore(loadMore);
                }
            }
        });
    }

    /**
     * 隐藏选项卡
     */
    private void hideOptions() {
        // Closes every option panel and the cover and sets all tab labels black, whichever tab was
        // open.
        cover.setVisibility(View.GONE);
        linear_area.setVisibility(View.GONE);
        pjTypeList.setVisibility(View.GONE);
        industryList.setVisibility(View.GONE);
        areaTxt.setTextColor(getResources().getColor(R.color.black));
        projectTypeTxt.setTextColor(getResources().getColor(R.color.black));
        industryTxt.setTextColor(getResources().getColor(R.color.black));
        // NONE marks that no tab is open, so the next showOption call of any type opens one.
        head = NONE;
    }

    /**
     * 显示选顶卡
     *
     * @param type
     */
    private void showOption(int type) {
        // Clicking the open tab closes it. Any other tab first closes everything, then shows its
        // own list scrolled to the adapter's selection, along with the cover. For example, with
        // head AREA, showOption(AREA) closes the panel and showOption(INDUSTRY) swaps to the
        // industry list.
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
                case PROJECT_TYPE:
                    projectTypeTxt.setTextColor(getResources().getColor(R.color.red));
                    pjTypeList.setSelection(pjTypeAdapter.getSelection());
                    pjTypeList.setVisibility(View.VISIBLE);
                    break;
                case INDUSTRY:
                    industryTxt.setTextColor(getResources().getColor(R.color.red));
                    industryList.setSelection(industryAdapter.getSelection());
                    industryList.setVisibility(View.VISIBLE);
                    break;
            }
            cover.setVisibility(View.VISIBLE);
            head = type;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //地区
            case R.id.gcaz_area:
                showOption(AREA);
                break;
            //项目类型
            case R.id.gcaz_project_type:
                showOption(PROJECT_TYPE);
                break;
            //行业
            case R.id.gcaz_industry:
                showOption(INDUSTRY);
                break;
            // A tap on the grey cover closes the open panel without changing any filter.
            case R.id.gcaz_cover:
                cover.setVisibility(View.GONE);
                hideOptions();
                break;
            //地址搜索
            case R.id.gcaz_search_area_btn:
                // Blank input does nothing. Otherwise the area picker is reset to no choice (label
                // 地区, ids 0, city and county columns emptied) before the typed address is
                // geocoded.
                String area = et_searchArea.getText().toString().trim();
                if (!"".equals(area)) {
                    //复位条件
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
                    //异步地址坐标获取
                    searchGcazByArea(area);
                }
                break;
        }
    }

    /**
     * A centred, long toast used for every error and notice on this screen.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view is forwarded the activity's resume, pause and destroy calls here and in the
        // two methods below.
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
        // Releases the area database opened in init.
        if (areaDb != null) {
            areaDb.close();
        }
    }
}
