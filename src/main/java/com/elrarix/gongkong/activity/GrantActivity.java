/*
 * Collects a work-posting form and publishes it in two chained POST requests. The commit menu item
 * requires a logged-in user, validates the form in checkParams and makes sure a location is known.
 * uploadPicChain then sends the JPEG-encoded picture, and saveGrant posts the form with the
 * returned image URL only when that reply has ret 1. Pictures come from the camera or a document
 * picker; a worker thread downsamples them and hands them to the UI through the handler. One
 * progress dialog stays open across both requests.
 */
package com.elrarix.gongkong.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Location;
import com.elrarix.gongkong.bean.Result;
import com.elrarix.gongkong.bean.ret.UploadRet;
import com.elrarix.gongkong.util.ComputLocation;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.ImageDispose;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.elrarix.gongkong.util.PathConvert;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

public class GrantActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView tv_brand;
    private ImageView img_pic;
    private TextView tv_single;
    private TextView tv_company;
    private EditText edt_title;
    private Spinner spin_type;
    private EditText edt_minTarget;
    private EditText edt_maxTarget;
    private SeekBar sb_qualityRat;
    private Spinner spin_qualityMaxTime;
    private EditText edt_content;
    private TextView tv_rat_txt;
    /**
     * Target toggles: single_flag is 0 or 1 and company_flag is 0 or 2. Their sum in checkParams
     * is therefore 1 for single only, 2 for company only, 3 for both and 0 for neither.
     */
    private int single_flag = 0;
    private int company_flag = 0;
    private Spinner spin_province;
    private View cover;
    private MyProgressDialog dialog;
    private TextView tv_date;
    private DatePickerDialog datePickerDialog;
    /**
     * Currently chosen closing date. mMonth is zero-based as Calendar returns it; init seeds the
     * date with today and dateSetListener changes it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private Spinner spin_industry;
    /**
     * Downsampled, rotated picture shown in img_pic. The decoding thread writes it; the handler,
     * checkParams and uploadPicChain read it.
     */
    private Bitmap detailBitmap;
    private String realpath;
    /**
     * Request codes for onActivityResult; the brand picker uses the literal 12 instead.
     */
    private static final int PIC_FROM_LOCAL = 1;
    private static final int PIC_FROM_CAMERA =2;
    private PopupWindow popupWindow;
    private View photoOptionsView;

    /**
     * Form values are copied from the views by checkParams and sent later by saveGrant.
     */
    private String title;
    private String type;
    private String minBudget;
    private String maxBudget;
    private int brandId;
    private String brandName;
    private String enddate;
    private String content;
    /**
     * URL of the uploaded picture taken from the upload reply; it is set before saveGrant runs.
     */
    private String pic;
    private String industry;
    private int targetType;
    private String province;
    /**
     * Fix used for lat and lon, filled from the application or from ComputLocation before any
     * upload starts.
     */
    private Location location;


    /**
     * Warranty share as a fraction; for example, seek bar text 15% gives 0.15.
     */
    private double qualityAssuranceRat;
    /**
     * Warranty period in days, derived from the spinner text in checkParams.
     */
    private int qualityAssuranceMaxTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grant);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_grant, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                break;
            case R.id.grant_commit:
                // Without a logged-in user the form is not checked at all. uploadPicChain and
                // saveGrant both read the user's mid, so they must never run without one.
                if (((MyApplication) getApplication()).getLoginUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    break;
                }
                if(checkParams()){
                    // The location comes first from the field, then from the application. Only
                    // when both are null does an asynchronous ComputLocation lookup start; its
                    // callback either continues the upload or shows a toast.
                    if(location == null){
                        location = ((MyApplication)getApplication()).getLocation();
                    }
                    if(location == null){
                        ComputLocation computLocation = new ComputLocation(this);
                        computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {
                            @Override
                            public void onComplete(Location result) {
                                if(result == null){
                                    showToast("无法获取当前定位，请检查定位是否开启");
                                }else{
                                    location = result;
                                    uploadPicChain();
                                }
                            }
                        });
                        computLocation.getLocation();
                    }else{
                        uploadPicChain();
                    }
                }
                break;

        }
        // Every item, handled or not, still goes through the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    private void init(){
        // Seeds the closing date with today. Calendar.MONTH is zero-based, so the date label adds
        // 1 when it displays the month.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new Date());
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DATE);
        initView();
    }

    private void initView(){
        edt_title = (EditText)findViewById(R.id.grant_title);
        spin_type = (Spinner)findViewById(R.id.grant_type);
        edt_minTarget = (EditText)findViewById(R.id.grant_min_budget);
        edt_maxTarget = (EditText)findViewById(R.id.grant_max_budget);
        tv_brand = (TextView)findViewById(R.id.grant_brand);
        tv_date = (TextView)findViewById(R.id.grant_date);
        img_pic = (ImageView)findViewById(R.id.grant_pic);
        sb_qualityRat = (SeekBar)findViewById(R.id.grant_seek_bar);
        tv_rat_txt = (TextView)findViewById(R.id.grant_seek_bar_txt);
        spin_qualityMaxTime = (Spinner)findViewById(R.id.grant_max_time);
        spin_province = (Spinner)findViewById(R.id.grant_province);
        spin_industry = (Spinner)findViewById(R.id.grant_industry);
        edt_content = (EditText)findViewById(R.id.grant_content);

        tv_single = (TextView)findViewById(R.id.grant_target_single);
        tv_company = (TextView)findViewById(R.id.grant_target_company);

        cover = findViewById(R.id.grant_cover);

        // One progress dialog is reused for picture processing, upload and publishing, and touches
        // outside it do not close it.
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        initPhotoOptions();

        tv_brand.setOnClickListener(this);
        img_pic.setOnClickListener(this);
        tv_single.setOnClickListener(this);
        tv_company.setOnClickListener(this);
        sb_qualityRat.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
           @Override
           public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               // The label is the only record of the seek value; checkParams parses it back by
               // stripping the percent sign.
               tv_rat_txt.setText(progress + "%");
           }

           @Override
           public void onStartTrackingTouch(SeekBar seekBar) {

           }

           @Override
           public void onStopTrackingTouch(SeekBar seekBar) {

           }
       });

        // The date is shown as year-month-day without zero padding, so month index 2 and day 5 end
        // in -3-5. This text is later sent as closingDate.
        tv_date.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built once, and later opens reset it to the stored date. The no-op
                // negative button together with setCancelable(false) leaves the dialog buttons as
                // the only way to close it.
                if(datePickerDialog == null){
                    datePickerDialog = new DatePickerDialog(GrantActivity.this, dateSetListener, mYear, mMonth, mDay);
                    datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    datePickerDialog.setCancelable(false);
                }else{
                    datePickerDialog.updateDate(mYear, mMonth, mDay);
                }
                datePickerDialog.show();
            }
        });
    }

    /**
     * Runs when a date is confirmed: it stores the date and refreshes the label that is shown and
     * later submitted.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            tv_date.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
        }
    };

    /**
     * Inflates the photo-source sheet once. Each option dismisses popupWindow, and showPopupWindow
     * has already created that window before any option can be clicked.
     */
    private void initPhotoOptions(){
        photoOptionsView = LayoutInflater.from(this).inflate(R.layout.popup_window_camera_options_layout,null);
        TextView camera = (TextView)photoOptionsView.findViewById(R.id.popup_from_camera);
        TextView album = (TextView)photoOptionsView.findViewById(R.id.popup_from_album);
        TextView cancel = (TextView)photoOptionsView.findViewById(R.id.popup_cancel);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its full-size output to a fixed file, so each capture
                // overwrites the previous one. The PIC_FROM_CAMERA branch reads that same path
                // back.
                File file = new File(Environment.getExternalStorageDirectory()+"/gongkong/cache");
                if(!file.exists()) {
                    file.mkdirs();
                }
                Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/gongkong/cache","image.jpg"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, PIC_FROM_CAMERA);
                popupWindow.dismiss();
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks any openable content provider for a JPEG; onActivityResult turns the
                // returned Uri into a file path.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/jpeg");
                startActivityForResult(intent, PIC_FROM_LOCAL);
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Shows the dimming cover and the sheet at the bottom of the window. The popup is built on
     * first use, and its dismiss listener hides the cover again.
     */
    private void showPopupWindow(){
        cover.setVisibility(View.VISIBLE);
        if(popupWindow == null) {
            popupWindow = new PopupWindow(photoOptionsView,
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT, true);
            // 设置动画效果
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            // 实例化一个ColorDrawable颜色为透明
            ColorDrawable cdw = new ColorDrawable(Color.TRANSPARENT);
            // 点back键和其他地方使其消失,设置了这个才能触发OnDismissListener
            popupWindow.setBackgroundDrawable(cdw);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cover.setVisibility(View.GONE);
                }
            });
        }
        // edt_title only provides the window for the popup; Gravity.BOTTOM decides where it
        // appears.
        popupWindow.showAtLocation(edt_title, Gravity.BOTTOM, 0, 0);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.grant_brand:
                Intent intent = new Intent();
                intent.setClass(this, BrandActivity.class);
                // itemType 2 and request code 12 are answered by the case 12 branch of
                // onActivityResult, which stores the chosen brand name and id.
                intent.putExtra("itemType", 2);
                startActivityForResult(intent, 12);
                break;
            case R.id.grant_pic:
                showPopupWindow();
                break;
            case R.id.grant_target_single:
                // Each tap flips the flag between 0 and its own value and swaps the background to
                // show the selection.
                if(single_flag == 1){
                    single_flag = 0;
                    tv_single.setBackgroundResource(R.drawable.textview_style);
                }else{
                    single_flag = 1;
                    tv_single.setBackgroundResource(R.drawable.textview_selected_style);
                }
                break;
            case R.id.grant_target_company:
                if(company_flag == 2){
                    company_flag = 0;
                    tv_company.setBackgroundResource(R.drawable.textview_style);
                }else{
                    company_flag = 2;
                    tv_company.setBackgroundResource(R.drawable.textview_selected_style);
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case PIC_FROM_LOCAL:
                // Releases the previous bitmap before decoding a new one, so two large images are
                // not held at once. The dialog stays up until the handler shows the result or the
                // decode yields null.
                if(resultCode == RESULT_OK){
                    realpath = null;
                    if (detailBitmap != null && !detailBitmap.isRecycled()) {
                        img_pic.setImageBitmap(null);
                        detailBitmap.recycle();
                        detailBitmap = null;
                    }
                    System.gc();
                    dialog.setMsg("处理中...");
                    dialog.show();
                    Uri uri = data.getData();

                    // From KitKat on, document-picker Uris are resolved by PathConvert; older
                    // versions query the MediaStore DATA column.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        realpath =  PathConvert.getImageAbsolutePath(this, uri);
                    }else{
                        realpath = getRealPathFromURI(uri);
                    }

                    // Decoding runs off the UI thread. On success, message 1 lets the handler set
                    // the image on the main thread; a null bitmap only closes the dialog.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            detailBitmap = getZoomBitmap(realpath);
                            if(detailBitmap == null){
                                dialog.dismiss();
                            }else{
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }
                    }).start();
                }
                break;
            case PIC_FROM_CAMERA:
                if(resultCode == RESULT_OK){
                    realpath = null;
                    if (detailBitmap != null && !detailBitmap.isRecycled()) {
                        img_pic.setImageBitmap(null);
                        detailBitmap.recycle();
                        detailBitmap = null;
                    }
                    System.gc();
                    dialog.setMsg("处理中...");
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This is the same fixed path the camera intent was told to write to.
                            realpath = Environment.getExternalStorageDirectory()+"/gongkong/cache/image.jpg";
                            detailBitmap = getZoomBitmap(realpath);
                            if(detailBitmap == null){
                                dialog.dismiss();
                            }else{
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }
                    }).start();
                }
                break;
            case 12:
                if(resultCode == RESULT_OK){
                    String name = data.getStringExtra("name");
                    // A missing id extra yields 0, which checkParams rejects as no brand chosen.
                    int id = data.getIntExtra("id", 0);
                    tv_brand.setText(name);
                    brandId = id;
                }
                break;
        }
    }

    /**
     * Reads the DATA column of the first row and returns null when the query yields no cursor. The
     * cursor is closed even if the column lookup throws.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) {
            return null;
        }
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        } finally {
            cursor.close();
        }

        return res;
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * message 1 means detailBitmap is ready.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if(detailBitmap != null){
                        img_pic.setImageBitmap(detailBitmap);
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Decodes in two passes: the first only reads the size, the second decodes with an integer
     * sample size, and the result is rotated by the orientation read from the file. Landscape
     * images are bounded by width 384 and others by height 768. For example, 3000x2000 gives be =
     * (int)(3000/384) = 7, 1080x1920 gives (int)(1920/768) = 2, and 300x200 stays at 1.
     */
    private Bitmap getZoomBitmap(String realpath){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // A null path skips the orientation read and uses 0 degrees.
        int degree = realpath == null ? 0 : ImageDispose.readPictureDegree(realpath);
        Bitmap bm = BitmapFactory.decodeFile(realpath, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        opts.inJustDecodeBounds = false;
       float ww = 384;
       float hh= 768;
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        if (width > ww && width > height) {
            be = (int) (width / ww);
        } else if (width <= height && height > hh) {
            be = (int) (height / hh);
        }
        if (be <= 1) {
            be = 1;
        }
        opts.inSampleSize = be; // 设置缩放比例
        // 开始压缩图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bm = BitmapFactory.decodeFile(realpath, opts);
        return ImageDispose.rotateBitmap(degree, bm);
    }

    /**
     * First copies every view's value into the member fields that saveGrant later sends. It then
     * validates in a fixed order, toasts only the first failure, and returns true only when every
     * check passes.
     */
    private boolean checkParams(){
        boolean flag = false;
        title = edt_title.getEditableText().toString().trim();
        type = spin_type.getSelectedItem().toString();
        minBudget = edt_minTarget.getText().toString();
        maxBudget = edt_maxTarget.getText().toString();
        enddate = tv_date.getText().toString();
        qualityAssuranceRat = Double.parseDouble(tv_rat_txt.getText().toString().replace("%", "")) / 100d;
        String time = spin_qualityMaxTime.getSelectedItem().toString();
        int unit = 0;
        // Text containing 星期 counts 7 days per unit and text containing 月 counts 30. For example,
        // 2个月 gives 2 * 30 = 60 days and 3星期 gives 21; text with neither marker leaves unit at 0.
        if(time.contains("星期")){
            unit = 7;
        }else if(time.contains("月")){
            unit = 30;
        }
        int num = Integer.parseInt(time.replace("星期","").replace("个月",""));
        qualityAssuranceMaxTime = num * unit;
        province = spin_province.getSelectedItem().toString();
        industry = spin_industry.getSelectedItem().toString();
        content = edt_content.getText().toString().trim();
        // The range check accepts 1, 2 or 3 and rejects 0, which means no target toggle is
        // selected.
        targetType = single_flag + company_flag;
        if("".equals(title)){
            showToast("请添加标题");
        }else if("".equals(minBudget)){
            showToast("请填写最小报价");
        }else if("".equals(maxBudget)){
            showToast("请填写最大报价");
        }else {
            // Equal bounds pass; only a minimum greater than the maximum is rejected.
            double min = Double.parseDouble(minBudget);
            double max = Double.parseDouble(maxBudget);
            if(min > max){
                showToast("最大报价要大于最小报价");
            }else if(brandId <= 0){
                showToast("请选择品牌");
            }else if("".equals(enddate)){
                showToast("请选择截止日期");
            }else if(detailBitmap == null){
                showToast("请添加详情图片");
            }else if("".equals(content)){
                showToast("请填写详细信息");
            }else if(!(targetType > 0 && targetType <= 3)){
                showToast("请选择接活对象");
            }else{
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Encodes detailBitmap as JPEG at quality 100 in memory and posts it as the photo part;
     * checkParams has already required a bitmap before this point. Only a parsed reply with ret 1
     * continues to saveGrant with the returned file URL. A network failure, an unparseable body or
     * any other ret closes the dialog and shows an alert.
     */
    private void uploadPicChain(){
        if(detailBitmap != null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            detailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            InputStream inputStream  = new ByteArrayInputStream(baos.toByteArray());
            RequestParams params = new RequestParams();
            params.put("mid", ((MyApplication) getApplication()).getLoginUser().getMid());
            params.put("no_water_mark", 1);
            params.put("photo", inputStream, "bbb.jpg", "image/jpeg");
            String url = "http://app.service.example/?api/uploadimage/API_KEY_PLACEHOLDER/1&type=1";
            dialog.setMsg("上传图片中...");
            dialog.show();
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    dialog.dismiss();
                    showAlert("无法上传图片，请检查网络连接");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Gson gson = new Gson();
                    UploadRet ret;
                    try {
                        ret = gson.fromJson(responseString, UploadRet.class);
                    } catch (Exception e) {
                        ret = null;
                    }
                    if(ret != null && ret.getRet() == 1){
                        pic = ret.getFileurl();
                        saveGrant();
                    }else{
                        pic = null;
                        dialog.dismiss();
                        showAlert("上传图片失败，出现错误");
                    }
                }
            });
        }
    }

    /**
     * Posts the form values gathered by checkParams plus pic and the location fix. The dialog
     * shown by uploadPicChain is still open, so only its text changes here, and it closes on every
     * reply. Ret 1 toasts and finishes the activity; otherwise the alert shows the server message,
     * or a data-error text when the body cannot be parsed.
     */
    private void saveGrant(){
        RequestParams params = new RequestParams();
        params.put("mid", ((MyApplication) getApplication()).getLoginUser().getMid());
        params.put("title", title);
        params.put("style", type);
        params.put("minprice", minBudget);
        params.put("maxprice", maxBudget);
        params.put("brandid", brandId);
        params.put("closingDate", enddate);
        params.put("guaranteeMoney", qualityAssuranceRat);
        params.put("timeLimit", qualityAssuranceMaxTime);
        params.put("province", province);
        params.put("detail", content);
        params.put("object", targetType);
        params.put("imageurl", pic);
        params.put("industry", industry);
        // location is non-null here, because the commit path starts the upload only after a fix
        // has been obtained.
        params.put("lat", location.getLatitude());
        params.put("lon", location.getLontitude());
        String url = "http://app.service.example/?api/uploadwork/API_KEY_PLACEHOLDER/1";
        dialog.setMsg("发布中...");
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                showAlert("发布失败，无法连接网络");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                Gson gson = new Gson();
                Result result;
                try {
                    result = gson.fromJson(responseString, Result.class);
                } catch (Exception e) {
                    result = null;
                }
                if(result != null && result.getRet() == 1){
                    showToast("发布成功");
                    finish();
                }else{
                    showAlert("发布失败，" + (result == null ? "数据错误" : result.getMsg()));
                }
            }
        });
    }


    /**
     * Short toast centred on the screen, used for validation and location messages.
     */
    private void showToast(String msg){
        Toast toast = Toast.makeText(GrantActivity.this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Non-cancellable alert with a single confirm button, used for upload and publish errors.
     */
    private void showAlert(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(GrantActivity.this)
                .setTitle("提交错误").setMessage(msg).setPositiveButton("确定", null).setCancelable(false);
        builder.show();
    }
}
