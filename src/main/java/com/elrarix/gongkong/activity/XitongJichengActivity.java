/*
 * Lists companies near a location, both as Baidu map markers and as a paged, pull-to-refresh list,
 * filtered by area, product type, industry and brand. Every query goes through getXtjc. It first
 * finds a location: the field, then the one stored in the application, then a fresh ComputLocation
 * fix. It builds the map once and then calls queryXtjc, whose reply replaces or extends both the
 * markers and the adapter rows. The location, currentpage, loadMore and the filter fields are
 * shared state that the map listeners, the list callbacks and the option lists all change before
 * re-querying. A county pick or a typed area is geocoded into a new location, which then drives a
 * fresh query.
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

public class XitongJichengActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Kinds of query. INIT restarts at page 1, empties the list before sending and may show the
     * dialog. REFRESH also restarts at page 1 but keeps the old rows until a reply arrives, and
     * shows no dialog. LOAD_MORE appends the next page.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    /**
     * Values of status: which of map or list is visible. In LIST mode queryXtjc shows the progress
     * dialog and toasts server messages.
     */
    private static final int MAP = 1;
    private static final int LIST = 2;
    /**
     * AREA, PRODUCT and INDUSTRY name the option list that showOption opens and head records.
     */
    private static final int AREA = 1;
    private static final int PRODUCT = 2;
    private static final int INDUSTRY = 3;
    private static final int NONE = 0;
    private int status = MAP;
    /**
     * True only after a page came back with ret 1. It gates onLoad and tells DragListView whether
     * to offer more rows.
     */
    private boolean loadMore = false;
    /**
     * Page number sent with the next request. INIT and REFRESH reset it to 1, and each successful
     * page adds 1. Example: INIT sends 1 and success sets 2; LOAD_MORE then sends 2 and success
     * sets 3.
     */
    private int currentpage = 1;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private View infoView;
    private ImageView info_img;
    private TextView info_txt;
    private DragListView xitongjichengList;
    private CompanyAdapter companyAdapter;
    private MyProgressDialog dialog;
    /**
     * Centre of the current query. It is filled lazily by getXtjc and replaced by settled map
     * moves and geocoded areas.
     */
    private Location location;
    /**
     * Company whose info window is open; a tap on infoView opens its detail.
     */
    private Company currentCompany;
    /**
     * Chosen province, city and county. A null name with id 0 means that level is not chosen, and
     * picking a level resets the levels below it.
     */
    private String province;
    private int provinceId;
    private String city;
    private int cityId;
    private String county;
    private int countyId;
    /**
     * Product and industry filter names. Null, empty or the "全部" entry sends no filter.
     */
    private String product;
    private String industry;
    /**
     * Brand id from the brand picker; it is sent only when above 0.
     */
    private int brandid;
    private MapView mMapView;
    /**
     * Makes sure initMap runs only once, on the first query that has a location.
     */
    private boolean mapInitDone = false;
    private View cover;
    //地区，品牌选择
    private LinearLayout listLayout;
    private LinearLayout linear_area;
    private ListView provinceList;
    private ListView cityList;
    private ListView countyList;
    private ListView productList;
    private ListView industryList;
    private AreaAdapter provinceAdapter;
    private AreaAdapter cityAdapter;
    private AreaAdapter countyAdapter;
    private SimpleProductAdapter simpleProductAdapter;
    private IndustryAdapter industryAdapter;
    private TextView areaTxt;
    private TextView productTxt;
    private TextView industryTxt;
    private MenuItem brandMenu;
    private int head = NONE;//选中项
    private AreaDb areaDb;
    private EditText et_searchArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xitong_jicheng);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Builds all views, adapters and listeners, then starts the first query.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_xitong_jicheng, menu);
        // Kept so onActivityResult can show the chosen brand name as the menu title.
        brandMenu = menu.findItem(R.id.xtjc_brand);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
        }else if (id == R.id.xtjc_brand) {
            Intent intent = new Intent();
            intent.setClass(this,BrandActivity.class);
            intent.putExtra("itemType",2);
            startActivityForResult(intent,12);
        }
        return super.onOptionsItemSelected(item);
    }

    private void init(){
        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        // Options for the info window image: it is cached in memory and on disk and stretched to
        // the view. The view is reset before loading, so a previous company's picture does not
        // show while the next one loads.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        // Inflated once and reused by every marker's InfoWindow; each marker click overwrites its
        // text and image.
        infoView = LayoutInflater.from(this).inflate(R.layout.active_info_layout, null);
        info_img = (ImageView)infoView.findViewById(R.id.info_img);
        info_txt = (TextView)infoView.findViewById(R.id.info_txt);

        dialog = MyProgressDialog.createDialog(this);
        // Touching outside does not close the dialog; onFinish of each request dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        DragImageView dragImageView = (DragImageView) findViewById(R.id.xtjc_dragimage);
        listLayout = (LinearLayout)findViewById(R.id.xtjc_list_layout);
        mMapView = (MapView)findViewById(R.id.xtjc_bmapView);
        //地区，品牌，产品类型，所属行业
        LinearLayout areaLayout = (LinearLayout)findViewById(R.id.xtjc_area);
        areaTxt = (TextView)findViewById(R.id.xtjc_area_txt);
        LinearLayout productLayout = (LinearLayout)findViewById(R.id.xtjc_product);
        productTxt = (TextView)findViewById(R.id.xtjc_product_txt);
        LinearLayout industryLayout = (LinearLayout)findViewById(R.id.xtjc_industry);
        industryTxt = (TextView)findViewById(R.id.xtjc_industry_txt);
        //选中项（弹出列表）
        cover = findViewById(R.id.xtjc_cover);//列表背景（点击列表外部关闭列表）
        linear_area = (LinearLayout)findViewById(R.id.xtjc_list_area);//地区列表
        provinceList = (ListView)findViewById(R.id.xtjc_list_province);//省列表
        cityList = (ListView)findViewById(R.id.xtjc_list_city);//市列表
        countyList = (ListView)findViewById(R.id.xtjc_list_county);//县区列表
        productList = (ListView)findViewById(R.id.xtjc_listview_product);//产品类型列表
        industryList = (ListView)findViewById(R.id.xtjc_listview_industry);//所属行业列表
        xitongjichengList = (DragListView)findViewById(R.id.xtjc_list);
        et_searchArea = (EditText)findViewById(R.id.xtjc_search_area_txt);//地区搜索
        Button btn_searchArea = (Button)findViewById(R.id.xtjc_search_area_btn);//地区搜索
        //地区
        areaDb = new AreaDb(this);
        // Provinces come from the local AreaDb at start; cities and counties are loaded only when
        // their parent is picked.
        List<Area> provinces = areaDb.getProvinces();
        provinceAdapter = new AreaAdapter(this,R.layout.listitem_options_layout,provinces);
        provinceList.setAdapter(provinceAdapter);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                // Tapping the already-selected province does nothing, so the city and county
                // choices survive. A different province becomes the only selected row, its cities
                // are loaded, and the old city and county state is wiped because it belonged to
                // the previous province.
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

        // The city and county adapters start empty and are filled by the province and city clicks
        // above.
        List<Area> cities = new ArrayList<>();
        cityAdapter = new AreaAdapter(this,R.layout.listitem_options_layout,cities);
        cityList.setAdapter(cityAdapter);
        List<Area> counties = new ArrayList<>();
        countyAdapter = new AreaAdapter(this,R.layout.listitem_options_layout,counties);
        countyList.setAdapter(countyAdapter);

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                // Same pattern one level down: a new city loads its counties and clears the county
                // choice. Reselecting the same city keeps everything as it is.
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
                // Only a county pick completes an area choice. It closes the lists, sets the label
                // to the county name alone, and starts a geocode search.
                if (countyId != area.getId()) {
                    countyAdapter.resetData();
                    area.setSelected(true);
                    countyAdapter.notifyDataSetChanged();
                    areaTxt.setText(area.getName());
                    countyId = area.getId();
                    county = area.getName();
                    hideOptions();
                    // Builds the address by joining province, city and county, skipping a level
                    // whose name equals the level above. Example: province P, city also P, county
                    // C gives "PC". The search runs only when province and city are set, which
                    // holds here because counties come from a chosen city.
                    String address = "";
                    if(province != null){
                        address += province;
                        if(city != null){
                            if(!city.equals(province)){
                                address += city;
                            }
                            if(county != null){
                                if(!county.equals(city)){
                                    address += county;
                                }
                                searchXtjcByArea(address);
                            }
                        }
                    }
                }
            }
        });
        //产品类型
        Resources res = getResources();
        // The product options are a "全部" entry first, then R.array.product_types in order.
        // Choosing "全部" removes the product filter because queryXtjc skips that name.
        String[] productData = res.getStringArray(R.array.product_types);
        List<Product> products = new ArrayList<>();
        Product allProduct = new Product();
        allProduct.setName("全部");
        products.add(allProduct);
        for(String name : productData){
            Product product = new Product();
            product.setName(name);
            products.add(product);
        }
        simpleProductAdapter = new SimpleProductAdapter(this,R.layout.listitem_options_layout,products);
        productList.setAdapter(simpleProductAdapter);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any product tap re-queries with INIT, even if the same entry is tapped again.
                Product product = (Product) parent.getAdapter().getItem(position);
                simpleProductAdapter.resetData();
                product.setSelected(true);
                simpleProductAdapter.notifyDataSetChanged();
                productTxt.setText(product.getName());
                XitongJichengActivity.this.product = product.getName();
                hideOptions();
                getXtjc(INIT);
            }
        });
        //所属行业
        List<Industry> industries = new ArrayList<>();
        Industry allIndustry = new Industry();
        allIndustry.setName("全部");
        industries.add(allIndustry);
        String[] industryData = res.getStringArray(R.array.industry);
        for(String name : industryData){
            Industry ind = new Industry();
            ind.setName(name);
            industries.add(ind);
        }
        industryAdapter = new IndustryAdapter(this,R.layout.listitem_options_layout,industries);
        industryList.setAdapter(industryAdapter);
        industryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works like the product list: it marks the row, stores the name as the industry
                // filter and re-queries from page 1.
                Industry industry = (Industry) parent.getAdapter().getItem(position);
                industryAdapter.resetData();
                industry.setSelected(true);
                industryAdapter.notifyDataSetChanged();
                industryTxt.setText(industry.getName());
                XitongJichengActivity.this.industry = industry.getName();
                hideOptions();
                getXtjc(INIT);
            }
        });

        List<Company> companies = new ArrayList<>();
        companyAdapter = new CompanyAdapter(this,R.layout.listitem_company_layout,companies);
        xitongjichengList.setAdapter(companyAdapter);

        xitongjichengList.setOnRefreshListener(new DragListView.OnRefreshListener(){
            @Override
            public void onRefresh(ListAdapter adapter) {
                // loadMore is cleared at once, so a load event arriving while this refresh is
                // pending is ignored by onLoad.
                loadMore = false;
                getXtjc(REFRESH);
            }
        });
        xitongjichengList.setOnLoadListener(new DragListView.OnLoadListener(){
            @Override
            public void onLoad() {
                // Ignored unless the last page came back with ret 1; otherwise there is no next
                // page to ask for.
                if(loadMore){
                    getXtjc(LOAD_MORE);
                }
            }
        });
        xitongjichengList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen with type 4 and the company id, the same extras the info
                // window tap uses.
                Company company = (Company) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(XitongJichengActivity.this,DetailActivity.class);
                intent.putExtra("type",4);
                intent.putExtra("id",company.getId());
                startActivity(intent);
            }
        });
        // The image cannot be dragged; it acts as a toggle between the map and the list. The
        // status it sets also decides whether later queries show the dialog.
        dragImageView.setIsDragable(false);
        dragImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(status == LIST){
                    status = MAP;
                    listLayout.setVisibility(View.GONE);
                    mMapView.setVisibility(View.VISIBLE);
                }else{
                    status = LIST;
                    listLayout.setVisibility(View.VISIBLE);
                    mMapView.setVisibility(View.GONE);
                }
            }
        });
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no marker is selected, for example after a map tap cleared
                // currentCompany.
                if(currentCompany != null) {
                    Intent intent = new Intent();
                    intent.setClass(XitongJichengActivity.this, DetailActivity.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("id", currentCompany.getId());
                    startActivity(intent);
                }
            }
        });

        areaLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        industryLayout.setOnClickListener(this);
        cover.setOnClickListener(this);
        btn_searchArea.setOnClickListener(this);
        //第一次不需要定位，保存在application中
        getXtjc(INIT);
    }
    /**
     * 初始化地图
     */
    private void initMap(){
        // The MapView's second child is also hidden when it is an ImageView or ZoomControls; a
        // child of any other type stays visible.
        mMapView.showZoomControls(false);
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        // Needs location to be non-null; getXtjc calls this only after a location is known. The
        // map is centred on it at zoom 13.
        final BaiduMap mBaiduMap = mMapView.getMap();
        //定义地图状态
        LatLng point = new LatLng(location.getLatitude(), location.getLontitude());
        MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(13).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);
        //Marker点击事件
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // queryXtjc stores each marker's Company under "company" in its extra bundle. The
                // window is placed at the company's point, lifted by the -115 y offset.
                Bundle bundle = marker.getExtraInfo();
                Company company = (Company) bundle.get("company");
                if(company != null){
                    LatLng pt = new LatLng(company.getLatitude(),company.getLongitude());
                    info_txt.setText(company.getCompanyTitle());
                    imageLoader.displayImage(company.getCompanyImage(),info_img,options);
                    InfoWindow infoWindow = new InfoWindow(infoView,pt,-115);
                    mBaiduMap.showInfoWindow(infoWindow);
                    currentCompany = company;
                }
                //true,不维持在中心位置;false，维持在中心位置
                return false;
            }
        });
        //地图点击事件
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map closes the window and forgets the selected company.
                currentCompany = null;
                mBaiduMap.hideInfoWindow();
            }
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // POI taps are not handled.
                return false;
            }
        });
        //地图视野缩放事件
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // Every pan or zoom that settles replaces location with the map centre and reloads
            // page 1. The list therefore always follows the current map view. A status centred on
            // the location already searched is the screen's own move (initMap and the area search
            // send their own query), so it reloads nothing.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                double lat = mapStatus.target.latitude;
                double lon = mapStatus.target.longitude;
                if (lat == location.getLatitude() && lon == location.getLontitude())
                    return;
                location = new Location();
                location.setLatitude(lat);
                location.setLontitude(lon);
                getXtjc(REFRESH);
            }
        });
        // Set last, so the listeners above are registered once for the map's lifetime.
        mapInitDone = true;
    }

    /**
     * Resolves a location, initialises the map once and sends the query of the given type. If
     * locating fails, only a toast is shown: no query is made and the map stays uninitialised, so
     * a later call tries again.
     */
    private void getXtjc(int type){
        if(location == null) {
            MyApplication myApplication = (MyApplication) getApplication();
            location = myApplication.getLocation();
        }
        if (location == null) {
            //尝试在此定位，如果不成功，提示手动输入定位信息
            ComputLocation computLocation = new ComputLocation(this);
            computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {
                @Override
                public void onComplete(Location bdlocation) {
                    if (bdlocation == null) {
                        showToast("无法获取当前位置，请开启定位");
                    } else {
                        // The fix is kept in the field, so later calls skip locating.
                        location = bdlocation;
                        if (!mapInitDone) {
                            initMap();
                        }
                        queryXtjc(type);
                    }
                }
            });
            computLocation.getLocation();
        } else {
            if (!mapInitDone) {
                initMap();
            }
            queryXtjc(type);
        }
    }
    /**
     *根据输入地址定位
     */
    private void searchXtjcByArea(String area){
        // The same text is given both as address and as city to the geocoder.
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
                if(latLng == null){
                    showToast("未查询到输入地址");
                }else{
                    // location is set before getXtjc(INIT) so the query uses the geocoded point.
                    // The map is then moved to that same point, which the status-finish listener
                    // matches against location and ignores. If the map was not initialised yet,
                    // getXtjc builds it first.
                    location = new Location();
                    location.setLatitude(latLng.latitude);
                    location.setLontitude(latLng.longitude);
                    getXtjc(INIT);
                    BaiduMap mBaiduMap = mMapView.getMap();
                    //定义地图状态
                    MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(13).build();
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    mBaiduMap.setMapStatus(mapStatusUpdate);
                    //关闭输入法
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard from the search field; this also runs after a county
                    // pick.
                    imm.hideSoftInputFromWindow(et_searchArea.getWindowToken(),0);
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        });
        geoCoder.geocode(option);
    }
    private void queryXtjc(final int type){
        // INIT and REFRESH start over at page 1 and stop load-more until a reply arrives.
        if(type == INIT || type == REFRESH){
            currentpage = 1;
            loadMore = false;
        }
        if(type == INIT){
            companyAdapter.clear();
            companyAdapter.notifyDataSetChanged();
        }
        String url = "http://app.company-directory.example/?api/getcompanylist/YOUR_API_TOKEN/1";
        RequestParams params = new RequestParams();
        // Latitude and longitude are sent as strings; the type value is always 4.
        params.put("lat", "" + location.getLatitude());
        params.put("lon", "" + location.getLontitude());
        params.put("type", 4);
        if(!(product == null || "".equals(product) || "全部".equals(product))) {
            params.put("product", product);
        }
        if(brandid > 0){
            params.put("brand", brandid);
        }
        if(!(industry == null || "".equals(industry) || "全部".equals(industry))){
            params.put("industry", industry);
        }
        params.put("page", currentpage);
        // The dialog appears only for INIT and LOAD_MORE in list mode. A refresh has the list
        // header as feedback, and the map mode shows none.
        if(type != REFRESH) {
            if(status == LIST) {
                dialog.setMsg("加载中...");
                dialog.show();
            }
        }
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On network failure only a toast is shown; onFinish still runs and hides the
                // dialog.
                showToast("网络无法连接，请检查网络设置");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                CompanyRet ret = null;
                // A reply that is no JSON, or empty, is not used: it shows a data error.
                try {
                    // Gson maps the reply onto CompanyRet; ret 1 means the data list holds this
                    // page's companies.
                    ret = gson.fromJson(responseString,CompanyRet.class);
                } catch (Exception e) {
                    showToast("获取数据错误");
                    return;
                }
                if (ret == null) {
                    showToast("获取数据错误");
                    return;
                }
                BaiduMap mBaiduMap = mMapView.getMap();
                if(ret.getRet() == 1){
                    // INIT and REFRESH clear the old markers before drawing this page. LOAD_MORE
                    // keeps them, so the map holds every page loaded so far.
                    if(type == INIT || type == REFRESH) {
                        mBaiduMap.clear();
                    }
                    if(type == REFRESH){
                        // REFRESH removes the old rows only now, so the list stays filled while
                        // the pull is pending.
                        companyAdapter.clear();
                        companyAdapter.notifyDataSetChanged();
                    }
                    //添加图标
                    for(Company company : ret.getData()){
                        // Each company gets a marker at its coordinates carrying the Company
                        // itself, which the marker listener reads back.
                        LatLng point = new LatLng(company.getLatitude(),company.getLongitude());
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark);
                        OverlayOptions options = new MarkerOptions().position(point).icon(bitmapDescriptor);
                        Marker marker = (Marker) mBaiduMap.addOverlay(options);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("company", company);
                        marker.setExtraInfo(bundle);
                    }
                    //显示列表
                    companyAdapter.addAll(ret.getData());
                    companyAdapter.notifyDataSetChanged();
                    // After a successful page the next onLoad asks for the page just after it.
                    loadMore = true;
                    currentpage += 1;
                }else{
                    // Any other ret is treated as no data. INIT and REFRESH still clear the
                    // markers and rows, the server message is toasted only in list mode, and
                    // paging stops.
                    if(type == INIT || type == REFRESH) {
                        mBaiduMap.clear();
                    }
                    if(type == REFRESH){
                        companyAdapter.clear();
                        companyAdapter.notifyDataSetChanged();
                    }
                    if(status == LIST)
                        showToast(ret.getMsg());
                    loadMore = false;
                }
            }
            @Override
            public void onFinish() {
                //隐藏提示框动画
                dialog.dismiss();
                // A refresh resets the list header, and other types update the footer. Both pass
                // the final loadMore, so the list offers more only after a successful page.
                if(type == REFRESH)
                    xitongjichengList.resetHeadview(loadMore);
                else {
                    xitongjichengList.setLoadMore(loadMore);
                }
            }
        });
    }
    /**
     * 隐藏选择列表
     */
    private void hideOptions(){
        // Closes every option list and turns all three labels back to black.
        cover.setVisibility(View.GONE);
        linear_area.setVisibility(View.GONE);
        productList.setVisibility(View.GONE);
        industryList.setVisibility(View.GONE);
        areaTxt.setTextColor(getResources().getColor(R.color.black));
        productTxt.setTextColor(getResources().getColor(R.color.black));
        industryTxt.setTextColor(getResources().getColor(R.color.black));
        // NONE means no option list is open. Otherwise this holds AREA, PRODUCT or INDUSTRY.
        head = NONE;
    }
    /**
     * 显示列表
     * @param type
     */
    private void showOption(int type){
        // Toggles a list: tapping the open one closes it. Otherwise the open list is closed, the
        // requested one is shown with a red label and scrolled to its selected row, and the cover
        // is shown to catch taps outside.
        if(head == type){
            hideOptions();
        }else{
            hideOptions();
            switch (type){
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
        switch (v.getId()){
            case R.id.xtjc_search_area_btn://地区搜索
                // Blank input is ignored. Otherwise the whole cascading area choice is cleared and
                // the label reset to "地区", so the chosen area no longer disagrees with the typed
                // one.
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
                    searchXtjcByArea(area);
                }
                break;
            case R.id.xtjc_area://地区
                showOption(AREA);
                break;
            case R.id.xtjc_product://产品类型
                showOption(PRODUCT);
                break;
            case R.id.xtjc_industry://所属行业
                showOption(INDUSTRY);
                break;
            case R.id.xtjc_cover://选项列表背景
                // A tap on the cover outside the lists closes whichever list is open.
                cover.setVisibility(View.GONE);
                hideOptions();
                break;
        }
    }

    private void showToast(String msg) {
        // Long toast centred on screen; every error and server message goes through here.
        Toast toast = Toast.makeText(this,msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 12 is the brand picker started from the menu.
        switch (requestCode) {
            case 12://选择品牌返回
                if (resultCode == RESULT_OK) {
                    String brandName = data.getStringExtra("name");
                    int brandId = data.getIntExtra("id",0);
                    // Names longer than 13 characters are cut to their first 10 plus "...".
                    // Example: a 15-character name becomes 10 characters and "...", 13 in all. The
                    // brand id then filters a fresh INIT query.
                    if (brandName != null && !"".equals(brandName) && brandName.length() > 13) {
                        brandName = brandName.substring(0, 10) + "...";
                    }
                    brandMenu.setTitle(brandName);
                    brandid = brandId;
                    getXtjc(INIT);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Baidu MapView follows the activity's resume, pause and destroy calls.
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
        // Closes the AreaDb opened in init.
        if(areaDb != null)
            areaDb.close();
    }

}
