/*
 * Shows the detail page of one merchant or brand, picked by the "type" and "id" extras, and
 * handles what a user can do on it. init binds the layout views, prepares four bottom popups and
 * the dot indicator of the header carousel, then calls initData. initData gets a location, from
 * the MyApplication cache or ComputLocation, before getDetailInfo fetches the record and fills
 * each section by type. For brands, two nearby-company requests then run one after the other.
 * Collecting, error reports and claiming the company each need a logged-in user; claiming runs
 * login, user info, status checks, then an enterprise or personal bind. The fields id, type,
 * location, phone, userBindType and errorStatus carry state between these callbacks.
 */
package com.elrarix.gongkong.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.adapter.ViewPagerAdapter;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.AgencyBrand;
import com.elrarix.gongkong.bean.Case;
import com.elrarix.gongkong.bean.Comment2;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.bean.CompanyPic;
import com.elrarix.gongkong.bean.Location;
import com.elrarix.gongkong.bean.People;
import com.elrarix.gongkong.bean.Result;
import com.elrarix.gongkong.bean.Tag;
import com.elrarix.gongkong.bean.Tel;
import com.elrarix.gongkong.bean.User;
import com.elrarix.gongkong.bean.UserInfo;
import com.elrarix.gongkong.bean.ret.CompanyInfoRet;
import com.elrarix.gongkong.bean.ret.CompanyRet;
import com.elrarix.gongkong.util.ComputLocation;
import com.elrarix.gongkong.util.DoubleTrans;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * The activity is also the shared click listener for the share, phone and report popups and
 * several page views, so onClick dispatches on the view id.
 */
public class DetailActivity extends AppCompatActivity implements View.OnClickListener{

	/**
	 * Most of these are filled from the company response; tv_phone sits in the phone popup and
	 * tv_tech in the bind-options popup, not in the activity layout.
	 */
	private TextView detailCnt , companyAddr , companyDistance , companyEmail , companyWeb , commentName ,
	                 commentDate , commentCnt , tv_fenxiaoNearbyTxt , tv_jingxiaoNearbyTxt , tv_phone ,
	                 tv_tech , tv_errTit , tv_bindCompany , tv_addCompany , tv_detailMore , companyName;

	private ImageView iv_brandLogo , companyLogo , companyCertify , commentHeadpic , iv_businessLicense ,
	                  iv_occ , iv_trc;

	/**
	 * Header carousel and the row of dot indicators under it; updateHeadPic builds one dot per
	 * page.
	 */
	private ViewPager viewPager;
	private LinearLayout pointbox;

	private RelativeLayout relat_brandHead , relat_detailMore;

	private LinearLayout linear_company , linear_xiangqing , linear_evaluation , linear_distance ,
	                     linear_comment , linear_seller , linear_tech , linear_agencyBrand ,
	                     linear_agencyBrandLogo , linear_officeBranch , linear_companyCertificate ,
						 linear_officeBranchContent , linear_project , linear_projectList ,
						 linear_bindCity;

	private EditText et_bindCity;

	/**
	 * Row showing the xuanxing and xunjia counters of the shown company, with its divider
	 * service_hr.
	 */
	LinearLayout linear_service , linear_xuanxing , linear_xunjia;
	TextView xuanxing , xunjia;
	View service_hr;

	private HorizontalScrollView hs_evaluation;

	private LinearLayout linear_jingxiaoNearbyList , linear_fenxiaoNearbyList , linear_company_nearby ,
	                     linear_tuijian_seller , linear_tuijian_tech , linear_err , linear_companyPhones;
	private RelativeLayout retat_companyWeb;

	private RatingBar compXingji , companyKoubei , companyPinji;

	private FrameLayout frame_head;

	/**
	 * Each popup is created on its first show from a view that the matching init method inflated
	 * earlier.
	 */
	private PopupWindow sharePopupWindow , phonePopupWindow , checkErrorPopupWindow ,
	                    bindCompanyStylePopupWindow;

	private EditText et_errText;

	/**
	 * Views inflated by initShare, initPhone, initCheckError and initBindCompany; each becomes the
	 * content of one popup.
	 */
	private View shareView , phoneView , checkErrorView , bindCompanyStyleView;
	/**
	 * cover dims the page behind the popups and the bind-city form; cover2 sits behind the error
	 * report form.
	 */
	private View cover , cover2;

	/**
	 * One progress dialog shared by collect, uploadError, getUserInfo and both bind requests.
	 */
	private MyProgressDialog dialog;

	private ImageLoader imageLoader;
	/**
	 * options draws round-cornered images (radius 200) for the brand logo and avatars; options2
	 * draws them unchanged for photos, logos and certificates.
	 */
	private DisplayImageOptions options , options2;

	private ViewPagerAdapter pagerAdapter;
	/**
	 * One dot per carousel page, indexed like the pages; null until updateHeadPic runs, so the
	 * pager listener checks for null.
	 */
	private TextView[] mTextviews;
	/**
	 * Id of the shown company or brand, read from the intent; sent as aid, companyid or brandid
	 * depending on the request.
	 */
	private int id;
	/**
	 * Merchant class from the intent, 1 to 8; 1 is BRAND. It decides which sections getDetailInfo
	 * fills.
	 */
	private int type;
	/**
	 * Set from the response title and passed to the comment page; stays null until getDetailInfo
	 * succeeds.
	 */
	private String title;
	/**
	 * Becomes true once either nearby request gets a ret of 1, even with an empty list; showNearby
	 * reads it.
	 */
	private boolean nearbyCompanyExist = false;
	/**
	 * Kind of report being written, ERROR, TORT or MOD; sent as style by uploadError and reset to
	 * ERROR when the form closes.
	 */
	private int errorStatus = 0;

	/**
	 * ERROR, TORT and MOD are values of errorStatus; OPEN and CLOSE are values of
	 * detailTxt_status, so TORT and OPEN sharing 1 never clash.
	 */
	private static final int ERROR = 0;
	private static final int OPEN = 1;
	private static final int CLOSE = 2;
	/**
	 * Two kinds of nearby list; queryNearbyCompany maps them to the FENXIAO and JINGXIAO classes
	 * for its request.
	 */
	private static final int JINGXIAOSHANG_NEARBY = 1;
	private static final int FENGXIAOSHANG_NEARBY = 2;
	/**
	 * Values of userBindType, sent as bindStyle in the personal bind; the enterprise bind sends 2.
	 */
	private static final int SELLER = 0;
	private static final int TECH = 1;
	private static final int TORT = 1;
	private static final int MOD = 2;
	/**
	 * Public so that links to a brand can open this activity with type BRAND.
	 */
	public static final int BRAND = 1;
	/**
	 * True after each updateHeadPic so that the next scroll callback marks the dot of the current
	 * page.
	 */
	private boolean firstSelect = true;
	private Location location;
	/**
	 * Number chosen from a phone chip or contact row; the call button uses it, and closing the
	 * phone popup sets it back to null.
	 */
	private String phone;
	/**
	 * Set while a collect request is running so repeated taps send nothing; both request callbacks
	 * clear it.
	 */
	private boolean isCollected;
	/**
	 * 0 while the introduction is short; becomes CLOSE or OPEN once the more-details toggle is
	 * shown.
	 */
	private int detailTxt_status = 0;
	/**
	 * Starts at 0, which is neither nearby kind, so the first showNearby call always applies its
	 * tab.
	 */
	private int nearby_status = 0;
	/**
	 * -1 means no bind role chosen; bindCompanyByGeren refuses anything other than SELLER or TECH.
	 */
	private int userBindType = -1;


	/**
	 * 商家class类型
	 */
	public static final int PANGUI = 5;
	/**
	 * With BRAND as 1, these are the merchant class values that the "type" extra may hold; init
	 * accepts 1 to 8.
	 */
	public static final int XITONGJICHENG = 4;
	public static final int GONGCHENGANZHAUNG = 6;
	public static final int FENXIAO = 2;
	public static final int JINGXIAO = 3;
	public static final int YINGJIANWEIHU = 7;
	public static final int PEIXUN = 8;

