/*
 * Lets a logged-in user pick brands, distributors and dealers to receive either a model-selection
 * record or a price inquiry, then submits it. init reads the launch extras and builds a
 * comma-separated list of manufacturer names. getBrandidByName turns those names into brand ids,
 * and showOptionWithLocation makes sure a location is known before showOption reveals a tab and
 * loads its first page. The three tabs share one progress dialog, the search keyword, the location
 * and the brand ids, and each tab keeps its own page counter, load-more flag and first-load flag.
 * The OK menu item collects the selected ids and emails, saveDataChain stores the data, and
 * sendEmailChain sends one request per email. Once the last reply arrives, the screen finishes
 * with RESULT_OK if any email succeeded.
 */
package com.elrarix.gongkong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.adapter.BrandAdapter2;
import com.elrarix.gongkong.adapter.CompanyAdapter2;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Brand;
import com.elrarix.gongkong.bean.BrandId;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.bean.Location;
import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.bean.Result;
import com.elrarix.gongkong.bean.StyleOption;
import com.elrarix.gongkong.bean.User;
import com.elrarix.gongkong.bean.ret.BrandIdRet;
import com.elrarix.gongkong.bean.ret.BrandRet;
import com.elrarix.gongkong.bean.ret.CompanyRet;
import com.elrarix.gongkong.util.ComputLocation;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.elrarix.gongkong.widget.DragListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MerchantSelectActivity extends AppCompatActivity implements View.OnClickListener{
	/**
	 * Accepted values of the "from" launch extra; any other value makes init close the screen.
	 */
	public static final int XUANXING = 1;
	public static final int XUNJIA = 2;

	/**
	 * Request modes for the three list loaders. INIT and REFRESH restart at page 1, and LOAD_MORE
	 * appends the next page.
	 */
	private static final int INIT = 1;
	private static final int REFRESH = 2;
	private static final int LOAD_MORE = 3;

	/**
	 * 品牌
	 */
	private static final int BRAND = 1;
	/**
	 * 分销商
	 */
	private static final int FENXIAOSHANG = 2;
	/**
	 * 经销商
	 */
	private static final int JINGXIAOSHANG = 3;

	/**
	 * Only set when from is XUANXING; serialized as the submitted data in saveDataChain.
	 */
	private StyleOption styleOption;
	/**
	 * Only set when from is XUNJIA; its items are converted in init before being serialized.
	 */
	private ArrayList<Product> products;

	private int from = 0;//1为选型专储；2为询价专储

	/**
	 * Comma-joined, deduplicated names with the trailing comma removed, e.g. "X,Y,"becomes "X,Y";
	 * never empty once init passes its checks.
	 */
	private String brandnames;//从样本提交时的品牌名
	/**
	 * Filled by getBrandidByName in the same comma-joined form; sent as the brandid parameter of
	 * every list request.
	 */
	private String brandids;//根据品牌名查询的品牌id
	/**
	 * The tab currently shown. showOption skips all work when asked for this same tab, and search
	 * resets it to 0 to force a reload.
	 */
	private int status = 0;//0，未显示；1，品牌；2，分销商；3，经销商；

	private EditText et_search;
	private TextView tv_brand;
	private TextView tv_fxs;
	private TextView tv_jxs;
	private DragListView ls_brand;
	private DragListView ls_fxs;
	private DragListView ls_jxs;
	private BrandAdapter2 brandAdapter;
	private CompanyAdapter2 fxsAdapter;
	private CompanyAdapter2 jxsAdapter;

	/**
	 * Cached after the first lookup; every list request reads its latitude and longitude, so a tab
	 * is only shown once this is non-null.
	 */
	private Location location;

	/**
	 * Set only from the search box; every page request sends it, so later load-more pages keep the
	 * same filter.
	 */
	private String searchWords = "";//查询关键词
	//品牌数据
	private List<Brand> brands;
	/**
	 * Next page to request. It starts at 1, is reset to 1 by INIT or REFRESH, and is incremented
	 * after each successful page, so two good loads leave it at 3.
	 */
	private int brandCurrentpage = 1;
	/**
	 * True only after a successful response; the list's load listener ignores scroll-to-end events
	 * while it is false.
	 */
	private boolean brandLoadMore = false;
	/**
	 * Cleared the first time the tab is shown so INIT runs once; search sets it back to true.
	 */
	private boolean brandFirstLoad = true;
	//分销商
	private List<Company> fxss;
	private int fenxiaoCurrentpage = 1;
	private boolean fenxiaoLoadMore = false;
	private boolean fenxiaoFirstLoad = true;
	//经销商
	private List<Company> jxss;
	private int jingxiaoCurrentpage = 1;
	private boolean jingxiaoLoadMore = false;
	private boolean jingxiaoFirstLoad = true;

	/**
	 * One dialog shared by every request on the screen, so each callback path must dismiss it.
	 */
	private MyProgressDialog dialog;

	private User user;

	/**
	 * 选中的厂家
	 */
	private String ids;
	/**
	 * One entry per selected item, in the same order as ids; null or empty entries are counted as
	 * failures when sending.
	 */
	private List<String> emails;
	/**
	 * Countdown of email requests still pending. Each reply, success or failure, decrements it,
	 * and whichever reply brings it to 0 ends the chain.
	 */
	private int emailNum;//发送的邮件数量
	private int emailSucNum;//成功的数量
	private int emailFailedNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_select);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// init may call finish() and return early, so no view setup is guaranteed after this call.
		init();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_merchant_select, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The OK item scans the backing lists rather than the adapters, so selection state must
		// live on the same objects that the adapters display.
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		}else if(id == R.id.merchant_select_ok){
			// Both collections are rebuilt on each press, so pressing OK again after a failed
			// submit reflects the current selection.
			emails = new ArrayList<String>();
			ids = "";
			// Items of every tab are included, even tabs never opened, because their lists are
			// simply empty.
			for(Brand brand : brands){
				if(brand.isSelected()){
					ids = ids + "," + brand.getId();
					emails.add(brand.getEmail());
				}
			}
			for(Company company : fxss){
				if(company.isSelected()) {
					ids = ids + "," + company.getId();
					emails.add(company.getEmail());
				}
			}
			for(Company company : jxss){
				if(company.isSelected()) {
					ids = ids + "," + company.getId();
					emails.add(company.getEmail());
				}
			}
			// Each id was prefixed with a comma, so the first character is dropped: ",3,7" becomes
			// "3,7". With no selection ids stays "" and commit shows a prompt instead.
			if(!"".equals(ids))
				ids = ids.substring(1);
			commit();
		}

		// The OK branch has no early return, so the OK item also reaches the superclass after
		// commit starts its request.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Validates login and launch extras before touching any view. Each failure shows a toast and
	 * finishes, so views and lists stay unset on those paths.
	 */
	private void init(){
		MyApplication application = (MyApplication)getApplication();
		user = application.getLoginUser();
		if(user == null){
			showToast("请先登录");
			finish();
			return;
		}
		Bundle bundle = getIntent().getExtras();
		if(bundle == null){
			showToast("数据错误");
			finish();
			return;
		}
		// A missing extra reads as 0, which falls into the final else branch and closes the
		// screen.
		from = bundle.getInt("from", 0);
		if(from == XUANXING) {//1为选型专储
			styleOption = (StyleOption)bundle.get("styleOption");
			if(styleOption == null){
				showToast("数据错误");
				finish();
				return;
			}
			//获取品牌数据　去重
			List<String> list = new ArrayList<String>();
			if(styleOption.getPlc() != null && styleOption.getPlc().getPLCPP() != null && !"".equals(styleOption.getPlc().getPLCPP()) && !list.contains(styleOption.getPlc().getPLCPP()))
				list.add(styleOption.getPlc().getPLCPP());
			if(styleOption.getHmi() != null && styleOption.getHmi().getHMIPP() != null && !"".equals(styleOption.getHmi().getHMIPP()) && !list.contains(styleOption.getHmi().getHMIPP()))
				list.add(styleOption.getHmi().getHMIPP());
			if(styleOption.getInverter() != null && styleOption.getInverter().getBPQPP() != null && !"".equals(styleOption.getInverter().getBPQPP()) && !list.contains(styleOption.getInverter().getBPQPP()))
				list.add(styleOption.getInverter().getBPQPP());
			if(styleOption.getPrisystem() != null && styleOption.getPrisystem().getSFXTPP() != null && !"".equals(styleOption.getPrisystem().getSFXTPP()) && !list.contains(styleOption.getPrisystem().getSFXTPP()))
				list.add(styleOption.getPrisystem().getSFXTPP());
			brandids = "";
			brandnames = "";
			for(String item : list){
				// One manufacturer name is rewritten to another form before it is sent to the
				// brand-id lookup.
				if("AB".equals(item))
					item = "ROCKWELL";
				brandnames = brandnames + item + ",";
			}

		}else if(from == XUNJIA){//2为询价
			try {
				// The extra is an unchecked raw-list cast; a value that is not a list throws
				// ClassCastException, which is handled like missing data.
				products = (ArrayList)bundle.get("products");
			}catch (ClassCastException e){
				showToast("数据错误");
				finish();
				return;
			}
			if(products == null){
				showToast("数据错误");
				finish();
				return;
			}
			List<String> list = new ArrayList<>();
			for(Product item : products){
				// Copies the inquiry quantity and display price into the count and price fields,
				// so the JSON built in saveDataChain carries them.
				item.setCount(item.getXunjiaNum());//数量转换
				item.setPrice(item.getShowPrice());//价格转换
				// Deduplicates manufacturers across products; three products from two makers give
				// two names.
				if(!list.contains(item.getManufacturer()))
					list.add(item.getManufacturer());
			}
			brandids = "";
			brandnames = "";
			for(String item : list){
				if("AB".equals(item))
					item = "ROCKWELL";
				brandnames = brandnames + item + ",";
			}
		}else{
			showToast("数据错误");
			finish();
			return;
		}
		// Empty here means no usable name was found, e.g. an empty products list or a style option
		// without brands.
		if("".equals(brandnames)){
			showToast("没有选择品牌");
			finish();
			return;
		}
		// Drops the trailing comma added by the join loops above.
		brandnames = brandnames.substring(0, brandnames.length()-1);

		et_search = (EditText)findViewById(R.id.merchant_select_search_txt);
		Button btn_search = (Button)findViewById(R.id.merchant_select_search_btn);

		tv_brand = (TextView)findViewById(R.id.merchant_select_brand);
		tv_fxs = (TextView)findViewById(R.id.merchant_select_fenxiaoshang);
		tv_jxs = (TextView)findViewById(R.id.merchant_select_jingxiaoshang);
		ls_brand = (DragListView)findViewById(R.id.merchant_select_list_brand);
		ls_fxs = (DragListView)findViewById(R.id.merchant_select_list_fenxiaoshang);
		ls_jxs = (DragListView)findViewById(R.id.merchant_select_list_jingxiaoshang);

		// Touching outside does not close the dialog, so it stays visible until a callback
		// dismisses it.
		dialog = MyProgressDialog.createDialog(this);
		dialog.setCanceledOnTouchOutside(false);

		//搜索按钮
		btn_search.setOnClickListener(this);
		//品牌、分销商、经销商
		tv_brand.setOnClickListener(this);
		tv_fxs.setOnClickListener(this);
		tv_jxs.setOnClickListener(this);


		//品牌
		brands = new ArrayList<Brand>();
		// Each adapter gets its own empty list; loaders add the same response items to both the
		// adapter and the backing list.
		brandAdapter = new BrandAdapter2(this, R.layout.listitem_brand_layout, new ArrayList<Brand>());
		ls_brand.setAdapter(brandAdapter);
		ls_brand.setOnRefreshListener(new DragListView.OnRefreshListener() {
			@Override
			public void onRefresh(ListAdapter adapter) {
				// Clearing the flag first stops a load-more scroll from firing while the refresh
				// is in flight.
				brandLoadMore = false;
				getBrand(REFRESH);
			}
		});
		ls_brand.setOnLoadListener(new DragListView.OnLoadListener() {
			@Override
			public void onLoad() {
				if(brandLoadMore)
					getBrand(LOAD_MORE);
			}
		});

		//分销商
		fxss = new ArrayList<Company>();
		fxsAdapter = new CompanyAdapter2(this, R.layout.listitem_company_layout, new ArrayList<Company>());
		ls_fxs.setAdapter(fxsAdapter);
		ls_fxs.setOnRefreshListener(new DragListView.OnRefreshListener() {
			@Override
			public void onRefresh(ListAdapter adapter) {
				fenxiaoLoadMore = false;
				getFenxiaoshang(REFRESH);
			}
		});
		ls_fxs.setOnLoadListener(new DragListView.OnLoadListener() {
			@Override
			public void onLoad() {
				if(fenxiaoLoadMore)
					getFenxiaoshang(LOAD_MORE);
			}
		});

		//经销商
		jxss = new ArrayList<Company>();
		jxsAdapter = new CompanyAdapter2(this, R.layout.listitem_company_layout, new ArrayList<Company>());
		ls_jxs.setAdapter(jxsAdapter);
		ls_jxs.setOnRefreshListener(new DragListView.OnRefreshListener() {
			@Override
			public void onRefresh(ListAdapter adapter) {
				jingxiaoLoadMore = false;
				getJingxiaoshang(REFRESH);
			}
		});
		ls_jxs.setOnLoadListener(new DragListView.OnLoadListener() {
			@Override
			public void onLoad() {
				if(jingxiaoLoadMore)
					getJingxiaoshang(LOAD_MORE);
			}
		});

		//初始化－》获取品牌数据
		getBrandidByName(brandnames);
	}

	//根据品牌名获取品牌ID
	private void getBrandidByName(String brandnames){
		// Names are sent by POST in one comma-joined parameter; the response items give the ids.
		String url = "http://app.merchant.example/?api/getbrandid/YOUR_API_KEY/1";
		RequestParams params = new RequestParams();
		params.put("brandtitle", brandnames);

		dialog.setMsg("加载中...");
		dialog.show();
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast("网络无法连接，请检查网络设置");
				dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				BrandIdRet ret;
				try {
					ret = gson.fromJson(responseString, BrandIdRet.class);
				}catch (Exception e){
					showToast("数据错误");
					dialog.dismiss();
					return;
				}
				if(ret == null){
					showToast("数据错误");
					dialog.dismiss();
				}else if(ret.getRet() == 1){
					// Appends each returned id plus a comma, then trims the last comma; an empty
					// item list leaves brandids "" and the list loaders later refuse to run.
					for(BrandId brandId : ret.getItem()){
						brandids = brandids + brandId.getId() + ",";
					}
					if(!"".equals(brandids))
						brandids = brandids.substring(0, brandids.length() - 1);
					// Dismissed before the next step because showOption's INIT load shows the
					// shared dialog again.
					dialog.dismiss();
					showOptionWithLocation(BRAND);
				}else {
					showToast(ret.getMsg());
					dialog.dismiss();
				}
			}
		});
	}

	//获取当前位置后显示对应列表
	private void showOptionWithLocation(final int type){
		// The application-level location is only consulted while nothing is cached here.
		if(location == null) {
			MyApplication application = (MyApplication) getApplication();
			location = application.getLocation();
		}
		if(location == null){
			// Asynchronous lookup. If it yields nothing, no tab is shown and the user must tap a
			// tab to try again.
			ComputLocation cl = new ComputLocation(this);
			cl.setOnLocationComplete(new ComputLocation.OnLocationComplete(){
				@Override
				public void onComplete(Location result){
					if(result == null){
						showToast("无法获取当前位置，请开启定位");
					}else {
						location = result;
						showOption(type);
					}
				}
			});
			cl.getLocation();
		}else {
			showOption(type);
		}
	}

	private void commit(){
		// ids is "" when nothing is selected in any tab.
		if("".equals(ids)){
			showToast("请选择品牌或商家");
		}else {
			saveDataChain();
		}
	}

	//链式
	private void saveDataChain(){
		// Saves the record first, and only on success fans out the emails with the id the server
		// returned. The dialog stays up between the two steps.
		int userId = user.getMid();
		String data = "";
		// Sent as type: 1 for a selection record, 0 for an inquiry.
		int isXuanxing = 0;//0为询价；1为选型
		if(from == XUANXING) {//1为选型专储
			isXuanxing = 1;
			Gson gson = new Gson();
			data = gson.toJson(styleOption, StyleOption.class);
		}else if(from == XUNJIA){//2为询价
			Gson gson = new Gson();
			data = gson.toJson(products);
		}else {
			showToast("参数错误");
			return;
		}
		String url = "http://app.merchant.example/?api/savedata/YOUR_API_KEY/1";
		RequestParams params = new RequestParams();
		params.put("mid", userId);
		params.put("type", isXuanxing);
		params.put("data", data);
		params.put("companyid", ids);
		dialog.setMsg("正在提交...");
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
				Result result;
				try {
					result = gson.fromJson(responseString, Result.class);
				}catch (Exception e){
					result = null;
				}
				// A parse error is folded into null so it takes the same error path as a ret value
				// other than 1.
				if(result != null && result.getRet() == 1){
					sendEmailChain(result.getId());
				}else {
					showToast(result == null ? "数据错误" : result.getMsg());
					dialog.dismiss();
				}
			}
		});
	}

	//遍历所有厂家发送邮件
	private void sendEmailChain(int sendId){
		emailNum = emails.size();
		emailSucNum = 0;
		emailFailedNum = 0;
		if(emailNum == 0){
			dialog.dismiss();
			showToast("已提交");
			doFinish();
			return;
		}
		// Empty entries are settled synchronously inside sendSingleEamil, so the countdown may
		// already be lower before any network reply arrives.
		for(String item : emails){
			sendSingleEamil(item, sendId);
		}
	}

	//发送单个邮件
	private void sendSingleEamil(String email, int id){
		// Counted as a failure without a request. If this is the last pending item, the same
		// end-of-chain check as the callbacks runs, e.g. 2 emails with one empty and one
		// successful still finishes with success.
		if(email == null || "".equals(email)){
			emailNum--;
			emailFailedNum++;
			if(emailNum == 0){
				dialog.dismiss();
				if(emailSucNum > 0){
					showToast("已提交，邮件已发送");
					doFinish();
				}else {
					showToast("未能成功发送邮件");
				}
				return;
			}
			return;
		}

		String url = "http://app.merchant.example/?api/sendmessageemail/YOUR_API_KEY/1";

		// Mirrors the save type: 1 for selection, 0 for inquiry.
		int type = 0;//0询价
		if(from == XUANXING)
			type = 1;

		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("id", id);
		params.put("type", type);
		HttpUtil.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network failure counts like a rejected send; the chain ends when the countdown
				// hits 0.
				emailNum--;
				emailFailedNum++;
				if(emailNum == 0){
					dialog.dismiss();
					if(emailSucNum > 0){
						showToast("已提交，邮件已发送");
						doFinish();
					}else {
						showToast("未能成功发送邮件");
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				Result result;
				try {
					result = gson.fromJson(responseString, Result.class);
				}catch (Exception e){
					result = null;
				}
				if(result != null && result.getRet() == 1){
					emailNum--;
					emailSucNum++;
					if(emailNum == 0){
						dialog.dismiss();
						// The screen closes only if at least one email succeeded; otherwise it
						// stays open so the user can retry.
						if(emailSucNum > 0){
							showToast("已提交，邮件已发送");
							doFinish();
						}else {
							showToast("未能成功发送邮件");
						}
					}
				}else {
					emailNum--;
					emailFailedNum++;
					if(emailNum == 0){
						dialog.dismiss();
						if(emailSucNum > 0){
							showToast("已提交，邮件已发送");
							doFinish();
						}else {
							showToast("未能成功发送邮件");
						}
					}
				}
			}
		});
	}

	/**
	 * Reports success to the caller; only reached after a successful save.
	 */
	private void doFinish(){
		setResult(Activity.RESULT_OK);
		finish();
	}

	//显示品牌，分销商，经销商
	private void showOption(int type){
		// Highlights the chosen tab label, shows only its list, and loads page 1 the first time
		// that tab is shown. Repeated taps on the current tab do nothing.
		switch (type){
			case BRAND:
				if(type != status){
					// The selected label gets the accent color and the others opaque black.
					tv_brand.setTextColor(0xFF0A8CEC);
					tv_fxs.setTextColor(0xFF000000);
					tv_jxs.setTextColor(0xFF000000);
					ls_brand.setVisibility(View.VISIBLE);
					ls_fxs.setVisibility(View.GONE);
					ls_jxs.setVisibility(View.GONE);

					if(brandFirstLoad){
						brandFirstLoad = false;
						getBrand(INIT);
					}
					// Recorded last, so a repeat call for the same tab is ignored.
					status = type;
				}
				break;
			case FENXIAOSHANG:
				if(type != status){
					tv_brand.setTextColor(0xFF000000);
					tv_fxs.setTextColor(0xFF0A8CEC);
					tv_jxs.setTextColor(0xFF000000);
					ls_brand.setVisibility(View.GONE);
					ls_fxs.setVisibility(View.VISIBLE);
					ls_jxs.setVisibility(View.GONE);

					if(fenxiaoFirstLoad){
						fenxiaoFirstLoad = false;
						getFenxiaoshang(INIT);
					}
					status = type;
				}
				break;
			case JINGXIAOSHANG:
				if(type != status){
					tv_brand.setTextColor(0xFF000000);
					tv_fxs.setTextColor(0xFF000000);
					tv_jxs.setTextColor(0xFF0A8CEC);
					ls_brand.setVisibility(View.GONE);
					ls_fxs.setVisibility(View.GONE);
					ls_jxs.setVisibility(View.VISIBLE);

					if(jingxiaoFirstLoad){
						jingxiaoFirstLoad = false;
						getJingxiaoshang(INIT);
					}
					status = type;
				}
				break;
			default:
				// Reached with 0 after a search made before any tab was shown; type equals the
				// reset status then, so no toast appears.
				if(type != status)
					showToast("参数错误");
		}

	}

	//新的搜索（关键字），重置状态，刷新所有数据
	private void search(int type){
		// Marks every tab stale, so other tabs reload with the new keyword the next time they are
		// opened.
		brandFirstLoad = true;
		fenxiaoFirstLoad = true;
		jingxiaoFirstLoad = true;
		// Resetting status lets showOption re-enter the current tab and run its INIT load.
		status = 0;

		showOptionWithLocation(type);
	}

	//获取品牌数据　参数：page,type,searchKey,style,lat,lon,brandid/逗号分隔
	private void getBrand(final int type){
		// Without brand ids the request is not sent and onFinish never runs, so the list header or
		// footer is not reset here.
		if(brandids == null || "".equals(brandids)) {
			showToast("缺少品牌参数数据");
			return;
		}

		// INIT and REFRESH restart paging and clear the backing list immediately. Only INIT clears
		// the adapter now; REFRESH keeps old rows visible until the reply arrives.
		if(type == INIT || type == REFRESH) {
			brandCurrentpage = 1;
			brandLoadMore = false;
			brands.clear();
		}
		if(type == INIT){
			brandAdapter.clear();
			brandAdapter.notifyDataSetChanged();
		}

		String url = "http://app.merchant.example/?api/getinquerycompany/YOUR_API_KEY/1";
		RequestParams params = new RequestParams();
		params.put("page", brandCurrentpage);
		// Server-side list kind, matching BRAND; the distributor and dealer loaders send 2 and 3.
		params.put("type", 1);
		params.put("searchKey", searchWords);
		// 1 for a selection record, 0 for an inquiry, following the launch mode.
		params.put("style", from == XUANXING ? 1 : 0);
		params.put("lat", location.getLatitude());
		params.put("lon", location.getLontitude());
		params.put("brandid", brandids);
		// Only the first load uses the blocking dialog; pull-to-refresh and load-more rely on the
		// list's own indicators.
		if(type == INIT) {
			dialog.setMsg("加载中...");
			dialog.show();
		}
		HttpUtil.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast("网络无法连接，请检查网络设置");
				// On REFRESH the old rows are dropped even on failure, because the backing list
				// was already cleared and must match what is shown.
				if(type == REFRESH){
					brandAdapter.clear();
					brandAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				BrandRet brandRet;
				try {
					brandRet = gson.fromJson(responseString, BrandRet.class);
				}catch (Exception e){
					brandRet = null;
				}
				if (brandRet != null && brandRet.getRet() == 1) {
					if(type == REFRESH){
						brandAdapter.clear();
						brandAdapter.notifyDataSetChanged();
					}
					// The same items go into the backing list and the adapter, so selections made
					// in the list are visible to the OK handler.
					brands.addAll(brandRet.getData());
					brandAdapter.addAll(brandRet.getData());
					brandAdapter.notifyDataSetChanged();
					// Any successful page allows another page request, even an empty one.
					brandLoadMore = true;
					brandCurrentpage++;
				} else {
					if(type == REFRESH){
						brandAdapter.clear();
						brandAdapter.notifyDataSetChanged();
					}
					showToast(brandRet == null ? "数据错误" : brandRet.getMsg());
					brandLoadMore = false;
				}
			}

			@Override
			public void onFinish() {
				// Runs after success or failure. Dismissing a dialog that was never shown is
				// harmless here, and the list is told whether more pages may follow.
				dialog.dismiss();
				if(type == REFRESH) {
					ls_brand.resetHeadview(brandLoadMore);
				}else {
					ls_brand.setLoadMore(brandLoadMore);
				}
			}
		});
	}

	/**
	 * Same paging flow as getBrand for the distributor tab, with list kind 2 and its own counter
	 * and flags.
	 */
	private void getFenxiaoshang(final int type){
		if(brandids == null || "".equals(brandids)) {
			showToast("缺少品牌参数数据");
			return;
		}

		if(type == INIT || type == REFRESH) {
			fenxiaoCurrentpage = 1;
			fenxiaoLoadMore = false;
			fxss.clear();
		}
		if(type == INIT){
			fxsAdapter.clear();
			fxsAdapter.notifyDataSetChanged();
		}

		String url = "http://app.merchant.example/?api/getinquerycompany/YOUR_API_KEY/1";
		RequestParams params = new RequestParams();
		params.put("page", fenxiaoCurrentpage);
		params.put("type", 2);
		params.put("searchKey", searchWords);
		params.put("style", from == XUANXING ? 1 : 0);
		params.put("lat", location.getLatitude());
		params.put("lon", location.getLontitude());
		params.put("brandid", brandids);
		if(type == INIT) {
			dialog.setMsg("加载中...");
			dialog.show();
		}
		HttpUtil.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast("网络无法连接，请检查网络设置");
				if(type == REFRESH){
					fxsAdapter.clear();
					fxsAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				CompanyRet companyRet;
				try {
					companyRet = gson.fromJson(responseString, CompanyRet.class);
				}catch (Exception e){
					companyRet = null;
				}
				if (companyRet != null && companyRet.getRet() == 1) {
					if(type == REFRESH){
						fxsAdapter.clear();
						fxsAdapter.notifyDataSetChanged();
					}
					fxss.addAll(companyRet.getData());
					fxsAdapter.addAll(companyRet.getData());
					fxsAdapter.notifyDataSetChanged();
					fenxiaoLoadMore = true;
					fenxiaoCurrentpage++;
				} else {
					if(type == REFRESH){
						fxsAdapter.clear();
						fxsAdapter.notifyDataSetChanged();
					}
					showToast(companyRet == null ? "数据错误" : companyRet.getMsg());
					fenxiaoLoadMore = false;
				}
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
				if(type == REFRESH){
					ls_fxs.resetHeadview(fenxiaoLoadMore);
				}else {
					ls_fxs.setLoadMore(fenxiaoLoadMore);
				}
			}
		});
	}

	/**
	 * Same paging flow for the dealer tab, with list kind 3; it sends brandids as they are,
	 * without the empty check of the other two loaders.
	 */
	private void getJingxiaoshang(final int type){
		if(type == INIT || type == REFRESH) {
			jingxiaoCurrentpage = 1;
			jingxiaoLoadMore = false;
			jxss.clear();
		}
		if(type == INIT){
			jxsAdapter.clear();
			jxsAdapter.notifyDataSetChanged();
		}

		String url = "http://app.merchant.example/?api/getinquerycompany/YOUR_API_KEY/1";
		RequestParams params = new RequestParams();
		params.put("page", jingxiaoCurrentpage);
		params.put("type", 3);
		params.put("searchKey", searchWords);
		params.put("style", from == XUANXING ? 1 : 0);
		params.put("lat", location.getLatitude());
		params.put("lon", location.getLontitude());
		params.put("brandid", brandids);
		if(type == INIT) {
			dialog.setMsg("加载中...");
			dialog.show();
		}
		HttpUtil.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast("网络无法连接，请检查网络设置");
				if(type == REFRESH){
					jxsAdapter.clear();
					jxsAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				CompanyRet companyRet;
				try {
					companyRet = gson.fromJson(responseString, CompanyRet.class);
				}catch (Exception e){
					companyRet = null;
				}
				if (companyRet != null && companyRet.getRet() == 1) {
					if(type == REFRESH){
						jxsAdapter.clear();
						jxsAdapter.notifyDataSetChanged();
					}
					jxss.addAll(companyRet.getData());
					jxsAdapter.addAll(companyRet.getData());
					jxsAdapter.notifyDataSetChanged();
					jingxiaoLoadMore = true;
					jingxiaoCurrentpage++;
				} else {
					if(type == REFRESH){
						jxsAdapter.clear();
						jxsAdapter.notifyDataSetChanged();
					}
					showToast(companyRet == null ? "数据错误" : companyRet.getMsg());
					jingxiaoLoadMore = false;
				}
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
				if(type == REFRESH) {
					ls_jxs.resetHeadview(jingxiaoLoadMore);
				}else {
					ls_jxs.setLoadMore(jingxiaoLoadMore);
				}
			}
		});
	}

	/**
	 * Centered short toast used for every message on this screen.
	 */
	private void showToast(String msg){
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.merchant_select_search_btn://搜索
				// The keyword is applied to the tab currently shown; other tabs pick it up when
				// next opened.
				searchWords = et_search.getText().toString();
				search(status);
				break;
			case R.id.merchant_select_brand://品牌
				// Tab taps go through the location check, so the first tap can be delayed by a
				// location lookup.
				showOptionWithLocation(BRAND);
				break;
			case R.id.merchant_select_fenxiaoshang://分销商
				showOptionWithLocation(FENXIAOSHANG);
				break;
			case R.id.merchant_select_jingxiaoshang://经销商
				showOptionWithLocation(JINGXIAOSHANG);
				break;
			default:
				break;
		}
	}
}
