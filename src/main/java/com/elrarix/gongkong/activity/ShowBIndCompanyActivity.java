/*
 * Shows the company bound to the logged-in user's account. On creation it reads the user from the
 * application object; with no user it shows a toast and finishes, otherwise it wires up the views.
 * Only for a user whose style is "企业" does it show the company scroll view and post the user's mid
 * to fetch the company data. The Gson-parsed reply fills the views and is kept in the company
 * field, which the edit menu item hands to ModBIndCompanyActivity; a RESULT_OK coming back from
 * that screen reloads the data. Any failed load closes this screen once the request finishes.
 */
package com.elrarix.gongkong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.bean.UserInfo;
import com.elrarix.gongkong.bean.ret.CompanyInfoRet;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.http.Header;

/**
 * 我的空间显示  绑定的 企业信息
 */
public class ShowBIndCompanyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read from the application object in init; the rest of the screen is built only when it is
     * non-null.
     */
    private UserInfo userInfo;
    /**
     * Stored when the menu is inflated, which normally happens after onCreate, so initData usually
     * sees it as null and onCreateOptionsMenu does the hiding instead.
     */
    private MenuItem editMenuItem;//编辑菜单

    //---- 公司信息
    private Company company;
    /**
     * Starts false and is set by every response path; onFinish reads it to decide whether the
     * screen should close.
     */
    private boolean isDataSuc = false;

    /**
     * These three are created in init only for a logged-in user.
     */
    private ImageLoader imageLoader;
    /**
     * Shared by every logo load: cached in memory and on disk, the view is cleared before each
     * load, and the image is stretched to the view's exact size.
     */
    private DisplayImageOptions options;
    /**
     * Shown before each company request and dismissed only in onFinish; touches outside it do not
     * close it.
     */
    private MyProgressDialog dialog;

    private ImageView iv_logo;
    private ScrollView sv_qiye;
    /**
     * Filled from the Company fields in onSuccess.
     */
    private TextView tv_address , tv_email , tv_website , tv_introduction , tv_name , tv_xunjia , tv_xuanxing;


    /**
     * Enables the Up arrow, then runs init, which may finish the screen straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_bind_company);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init();
    }

    /**
     * Hides the edit item for any user whose style is not "企业"; with a null user the item stays
     * visible, but init has already called finish.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_bind_company, menu);
        editMenuItem = menu.findItem(R.id.show_bind_company_edit);
        //个人绑定不可编辑
        if(userInfo != null && !"企业".equals(userInfo.getStyle())){
            editMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Home closes the screen; edit opens the edit form only for a company user whose data has
        // loaded.
        switch (id){

            case android.R.id.home:
                finish();
                break;
            //编辑我的绑企业
            case R.id.show_bind_company_edit:
                // The company field is non-null only after a successful load, so tapping edit
                // while loading or after an error shows "参数有错误".
                if("企业".equals(userInfo.getStyle())){
                    if(company != null){
                        Intent intent = new Intent();
                        intent.setClass(this, ModBIndCompanyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("company" , company);
                        intent.putExtras(bundle);
                        // Request code 1 is the one onActivityResult checks to trigger a reload.
                        startActivityForResult(intent , 1);
                    }else{
                        showToast("参数有错误");
                    }
                }else {
                    showToast("个人绑定企业不可编辑");
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Sets up the shared tools and views and then starts loading; without a logged-in user it only
     * shows a toast and finishes.
     */
    private void init(){

        userInfo = ((MyApplication)getApplication()).getUserInfo();
        if(userInfo == null ){
            showToast("请先登录");
            this.finish();
        }else{
            imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(false) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 设置图片以如何的编码方式显示
                    .build(); // 构建完成
            dialog = MyProgressDialog.createDialog(this);
            dialog.setCanceledOnTouchOutside(false);

            sv_qiye = (ScrollView) findViewById(R.id.bind_company_qiye);
            tv_name = (TextView) findViewById(R.id.bind_company_show_name);
            iv_logo = (ImageView) findViewById(R.id.bind_company_show_image);
            tv_address = (TextView) findViewById(R.id.bind_company_show_address);
            tv_email = (TextView) findViewById(R.id.bind_company_show_email);
            tv_website = (TextView) findViewById(R.id.bind_company_show_website);
            tv_introduction = (TextView) findViewById(R.id.bind_company_show_introduction);
            tv_xunjia = (TextView) findViewById(R.id.bind_company_show_xunjia);
            tv_xuanxing = (TextView) findViewById(R.id.bind_company_show_xuanxing);
            TextView tv_productTypes = (TextView) findViewById(R.id.bind_company_show_product_types);
            TextView tv_agencyBrands = (TextView) findViewById(R.id.bind_company_show_agency_brands);
            TextView tv_phones = (TextView) findViewById(R.id.bind_company_show_company_phones);
            TextView tv_companyPics = (TextView) findViewById(R.id.bind_company_show_company_pic);

            //解决scroll中的TextView不能滚动
            tv_introduction.setMovementMethod(ScrollingMovementMethod.getInstance());
            // The introduction text sits inside a scroll container, so each touch asks the parent
            // chain not to intercept; returning false still lets the TextView scroll the text
            // itself.
            tv_introduction.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

            // All four rows register this activity as their listener; onClick acts on the
            // product-types and agency-brands ids.
            tv_productTypes.setOnClickListener(this);
            tv_agencyBrands.setOnClickListener(this);
            tv_phones.setOnClickListener(this);
            tv_companyPics.setOnClickListener(this);

            initData();
        }


    }

    /**
     * Only company users load anything; for other users the company scroll view is not made
     * visible and no request is sent.
     */
    private void initData(){
        //类型
        if("企业".equals(userInfo.getStyle())){
            sv_qiye.setVisibility(View.VISIBLE);//显示企业的

            getCompany4qiye();

        }else{
            //个人绑定不可编辑
            if(editMenuItem != null){
                editMenuItem.setVisible(false);
            }
        }


    }

    /**
     * 从网络获取 企业信息 （绑定企业的显示信息）
     */
    private void getCompany4qiye(){

        String URL = "http://app.industry-portal.example/?api/getusercompany/YOUR_API_TOKEN/1";
        RequestParams params = new RequestParams();
        // The server looks up the bound company by this member id.
        params.put("mid", userInfo.getMid());
        //开始加载
        dialog.setMsg("数据加载中...");
        // The dialog stays up until onFinish, which the library calls after either onSuccess or
        // onFailure.
        dialog.show();

        // The handler's callbacks run in the order onSuccess or onFailure, then onFinish, so
        // isDataSuc is always set before onFinish reads it.
        HttpUtil.post(URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                showToast("网络无法连接，请检查网络设置");
                isDataSuc = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Gson gson = new Gson();
                CompanyInfoRet ret;

                try{
                    // A parse exception shows a toast and returns early; onFinish still runs and
                    // closes the screen because isDataSuc is false.
                    ret = gson.fromJson(responseString , CompanyInfoRet.class);
                }catch (Exception ex){
                    showToast("数据错误");
                    isDataSuc = false;
                    return;
                }

                if(ret == null ){
                    showToast("无效的返回数据");
                    isDataSuc = false;
                }else{

                    // A ret of 1 means success; any other value is an error, and its msg is shown
                    // instead.
                    if(ret.getRet() == 1){
                        Company company = ret.getData();

                        if(company.getCompanyImage() != null && !"".equals(company.getCompanyImage())){
                            // A relative path gets the site's base address prefixed, so for
                            // example "/img/logo.png" becomes the base address followed by
                            // "/img/logo.png"; values that already contain "://" are used as they
                            // are.
                            if(!company.getCompanyImage().contains("://")){
                                company.setCompanyImage("http://app.industry-portal.example" + company.getCompanyImage());
                            }
                            //显示图片
                            imageLoader.displayImage(company.getCompanyImage(), iv_logo , options);
                        }

                        tv_name.setText(company.getCompanyTitle());
                        tv_address.setText(company.getDetailaddress());
                        tv_email.setText(company.getEmail());
                        tv_website.setText(company.getWebsite());

                        // The introduction is HTML markup; a null value is replaced by an empty
                        // string before it is parsed.
                        tv_introduction.setText(Html.fromHtml(company.getIntroduction() == null ? "" : company.getIntroduction()));

                        // Only the value 1 shows "是"; every other value shows "否".
                        tv_xunjia.setText(company.getInquiryable() == 1 ? "是" : "否");
                        tv_xuanxing.setText(company.getModelselectable() == 1 ? "是" : "否");


                        isDataSuc = true;
                        // The local variable shadows the field, so the field has to be qualified
                        // with the outer class.
                        ShowBIndCompanyActivity.this.company = company;

                    }else{
                        isDataSuc = false;
                        //ret有错误信息
                        showToast(ret.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {

                // The dialog is closed on every outcome, and any unsuccessful load, including a
                // reload after an edit, ends the screen.
                dialog.dismiss();
                if(!isDataSuc){
                    ShowBIndCompanyActivity.this.finish();
                }

            }
        });

    }

    /**
     * Shows a short toast centred on the screen.
     */
    private void showToast(String msg){
        Toast toast = Toast.makeText(this , msg , Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER , 0 , 0);
        toast.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the edit screen, started with code 1, returns RESULT_OK; every other
        // result is ignored.
        if(requestCode == 1 && resultCode == RESULT_OK){//修改绑定企业
            getCompany4qiye();
            return;
        }




    }

    @Override
    public void onClick(View v) {
        // Both handled rows open the same ModBindCompanyInfoActivity and differ only in the "type"
        // extra; no company data is passed with it.
        switch (v.getId()){

            case R.id.bind_company_show_product_types://主营产品  产品类型
                Intent productTypesIntent = new Intent();
                productTypesIntent.setClass(ShowBIndCompanyActivity.this , ModBindCompanyInfoActivity.class);
                productTypesIntent.putExtra("type" , ModBindCompanyInfoActivity.PRODUCT_TYPES);
                startActivity(productTypesIntent);
                break;

            case R.id.bind_company_show_agency_brands:
                Intent agencyBrandIntent = new Intent();
                agencyBrandIntent.setClass(ShowBIndCompanyActivity.this , ModBindCompanyInfoActivity.class);
                agencyBrandIntent.putExtra("type" , ModBindCompanyInfoActivity.AGENCY_BRANDS);
                startActivity(agencyBrandIntent);
                break;

            default:
                break;
        }

    }
}
