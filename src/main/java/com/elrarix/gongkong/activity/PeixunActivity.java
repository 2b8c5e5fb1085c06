/*
 * Shows companies near a location both as markers on a Baidu map and as a paged pull-to-refresh
 * list, filtered by product, brand and a picked or typed area. Every load goes through getPeixun,
 * which settles a Location (the field, then the application's cached one, then a fresh fix from
 * ComputLocation), sets up the map once through initMap, and hands off to queryPeixun. queryPeixun
 * fetches one page and rebuilds or extends both the markers and the list adapter. A county pick or
 * the area search box geocodes an address into a new location, and settling the map elsewhere,
 * picking a product or returning from the brand picker reloads too. The fields location,
 * currentpage and loadMore carry state between these calls, and the MapView follows the activity
 * lifecycle.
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
 * Acts as its own click listener for the area and product headers, the dimming cover and the area
 * search button, all dispatched in onClick.
 */
public class PeixunActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Kinds of load passed through getPeixun to queryPeixun: INIT empties the list at once,
     * REFRESH restarts at page 1 but keeps the old rows until the reply arrives, and LOAD_MORE
     * appends the next page.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;

    /**
     * Which of map or list is visible; toggled by the drag image and read by queryPeixun to decide
     * whether to show the progress dialog and server messages.
     */
    private final static int MAP = 1;
    private final static int LIST = 2;
    private int status = MAP;

    private LinearLayout listLayout;

    private MapView mMapView;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private View infoView;
    private ImageView info_img;
    private TextView info_txt;
    /**
     * Company whose info window is open; set on marker click, cleared on map click, and read by
     * the info view's click to open its detail screen.
     */
    private Company currentCompany;

    private MyProgressDialog dialog;

    private DragListView peixunList;
    private CompanyAdapter companyAdapter;

    /**
     * loadMore becomes true only after a page came back with a success ret, and currentpage is the
     * next page to request; INIT and REFRESH reset them to false and 1.
     */
    private boolean loadMore = false;
    private int currentpage = 1;

    private MenuItem brandMenu;
    /**
     * Brand filter from the brand picker; 0 means no brand parameter is sent.
     */
    private int brandid;

    private final static int NONE = 0;
    private final static int AREA = 1;
    private final static int PRODUCT = 2;
    /**
     * Which option panel is open (NONE, AREA or PRODUCT), so a second tap on the same header
     * closes it.
     */
    private int head = NONE;

    /**
     * Guards initMap so centring and listeners are set up only on the first load that has a
     * location.
     */
    private boolean mapInitDone = false;

    private LinearLayout linear_area;
    private ListView provinceList,cityList,countyList;
    private EditText et_searchArea;
    private AreaDb areaDb;
    private AreaAdapter provinceAdapter,cityAdapter,countyAdapter;
    /**
     * Current area picks; a null name and an id of 0 mean that level is not chosen, and the ids
     * are compared so tapping the already chosen item again does nothing.
     */
    private String province,city,county,product;
    private int provinceId,cityId,countyId;
    private View cover;
    private TextView areaTxt;

    private ListView productList;
    private SimpleProductAdapter simpleProductAdapter;
    private TextView productTxt;

    /**
     * Centre of the current query; replaced by geocoding, by map moves and by a location fix, and
     * read by initMap and queryPeixun, which both need it non-null.
     */
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peixun);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // init must follow setContentView because it looks up every view in the layout.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_peixun, menu);
        // Kept so onActivityResult can show the chosen brand as the menu title.
        brandMenu = menu.findItem(R.id.peixun_brand);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
        }else if(id == R.id.peixun_brand){
            Intent intent = new Intent();
            intent.setClass(PeixunActivity.this, BrandActivity.class);
            // Request code 12 is the one onActivityResult handles to apply the brand filter.
            intent.putExtra("itemType", 2);
            startActivityForResult(intent, 12);
        }
        return super.onOptionsItemSelected(item);
    }

    private void init(){
        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        // Shared by the marker info window: images are cached in memory and on disk, and the view
        // is cleared before loading so an earlier company's picture is not left showing under the
        // new title.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        // One info view is inflated once and reused for every marker; its text and image are
        // swapped on each marker click.
        infoView = LayoutInflater.from(PeixunActivity.this).inflate(R.layout.active_info_layout, null);
        info_img = (ImageView)infoView.findViewById(R.id.info_img);
        info_txt = (TextView)infoView.findViewById(R.id.info_txt);

        dialog = MyProgressDialog.createDialog(this);
        // Touches outside cannot close it, so it stays until the request's onFinish dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        DragImageView dragImageView = (DragImageView)findViewById(R.id.peixun_dragimage);
        listLayout = (LinearLayout)findViewById(R.id.peixun_list_layout);

        mMapView = (MapView)findViewById(R.id.peixun_bmapView);

        LinearLayout areaLayout = (LinearLayout)findViewById(R.id.peixun_area);
        areaTxt = (TextView)findViewById(R.id.peixun_area_txt);
        LinearLayout productLayout = (LinearLayout)findViewById(R.id.peixun_product);
        productTxt = (TextView)findViewById(R.id.peixun_product_txt);

        cover = findViewById(R.id.peixun_cover);

        linear_area = (LinearLayout) findViewById(R.id.peixun_list_area);
        provinceList = (ListView) findViewById(R.id.peixun_list_province);
        cityList = (ListView) findViewById(R.id.peixun_list_city);
        countyList = (ListView) findViewById(R.id.peixun_list_county);

        productList = (ListView)findViewById(R.id.peixun_listview_product);

        peixunList = (DragListView)findViewById(R.id.peixun_list);
        et_searchArea = (EditText)findViewById(R.id.peixun_search_area_txt);
        Button btn_searchArea = (Button)findViewById(R.id.peixun_search_area_btn);

        areaDb = new AreaDb(PeixunActivity.this);
        // The province list is loaded once from the local area database; the city and county lists
        // start empty and are filled on selection.
        List<Area> provinces = areaDb.getProvinces();
        provinceAdapter = new AreaAdapter(PeixunActivity.this,R.layout.listitem_options_layout,provinces);
        provinceList.setAdapter(provinceAdapter);

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                // Only a different province acts: it is marked selected, its cities are loaded,
                // and the city and county picks and the county list are cleared because they
                // belonged to the previous province. cityAdapter and countyAdapter are created
                // further down, which works because this runs only on a later click.
                if(area.getId() != provinceId){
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

        List<Area> cities = new ArrayList<>();
        cityAdapter = new AreaAdapter(PeixunActivity.this,R.layout.listitem_options_layout,cities);
        cityList.setAdapter(cityAdapter);

        List<Area> counties = new ArrayList<>();
        countyAdapter = new AreaAdapter(PeixunActivity.this,R.layout.listitem_options_layout,counties);
        countyList.setAdapter(countyAdapter);

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                // Same pattern one level down: a new city reloads the counties and clears the
                // county pick but keeps the province.
                if(cityId != area.getId()) {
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
                // Choosing a new county closes the panel, shows its name on the area header and
                // starts the geocoded search.
                if(countyId != area.getId()) {
                    countyAdapter.resetData();
                    area.setSelected(true);
                    countyAdapter.notifyDataSetChanged();

                    areaTxt.setText(area.getName());

                    countyId = area.getId();
                    county = area.getName();

                    hideOptions();

                    // 拼接省市县地址，名称重复的级别跳过
                    String address = "";
                    // With province A, city A and county B the address becomes AB; the search runs
                    // only when province and city are both non-null.
                    if(province != null){
                        address += province;
                        if(city != null){
                            if(!city.equals(province)){
                                address+=city;
                            }
                            if(county != null){
                                if(!county.equals(city)){
                                    address += county;
                                }
                                searchPeixunByArea(address);
                            }
                        }
                    }
                }
            }
        });


