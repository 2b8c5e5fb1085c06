/*
 * Shows a filterable list of activities (Active records) fetched from a remote API, with a map
 * view that shows the same records as markers. The four filter dropdowns (area, product, brand,
 * industry) each store a selection in a field, close the dropdown and call getGain. getGain
 * resolves the device location (cached field, then the application object, then an asynchronous
 * lookup), sets up the map once, and calls queryGain. queryGain sends the location and any active
 * filters, then rebuilds both the list adapter and the map markers from the response. The brand
 * dropdown starts empty and is filled once by initBrand, which runs at the same time as the first
 * query.
 */
package com.elrarix.gongkong.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.adapter.ActiveAdapter;
import com.elrarix.gongkong.adapter.AreaAdapter;
import com.elrarix.gongkong.adapter.IndustryAdapter;
import com.elrarix.gongkong.adapter.SimpleBrandAdapter;
import com.elrarix.gongkong.adapter.SimpleProductAdapter;
import com.elrarix.gongkong.animation.Rotate3dAnimation;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Active;
import com.elrarix.gongkong.bean.Area;
import com.elrarix.gongkong.bean.Brand;
import com.elrarix.gongkong.bean.Industry;
import com.elrarix.gongkong.bean.Location;
import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.bean.ret.ActiveRet;
import com.elrarix.gongkong.bean.ret.BrandRet;
import com.elrarix.gongkong.util.ComputLocation;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.elrarix.gongkong.util.Pinyin;
import com.elrarix.gongkong.util.PinyinComparator;
import com.elrarix.gongkong.widget.DragImageView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class GainActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Which filter dropdown is open, kept in head; NONE means all dropdowns are hidden. showOption
     * compares against these to decide between toggling closed and switching.
     */
    private static final int NONE = 0;
    private static final int AREA = 1;
    private static final int PRODUCT = 2;
    private static final int BRAND = 3;
    private static final int INDUSTRY = 4;
    /**
     * Starts in LIST mode to match the layout, where the list is shown and the map hidden; the
     * drag image click swaps between LIST and MAP. Referring to LIST before its declaration is
     * legal because it is a compile-time constant. MAP and LIST are kept only in status, so MAP
     * sharing the value 1 with AREA never mixes with head.
     */
    private int status = LIST;
    private static final int MAP = 1;
    private static final int LIST = 2;
    private int head = NONE;
    /**
     * Filled with A–Z in init; initBrand checks a brand's first pinyin letter against it and uses
     * "#" for anything outside this set.
     */
    private List<String> chars = new ArrayList<>();
    private DragImageView dragImageView;
    private LinearLayout listLayout;
    private MapView mMapView;
    private LinearLayout areaLayout;
    private LinearLayout productLayout;
    private LinearLayout brandLayout;
    private LinearLayout industryLayout;
    private View cover;
    private ListView provinceList;
    private ListView productList;
    private ListView brandList;
    private ListView industryList;
    private ListView activeList;
    private AreaAdapter areaAdapter;
    private SimpleProductAdapter simpleProductAdapter;
    private SimpleBrandAdapter brandAdapter;
    private IndustryAdapter industryAdapter;
    private ActiveAdapter activeAdapter;

    private TextView areaTxt;
    private TextView productTxt;
    private TextView brandTxt;
    private TextView industryTxt;

    /**
     * Current filter values read by queryGain. A null, empty or catch-all name for province,
     * product or industry is not sent. A brandid of 0 (the default, or the catch-all brand) is
     * also not sent.
     */
    private String province;
    private String product;
    private int brandid;
    private String industry;

    private TextView currentNumTxt;
    private TextView totalNumTxt;

    private MyProgressDialog dialog;

    /**
     * Cached after the first successful lookup, so later getGain calls skip both the application
     * lookup and the asynchronous one.
     */
    private Location location;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * One view is inflated once and reused for every map info window; the marker click handler
     * rewrites its text and image before each show.
     */
    private View infoView;
    private TextView info_txt;
    private ImageView info_img;
    /**
     * The activity whose info window is open; set by a marker click, cleared by a map click, and
     * read by the info view's click handler.
     */
    private Active currentActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before init, because init looks up every view by id in this
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gain);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gain, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes the activity, and the item is still passed on to the
        // superclass.
        int id = item.getItemId();
        switch(id){
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init(){
        // Builds the A–Z set used to decide whether a brand sorts under a letter or under "#".
        String[] allChars = new String[]{
                "A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"
        };
        for(String c:allChars){
            chars.add(c);
        }
        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        // Images are cached in memory and on disk, and the view is reset before each load. Without
        // the reset, a reused info window could briefly show the previous marker's image.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        // Inflated with no parent because the view is handed to the map's InfoWindow rather than
        // attached to this layout.
        infoView = LayoutInflater.from(this).inflate(R.layout.active_info_layout,null);
        info_img = (ImageView)infoView.findViewById(R.id.info_img);
        info_txt = (TextView)infoView.findViewById(R.id.info_txt);

        // Outside taps do not dismiss the progress dialog; only the query callbacks dismiss it.
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dragImageView = (DragImageView)findViewById(R.id.gain_dragimage);
        listLayout = (LinearLayout)findViewById(R.id.gain_list_layout);
        mMapView = (MapView)findViewById(R.id.gain_bmapView);

        areaLayout = (LinearLayout)findViewById(R.id.gain_area);
        areaTxt = (TextView)findViewById(R.id.gain_area_txt);
        productLayout = (LinearLayout)findViewById(R.id.gain_product);
        productTxt = (TextView)findViewById(R.id.gain_product_txt);
        brandLayout = (LinearLayout)findViewById(R.id.gain_brand);
        brandTxt = (TextView)findViewById(R.id.gain_brand_txt);
        industryLayout = (LinearLayout)findViewById(R.id.gain_industry);
        industryTxt = (TextView)findViewById(R.id.gain_industry_txt);
        cover = findViewById(R.id.gain_cover);

        provinceList = (ListView)findViewById(R.id.gain_listview_province);
        productList = (ListView)findViewById(R.id.gain_listview_product);
        brandList = (ListView)findViewById(R.id.gain_listview_brand);
        industryList = (ListView)findViewById(R.id.gain_listview_industry);

        activeList = (ListView)findViewById(R.id.gain_list);

        currentNumTxt = (TextView)findViewById(R.id.gain_current_num);
        totalNumTxt = (TextView)findViewById(R.id.gain_total_num);

        // The area list puts a catch-all entry at position 0, followed by the provinces from
        // resources. queryGain treats that entry's name as "no province filter".
        Resources resources = getResources();
        String[] provinces = resources.getStringArray(R.array.province);
        List<Area> areas = new ArrayList<>();
        Area wholeCountry = new Area();
        wholeCountry.setName("全国");
        areas.add(wholeCountry);
        for(String p:provinces){
            Area area = new Area();
            area.setName(p);
            areas.add(area);
        }
        areaAdapter = new AreaAdapter(this,R.layout.listitem_options_layout,areas);
        provinceList.setAdapter(areaAdapter);
        // The tapped area is marked selected only after resetData, and the adapter is then
        // refreshed. The name goes into province, the dropdown closes, and the query is re-run
        // with the new filter.
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area)parent.getAdapter().getItem(position);
                areaAdapter.resetData();
                area.setSelected(true);
                areaAdapter.notifyDataSetChanged();
                areaTxt.setText(area.getName());

                province = area.getName();
                hideOptions();
                getGain();
            }
        });
        // Same pattern as the area list: a catch-all at position 0, then the resource entries.
        // queryGain skips the catch-all name.
        String[] productTypes = resources.getStringArray(R.array.product_types);
        List<Product> products = new ArrayList<>();
        Product allProducts = new Product();
        allProducts.setName("全部");
        products.add(allProducts);
        for(String p:productTypes){
            Product product = new Product();
            product.setName(p);
            products.add(product);
        }
        simpleProductAdapter = new SimpleProductAdapter(this,R.layout.listitem_options_layout,products);
        productList.setAdapter(simpleProductAdapter);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = (Product)parent.getAdapter().getItem(position);
                simpleProductAdapter.resetData();
                product.setSelected(true);
                simpleProductAdapter.notifyDataSetChanged();
                productTxt.setText(product.getName());

                // The qualified name is needed because the local variable product shadows the
                // field.
                GainActivity.this.product = product.getName();
                hideOptions();
                getGain();
            }
        });

        // Starts empty and is filled only when initBrand's request succeeds. Until then the brand
        // dropdown opens with no entries.
        List<Brand> brands = new ArrayList<>();
        brandAdapter = new SimpleBrandAdapter(this,R.layout.listitem_options_layout,brands);
        brandList.setAdapter(brandAdapter);
        brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Brand brand = (Brand) parent.getAdapter().getItem(position);
                brandAdapter.resetData();
                brand.setSelected(true);
                brandAdapter.notifyDataSetChanged();
                brandTxt.setText(brand.getName());

                // The catch-all brand built in initBrand has id 0, so picking it clears the brand
                // filter, since queryGain sends brandid only when it is above 0.
                GainActivity.this.brandid = brand.getId();
                hideOptions();
                getGain();

            }
        });
        // Same pattern again: the catch-all entry first, then the industry names from resources.
        List<Industry> industries = new ArrayList<>();
        Industry allIndustries = new Industry();
        allIndustries.setName("全部");
        industries.add(allIndustries);
        String[] industryNames = resources.getStringArray(R.array.industry);
        for(String p:industryNames){
            Industry industry = new Industry();
            industry.setName(p);
            industries.add(industry);
        }
        industryAdapter = new IndustryAdapter(this,R.layout.listitem_options_layout,industries);
        industryList.setAdapter(industryAdapter);
        industryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Industry industry = (Industry)parent.getAdapter().getItem(position);
                industryAdapter.resetData();
                industry.setSelected(true);
                industryAdapter.notifyDataSetChanged();
                industryTxt.setText(industry.getName());

                GainActivity.this.industry = industry.getName();
                hideOptions();
                getGain();
            }
        });

        // Starts empty; queryGain clears and refills it on each successful response.
        List<Active> actives = new ArrayList<>();
        activeAdapter = new ActiveAdapter(this,R.layout.listitem_gain_grant_layout,actives);
        activeList.setAdapter(activeAdapter);

        // Dragging is switched off, so the image acts only as a button that flips between the list
        // layout and the map.
        dragImageView.setIsDragable(false);
        dragImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LIST==status){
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
        // Tapping an open info window shows the selected activity's title; the null check covers
        // taps after a map click has cleared currentActive.
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentActive != null) {
                    showToast(currentActive.getTitle());
                }
            }
        });
        // All four dropdown headers and the cover share this activity's onClick, which dispatches
        // on the view id.
        areaLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        industryLayout.setOnClickListener(this);
        cover.setOnClickListener(this);
        // Both calls start network requests that run independently. The first activity query can
        // finish before the brand list is loaded, and neither waits for the other.
        initBrand();
        getGain();
       }

    /**
     * Fetches the company list once and turns each company into a Brand for the dropdown. Each
     * brand gets a display name, a pinyin name and a sort letter, and the list is sorted. A
     * catch-all brand with id 0 is added at the top. If the request fails, only a toast is shown
     * and the dropdown stays empty.
     */
    private void initBrand(){
        String url = "http://api.service.example/?api/getcompanylist/YOUR_API_KEY/1&type=1";
        HttpUtil.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                // Collapses nested arrays before parsing. For example, {"data":[[{...}]]} becomes
                // {"data":[{...}]}, so Gson can map data to a flat list. The replacement applies
                // to every "[[" and "]]" in the whole string.
                if(responseString.contains("[[")){
                    responseString = responseString.replace("[[","[");
                    responseString = responseString.replace("]]","]");
                }
                BrandRet brandRet = gson.fromJson(responseString, BrandRet.class);
                // A ret of 1 means success; any other value shows the server's msg and adds no
                // brands.
                if(brandRet.getRet() == 1){
                    Pinyin pinyin = new Pinyin();

                    for(Brand brand:brandRet.getData()){
                        brand.setName(brand.getCompanyTitle());
                        brand.setPinyinName(pinyin.getStringPinyin(brand.getName()));

                        // The sort letter is the uppercased first character of the pinyin name.
                        // For example, a pinyin name starting with "x" gives "X", while one
                        // starting with "3" is not in chars and becomes "#".
                        brand.setSortLetter(brand.getPinyinName().substring(0, 1).toUpperCase());
                        if (!chars.contains(brand.getSortLetter())) {
                            brand.setSortLetter("#");
                        }
                    }
                    //按拼音首字母对品牌排序
                    PinyinComparator pinyinComparator = new PinyinComparator();
                    Collections.sort(brandRet.getData(), pinyinComparator);
                    // The catch-all brand is added before the sorted data, so it always sits at
                    // position 0 whatever the sort order.
                    Brand brand = new Brand();
                    brand.setName("全部");
                    brand.setId(0);
                    brandAdapter.add(brand);
                    brandAdapter.addAll(brandRet.getData());
                    brandAdapter.notifyDataSetChanged();
                }else{
                    showToast(brandRet.getMsg());
                }
            }
        });
    }

    /**
     * Needs location to be non-null, and getGain only calls it after a location is set. It centers
     * the map on the device at zoom 14 and registers the marker and map click handlers. It then
     * sets mapInitDone so later queries do not register the handlers again.
     */
    private void initMap(){
        BaiduMap mBaiduMap = mMapView.getMap();
        LatLng current = new LatLng(location.getLatitude(), location.getLontitude());
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(current)
                .zoom(14)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Reads the Active that queryGain put under the "active" key in each marker's
                // extra-info Bundle.
                Active active = (Active)marker.getExtraInfo().get("active");
                if(active!=null){
                    LatLng position = new LatLng(active.getLat(), active.getLon());
                    info_txt.setText(active.getTitle());
                    imageLoader.displayImage(active.getDetailImage(), info_img, options);
                    // The third argument is the InfoWindow's y offset, which shifts the shared
                    // info view vertically from the activity's coordinates.
                    InfoWindow infoWindow = new InfoWindow(infoView,position,-115);
                    mBaiduMap.showInfoWindow(infoWindow);
                    currentActive = active;
                }
                return false;
            }
        });
        // Tapping empty map closes the info window and clears currentActive, so a later tap on the
        // info view does nothing.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                currentActive = null;
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        mapInitDone = true;
    }
    /**
     * Guards initMap so it runs once per activity instance, even though getGain runs after every
     * filter change.
     */
    private boolean mapInitDone = false;

    /**
     * Tries three location sources in order: the cached field, MyApplication's location, then an
     * asynchronous ComputLocation lookup. If the lookup returns null, the user gets a toast and no
     * query is sent, so the list and map keep their previous contents. In each path, the map is
     * set up once before the first query.
     */
    private void getGain(){
        if(location == null) {
            MyApplication application = (MyApplication) getApplication();
            location = application.getLocation();
        }
        if (location == null) {
            ComputLocation computLocation = new ComputLocation(this);
            computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {
                @Override
                public void onComplete(Location result) {
                    if (result == null) {
                        showToast("无法获取当前位置，请开启定位");
                    } else {
                        location = result;
                        if(!mapInitDone)
                            initMap();
                        queryGain();
                    }
                }
            });
            computLocation.getLocation();
        } else {
            if(!mapInitDone)
                initMap();
            queryGain();
        }
    }
    /**
     * Always sends lat and lon, and adds only the filters that are set. For example, province "全国"
     * with brandid 3 sends lat, lon and brandid=3 only. The progress dialog is shown before the
     * request and dismissed in both callbacks.
     */
    private void queryGain(){
        String url = "http://api.service.example/?api/getworklist/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("lat", "" + location.getLatitude());
        params.put("lon", "" + location.getLontitude());

        // Province is skipped when null, empty or the area list's catch-all name; product and
        // industry below use their own catch-all name.
        if(province!=null && !"".equals(province) && !"全国".equals(province))
            params.put("province",province);
        if(product!=null && !"".equals(product) && !"全部".equals(product))
            params.put("product",product);
        if(brandid >0)
            params.put("brandid",brandid);
        if(industry!=null && !"".equals(industry)&& !"全部".equals(industry))
            params.put("industry",industry);

        dialog.setMsg("加载中...");
        dialog.show();
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络无法连接，请检查网络设置");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                // Same nested-array cleanup as initBrand, applied before Gson maps the response
                // onto ActiveRet.
                if (responseString.contains("[[")) {
                    responseString = responseString.replace("[[", "[");
                    responseString = responseString.replace("]]", "]");
                }
                ActiveRet activeRet = gson.fromJson(responseString, ActiveRet.class);
                // The list and all map overlays are cleared before repopulating, so markers from
                // earlier queries do not pile up. If ret is not 1, both stay empty after this
                // point.
                activeAdapter.clear();
                BaiduMap mBaiduMap = mMapView.getMap();
                mBaiduMap.clear();
                if (activeRet.getRet() == 1) {
                    // Dates are formatted as year-month-day in the device's default time zone, so
                    // the same timestamp can show a different day on devices in other zones.
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);

                    for (Active active : activeRet.getData()) {
                        // The server times are seconds and Date takes milliseconds. Multiplying by
                        // 1000L does the math in long: for example, 1500000000 × 1000 is far above
                        // the int limit of 2147483647, but fits in a long.
                        active.setPostTimeFmt(sf.format(new Date(active.getPostTime() * 1000L)));
                        active.setClosingDateFmt(sf.format(new Date(active.getClosingDate() * 1000L)));
                        LatLng tapLatLng = new LatLng(active.getLat(),active.getLon());
                        BitmapDescriptor marker = BitmapDescriptorFactory
                                .fromResource(R.mipmap.icon_mark);//图标样式
                        OverlayOptions option = new MarkerOptions()
                                .position(tapLatLng)//放置点
                                .icon(marker);//图标
                        // Each marker carries its Active in a Bundle under "active"; the marker
                        // click handler in initMap reads it back to fill the info window.
                        Marker m = (Marker)mBaiduMap.addOverlay(option);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("active",active);
                        m.setExtraInfo(bundle);

                    }
                    activeAdapter.addAll(activeRet.getData());
                }else{
                    showToast(activeRet.getMsg());
                }
                // The counts are updated even when ret is not 1, from whatever values Gson parsed.
                currentNumTxt.setText(""+activeRet.getCurrenquantity());
                totalNumTxt.setText("" + activeRet.getTotal());
                activeAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
    }
    /**
     * First half of a 3D flip. It turns startView from 0 to 90 degrees, or from 360 to 270 when
     * isReverse is set, so the view turns edge-on. When this half ends, applyRotation2 turns
     * endView back into view. The pivot is computed from listLayout, each half lasts 500 ms, and
     * the 310 depth value is passed to Rotate3dAnimation.
     */
    private void applyRotation(final View startView,final View endView,final boolean isReverse) {
        // 计算中心点
        final float centerX = listLayout.getWidth() / 2.0f;
        final float centerY = listLayout.getWidth() / 2.0f;

        float from = 0;
        float to = 90;
        if(isReverse){
            from = 360;
            to = 270;
        }
        // 构建3D旋转动画对象，旋转角度为0到90度，这使得视图将会从可见变为不可见
        Rotate3dAnimation rotation = new Rotate3dAnimation(from, to, centerX,
                centerY, 310.0f, false);

        // 设置动画持续时间
        rotation.setDuration(500);

        // 设置动画结束后保留结束状态
        rotation.setFillAfter(true);

        // Chaining through the end callback makes the second half start only after the first
        // finishes, giving a continuous flip of about one second.
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 开始第二段旋转动画，让目标视图转入可见
                applyRotation2(endView, isReverse);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startView.startAnimation(rotation);
    }
    /**
     * Second half of the flip: 270 to 360 degrees, or 90 to 0 when isReverse is set. It ends with
     * endView facing forward, and fillAfter keeps it there.
     */
    private void applyRotation2(final View endView,final boolean isReverse) {
        final float centerX = listLayout.getWidth() / 2.0f;
        final float centerY = listLayout.getWidth() / 2.0f;

        float from = 270.0f;
        float to = 360.0f;
        if(isReverse){
            from = 90;
            to = 0;
        }
        // 构建3D旋转动画对象，旋转角度为270到360度，这使得视图将会从不可见变为可见
        Rotate3dAnimation rotation = new Rotate3dAnimation(from, to, centerX,
                centerY, 310.0f, false);

        // 设置动画持续时间
        rotation.setDuration(500);

        rotation.setFillAfter(true);

        endView.startAnimation(rotation);
    }

    /**
     * Closes every dropdown and the cover, resets all four header colors, and sets head to NONE.
     * showOption calls it first, so at most one dropdown is ever open.
     */
    private void hideOptions(){
        cover.setVisibility(View.GONE);
        provinceList.setVisibility(View.GONE);
        productList.setVisibility(View.GONE);
        brandList.setVisibility(View.GONE);
        industryList.setVisibility(View.GONE);
        areaTxt.setTextColor(getResources().getColor(R.color.black));
        productTxt.setTextColor(getResources().getColor(R.color.black));
        brandTxt.setTextColor(getResources().getColor(R.color.black));
        industryTxt.setTextColor(getResources().getColor(R.color.black));
        head = NONE;
    }
    /**
     * Tapping the header of the open dropdown closes it. Tapping another header closes all, then
     * opens that one with a red header and the cover. For example, with head AREA, tapping area
     * gives NONE, while tapping product gives PRODUCT.
     */
    private void showOption(int which){
        if(head == which){
            hideOptions();
        }else{
            hideOptions();
            switch(which){
                case AREA:
                    areaTxt.setTextColor(getResources().getColor(R.color.red));
                    provinceList.setVisibility(View.VISIBLE);
                    break;
                case PRODUCT:
                    productTxt.setTextColor(getResources().getColor(R.color.red));
                    productList.setVisibility(View.VISIBLE);
                    break;
                case BRAND:
                    brandTxt.setTextColor(getResources().getColor(R.color.red));
                    brandList.setVisibility(View.VISIBLE);
                    break;
                case INDUSTRY:
                    industryTxt.setTextColor(getResources().getColor(R.color.red));
                    industryList.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;

            }
            cover.setVisibility(View.VISIBLE);
            head = which;
        }
    }

    @Override
    public void onClick(View v) {
        // Header taps only open or close dropdowns. A cover tap closes the open one without
        // changing any filter or re-running the query.
        switch (v.getId()) {
            case R.id.gain_area:
                showOption(AREA);
                break;
            case R.id.gain_product:
                showOption(PRODUCT);
                break;
            case R.id.gain_brand:
                showOption(BRAND);
                break;
            case R.id.gain_industry:
                showOption(INDUSTRY);
                break;
            case R.id.gain_cover:
                cover.setVisibility(View.GONE);
                hideOptions();
                break;
            default:
                break;
        }
    }

    /** 用来显示toast的方法 */
    private void showToast(String info) {
        // A long toast centered on screen, used for network errors, location failure, server
        // messages and info-window taps.
        Toast toast = Toast.makeText(this, info, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
