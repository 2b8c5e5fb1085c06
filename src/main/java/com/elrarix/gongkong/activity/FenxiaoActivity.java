/*
 * Shows service companies near a location on a Baidu map and in a pageable list, filtered by area,
 * product type and brand. Every query goes through getFenxiao. It first settles the search
 * location: this screen's field, then the application's stored one, then an asynchronous fix. It
 * then sets the map up once through initMap and passes the load type to queryFenxiao. queryFenxiao
 * fetches one page from the server and, on a good reply, adds a marker per company and appends the
 * page to the list adapter. The fields location, currentpage, loadMore, product and brandid are
 * the state these paths share, and area picks, map pans, pull-down, scroll-to-end, product picks
 * and brand results each start a reload of their own kind.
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
 * Also listens for clicks on the area and product headers, the cover and the search button;
 * onClick tells them apart by view id.
 */
public class FenxiaoActivity extends AppCompatActivity implements View.OnClickListener{
    //当前状态初始值
    private static final int NONE = 0;
    //首次加载状态
    private static final int INIT = 1;
    //下拉刷新状态
    private static final int REFRESH = 2;
    //上拉加载状态
    private static final int LOAD_MORE = 3;
    //地图状态
    private static final int MAP = 1;
    //列表状态
    private static final int LIST = 2;
    //地区
    private static final int AREA = 1;
    //产品
    private static final int PRODUCT = 2;

    /**
     * Which of map or list is visible; the drag image's click flips it, and it starts as MAP so
     * the map shows first. MAP and LIST are only compared against this field, so sharing values
     * with INIT and AREA has no effect.
     */
    private int status = MAP;
    //是否加载更多
    private boolean loadMore = false;
    /**
     * Next page to ask the server for: INIT and REFRESH set it back to 1 and each reply with ret 1
     * adds one, so once page 1 has arrived a LOAD_MORE asks for page 2.
     */
    private int currentpage = 1;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    //弹出窗中的信息视图
    private View infoView;
    /**
     * Logo and title views inside infoView, filled on each marker click before the window is
     * shown.
     */
    private ImageView info_img;
    private TextView info_txt;
    //当前页面选择的公司
    private Company currentCompany;

    /**
     * Its lifecycle is forwarded from onResume, onPause and onDestroy.
     */
    private MapView mMapView;
    /**
     * Loading dialog, shown only for non-refresh loads while the list is visible and dismissed in
     * each request's onFinish.
     */
    private MyProgressDialog dialog;

    //地区，产品，抽屉布局头部view
    private TextView areaTxt, productTxt;
    //地区options菜单，产品options布局
    private LinearLayout linear_area;
    /**
     * Product options panel, shown or hidden together with cover by showOption and hideOptions.
     */
    private ListView productList;
    //服务商列表
    private DragListView fenxiaoList;
    //其中一个options时，需要一个覆盖层覆盖在其他视图上面
    private View cover;
    //选中的是地区还是产品
    private int head = NONE;
    //options相关的菜单
    private ListView provinceList, cityList, countyList;
    /**
     * The province list is filled once from areaDb; city and county lists start empty and are
     * refilled when a higher level is picked.
     */
    private AreaAdapter provinceAdapter, cityAdapter, countyAdapter;
    //产品列表的adapter
    private SimpleProductAdapter simpleProductAdapter;
    /**
     * Adapter behind the company list: INIT clears it before the request, REFRESH clears it on the
     * reply, LOAD_MORE only appends.
     */
    private CompanyAdapter companyAdapter;
    //地区查询
    private AreaDb areaDb;
    /**
     * Holds the company list and is swapped with the map view by the drag image.
     */
    private LinearLayout listLayout;
    /**
     * Free-text area typed by the user; its window token is also used to hide the keyboard after a
     * geocode hit.
     */
    private EditText et_searchArea;
    //当前位置
    private Location location;
    /**
     * Current area and product filter. A null city or county means that level is not chosen; a
     * product that is null, empty or "全部" sends no product filter.
     */
    private String province, city, county, product;
    /**
     * Ids of the chosen area levels, 0 when none; the click handlers compare against them to
     * ignore a repeat click on the current item. brandid above 0 is sent as the brand filter.
     */
    private int provinceId, cityId, countyId, brandid;
    //品牌菜单项
    private MenuItem brandMenu;
    /**
     * Set at the end of initMap so getFenxiao sets the map up only once; it stays false while no
     * location can be found, so a later call tries again.
     */
    private boolean mapInitDone = false;