//---------------------产品种类列表--------------------------------------------
        String productData[] = getResources().getStringArray(R.array.product_types);
        // The first entry is an added all item with only a name; queryPeixun treats that name,
        // like a null or empty product, as no product filter.
        List<Product> products = new ArrayList<>();
        Product allProduct = new Product();
        allProduct.setName("全部");
        products.add(allProduct);
        for (String name:productData){
            Product pro = new Product();
            pro.setName(name);
            products.add(pro);
        }

        simpleProductAdapter = new SimpleProductAdapter(PeixunActivity.this,R.layout.listitem_options_layout,products);
        productList.setAdapter(simpleProductAdapter);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product pro = (Product) parent.getAdapter().getItem(position);
                // Product taps always reload, even when the same item is tapped again, unlike the
                // area lists.
                simpleProductAdapter.resetData();
                pro.setSelected(true);
                simpleProductAdapter.notifyDataSetChanged();

                productTxt.setText(pro.getName());

                product = pro.getName();

                hideOptions();
                getPeixun(INIT);
            }
        });

//--------------------------------------------------------------------------------------

        List<Company> companies = new ArrayList<>();
        companyAdapter = new CompanyAdapter(PeixunActivity.this,R.layout.listitem_company_layout,companies);
        peixunList.setAdapter(companyAdapter);
        peixunList.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                // loadMore is cleared first so the footer cannot ask for another page while page 1
                // is being reloaded.
                loadMore = false;
                getPeixun(REFRESH);
            }
        });

        peixunList.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // loadMore is set by the last successful page, so nothing is fetched before the
                // first page arrives or after a reply with an error ret.
                if(loadMore) {
                    getPeixun(LOAD_MORE);
                }
            }
        });

        peixunList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen for the tapped company, with the same extras the map
                // info view sends.
                Company comp = (Company)parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(PeixunActivity.this, DetailActivity.class);
                intent.putExtra("type", 8);
                intent.putExtra("id", comp.getId());
                startActivity(intent);
            }
        });

        // Used only as a tap toggle between list and map, not dragged.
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
            public void onClick(View view) {
                // Null after a map click, so a tap on a closed info view opens nothing.
                if(currentCompany != null){
                    Intent intent = new Intent();
                    intent.setClass(PeixunActivity.this, DetailActivity.class);
                    intent.putExtra("type", 8);
                    intent.putExtra("id", currentCompany.getId());
                    startActivity(intent);
                }
            }
        });

        areaLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        cover.setOnClickListener(this);
        btn_searchArea.setOnClickListener(this);

        //初始化加载数据
        getPeixun(INIT);
    }

    /**
     * 初始化百度地图
     */
    private void initMap(){
        //百度地图API功能
        mMapView.showZoomControls(false);
        //隐藏地图Logo或缩放控件
        View child = mMapView.getChildAt(1);
        // The child at index 1 is hidden only when it is an ImageView or ZoomControls, so another
        // kind of view there is left alone.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        BaiduMap mBaiduMap = mMapView.getMap();
        // Centres the map on the current location at zoom 13, the same zoom the area search uses.
        LatLng point = new LatLng(location.getLatitude(),location.getLontitude());
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(point)
                .zoom(13)
                .build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Reads the Company that queryPeixun stored in the marker's extra bundle under the
                // key company.
                Company company = (Company)marker.getExtraInfo().get("company");
                if(company != null){
                    LatLng pt = new LatLng(company.getLatitude(),company.getLongitude());
                    info_txt.setText(company.getCompanyTitle());
                    imageLoader.displayImage(company.getCompanyImage(), info_img, options);

                    InfoWindow infoWindow = new InfoWindow(infoView, pt, -115);
                    mBaiduMap.showInfoWindow(infoWindow);
                    currentCompany = company;
                }
                return false;
            }
        });

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A plain map tap closes the info window and forgets the company.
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

            // Each time a map movement settles, the map centre becomes the query location and the
            // list is refreshed from page 1. A status centred on the location already searched is
            // the screen's own move (initMap and the area search send their own query), so it
            // refreshes nothing.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                double lat = mapStatus.target.latitude;
                double lon = mapStatus.target.longitude;
                if (lat == location.getLatitude() && lon == location.getLontitude())
                    return;
                location = new Location();
                location.setLatitude(lat);
                location.setLontitude(lon);

                getPeixun(REFRESH);
            }
        });

        // Set only after the centre and all listeners are in place.
        mapInitDone = true;
    }

    private void getPeixun(int type){
        // The location is resolved in order: the current field, then the application's cached
        // location, then an asynchronous fix; the first non-null one is kept for later loads.
        if(location == null){
            MyApplication myApplication = (MyApplication)getApplication();
            location = myApplication.getLocation();
        }

        if(location == null){
            ComputLocation computLocation = new ComputLocation(PeixunActivity.this);
            computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {
                @Override
                public void onComplete(Location bdlocation) {
                    // Without a fix nothing is queried and mapInitDone stays false, so a later
                    // load tries again.
                    if(bdlocation == null){
                        showToast("无法获取当前位置，请开启定位");
                    }else{
                        location = bdlocation;
                        // initMap runs before queryPeixun because it reads location and the reply
                        // adds markers to the map.
                        if(!mapInitDone){
                            initMap();
                        }
                        queryPeixun(type);
                    }
                }
            });
            computLocation.getLocation();
        }else{
            if(!mapInitDone){
                initMap();
            }
            queryPeixun(type);
        }
    }

    /**
     * 按输入地址查询
     * @param area
     */
    private void searchPeixunByArea(String area){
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
                // An unmatched address leaves location, the map and the list unchanged.
                if(latLng == null){
                    showToast("未查询到输入地址");
                }else{
                    location = new Location();
                    location.setLatitude(latLng.latitude);
                    location.setLontitude(latLng.longitude);
                    // The load is started before the map is moved to the same point, so the settle
                    // that follows sees its target equal to location and does not refresh again.
                    getPeixun(INIT);
                    BaiduMap mBaiduMap = mMapView.getMap();
                    MapStatus mMapStatus = new MapStatus.Builder()
                            .target(latLng)
                            .zoom(13)
                            .build();
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    mBaiduMap.setMapStatus(mapStatusUpdate);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard opened by the search box once a match is found.
                    imm.hideSoftInputFromWindow(et_searchArea.getWindowToken(), 0);
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        });
        geoCoder.geocode(option);
    }

    private void queryPeixun(int type){

        // Page bookkeeping example: INIT sends page 1; a success moves currentpage to 2 and sets
        // loadMore, so the next footer load sends page 2, and so on.
        if(type == INIT || type == REFRESH){
            currentpage = 1;
            loadMore = false;
        }

        if(type == INIT){
            // INIT empties the list before the request, while REFRESH waits for the reply, so
            // pull-to-refresh keeps the old rows on screen until new ones arrive.
            companyAdapter.clear();
            companyAdapter.notifyDataSetChanged();
        }

        String url = "http://app.example/?api/getcompanylist/YOUR_API_TOKEN/1";
        RequestParams params = new RequestParams();
        // Coordinates are sent as strings built by concatenation.
        params.put("lat", location.getLatitude()+"");
        params.put("lon", location.getLontitude()+"");
        params.put("type", 8);
        // Skipped for null, empty or the all item, so those fetch every product.
        if(product != null && !"".equals(product) && !"全部".equals(product)){
            params.put("product", product);
        }
        if(brandid > 0){
            params.put("brand", brandid);
        }
        params.put("page", currentpage);
        // The progress dialog appears only in list mode and never for pull-to-refresh, whose
        // header is ended in onFinish instead.
        if(type != REFRESH && status == LIST) {
            dialog.setMsg("加载中...");
            dialog.show();
        }
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request leaves the list, the markers and the page counters as they
                // were.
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
                // On success INIT and REFRESH replace all markers while LOAD_MORE adds to them;
                // each marker carries its Company in a bundle for the marker click listener.
                if(companyRet.getRet() == 1){
                    if(type == INIT || type == REFRESH)
                        mBaiduMap.clear();
                    if(type == REFRESH){
                        companyAdapter.clear();
                        companyAdapter.notifyDataSetChanged();
                    }
                    for(Company company : companyRet.getData()){
                        LatLng point = new LatLng(company.getLatitude(),company.getLongitude());
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark);
                        OverlayOptions options = new MarkerOptions().position(point).icon(bitmapDescriptor);
                        Marker marker = (Marker)mBaiduMap.addOverlay(options);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("company", company);
                        marker.setExtraInfo(bundle);
                    }

                    // List rows follow the same rule: REFRESH cleared them above, INIT cleared
                    // them before the request, LOAD_MORE appends.
                    companyAdapter.addAll(companyRet.getData());
                    companyAdapter.notifyDataSetChanged();

                    loadMore = true;
                    currentpage++;
                }else{
                    // A reply whose ret is not 1 still clears the map for INIT and REFRESH, and
                    // the list for REFRESH, and stops paging; the server message is shown only in
                    // list mode.
                    if(type == INIT || type == REFRESH)
                        mBaiduMap.clear();
                    if(type == REFRESH){
                        companyAdapter.clear();
                        companyAdapter.notifyDataSetChanged();
                    }

                    if(status == LIST) {
                        showToast(companyRet.getMsg());
                    }
                    loadMore = false;
                }
            }


            @Override
            public void onFinish() {
                // Runs after both success and failure, so the dialog is closed and the list is
                // told whether more pages exist.
                dialog.dismiss();

                if(type == REFRESH){
                    // REFRESH ends the pull header; INIT and LOAD_MORE update the footer.
                    peixunList.resetHeadview(loadMore);
                }else{
                    peixunList.setLoadMore(loadMore);
                }
            }
        });
    }

    /**
     * Closes both panels and the cover, restores the black header texts and clears head.
     */
    private void hideOptions(){
        cover.setVisibility(View.GONE);
        linear_area.setVisibility(View.GONE);
        productList.setVisibility(View.GONE);
        areaTxt.setTextColor(getResources().getColor(R.color.black));
        productTxt.setTextColor(getResources().getColor(R.color.black));
        head = NONE;
    }

    private void showOption(int type){
        // Example: with head NONE, tapping area opens it; tapping area again closes it; tapping
        // product while area is open closes area, then opens product.
        if(head == type){
            hideOptions();
        }else{
            hideOptions();
            switch (type){
                case AREA:
                    areaTxt.setTextColor(getResources().getColor(R.color.red));
                    linear_area.setVisibility(View.VISIBLE);
                    // Scrolls each list to the position its adapter reports as selected, so
                    // reopening the panel shows the current picks.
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
        switch (v.getId()){
            case R.id.peixun_product:
                showOption(PRODUCT);
                break;
            case R.id.peixun_area:
                showOption(AREA);
                break;
            case R.id.peixun_search_area_btn:
                String area = et_searchArea.getText().toString().trim();
                // Blank input is ignored; otherwise the area picks, the header text and the city
                // and county lists are reset before geocoding, so the panel no longer shows an old
                // selection.
                if(!"".equals(area)){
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
                    searchPeixunByArea(area);
                }
                break;
            case R.id.peixun_cover:
                cover.setVisibility(View.GONE);
                hideOptions();
                break;
            default:
                break;
        }
    }

    private void showToast(String msg){
        Toast toast = Toast.makeText(PeixunActivity.this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // Only the brand picker opened from the menu uses this request code.
            case 12:
                if(resultCode == RESULT_OK){
                    String brandName = data.getStringExtra("name");
                    int brandId = data.getIntExtra("id", 0);
                    // Names longer than 13 characters are shortened: a 15-character name becomes
                    // its first 10 characters plus an ellipsis.
                    if(brandName != null && !"".equals(brandName) && brandName.length() > 13){
                        brandName = brandName.substring(0,10)+"...";
                    }
                    brandMenu.setTitle(brandName);
                    brandid = brandId;

                    // A new brand reloads from page 1 with the brand parameter.
                    getPeixun(INIT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView gets each lifecycle call after the activity's own.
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
        // The area database opened in init is closed with the activity.
        if(areaDb != null)
            areaDb.close();
    }
}