	/**
	 * Sets the layout and the up button, then runs init, which may finish the activity at once on
	 * bad extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_detail, menu);
		return true;
	}

	/**
	 * Home closes the page, shoucang starts collect and share opens the share popup.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This local id holds the menu item id and hides the field id inside this method.
		int id = item.getItemId();

		switch (id) {

			case android.R.id.home:
				finish();
			break;
			case R.id.shoucang:
				collect();
				break;
			case R.id.share:
				// The report and bind-city forms are closed first so that only the share popup is
				// shown over the cover.
				hideReport();
				hideBindCity();
				showSharePopupWindow();
				break;
			default:
				break;
		}

		// The super result is returned for every item, handled ones included.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Checks the extras, binds all views and listeners, then starts loading; with type outside 1
	 * to 8 or id not above 0, for example type 9 or id 0, it only shows "无效的参数" and finishes.
	 */
	private void init() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type" , 0);
		id = intent.getIntExtra("id" , 0);
		if(0 < type && type <= 8 && 0 < id) {
			imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(false)
					.resetViewBeforeLoading(true)
					.displayer(new RoundedBitmapDisplayer(200))
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.build();

			options2 = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(false)
					.resetViewBeforeLoading(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.build();
			// The progress dialog cannot be dismissed by touching outside it, so it stays up until
			// a request callback closes it.
			dialog = MyProgressDialog.createDialog(this);
			dialog.setCanceledOnTouchOutside(false);

			frame_head = (FrameLayout) findViewById(R.id.detail_head);
			viewPager = (ViewPager) findViewById(R.id.detail_viewpager);
			pointbox = (LinearLayout) findViewById(R.id.detail_viewpager_pointbox);

			relat_brandHead = (RelativeLayout) findViewById(R.id.detail_brand_head);
			iv_brandLogo = (ImageView) findViewById(R.id.detail_brand_logo);

			linear_company = (LinearLayout) findViewById(R.id.company_company);
			companyLogo = (ImageView) findViewById(R.id.company_logo);
			companyName = (TextView) findViewById(R.id.company_name);
			companyKoubei = (RatingBar) findViewById(R.id.detail_koubei);
			companyPinji = (RatingBar) findViewById(R.id.detail_pinji);
			companyCertify = (ImageView) findViewById(R.id.detail_certify);
			linear_xuanxing = (LinearLayout) findViewById(R.id.detail_company_xuanxing);
			linear_xunjia = (LinearLayout) findViewById(R.id.detail_company_xunjia);
			service_hr = findViewById(R.id.detail_company_hr);
			linear_service = (LinearLayout) findViewById(R.id.detail_company_xuanxing_xunjia);
			xuanxing = (TextView) findViewById(R.id.detail_company_xuanxing_count);
			xunjia = (TextView) findViewById(R.id.detail_company_xunjia_count);



			linear_xiangqing = (LinearLayout) findViewById(R.id.detail_xiangqing);
			detailCnt = (TextView) findViewById(R.id.detail_cnt);

			relat_detailMore = (RelativeLayout) findViewById(R.id.detail_more);
			tv_detailMore = (TextView) findViewById(R.id.detail_more_txt);

			compXingji = (RatingBar) findViewById(R.id.detail_xingji);

			hs_evaluation = (HorizontalScrollView) findViewById(R.id.detail_evaluation_tag_horizontal);
			linear_evaluation = (LinearLayout) findViewById(R.id.evaluation);

			linear_comment = (LinearLayout) findViewById(R.id.detail_comment);
			commentHeadpic = (ImageView) findViewById(R.id.commenter_headpic);
			commentName = (TextView) findViewById(R.id.commenter_name);
			commentDate = (TextView) findViewById(R.id.comment_date);
			commentCnt = (TextView) findViewById(R.id.comment_content);

			companyAddr = (TextView) findViewById(R.id.company_address);
			linear_distance = (LinearLayout) findViewById(R.id.company_distance);
			companyDistance = (TextView) findViewById(R.id.company_distance_cnt);
			linear_companyPhones = (LinearLayout) findViewById(R.id.company_tels);
			companyEmail = (TextView) findViewById(R.id.company_email);
			retat_companyWeb = (RelativeLayout) findViewById(R.id.company_web);
			companyWeb = (TextView) findViewById(R.id.company_web_txt);

			linear_tuijian_seller = (LinearLayout) findViewById(R.id.detail_tuijian_sellser);
			linear_seller = (LinearLayout) findViewById(R.id.detail_seller);
			linear_tuijian_tech = (LinearLayout) findViewById(R.id.detail_tuijian_tech);
			linear_tech = (LinearLayout) findViewById(R.id.detail_tech);

			linear_agencyBrand = (LinearLayout) findViewById(R.id.detail_agencyBrand);
			linear_agencyBrandLogo = (LinearLayout) findViewById(R.id.detail_agencyBrand_context);

			linear_officeBranch = (LinearLayout) findViewById(R.id.detail_office_branch);
			linear_officeBranchContent = (LinearLayout) findViewById(R.id.detail_office_branch_linear);

			linear_companyCertificate = (LinearLayout) findViewById(R.id.detail_company_certificate);
			iv_businessLicense = (ImageView) findViewById(R.id.detail_company_certify_business_license);
			iv_occ = (ImageView) findViewById(R.id.detail_company_certify_occ);
			iv_trc = (ImageView) findViewById(R.id.detail_company_certify_tax_registration);

			linear_company_nearby = (LinearLayout) findViewById(R.id.detail_nearby_company);
			tv_fenxiaoNearbyTxt = (TextView) findViewById(R.id.detail_fenxiaoshang_txt);
			tv_jingxiaoNearbyTxt = (TextView) findViewById(R.id.detail_jingxiaoshang_txt);

			linear_fenxiaoNearbyList = (LinearLayout) findViewById(R.id.detail_fenxiaoshang_list);
			linear_jingxiaoNearbyList = (LinearLayout) findViewById(R.id.detail_jingxiaoshang_list);

			linear_project = (LinearLayout) findViewById(R.id.detail_project);
			linear_projectList = (LinearLayout) findViewById(R.id.detail_project_list);

			tv_bindCompany = (TextView) findViewById(R.id.detail_bind_company);
			tv_addCompany = (TextView) findViewById(R.id.detail_add_company);

			// These views need only a listener, so they stay local.
			TextView tv_reportErr = (TextView) findViewById(R.id.detail_report_error);
			cover = findViewById(R.id.detail_cover);
			cover2 = findViewById(R.id.detail_cover2);
			linear_err = (LinearLayout) findViewById(R.id.detail_error_linear);
			tv_errTit = (TextView) findViewById(R.id.detail_error_title);
			et_errText = (EditText) findViewById(R.id.detail_error_edittext);
			TextView tv_errCommit = (TextView) findViewById(R.id.detail_commit_error);
			TextView tv_errCancel = (TextView) findViewById(R.id.detail_cancel_error);
			linear_bindCity = (LinearLayout) findViewById(R.id.detail_bind_city_linear);
			et_bindCity = (EditText) findViewById(R.id.detail_bind_city_et);
			TextView tv_bindCityCancel = (TextView) findViewById(R.id.detail_cancel_bind_city);
			TextView tv_bindCityCommit = (TextView) findViewById(R.id.detail_commit_bind_city);

			// Cancel closes the city form and clears its text and the chosen role.
			tv_bindCityCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideBindCity();
				}
			});

			// Submit goes to bindCompanyByGeren, which checks the city and the role itself.
			tv_bindCityCommit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bindCompanyByGeren();
				}
			});

			LinearLayout checkComment = (LinearLayout) findViewById(R.id.check_pingjia);
			checkComment.setOnClickListener(this);
			tv_bindCompany.setOnClickListener(this);
			tv_addCompany.setOnClickListener(this);
			tv_reportErr.setOnClickListener(this);
			tv_errCommit.setOnClickListener(this);
			tv_errCancel.setOnClickListener(this);

			// The adapter starts empty; updateHeadPic gives it the image views once the response
			// arrives.
			List<View> views = new ArrayList<>();
			pagerAdapter = new ViewPagerAdapter(views);
			viewPager.setAdapter(pagerAdapter);
			// Keeps the dot row in step with the visible page.
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position , float positionOffset , int positionOffsetPixels) {
					// Only the first scroll callback after firstSelect was set marks a dot, the
					// one of the scrolled page; later changes come through onPageSelected.
					if(firstSelect) {
						firstSelect = false;
						if (null != mTextviews && mTextviews.length > position) {
							mTextviews[position].setBackgroundResource(R.drawable.circle_corner_selected);
						}
					}
				}

				@Override
				public void onPageSelected(int position) {
					// Only the dots next to the new page are reset. Example: moving to page 2 of 4
					// resets dots 1 and 3 and marks dot 2.
					if(null != mTextviews && mTextviews.length > position) {

						if((position-1) >= 0) {
							mTextviews[position - 1].setBackgroundResource(R.drawable.circle_corner);
						}

						if((position+1) < mTextviews.length) {
							mTextviews[position + 1].setBackgroundResource(R.drawable.circle_corner);
						}

						mTextviews[position].setBackgroundResource(R.drawable.circle_corner_selected);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			// The popup contents are prepared before initData, because the data callbacks can open
			// the phone popup and hide or show tv_tech.
			initShare();
			initPhone();
			initCheckError();
			initBindCompany();
			initData();

		} else {
			showToast("无效的参数");
			finish();
		}
	}

	/**
	 * Closes the bind-city form and the cover, clears the typed city and sets userBindType back to
	 * -1, so a later submit needs a new role choice.
	 */
	private void hideBindCity() {
		cover.setVisibility(View.GONE);
		linear_bindCity.setVisibility(View.GONE);
		et_bindCity.setText("");

		userBindType = -1;

		// Hides the keyboard if any view is using the input method; linear_err shares this
		// activity's window, so its token serves here.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if(isOpen) {
			imm.hideSoftInputFromWindow(linear_err.getWindowToken() , 0);
		}
	}

	/**
	 * Shown after the user picks seller or tech in the bind-options popup, which has already set
	 * userBindType.
	 */
	private void showBindCity() {
		cover.setVisibility(View.VISIBLE);
		linear_bindCity.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates the share popup content and routes all of its buttons to onClick.
	 */
	private void initShare() {
		shareView = LayoutInflater.from(this).inflate(R.layout.popup_window_share_layout , null);
		ImageView qq = (ImageView) shareView.findViewById(R.id.share_qq);
		ImageView wechatfriends = (ImageView) shareView.findViewById(R.id.share_wechat_friends);
		ImageView weichat = (ImageView) shareView.findViewById(R.id.share_wechat);
		ImageView weibo = (ImageView) shareView.findViewById(R.id.share_weibo);
		TextView cancel = (TextView) shareView.findViewById(R.id.share_cancel);

		qq.setOnClickListener(this);
		wechatfriends.setOnClickListener(this);
		weichat.setOnClickListener(this);
		weibo.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * tv_phone is kept as a field because its label is rewritten with each chosen number.
	 */
	private void initPhone() {
		phoneView = LayoutInflater.from(this).inflate(R.layout.popup_window_phone_options_layout , null);
		tv_phone = (TextView) phoneView.findViewById(R.id.popup_phone_tel);
		TextView cancel = (TextView) phoneView.findViewById(R.id.popup_phone_cancel);

		tv_phone.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * The error, tort and mod buttons each open the report form with a different errorStatus;
	 * cancel only closes the popup.
	 */
	private void initCheckError() {
		checkErrorView = LayoutInflater.from(this).inflate(R.layout.popup_window_mod_error , null);
		TextView error = (TextView) checkErrorView.findViewById(R.id.popup_error);
		TextView tort = (TextView) checkErrorView.findViewById(R.id.popup_tort);
		TextView mod = (TextView) checkErrorView.findViewById(R.id.popup_mod);
		TextView cancel = (TextView) checkErrorView.findViewById(R.id.popup_check_error_cancel);

		error.setOnClickListener(this);
		tort.setOnClickListener(this);
		mod.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * tv_tech is kept as a field because getDetailInfo shows it only for some merchant types.
	 */
	private void initBindCompany() {
		bindCompanyStyleView = LayoutInflater.from(this).inflate(R.layout.popup_window_bind_people_options_layout , null);
		TextView seller = (TextView) bindCompanyStyleView.findViewById(R.id.popup_bind_tuijian_sell);
		tv_tech = (TextView) bindCompanyStyleView.findViewById(R.id.popup_bind_tuijian_tech);
		TextView cancel = (TextView) bindCompanyStyleView.findViewById(R.id.popup_bind_cancel);

		seller.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before showBindCity because its dismiss listener hides
				// the cover; done in the other order the cover would vanish under the form.
				bindCompanyStylePopupWindow.dismiss();
				userBindType = SELLER;
				showBindCity();
			}
		});

		tv_tech.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindCompanyStylePopupWindow.dismiss();
				userBindType = TECH;
				showBindCity();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindCompanyStylePopupWindow.dismiss();
			}
		});
	}

	/**
	 * Uses the location cached in MyApplication, or asks ComputLocation for one; getDetailInfo
	 * runs only once a location exists. If none can be had, a toast appears and the page stays
	 * empty.
	 */
	private void initData() {
		MyApplication myApplication = (MyApplication) getApplication();
		location = myApplication.getLocation();

		if(null == location) {
			ComputLocation computLocation = new ComputLocation(this);
			computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {
				@Override
				public void onComplete(Location bdlocation) {
					if(null == bdlocation) {
						showToast("无法获取当前位置，请开启定位");
					} else {
						location = bdlocation;
						getDetailInfo();
					}
				}
			});

			computLocation.getLocation();
		} else {
			getDetailInfo();
		}
	}

	/**
	 * Fetches the company record with the user's coordinates and fills every section from it; the
	 * shown sections depend on type.
	 */
	private void getDetailInfo() {
		String url = "http://app.directory.example/?api/getcompanyinfo/API_KEY_PLACEHOLDER/1";

		RequestParams params = new RequestParams();
		// type is always sent as 0 here; for brands a style of 9 is added below.
		params.put("type" , 0);
		/**
		 * 商家id
		 */
		params.put("aid" , id);
		// location is not null here, because initData calls this method only after it has one.
		params.put("lat" , location.getLatitude());
		params.put("lon" , location.getLontitude());
		if(type == 1) {
			params.put("style" , 9);
		}

		HttpUtil.get(url , params , new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode , Header[] headers , String responseString , Throwable throwable) {
				showToast("网络无法连接，请检查网络设置");
			}

			@Override
			public void onSuccess(int statusCode , Header[] headers , String responseString) {
				// A parse failure or null result shows a toast and leaves the page as it is; a ret
				// other than 1 shows the server message and closes the page.
				Gson gson = new Gson();
				CompanyInfoRet ret;
				try {
					ret = gson.fromJson(responseString , CompanyInfoRet.class);
				} catch (Exception e) {
					showToast("数据错误");
					return;
				}

				if(null == ret) {
					showToast("无效的返回数据");
					return;
				} else if(ret.getRet() == 1) {
					final Company company = ret.getData();
					title = company.getCompanyTitle();
					// Non-brand pages fill the carousel and the company card; brand pages show
					// only the logo header.
					if(type != BRAND) { // 不是代理品牌
						List<View> views = new ArrayList<View>();


						for (CompanyPic companyPic : ret.getImage()) {
							ImageView imageView = new ImageView(DetailActivity.this);
							if (null == companyPic.getUrl() || "".equals(companyPic.getUrl())) {
								continue;
							} else if (!companyPic.getUrl().contains("http://")) {
								companyPic.setUrl("http://app.directory.example" + companyPic.getUrl());
							}

							imageLoader.displayImage(companyPic.getUrl() , imageView , options2);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							views.add(imageView);
						}

						// With no usable image the header stays hidden; with exactly one, the dot
						// row is hidden because there is nothing to switch between.
						if (views.size() > 0) {
							if (views.size() == 1) {
								pointbox.setVisibility(View.GONE);
							}
							updateHeadPic(views);
							frame_head.setVisibility(View.VISIBLE);
						}

						linear_company.setVisibility(View.VISIBLE);
						// 图片加上域名
						if (null != company.getCompanyImage() && !"".equals(company.getCompanyImage())) {
							if (!company.getCompanyImage().contains("http://")) {
								company.setCompanyImage("http://app.directory.example" + company.getCompanyImage());
							}
						}
						imageLoader.displayImage(company.getCompanyImage() , companyLogo , options2);
						companyName.setText(company.getCompanyTitle());
						// Koubei shows the company score and pinji the company grade.
						companyKoubei.setRating(company.getCompanyscore());
						companyPinji.setRating(company.getCompanyGrade());
						// An authentication value of 0 shows the weirenzheng icon; any other value
						// shows yirenzheng.
						if(company.getCompanyAuthentication() == 0) {
							companyCertify.setImageResource(R.mipmap.weirenzheng);
						} else {
							companyCertify.setImageResource(R.mipmap.yirenzheng);
						}

						// The service row appears if either flag is 1, and each half is shown on
						// its own. Example: modelselectable 1, inquiryable 0 shows the row with
						// the xuanxing count and hides xunjia.
						if (company.getModelselectable() == 1
								|| company.getInquiryable() == 1) {
							service_hr.setVisibility(View.VISIBLE);
							linear_service.setVisibility(View.VISIBLE);

							if (company.getModelselectable() == 1) { // 选型
								linear_xuanxing.setVisibility(View.VISIBLE);
								xuanxing.setText(String.valueOf(company.getModelselecttimes()));
							} else {
								linear_xuanxing.setVisibility(View.GONE);
							}

							if (company.getInquiryable() == 1) { // 询价
								linear_xunjia.setVisibility(View.VISIBLE);
								xunjia.setText(String.valueOf(company.getInquirytimes()));
							} else {
								linear_xunjia.setVisibility(View.GONE);
							}
						} else {
							service_hr.setVisibility(View.GONE);
							linear_service.setVisibility(View.GONE);
						}
					} else {
						// A brand without an image keeps its logo header hidden.
						if(null == company.getCompanyImage() || "".equals(company.getCompanyImage())) {
							// do nothing
						} else {
							if (!company.getCompanyImage().contains("http://")) {
								company.setCompanyImage("http://app.directory.example" + company.getCompanyImage());
							}
							imageLoader.displayImage(company.getCompanyImage() , iv_brandLogo , options);
							relat_brandHead.setVisibility(View.VISIBLE);
						}
					}

					// The introduction is rendered as HTML; an empty or missing one hides the
					// whole details block.
					if (null == company.getIntroduction() || "".equals(company.getIntroduction())) {
						linear_xiangqing.setVisibility(View.GONE);
					} else {

						detailCnt.setText(Html.fromHtml(company.getIntroduction()));
						int count = detailCnt.getLineCount();
						// When more than three lines are reported, the text is clipped to three
						// with an ellipsis and the more-details toggle is shown in the CLOSE
						// state.
						if(count > 3) {
							detailCnt.setLines(3);
							detailCnt.setEllipsize(TextUtils.TruncateAt.END); // 在末尾以省略号显示
							relat_detailMore.setVisibility(View.VISIBLE);
							tv_detailMore.setText("更多详情");
							detailTxt_status = CLOSE;
							// Each tap flips between the full text (OPEN, label "收起") and the
							// three-line view (CLOSE, label "更多详情").
							relat_detailMore.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(detailTxt_status == CLOSE) {
										detailTxt_status = OPEN;
										tv_detailMore.setText("收起");
										detailCnt.setSingleLine(false);
										detailCnt.setEllipsize(null);
									} else {
										detailTxt_status = CLOSE;
										detailCnt.setLines(3);
										tv_detailMore.setText("更多详情");
										detailCnt.setEllipsize(TextUtils.TruncateAt.END); // 在末尾以省略号显示
									}
								}
							});
						}
					}

					// The xingji bar uses the same company score as the koubei bar.
					compXingji.setRating(company.getCompanyscore());

					// Each tag becomes a chip reading description(sort), for example "Fast(3)".
					// Sizes are in dp turned into pixels, rounded to nearest: 5 dp at density 2.0
					// gives (int)(10 + 0.5) = 10 px.
					if (null != ret.getTag() && ret.getTag().size() > 0) {
						hs_evaluation.setVisibility(View.VISIBLE);

						float scale = getResources().getDisplayMetrics().density;
						linear_evaluation.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT ,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins((int) (5 * scale + 0.5f) , 0 , 0 , 0);
						for (Tag tag : ret.getTag()) {
							TextView textView = new TextView(DetailActivity.this);
							textView.setText(tag.getTagdescription() + "(" + tag.getSort() + ")");
							textView.setTextSize(14.0f);

							// 设置文本内填充,不能用TextView中的android:padding属性
							int padding = (int) (5 * scale + 0.5f);
							textView.setPadding(padding , padding , padding , padding);
							textView.setBackgroundResource(R.drawable.comment_text_bg);

							textView.setLayoutParams(layoutParams);

							linear_evaluation.addView(textView);
						}
					}

					// Only the first comment of the list is shown, as a preview; an empty list
					// keeps the comment block hidden.
					if (null == ret.getComment() || ret.getComment().size() <= 0) {
						// do nothing
					} else {
						linear_comment.setVisibility(View.VISIBLE);
						Comment2 comment = ret.getComment().get(0);

						if(null == comment.getFace() || "".equals(comment.getFace())) {
							// do nothing
						} else {
							if (!comment.getFace().contains("http://")) {
								comment.setFace("http://app.directory.example" + comment.getFace());
							}
							imageLoader.displayImage(comment.getFace() , commentHeadpic , options);
						}
						commentName.setText(comment.getNickname());
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd" , Locale.CHINA);

						// The time is in seconds and Date wants milliseconds; 1000L keeps the
						// multiplication in long arithmetic.
						String date = dateFormat.format(new Date(comment.getTime() * 1000L));
						commentDate.setText(date);

						commentCnt.setText(comment.getContent());
					}

					// Province, city and county are joined, skipping nulls, and every "-" is
					// removed. Example: "A-", "B", null gives "AB"; an empty result shows "未填写".
					String address = "";
					if (null != company.getProvince()) {
						address += company.getProvince();
					}

					if (null != company.getCity()) {
						address += company.getCity();
					}

					if (null != company.getCounty()) {
						address += company.getCounty();
					}

					address = address.replace("-" , "");
					companyAddr.setText(address.equals("") ? "未填写" : address);
					double distace = company.getDistance();
					String unit;
					String dis;
					// Over 1000 metres the distance is shown in 公里 through DoubleTrans; otherwise
					// as whole 米 with the fraction cut off. Example: 1500 gives
					// DoubleTrans.trans(1.5) 公里, 856.7 gives "856米" and exactly 1000 gives
					// "1000米".
					if (distace > 1000) {
						unit = "公里";
						dis = DoubleTrans.trans(distace / 1000);
					} else {
						unit = "米";
						dis = String.valueOf((int) distace);
					}

					companyDistance.setText("距" + dis + unit);
					// Tapping the distance opens MapNavActivity with the company coordinates and
					// name.
					linear_distance.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent intent = new Intent();
							intent.putExtra("lat" , company.getLatitude());
							intent.putExtra("lon" , company.getLongitude());
							intent.putExtra("name" , company.getCompanyTitle());
							intent.setClass(DetailActivity.this , MapNavActivity.class);
							startActivity(intent);
						}
					});

					// Phone chips are 16sp text with 8 dp padding and a 15 dp left margin. Blank
					// numbers are skipped, and a city is added in brackets, so "123" with city "X"
					// reads "123(X)".
					if (null != ret.getTel() && ret.getTel().size() > 0) {
						float scale = getResources().getDisplayMetrics().density;
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT ,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins((int) (15 * scale + 0.5f) , 0 , 0 , 0);

						for (final Tel tel : ret.getTel()) {

							if (tel.getTel() == null || "".equals(tel.getTel().trim())) {
								continue;
							}

							String tempTel = "";
							tempTel += tel.getTel();
							if (tel.getCity() != null && !"".equals(tel.getCity())) {
								tempTel += "(" + tel.getCity() + ")";
							}

							TextView textView = new TextView(DetailActivity.this);
							textView.setText(tempTel);
							textView.setTextSize(16.0f);

							// 设置文本内填充,不能用TextView中的android:padding属性
							int padding = (int) (8 * scale + 0.5f);
							textView.setPadding(padding , padding , padding , padding);
							textView.setBackgroundResource(R.drawable.tel_bg);
							textView.setLayoutParams(layoutParams);

							// A tap stores the bare number, without the city, in phone and opens
							// the call popup.
							textView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									phone = tel.getTel();
									tv_phone.setText("拨打" + phone);
									showPhonePopupWindow();
								}
							});

							linear_companyPhones.addView(textView);
						}
					}

					// A missing email still shows the row, with "未填写"; a missing website hides its
					// row.
					if (company.getEmail() == null || "".equals(company.getEmail())) {
						companyEmail.setText("未填写");
					} else {
						companyEmail.setText(company.getEmail());
					}

					if (company.getWebsite() == null || "".equals(company.getWebsite())) {
						retat_companyWeb.setVisibility(View.GONE);
					} else {
						companyWeb.setText(company.getWebsite());
						final String url = company.getWebsite();
						retat_companyWeb.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								Uri uri = Uri.parse(url);
								intent.setData(uri);
								// The stock browser component is tried first; if it is not
								// installed, the existing catch clears the component and lets any
								// app that views the address open it.
								intent.setClassName("com.android.browser" , "com.android.browser.BrowserActivity");
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									// 没有系统浏览器时交给任一浏览器打开
									intent.setComponent(null);
									startActivity(intent);
								}
							}
						});
					}

					// Sellers are listed with nickname, mobile, avatar and city. An empty nickname
					// is replaced by the email, inside the response object. Without sellers the
					// recommended-seller block is hidden.
					if (null != ret.getSeller() && ret.getSeller().size() > 0) {

						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						for (final People people : ret.getSeller()) {
							View view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.item_contacter_layout , null);
							TextView tv_contactName = (TextView) view.findViewById(R.id.contact_name);
							TextView tv_contactPhone = (TextView) view.findViewById(R.id.contact_phone);
							ImageView iv_head = (ImageView) view.findViewById(R.id.contact_headpic);
							TextView tv_contactCity = (TextView) view.findViewById(R.id.contact_phone_city);
							LinearLayout linear_contactPhone = (LinearLayout) view.findViewById(R.id.contact_mobile);

							if(null == people.getNickname() || "".equals(people.getNickname())) {
								people.setNickname(people.getEmail());
							}
							tv_contactName.setText(people.getNickname());
							tv_contactPhone.setText(people.getMobile());

							if(null == people.getFace() || "".equals(people.getFace())) {
								// do nothing
							} else {
								if (!people.getFace().contains("http://")) {
									people.setFace("http://app.directory.example" + people.getFace());
								}
								imageLoader.displayImage(people.getFace() , iv_head , options);
							}


							if (null != people.getCity() && !"".equals(people.getCity().trim())) {
								tv_contactCity.setText("(" + people.getCity() + ")");
							}


							// Tapping the mobile row puts that number in the call popup.
							linear_contactPhone.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									phone = people.getMobile();
									tv_phone.setText("拨打" + phone);
									showPhonePopupWindow();
								}
							});

							// Rows are spaced by 2 px, not dp.
							layoutParams.topMargin = 2;
							view.setLayoutParams(layoutParams);
							linear_seller.addView(view);
						}

					} else {
						linear_tuijian_seller.setVisibility(View.GONE);
					}

					// Only FENXIAO, BRAND and YINGJIANWEIHU pages show the tech option in the bind
					// popup; the engineer list is filled the same way as sellers, and its block is
					// shown only when the list has entries.
					if (type == FENXIAO || type == BRAND || type == YINGJIANWEIHU) {
						tv_tech.setVisibility(View.VISIBLE);
						if(null == ret.getEngineer() || ret.getEngineer().size() <= 0) {
							// do nothing
						} else {
							linear_tuijian_tech.setVisibility(View.VISIBLE);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,
									LinearLayout.LayoutParams.WRAP_CONTENT);

							for(final People people : ret.getEngineer()) {
								View view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.item_contacter_layout , null);
								TextView tv_contactName = (TextView) view.findViewById(R.id.contact_name);
								TextView tv_contactPhone = (TextView) view.findViewById(R.id.contact_phone);
								ImageView iv_head = (ImageView) view.findViewById(R.id.contact_headpic);
								TextView tv_contactCity = (TextView) view.findViewById(R.id.contact_phone_city);
								LinearLayout linear_contactPhone = (LinearLayout) view.findViewById(R.id.contact_mobile);

								if(null == people.getNickname() || "".equals(people.getNickname())) {
									people.setNickname(people.getEmail());
								}

								tv_contactName.setText(people.getNickname());
								tv_contactPhone.setText(people.getMobile());

								if(null == people.getFace() || "".equals(people.getFace())) {
									// do nothing
								} else {
									if (!people.getFace().contains("http://")) {
										people.setFace("http://app.directory.example" + people.getFace());
									}
									imageLoader.displayImage(people.getFace() , iv_head , options);
								}


								if (null != people.getCity() && !"".equals(people.getCity().trim())) {
									tv_contactCity.setText("(" + people.getCity() + ")");
								}

								linear_contactPhone.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										phone = people.getMobile();
										tv_phone.setText("拨打" + phone);
										showPhonePopupWindow();
									}
								});

								layoutParams.topMargin = 2;
								view.setLayoutParams(layoutParams);
								linear_tech.addView(view);
							}
						}
					}

					// Agency brand logos are 80 dp wide with 8 dp side margins. Entries without an
					// image are skipped, and a tap opens this activity for that brand id with type
					// BRAND.
					if ((type == FENXIAO || type == YINGJIANWEIHU) && null != ret.getAgencyBrand() && ret.getAgencyBrand().size() > 0) { // 代理品牌
						float scale = getResources().getDisplayMetrics().density;
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								(int) (80 * scale + 0.5f) ,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						int margin = (int) (8 * scale + 0.5f);
						layoutParams.setMargins(margin , 0 , margin , 0);
						for(final AgencyBrand agencyBrand : ret.getAgencyBrand()) {
							if(null == agencyBrand.getCompanyImage() || "".equals(agencyBrand.getCompanyImage())) {
								continue;
							}
							ImageView imageView = new ImageView(DetailActivity.this);
							imageView.setLayoutParams(layoutParams);
							imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							imageView.setBackgroundResource(R.drawable.image_border_style);

							if(!agencyBrand.getCompanyImage().contains("http://")) {
								agencyBrand.setCompanyImage("http://app.directory.example" + agencyBrand.getCompanyImage());
							}
							imageLoader.displayImage(agencyBrand.getCompanyImage() , imageView , options2);

							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("id" , agencyBrand.getBrandid());
									intent.putExtra("type" , BRAND);
									intent.setClass(DetailActivity.this , DetailActivity.class);
									startActivity(intent);
								}
							});

							linear_agencyBrandLogo.addView(imageView);
						}
						linear_agencyBrand.setVisibility(View.VISIBLE);
					}

					// Subsidiary rows are 40 dp tall, and a tap opens this activity for the
					// subsidiary with the same type as this page.
					if ((type == FENXIAO || type == BRAND) && null != company.getSubcompanydata() && company.getSubcompanydata().size() > 0) { // 如果还有分公司
						linear_officeBranch.setVisibility(View.VISIBLE);

						float scale = getResources().getDisplayMetrics().density;

						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT ,
								(int) (40 * scale + 0.5f));
						for(final Company subCompany : company.getSubcompanydata()) {
							View view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.item_clickable_item , null);
							TextView textView = (TextView) view.findViewById(R.id.clickitem_text);
							textView.setText(subCompany.getCompanyTitle());

							view.setLayoutParams(layoutParams);
							layoutParams.topMargin = 2;

							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("id" , subCompany.getId());
									intent.putExtra("type" , type);
									intent.setClass(DetailActivity.this , DetailActivity.class);
									startActivity(intent);
								}
							});

							linear_officeBranchContent.addView(view);

							// On brand pages the section title is set to "分公司"; other types keep
							// the layout's title.
							TextView name = (TextView) findViewById(R.id.detail_office_branch_text);

							if(type == BRAND) {
								name.setText("分公司");
							}
						}

					}

					// Certificate images are loaded only when authentication is 1; otherwise the
					// certificate block is hidden. Each image is loaded only if its address is
					// present.
					if (1 == company.getCompanyAuthentication()) {
//                          已认证
						if(null != company.getBusinesslicenseimage() && !"".equals(company.getBusinesslicenseimage())) {
							if (!company.getBusinesslicenseimage().contains("http://")) {
								company.setBusinesslicenseimage("http://app.directory.example" + company.getBusinesslicenseimage());
							}
							imageLoader.displayImage(company.getBusinesslicenseimage() , iv_businessLicense , options2);
						}

						if(null != company.getOrganizationcodecertificateimage() && !"".equals(company.getOrganizationcodecertificateimage())) {
							if (!company.getOrganizationcodecertificateimage().contains("http://")) {
								company.setOrganizationcodecertificateimage("http://app.directory.example" + company.getOrganizationcodecertificateimage());
							}
							imageLoader.displayImage(company.getOrganizationcodecertificateimage() , iv_occ , options2);
						}

						if(null != company.getTaxregistrationcertificateimage() && !"".equals(company.getTaxregistrationcertificateimage())) {
							if (!company.getTaxregistrationcertificateimage().contains("http://")) {
								company.setTaxregistrationcertificateimage("http://app.directory.example" + company.getTaxregistrationcertificateimage());
							}
							imageLoader.displayImage(company.getTaxregistrationcertificateimage() , iv_trc , options2);
						}
					} else {
//                          未认证
						linear_companyCertificate.setVisibility(View.GONE);
					}

					// Only brand pages load the nearby fenxiao and jingxiao lists.
					if(type == BRAND) {
						getNearbyCompany();
					}

					// Projects are listed only for XITONGJICHENG; a tap opens CaseAddModActivity
					// with type 2 and the Case object in the extras.
					if(type == XITONGJICHENG && null != ret.getCompanyProject() && ret.getCompanyProject().size() > 0) {
						linear_project.setVisibility(View.VISIBLE);
						float scale = getResources().getDisplayMetrics().density;
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT ,
								(int) (40 * scale + 0.5f));
						for(final Case mCase : ret.getCompanyProject()) {
							View view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.item_clickable_item , null);
							TextView textView = (TextView) view.findViewById(R.id.clickitem_text);
							textView.setText(mCase.getTitle());

							view.setLayoutParams(layoutParams);
							layoutParams.topMargin = 2;

							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(DetailActivity.this , CaseAddModActivity.class);
									intent.putExtra("type" , 2);
									Bundle bundle = new Bundle();
									bundle.putSerializable("case" , mCase);
									intent.putExtras(bundle);
									DetailActivity.this.startActivity(intent);
								}
							});

							linear_projectList.addView(view);

						}
					}

					// Brand pages do not offer the add-company link.
					if(type != BRAND) {
						tv_addCompany.setVisibility(View.VISIBLE);
					}
				} else {
					showToast(ret.getMsg());
					finish();
				}
			}
		});
	}

	/**
	 * Makes sure a location exists, trying the application cache again and then ComputLocation,
	 * and starts the nearby chain with the fenxiao list; the jingxiao list follows from onFinish.
	 */
	private void getNearbyCompany() {
		if(null == location) {
			MyApplication myApplication = (MyApplication) getApplication();
			location = myApplication.getLocation();
		}
		if(null == location) {
			ComputLocation computLocation = new ComputLocation(this);
			computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {
				@Override
				public void onComplete(Location bdlocation) {
					if(null == bdlocation) {
						showToast("无法获取当前位置，请开启定位");
					} else {
						location = bdlocation;
						queryNearbyCompany(FENGXIAOSHANG_NEARBY);
					}
				}
			});

			computLocation.getLocation();
		} else {
			queryNearbyCompany(FENGXIAOSHANG_NEARBY);
		}
	}

	/**
	 * Posts the brand id and coordinates for one kind of nearby list and adds a row per company. A
	 * failed request or a bad reply adds nothing, but onFinish still moves the chain on.
	 */
	private void queryNearbyCompany(final int nearbyType) {
		String url = "http://app.directory.example/?api/nearbycompany/API_KEY_PLACEHOLDER/1";
		RequestParams params = new RequestParams();
		params.put("type" , nearbyType == FENGXIAOSHANG_NEARBY ? FENXIAO : JINGXIAO);
		params.put("lat" , location.getLatitude());
		params.put("lon" , location.getLontitude());
		params.put("brandid" , id);

		HttpUtil.post(url , params , new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode , Header[] headers , String responseString , Throwable throwable) {

			}

			@Override
			public void onSuccess(int statusCode , Header[] headers , String responseString) {
				Gson gson = new Gson();
				CompanyRet ret;

				try {
					ret = gson.fromJson(responseString , CompanyRet.class);
				} catch (Exception e) {
					return;
				}

				if(null == ret || ret.getRet() != 1) {
					return;
				}

				for(final Company company : ret.getData()) {
					View view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.listitem_company_layout , null);
					final ImageView pic = (ImageView) view.findViewById(R.id.company_pic);
					final ImageView renzheng = (ImageView) view.findViewById(R.id.company_certify);
					TextView name = (TextView) view.findViewById(R.id.company_name);
					RatingBar koubei = (RatingBar) view.findViewById(R.id.company_koubei);
					RatingBar pingji = (RatingBar) view.findViewById(R.id.company_pinji);
					TextView xuanxing = (TextView) view.findViewById(R.id.company_xuanxing_count);
					TextView xunjia = (TextView) view.findViewById(R.id.company_xunjia_count);

					LinearLayout linear_xuanxing = (LinearLayout) view.findViewById(R.id.company_xuanxing);
					LinearLayout linear_xunjia = (LinearLayout) view.findViewById(R.id.company_xunjia);

					View service_hr = view.findViewById(R.id.company_hr);
					LinearLayout linear_service = (LinearLayout) view.findViewById(R.id.company_xuanxing_xunjia);

					LinearLayout brand = (LinearLayout) view.findViewById(R.id.company_brand_cnt);
					brand.setVisibility(View.GONE);


					if(null != company.getCompanyImage() && !"".equals(company.getCompanyImage().trim())) {
						if(!company.getCompanyImage().contains("http://") && !company.getCompanyImage().contains("https://")) {
							company.setCompanyImage("http://app.directory.example" + company.getCompanyImage());
						}

						imageLoader.displayImage(company.getCompanyImage() , pic , options2);
					}

					name.setText(company.getCompanyTitle());
					koubei.setRating(company.getCompanyscore());
					pingji.setRating(company.getCompanyGrade());

					if(company.getCompanyAuthentication() == 0) {
						renzheng.setImageResource(R.mipmap.weirenzheng);
					} else {
						renzheng.setImageResource(R.mipmap.yirenzheng);
					}

					if (company.getModelselectable() == 1
							|| company.getInquiryable() == 1) {
						service_hr.setVisibility(View.VISIBLE);
						linear_service.setVisibility(View.VISIBLE);

						if (company.getModelselectable() == 1) { // 选型
							linear_xuanxing.setVisibility(View.VISIBLE);
							xuanxing.setText(String.valueOf(company.getModelselecttimes()));
						} else {
							linear_xuanxing.setVisibility(View.GONE);
						}

						if (company.getInquiryable() == 1) { // 询价
							linear_xunjia.setVisibility(View.VISIBLE);
							xunjia.setText(String.valueOf(company.getInquirytimes()));
						} else {
							linear_xunjia.setVisibility(View.GONE);
						}
					} else {
						service_hr.setVisibility(View.GONE);
						linear_service.setVisibility(View.GONE);
					}

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT ,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.topMargin = 2;
					view.setLayoutParams(layoutParams);

					// A tap opens this activity for that company with the class of the list it
					// came from, FENXIAO or JINGXIAO.
					if(nearbyType == FENGXIAOSHANG_NEARBY) {
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("id" , company.getId());
								intent.putExtra("type" , FENXIAO);
								intent.setClass(DetailActivity.this , DetailActivity.class);
								startActivity(intent);
							}
						});
						linear_fenxiaoNearbyList.addView(view);
					} else {
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("id" , company.getId());
								intent.putExtra("type" , JINGXIAO);
								intent.setClass(DetailActivity.this , DetailActivity.class);
								startActivity(intent);
							}
						});
						linear_jingxiaoNearbyList.addView(view);
					}
				}

				nearbyCompanyExist = true;
			}

			// Two requests in a row: the fenxiao request's finish starts the jingxiao request, and
			// that one's finish calls showNearby, so the section is decided after both have ended.
			@Override
			public void onFinish() {
				if(nearbyType == FENGXIAOSHANG_NEARBY) {
					queryNearbyCompany(JINGXIAOSHANG_NEARBY);
				} else {
					showNearby();
				}
			}
		});
	}

	/**
	 * The nearby section and its tab listeners appear only if a request succeeded; either way the
	 * fenxiao tab is chosen first.
	 */
	private void showNearby() {
		if(nearbyCompanyExist) {
			linear_company_nearby.setVisibility(View.VISIBLE);
			tv_fenxiaoNearbyTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNearby(FENGXIAOSHANG_NEARBY);
				}
			});
			tv_jingxiaoNearbyTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNearby(JINGXIAOSHANG_NEARBY);
				}
			});
		}
		showNearby(FENGXIAOSHANG_NEARBY);
	}

	/**
	 * Does nothing when the asked kind is already shown. Otherwise the chosen tab gets colour
	 * -12745241 and the other -8882313, and only the matching list is visible.
	 */
	private void showNearby(int nearbyType) {
		if(nearbyType != nearby_status) {
			if(nearbyType == FENGXIAOSHANG_NEARBY) {
				tv_fenxiaoNearbyTxt.setTextColor(-12745241);
				tv_jingxiaoNearbyTxt.setTextColor(-8882313);

				linear_fenxiaoNearbyList.setVisibility(View.VISIBLE);
				linear_jingxiaoNearbyList.setVisibility(View.GONE);
			} else {
				tv_fenxiaoNearbyTxt.setTextColor(-8882313);
				tv_jingxiaoNearbyTxt.setTextColor(-12745241);

				linear_fenxiaoNearbyList.setVisibility(View.GONE);
				linear_jingxiaoNearbyList.setVisibility(View.VISIBLE);
			}

			nearby_status = nearbyType;
		}

	}


	/**
	 * Built on first use: a transparent background with outside-touch enabled lets a tap outside
	 * close the popup, and closing hides the cover. It is shown at the bottom of the window that
	 * holds frame_head.
	 */
	private void showSharePopupWindow() {
		cover.setVisibility(View.VISIBLE);
		if(null == sharePopupWindow) {
			sharePopupWindow = new PopupWindow(shareView ,
					ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT ,
					true);
			sharePopupWindow.setAnimationStyle(R.style.PopupAnimation2);
			sharePopupWindow.setClippingEnabled(true);
			sharePopupWindow.setFocusable(true);
			ColorDrawable cdw = new ColorDrawable(0x00000000);
			sharePopupWindow.setBackgroundDrawable(cdw);

			sharePopupWindow.setOutsideTouchable(true);
			sharePopupWindow.update();
			sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					cover.setVisibility(View.GONE);
				}
			});
		}

		sharePopupWindow.showAtLocation(frame_head , Gravity.BOTTOM , 0 , 0);
	}

	/**
	 * Built like the share popup; it offers the three report kinds.
	 */
	private void showCheckErrorPopupWindow() {
		cover.setVisibility(View.VISIBLE);
		if(null == checkErrorPopupWindow) {
			checkErrorPopupWindow = new PopupWindow(checkErrorView ,
					ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT ,
					true);
			checkErrorPopupWindow.setAnimationStyle(R.style.PopupAnimation2);
			checkErrorPopupWindow.setClippingEnabled(true);
			checkErrorPopupWindow.setFocusable(true);
			ColorDrawable cdw = new ColorDrawable(0x00000000);
			checkErrorPopupWindow.setBackgroundDrawable(cdw);

			checkErrorPopupWindow.setOutsideTouchable(true);
			checkErrorPopupWindow.update();
			checkErrorPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					cover.setVisibility(View.GONE);
				}
			});
		}

		checkErrorPopupWindow.showAtLocation(frame_head , Gravity.BOTTOM , 0 , 0);
	}

	/**
	 * Built like the share popup; closing it also clears phone, so a stale number is never called.
	 */
	private void showPhonePopupWindow() {
		cover.setVisibility(View.VISIBLE);
		if(null == phonePopupWindow) {
			phonePopupWindow = new PopupWindow(phoneView ,
					ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT ,
					true);
			phonePopupWindow.setAnimationStyle(R.style.PopupAnimation2);
			phonePopupWindow.setClippingEnabled(true);
			phonePopupWindow.setFocusable(true);
			ColorDrawable cdw = new ColorDrawable(0x00000000);
			phonePopupWindow.setBackgroundDrawable(cdw);

			phonePopupWindow.setOutsideTouchable(true);
			phonePopupWindow.update();
			phonePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					cover.setVisibility(View.GONE);
					phone = null;
				}
			});
		}

		phonePopupWindow.showAtLocation(frame_head , Gravity.BOTTOM , 0 , 0);
	}

	/**
	 * Built like the share popup; it offers the seller or tech role of the personal bind.
	 */
	private void showBindCompanyOptions() {
		cover.setVisibility(View.VISIBLE);
		if(null == bindCompanyStylePopupWindow) {
			bindCompanyStylePopupWindow = new PopupWindow(bindCompanyStyleView ,
					ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT ,
					true);
			bindCompanyStylePopupWindow.setAnimationStyle(R.style.PopupAnimation2);
			bindCompanyStylePopupWindow.setClippingEnabled(true);
			bindCompanyStylePopupWindow.setFocusable(true);
			ColorDrawable cdw = new ColorDrawable(0x00000000);
			bindCompanyStylePopupWindow.setBackgroundDrawable(cdw);

			bindCompanyStylePopupWindow.setOutsideTouchable(true);
			bindCompanyStylePopupWindow.update();
			bindCompanyStylePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					cover.setVisibility(View.GONE);
				}
			});
		}
		bindCompanyStylePopupWindow.showAtLocation(frame_head , Gravity.BOTTOM , 0 , 0);

	}

	/**
	 * Without a login it opens LoginActivity. Otherwise it sends one collection request with
	 * member id and company id. The server message is shown whether the collection worked or not,
	 * and the flag is cleared after either outcome.
	 */
	private void collect() {

		User user = ((MyApplication) getApplication()).getLoginUser();
		if (null == user) {
			Intent intent = new Intent();
			intent.setClass(this , LoginActivity.class);
			startActivity(intent);
			return;
		} else {
			if (isCollected) {
				return;
			} else {
				isCollected = true;
			}

			if (id <= 0) {
				showToast("数据错误");
				return;
			}

			String url = "http://app.directory.example/?api/usercollection/API_KEY_PLACEHOLDER/1";

			RequestParams params = new RequestParams();
			params.put("type" , 0);
			params.put("mid" , user.getMid());
			params.put("companyid" , id);

			dialog.setMsg("操作中...");
			dialog.show();

			HttpUtil.get(url , params , new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode , Header[] headers , String responseString , Throwable throwable) {
					showToast("网络无法连接，请检查网络设置");
					isCollected = false;
					dialog.dismiss();
				}

				@Override
				public void onSuccess(int statusCode , Header[] headers , String responseString) {
					Gson gson = new Gson();
					Result result;
					try {
						result = gson.fromJson(responseString , Result.class);
					} catch (Exception e) {
						result = null;
					}
					showToast(null == result ? "数据错误" : result.getMsg());
					// Clearing the flag after each reply lets the user collect again later.
					isCollected = false;
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share_cancel :
				sharePopupWindow.dismiss();
				break;
			case R.id.popup_phone_tel :
				// With no number chosen the popup simply closes.
				if(null == phone) {
					phonePopupWindow.dismiss();
					return;
				}
				// ACTION_CALL needs the phone-call permission; without it startActivity throws
				// SecurityException, which is caught and reported.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:" + phone);
				callIntent.setData(data);
				try {
					startActivity(callIntent);
				} catch (SecurityException e) {
					showToast("无法拨打电话，电话格式不对或者无拨打电话权限");
				}
				phonePopupWindow.dismiss();

				break;
			case R.id.popup_phone_cancel :
				phonePopupWindow.dismiss();
				break;
			// Each report kind opens the inline form over cover2 with its own title and
			// errorStatus.
			case R.id.popup_error :
				checkErrorPopupWindow.dismiss();
				cover2.setVisibility(View.VISIBLE);
				linear_err.setVisibility(View.VISIBLE);
				tv_errTit.setText("报告错误");
				errorStatus = ERROR;
				break;
			case R.id.popup_tort :
				checkErrorPopupWindow.dismiss();
				cover2.setVisibility(View.VISIBLE);
				linear_err.setVisibility(View.VISIBLE);
				tv_errTit.setText("报告侵权");
				errorStatus = TORT;
				break;
			case R.id.popup_mod :
				checkErrorPopupWindow.dismiss();
				cover2.setVisibility(View.VISIBLE);
				linear_err.setVisibility(View.VISIBLE);
				tv_errTit.setText("修正");
				errorStatus = MOD;
				break;
			case R.id.popup_check_error_cancel :
				checkErrorPopupWindow.dismiss();
				break;
			case R.id.detail_bind_company :
				bindCompany();
				break;
			case R.id.detail_add_company :
				// Adding a company needs a login; without one LoginActivity opens instead.
				User user2 = ((MyApplication) getApplication()).getLoginUser();
				if (null == user2) {
					Intent intent3 = new Intent();
					intent3.setClass(DetailActivity.this , LoginActivity.class);
					DetailActivity.this.startActivity(intent3);
					return;
				}
				Intent addCompanyIntent = new Intent();
				addCompanyIntent.setClass(this , AddCompanyActivity.class);
				startActivity(addCompanyIntent);
				break;
			case R.id.detail_report_error :
				User user = ((MyApplication) getApplication()).getLoginUser();
				if (null == user) {
					Intent intent2 = new Intent();
					intent2.setClass(DetailActivity.this , LoginActivity.class);
					DetailActivity.this.startActivity(intent2);
					return;
				}
				showCheckErrorPopupWindow();
				break;
			case R.id.detail_commit_error :
				uploadError();
				break;
			case R.id.detail_cancel_error :
				hideReport();
				break;
			case R.id.check_pingjia :
				// The comment page gets type 2, this id and the title, or "" if the details have
				// not arrived yet.
				Intent intent = new Intent();
				intent.setClass(DetailActivity.this , CommentActivity.class);
				intent.putExtra("type" , 2);
				intent.putExtra("id" , id);
				intent.putExtra("title" , title == null ? "" : title);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Closes the report form, clears its text, sets errorStatus back to ERROR and hides the
	 * keyboard.
	 */
	private void hideReport() {
		linear_err.setVisibility(View.GONE);
		cover2.setVisibility(View.GONE);
		et_errText.setText("");
		errorStatus = ERROR;

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if(isOpen) {
			imm.hideSoftInputFromWindow(linear_err.getWindowToken() , 0);
		}
	}

	/**
	 * Needs a login and a positive id; an empty text keeps the form open with a hint. The report
	 * is sent with errorStatus as style, for example MOD sends 2. onFinish closes the dialog and
	 * the form after success and failure alike.
	 */
	private void uploadError() {
		User user = ((MyApplication) getApplication()).getLoginUser();
		if (null == user) {
			Intent intent = new Intent();
			intent.setClass(DetailActivity.this , LoginActivity.class);
			DetailActivity.this.startActivity(intent);
			return;
		}

		if (id <= 0) {
			showToast("参数错误");
			linear_err.setVisibility(View.GONE);
			cover2.setVisibility(View.GONE);
			errorStatus = ERROR;
			return;
		}

		String text = et_errText.getText().toString().trim();

		if("".equals(text)) {
			showToast("请输入内容");
		} else {
			String url = "http://app.directory.example/?api/posterror/API_KEY_PLACEHOLDER/1";

			RequestParams params = new RequestParams();
			params.put("mid" , user.getMid());
			params.put("aid" , id);
			params.put("type" , 0);
			params.put("style" , errorStatus);
			params.put("content" , text);

			dialog.setMsg("提交中...");
			dialog.show();

			HttpUtil.get(url , params , new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode , Header[] headers , String responseString , Throwable throwable) {
					showToast("网络无法连接，请检查网络设置");
				}

				@Override
				public void onSuccess(int statusCode , Header[] headers , String responseString) {
					Gson gson = new Gson();
					Result result;
					try {
						result = gson.fromJson(responseString , Result.class);
					} catch (Exception e) {
						showToast("数据错误");
						return;
					}
					if (null == result) {
						showToast("数据错误");
					} else if (result.getRet() == 1) {
						showToast("提交成功");
					} else {
						showToast(result.getMsg());
					}
				}

				@Override
				public void onFinish() {
					dialog.dismiss();
					hideReport();
				}
			});
		}
	}

	/**
	 * Needs a login; the user info comes from the MyApplication cache, or is fetched first, before
	 * adjustUserInfo checks it.
	 */
	private void bindCompany() {
		User user = ((MyApplication) getApplication()).getLoginUser();
		if(null == user) {
			Intent intent = new Intent();
			intent.setClass(DetailActivity.this , LoginActivity.class);
			DetailActivity.this.startActivity(intent);
		} else {
			UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
			if(null == userInfo) {
				getUserInfo();
			} else {
				adjustUserInfo();
			}
		}
	}

	/**
	 * Called only after bindCompany has found a logged-in user, so user is not null here. On
	 * success the info is cached in MyApplication and the checks run.
	 */
	private void getUserInfo() {
		User user = ((MyApplication) getApplication()).getLoginUser();
		String url = "http://app.directory.example/?api/getuserinfo/API_KEY_PLACEHOLDER/1";

		RequestParams params = new RequestParams();
		params.put("mid" , user.getMid());

		dialog.setMsg("用户信息获取中...");
		dialog.show();
		HttpUtil.get(url , params , new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode , Header[] headers , String responseString , Throwable throwable) {
				showToast("网络无法连接，请检查网络设置");
			}

			@Override
			public void onSuccess(int statusCode , Header[] headers , String responseString) {
				Gson gson = new Gson();
				UserInfo userInfo;
				try {
					userInfo = gson.fromJson(responseString , UserInfo.class);
				} catch (Exception e) {
					showToast("数据错误");
					return;
				}
				if(null == userInfo) {
					showToast("数据错误");
				} else if (userInfo.getRet() == 1) {

					MyApplication myApplication = (MyApplication) getApplication();
					myApplication.setUserInfo(userInfo);
					adjustUserInfo();
				} else {
					showToast(userInfo.getMsg());
				}
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Checks in this order: an existing bind refuses; certificate 1 means review pending;
	 * certificate 2 needs a mobile, then "企业" users bind directly and others pick a role. Any
	 * other certificate value offers CertifyActivity.
	 */
	private void adjustUserInfo() {
		UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
		if (null == userInfo) {
			showToast("数据有错误，请退出重试");
		} else if (userInfo.getBindstatus() != 0) {
			showToast("您已认领商户或正在审核中，不能再认领商户");
		} else if (userInfo.getCertificate() == 1) {
			showToast("您的证件正在审核中，审核通过后再认领商户");
		} else if (userInfo.getCertificate() == 2) {
			if (null == userInfo.getMobile() || "".equals(userInfo.getMobile())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("还未绑定手机号，请先绑定手机号码").setNegativeButton(R.string.cancel , null);
				builder.setPositiveButton(R.string.sure , new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog , int which) {
						Intent intent = new Intent();
						intent.setClass(DetailActivity.this , BindMobileActivity.class);
						DetailActivity.this.startActivity(intent);
					}
				});
				builder.show();
			} else {
				if ("企业".equals(userInfo.getStyle())) {
					bindCompanyByQiye();
				} else {
					showBindCompanyOptions();
				}
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("还未认证，请先进行身份认证").setNegativeButton(R.string.cancel , null);
			builder.setPositiveButton(R.string.sure , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog , int which) {
					Intent intent = new Intent();
					intent.setClass(DetailActivity.this , CertifyActivity.class);
					startActivity(intent);
				}
			});
			builder.show();
		}
	}

	/**
	 * Enterprise bind with bindStyle 2. On success the cached bindstatus becomes 1, so
	 * adjustUserInfo refuses any later attempt in this session.
	 */
	private void bindCompanyByQiye() {
		final UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();

		String url = "http://app.directory.example/?api/bindcompany/API_KEY_PLACEHOLDER/1";

		RequestParams params = new RequestParams();
		params.put("mid" , userInfo.getMid());
		params.put("companyid" , id);
		params.put("bindStyle" , 2);

		dialog.setMsg("认领中...");
		dialog.show();

		HttpUtil.post(url , params , new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode , Header[] headers , String responseString , Throwable throwable) {
				showToast("网络无法连接，请检查网络设置");
			}

			@Override
			public void onSuccess(int statusCode , Header[] headers , String responseString) {
				Gson gson = new Gson();
				Result result;
				try {
					result = gson.fromJson(responseString , Result.class);
				} catch (Exception e) {
					showToast("数据错误");
					return;
				}
				if(null == result) {
					showToast("数据错误");
				} else if(result.getRet() == 1){
					showToast("认领成功");
					userInfo.setBindstatus(1);
				} else {
					showToast(result.getMsg());
				}
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Personal bind: needs a city and a SELLER or TECH role, sent as bindStyle. It uses the
	 * UserInfo cached before adjustUserInfo ran, and on success it updates bindstatus and closes
	 * the city form.
	 */
	private void bindCompanyByGeren() {
		String city = et_bindCity.getText().toString().trim();
		if("".equals(city)) {
			showToast("请填写所属城市");
		} else if(userBindType != SELLER && userBindType != TECH) {
			showToast("参数有错误");
		} else {

			final UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();

			String url = "http://app.directory.example/?api/bindcompany/API_KEY_PLACEHOLDER/1";

			RequestParams params = new RequestParams();
			params.put("mid" , userInfo.getMid());
			params.put("companyid" , id);
			params.put("bindStyle" , userBindType);
			params.put("city" , city);

			dialog.setMsg("认领中...");
			dialog.show();

			HttpUtil.post(url , params , new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode , Header[] headers , String responseString , Throwable throwable) {
					showToast("网络无法连接，请检查网络设置");
				}

				@Override
				public void onSuccess(int statusCode , Header[] headers , String responseString) {
					Gson gson = new Gson();
					Result result;
					try {
						result = gson.fromJson(responseString , Result.class);
					} catch (Exception e) {
						showToast("数据错误");
						return;
					}
					if(null == result) {
						showToast("数据错误");
					} else if(result.getRet() == 1){
						showToast("认领成功");
						userInfo.setBindstatus(1);
						hideBindCity();
					} else {
						showToast(result.getMsg());
					}
				}

				@Override
				public void onFinish() {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Short toast, centred on screen, used for all messages on this page.
	 */
	private void showToast(String msg) {
		Toast toast = Toast.makeText(this , msg , Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER , 0 , 0);
		toast.show();
	}


	/**
	 * 更新头图
	 */
	private void updateHeadPic(List<View> views) {
		// The old dots are removed so repeated calls do not add more.
		pointbox.removeAllViews();

		int size = views.size();
		TextView[] textViews = new TextView[size];
		for (int i = 0 ; i < size ; i++) {

			TextView textView = new TextView(this);
			// Dots are sized and spaced in raw pixels, 30 px squares with 15 px side margins, so
			// their size depends on screen density.
			textView.setLayoutParams(new ViewGroup.LayoutParams(30 , 30));
			textView.setMinHeight(30);
			textView.setMaxHeight(30);
			textView.setMinWidth(30);
			textView.setBackgroundResource(R.drawable.circle_corner);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT ,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			params.leftMargin = 15;
			params.rightMargin = 15;
			pointbox.addView(textView , params);
			textViews[i] = textView;
		}

		mTextviews = textViews;

		// Re-arms the first-scroll marking, and moves back to page 0 only when the adapter already
		// holds pages from an earlier call; on the first fill it is empty.
		firstSelect = true;
		if (size > 0 && pagerAdapter.getCount() > 0) {
			viewPager.setCurrentItem(0);
		}

		// The adapter gets the new views last, after the dots exist, so the pager callbacks find a
		// dot for each page.
		pagerAdapter.update(views);

	}
}