    /**
     * Up navigation is enabled here and handled as finish in onOptionsItemSelected; init then
     * wires the views and starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fenxiao);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fenxiao, menu);
        // Kept so onActivityResult can show the picked brand's name as this item's title.
        brandMenu = menu.findItem(R.id.fenxiao_brand);
        return true;
    }

    /**
     * Home closes the screen; the brand item opens BrandActivity for a result that
     * onActivityResult handles.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.fenxiao_brand:
                Intent intent = new Intent();
                intent.setClass(this, BrandActivity.class);
                intent.putExtra("itemType", 2);
                // Request code 12 must match the case in onActivityResult.
                startActivityForResult(intent, 12);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds every view and adapter, wires all listeners, then runs the first INIT load. The
     * adapters must exist before that load, since queryFenxiao clears and fills companyAdapter.
     */
    private void init() {
        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        // Logos are cached in memory and on disk, and the view is reset before each load so the
        // previous company's image does not linger while the next one loads.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        //获取弹出的信息视图
        infoView = LayoutInflater.from(this).inflate(R.layout.active_info_layout, null);
        info_img = (ImageView) infoView.findViewById(R.id.info_img);
        info_txt = (TextView) infoView.findViewById(R.id.info_txt);
        // Touches outside do not cancel it, so it stays up until the request's onFinish dismisses
        // it.
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        // Used only as a clickable toggle between map and list; dragging is turned off below.
        DragImageView dragImageView = (DragImageView) findViewById(R.id.fenxiao_dragimage);
        //切换地图
        listLayout = (LinearLayout) findViewById(R.id.fenxiao_list_layout);
        mMapView = (MapView) findViewById(R.id.fenxiao_bmapView);

        //抽屉布局中地区，产品菜单
        LinearLayout areaLayout = (LinearLayout) findViewById(R.id.fenxiao_area);
        areaTxt = (TextView)findViewById(R.id.fenxiao_area_txt);
        LinearLayout productLayout = (LinearLayout) findViewById(R.id.fenxiao_product);
        productTxt = (TextView)findViewById(R.id.fenxiao_product_txt);

        //覆盖options的layout
        cover = findViewById(R.id.fenxiao_cover);

        linear_area = (LinearLayout) findViewById(R.id.fenxiao_list_area);
        provinceList = (ListView) findViewById(R.id.fenxiao_list_province);
        cityList = (ListView) findViewById(R.id.fenxiao_list_city);
        countyList = (ListView) findViewById(R.id.fenxiao_list_county);

        //产品列表和服务商列表
        productList = (ListView) findViewById(R.id.fenxiao_listview_product);
        fenxiaoList = (DragListView) findViewById(R.id.fenxiao_list);

        //搜索区域
        et_searchArea = (EditText) findViewById(R.id.fenxiao_search_area_txt);
        Button btn_searchArea = (Button) findViewById(R.id.fenxiao_search_area_btn);

        areaDb = new AreaDb(this);
        // Provinces are read from the local area database while the screen is built.
        List<Area> provinces = areaDb.getProvinces();
        provinceAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, provinces);
        provinceList.setAdapter(provinceAdapter);
        // Picking a new province loads its cities and clears any city and county chosen before, in
        // the fields and in the county list, so a stale lower level is never combined with the new
        // province. A click on the province already chosen is ignored.
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                if (area.getId() != provinceId) {
                    // resetData runs first and only then is the clicked item marked selected, so
                    // the mark set here is the one the redraw shows.
                    provinceAdapter.resetData();
                    area.setSelected(true);
                    provinceAdapter.notifyDataSetChanged();
                    //get cities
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

        // City and county adapters start on empty lists; the province and city handlers fill them.
        List<Area> cities = new ArrayList<>();
        cityAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, cities);
        cityList.setAdapter(cityAdapter);

        List<Area> counties = new ArrayList<>();
        countyAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, counties);
        countyList.setAdapter(countyAdapter);
        // Same pattern one level down: a new city loads its counties and drops the chosen county.
        // No query runs yet; only a county pick starts one.
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                if (cityId != area.getId()) {
                    cityAdapter.resetData();
                    area.setSelected(true);
                    cityAdapter.notifyDataSetChanged();
                    //get counties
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
        // A county pick completes the area choice: the header shows its name, the panel closes and
        // the full address is geocoded.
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
                    //隐藏options，并且更改head,覆盖背景
                    hideOptions();

                    //根据切换的区域查询服务商并更新map
                    String address = "";
                    // Builds the address from the three names, leaving out a level whose name
                    // repeats the one above. Example: province A, city A, county B gives "AB";
                    // province A, city C, county B gives "ACB". The search runs only when
                    // province, city and county are all set.
                    if (province != null) {
                        address += province;
                        if (city != null) {
                            if (!city.equals(province))
                                address += city;
                            if (county != null) {
                                if (!county.equals(city))
                                    address += county;
                                searchFenxiaoByArea(address);
                            }
                        }
                    }
                }
            }
        });

        //从string-array中去数据
        String[] productData = getResources().getStringArray(R.array.product_types);
        // Row 0 is a synthetic "全部" entry; choosing it removes the product filter because
        // queryFenxiao skips that name.
        List<Product> products = new ArrayList<>();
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
        // A product pick stores its name as the filter, closes the panel and reloads page 1 with
        // INIT, which empties the list first. Unlike the area lists, picking the current product
        // again still reloads.
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = (Product) parent.getAdapter().getItem(position);
                //查询此产品相关的厂商
                simpleProductAdapter.resetData();
                product.setSelected(true);
                simpleProductAdapter.notifyDataSetChanged();
                productTxt.setText(product.getName());
                FenxiaoActivity.this.product = product.getName();
                //隐藏options菜单
                hideOptions();
                getFenxiao(INIT);
            }
        });

        List<Company> companies = new ArrayList<>();
        companyAdapter = new CompanyAdapter(this, R.layout.listitem_company_layout, companies);
        fenxiaoList.setAdapter(companyAdapter);
        // loadMore is set false before the REFRESH so a scroll-to-end load cannot fire while page
        // 1 is being fetched again.
        fenxiaoList.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                //下拉刷新服务商列表
                loadMore = false;
                getFenxiao(REFRESH);
            }

        });

        // Scroll-to-end asks for the next page only while loadMore is true; it turns false at the
        // start of each INIT or REFRESH and after any reply whose ret is not 1.
        fenxiaoList.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                //load the next page while more data is available
                if (loadMore)
                    getFenxiao(LOAD_MORE);
            }
        });
        // Opens the company's detail screen by id, with the same extras as a click on the map's
        // info window.
        fenxiaoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Company company = (Company) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(FenxiaoActivity.this, DetailActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("id", company.getId());
                startActivity(intent);
            }
        });

        // Dragging is off, so the image acts only as a button.
        dragImageView.setIsDragable(false);
        // Switches views by hiding one and showing the other; status records which is shown for
        // the dialog and toast checks in queryFenxiao.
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
        // One info view is reused for every marker; currentCompany tells which company it shows
        // and is null once a map tap has hidden the window.
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到展商详情
                if (currentCompany != null) {
                    Intent intent = new Intent();
                    intent.setClass(FenxiaoActivity.this, DetailActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("id", currentCompany.getId());
                    startActivity(intent);
                }
            }
        });

        // These four views share this activity's onClick, which tells them apart by id.
        areaLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        cover.setOnClickListener(this);
        btn_searchArea.setOnClickListener(this);

        //查询主营此产品的厂商
        getFenxiao(INIT);
    }

    /**
     * Needs location to be set: it centres the map there at zoom 13 and installs the marker,
     * map-tap and pan listeners. getFenxiao calls it once, before the first query, so markers
     * added by queryFenxiao land on a map whose listeners are already in place.
     */
    private void initMap() {

        mMapView.showZoomControls(false);
        //百度logo图标透明
        View child = mMapView.getChildAt(1);
        // The child at index 1 is hidden only when it is an ImageView or ZoomControls; any other
        // child there is left alone.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        BaiduMap mBaiduMap = mMapView.getMap();
        LatLng point = new LatLng(location.getLatitude(), location.getLontitude());
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(point)
                .zoom(13)
                .build();

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);

        // Each marker carries its Company in its extra Bundle under "company", put there by
        // queryFenxiao; the window is anchored at the company's own coordinates with an offset of
        // -100.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Company company = (Company) marker.getExtraInfo().get("company");

                if (company != null) {
                    LatLng pt = new LatLng(company.getLatitude(), company.getLongitude());
                    info_txt.setText(company.getCompanyTitle());
                    imageLoader.displayImage(company.getCompanyImage(), info_img, options);
                    InfoWindow mInfoWindow = new InfoWindow(infoView, pt, -100);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                    currentCompany = company;
                }
                return false;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //点击地图空白处时隐藏信息窗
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

            // Every finished pan or zoom moves the search centre to the map centre. It then
            // reloads from page 1 as a REFRESH, so the list is replaced when the answer arrives.
            // A status centred on the location already searched is the screen's own move (initMap
            // and the area search send their own query), so it reloads nothing.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                //查询此地区的厂商
                double lat = mapStatus.target.latitude;
                double lon = mapStatus.target.longitude;
                if (lat == location.getLatitude() && lon == location.getLontitude())
                    return;
                // A fresh Location replaces the old one, so the next finished pan is compared with
                // this centre.
                location = new Location();
                location.setLatitude(lat);
                location.setLontitude(lon);
                getFenxiao(REFRESH);
            }
        });
        mapInitDone = true;
    }

    /**
     * Resolves the search centre in order: this screen's field, then the location stored in
     * MyApplication, then a fresh fix from ComputLocation. With a location it runs initMap if
     * still needed and then queryFenxiao. When the fix fails only a toast is shown; no query runs
     * and location stays null, so the next call tries again.
     */
    private void getFenxiao(int type) {
        if (location == null) {
            MyApplication application = (MyApplication) getApplication();
            location = application.getLocation();
        }
        if (location == null) {
            ComputLocation computLocation = new ComputLocation(this);
            computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {
                @Override
                public void onComplete(Location bdlocation) {
                    if (bdlocation == null) {
                        showToast("无法获取当前位置，请开启定位");
                    } else {
                        FenxiaoActivity.this.location = bdlocation;
                        // initMap has to run before queryFenxiao on this path too, since the map's
                        // centre and listeners need the location just found.
                        if (!mapInitDone) {
                            initMap();
                        }
                        queryFenxiao(type);
                    }
                }
            });
            computLocation.getLocation();
        } else {
            if (!mapInitDone) {
                initMap();
            }
            queryFenxiao(type);
        }

    }

    /**
     * 根据输入的区域查找服务商并更新map
     *
     * @param area 输入的地区
     */
    private void searchFenxiaoByArea(String area) {
        // The same string is passed as both the address and the city.
        GeoCodeOption option = new GeoCodeOption();
        option.address(area);
        option.city(area);
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // Each search has its own GeoCoder, released once its answer is in.
                geoCoder.destroy();
                // With no coordinates only a toast is shown; location, map and list are left as
                // they were.
                LatLng latLng = geoCodeResult.getLocation();
                if (latLng == null) {
                    showToast("未查询到输入地址");
                } else {
                    // The new location is stored before the map is moved, so the pan's finish
                    // event sees its own target and starts no second query; getFenxiao(INIT) does
                    // the loading.
                    location = new Location();
                    location.setLatitude(latLng.latitude);
                    location.setLontitude(latLng.longitude);
                    getFenxiao(INIT);
                    //移动到此地
                    BaiduMap mBaiduMap = mMapView.getMap();
                    MapStatus mMapStatus = new MapStatus.Builder()
                            .target(latLng)
                            .zoom(13)
                            .build();

                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    mBaiduMap.setMapStatus(mMapStatusUpdate);
                    //隐藏输入法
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
     * Sends one page request around location with the current product and brand filters and merges
     * the reply into map and list by type: INIT and REFRESH start from page 1 and replace markers
     * and rows, LOAD_MORE adds the next page to both. location must be non-null, which getFenxiao
     * ensures.
     */
    private void queryFenxiao(final int type) {

        //query fenxiao servers' information
        //query the companies around the location and distribution the producs
        if (type == INIT || type == REFRESH) {
            currentpage = 1;
            loadMore = false;
        }
        // INIT empties the list at once; REFRESH keeps the old rows visible until the reply
        // arrives.
        if (type == INIT)
        {
            companyAdapter.clear();
            companyAdapter.notifyDataSetChanged();
        }
        String url = "http://api.service.example/?api/getcompanylist/YOUR_API_TOKEN/1";
        RequestParams params = new RequestParams();
        params.put("lat", "" + location.getLatitude());
        params.put("lon", "" + location.getLontitude());
        params.put("type", 2);
        // Example: a product never picked, or "全部", sends no product parameter, so all products
        // are returned.
        if (product != null && !"".equals(product) && !"全部".equals(product))
            params.put("product", product);
        // brandid 0, its value before any brand pick, sends no brand parameter.
        if (brandid>0)
            params.put("brand",brandid);
        params.put("page", currentpage);

        // The dialog appears only for INIT and LOAD_MORE while the list is shown; a REFRESH shows
        // none, nor does any load while the map is shown.
        if (type != REFRESH) {
            if (status == LIST) {
                dialog.setMsg("加载中...");
                dialog.show();
            }
        }

        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
                // ret 1 marks a page of companies: each gets a marker, the whole page is appended,
                // loadMore turns true and currentpage moves on, e.g. receiving page 1 leaves
                // currentpage at 2.
                if (companyRet.getRet() == 1) {
                    // Markers are cleared only once a reply arrives, so an INIT or REFRESH that
                    // fails on the network keeps the old ones.
                    if (type == INIT || type == REFRESH)
                        mBaiduMap.clear();
                    if (type == REFRESH) {
                        companyAdapter.clear();
                        companyAdapter.notifyDataSetChanged();
                    }
                    for (Company company : companyRet.getData()) {
                        LatLng point = new LatLng(company.getLatitude(), company.getLongitude());
                        //定义markerOptions
                        BitmapDescriptor bitmap = BitmapDescriptorFactory
                                .fromResource(R.mipmap.icon_mark);
                        OverlayOptions option = new MarkerOptions()
                                .position(point)
                                .icon(bitmap);

                        Marker marker = (Marker) mBaiduMap.addOverlay(option);
                        // The Company goes into the marker's extra Bundle under the key the marker
                        // click handler reads.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("company", company);
                        marker.setExtraInfo(bundle);
                    }
                    companyAdapter.addAll(companyRet.getData());
                    companyAdapter.notifyDataSetChanged();
                    loadMore = true;
                    currentpage++;
                } else {
                    // Any other ret ends paging. An INIT or REFRESH still clears the old markers
                    // and, for REFRESH, the rows, so the screen does not keep results from an
                    // earlier filter; the server's message is shown only in list mode.
                    if (type == INIT || type == REFRESH)
                        mBaiduMap.clear();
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
                // onFinish runs after success and failure alike: it closes the dialog and passes
                // the final loadMore to the list, through resetHeadview after a REFRESH and
                // setLoadMore otherwise.
                dialog.dismiss();
                if (type == REFRESH)
                    fenxiaoList.resetHeadview(loadMore);
                else
                    fenxiaoList.setLoadMore(loadMore);
            }
        });
    }

    /**
     * hide listitem_options_layout
     */
    private void hideOptions() {
        // Closes both panels and the cover and paints both header labels black, whichever panel
        // was open.
        cover.setVisibility(View.GONE);
        linear_area.setVisibility(View.GONE);
        productList.setVisibility(View.GONE);
        areaTxt.setTextColor(getResources().getColor(R.color.black));
        productTxt.setTextColor(getResources().getColor(R.color.black));
        // NONE means no options panel is open.
        head = NONE;
    }

    /**
     * 根据type显示不同的listitem_options_layout
     *
     * @param type
     */
    private void showOption(int type) {
        // Tapping the header of the open panel closes it; any other tap closes everything first
        // and opens the requested panel. Example: with head AREA, a product tap closes the area
        // lists, opens the product list and sets head to PRODUCT.
        if (head == type) {
            hideOptions();
        } else {
            hideOptions();
            switch (type) {
                case AREA:
                    areaTxt.setTextColor(getResources().getColor(R.color.red));
                    linear_area.setVisibility(View.VISIBLE);
                    // Each list scrolls to its adapter's getSelection position so the current pick
                    // is in view when the panel opens.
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
            // The cover lies over the rest of the screen; tapping it closes the panel through
            // onClick.
            cover.setVisibility(View.VISIBLE);
            head = type;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fenxiao_area:
                showOption(AREA);
                break;
            case R.id.fenxiao_product:
                showOption(PRODUCT);
                break;
            case R.id.fenxiao_cover:
                cover.setVisibility(View.GONE);
                hideOptions();
                break;
            case R.id.fenxiao_search_area_btn:
                //查询
                String area = et_searchArea.getText().toString().trim();
                // Only non-empty trimmed text is searched; blank input does nothing.
                if (!"".equals(area)) {
                    // A typed search replaces any picked area: the header goes back to its default
                    // label, every level and id returns to none, and the city and county lists are
                    // emptied so the next pick starts from the province.
                    areaTxt.setText("地区");
                    //地区重置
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
                    searchFenxiaoByArea(area);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Long toast centred on screen, used for every error and notice here.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 12, the brand screen, is handled; any other code, or a result other
        // than RESULT_OK, changes nothing.
        switch (requestCode) {
            case 12:
                if (resultCode == RESULT_OK) {
                    String name = data.getStringExtra("name");
                    int id = data.getIntExtra("id", 0);
                    // Names over 13 characters are cut to their first 10 plus "...", so a
                    // 15-character name becomes 13 characters; names of 13 or fewer stay whole.
                    if (name != null && !"".equals(name) && name.length() > 13) {
                        name = name.substring(0, 10) + "...";
                    }
                    brandMenu.setTitle(name);
                    // A missing id extra gives 0, which queryFenxiao treats as no brand filter;
                    // the reload uses INIT so the list restarts from page 1.
                    brandid = id;
                    getFenxiao(INIT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The MapView must receive the activity's lifecycle calls; onDestroy also closes the area
     * database opened in init.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (areaDb != null) {
            areaDb.close();
        }
    }
}
