/*
 * Runs the certification screen for a logged-in user, showing either the company set of three
 * document images or the personal set of two, depending on the user's style. Each upload label
 * records which slot is being edited in picProp and opens a popup offering camera or album.
 * onActivityResult releases the slot's old bitmap and decodes a scaled, rotated copy on a worker
 * thread, and the handler then shows it on the main thread. Saving checks that every slot has a
 * new bitmap or an existing server path. It then uploads the new bitmaps one at a time, each
 * success calling the next step, and ends in saveImagePathChain, which sends all server paths in
 * one request.
 */
package com.elrarix.gongkong.activity;

import android.content.CursorLoader;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Result;
import com.elrarix.gongkong.bean.UserInfo;
import com.elrarix.gongkong.bean.ret.UploadRet;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.ImageDispose;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.elrarix.gongkong.util.PathConvert;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.http.Header;

/*
   个人或公司认证界面，提供图片上传功能
    营业执照，税务登记证，个人名片
 */
public class CertifyActivity extends AppCompatActivity {

    /**
     * Taken from MyApplication in init; if it is null the activity finishes at once. This activity
     * writes prefixed image addresses into it, and after a successful save it also writes the new
     * paths and the pending certificate state.
     */
    private UserInfo userInfo;
    /**
     * Stays 0 until init sets COMPANY or PEOPLE; save and saveImagePathChain treat any value other
     * than COMPANY as a personal certification.
     */
    private int userProp = 0;
    /**
     * Used as the anchor view when the photo options popup is shown at the bottom of the screen.
     */
    private LinearLayout linear_certifyPage;//根窗体
    /**
     * Company screens use the first three views and personal screens use the last two; the views
     * of the hidden group are never filled.
     */
    private ImageView iv_businessLicense, iv_occ, iv_taxRegistration, iv_id, iv_busCard;//图片控件
    /**
     * Filled in init from userInfo when an image already exists on the server, and replaced by the
     * fileurl each successful upload returns. A null or empty value means the slot has no server
     * image, which save and saveImagePathChain treat as missing.
     */
    private String businessLicenseImagePath, occImagePath, taxRegistrationImagePath, idImagePath, busCardImagePath;//服务器上保存的图片位置
    /**
     * photoOptionsView is inflated once in initPhotoOptions and becomes the content of the popup;
     * cover is shown while the popup is open and hidden again by the popup's dismiss listener.
     */
    private View photoOptionsView, cover;//弹出窗体，覆盖层
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they only
     * need to differ from each other, not from the slot ids below.
     */
    private final static int PIC_FROM_LOCAL = 1;//图片来源：本地相册
    private final static int PIC_FROM_CAMERA = 2;//图片来源：相机
    /**
     * Slot ids, used both as picProp values and as Message.what for the handler, so the five
     * values must stay distinct from one another.
     */
    private final static int BUSINESS_LICENSE = 1;//图片标识：营业执照
    private final static int OCC = 2;//图片标识：组织机构代码
    private final static int TRC = 3;//图片标识：税务登记证
    private final static int ID = 4;//图片标识：身份证
    private final static int BUSINESS_CARD = 5;//图片标识：个人名片
    /**
     * Stored in userProp to choose which image group is validated, uploaded and saved.
     */
    private final static int COMPANY = 1;//公司认证
    private final static int PEOPLE = 2;//个人认证
    /**
     * Set by an upload label's click listener before the popup opens, then read by
     * onActivityResult, the decode thread and the handler. A value outside 1 to 5, such as the
     * initial 0, makes onActivityResult show the parameter-error toast and skip decoding.
     */
    private int picProp = 0;//图片类型
    /**
     * Source file of the picture being decoded. The album path is resolved before the worker
     * thread starts; the camera path is set inside the thread to the fixed capture file.
     */
    private String realpath;
    /**
     * A bitmap is non-null only when the user picked a new picture in this session. That both
     * marks the slot as changed for save and tells each chain step whether to upload or skip.
     */
    private Bitmap businessLicenseBitmap, occBitmap, taxRegistrationBitmap, idBitmap, busCardBitmap;//上传图片bitmap
    /**
     * Created lazily on the first showPopupWindow call and reused afterwards.
     */
    private PopupWindow popupWindow;//弹出窗体
    /**
     * Created in init and shared by picture processing and every upload step; each step sets its
     * own message before showing it.
     */
    private MyProgressDialog dialog;//等待动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold every view id looked up in init, for both the company and personal
        // groups.
        setContentView(R.layout.activity_certify);
        //显示返回按钮
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // enabled only when one exists. Its click arrives in onOptionsItemSelected as
        // android.R.id.home.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //初始化数据
        init();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_certify, menu);
        // Returning true makes the inflated menu, including the save item, visible.
        return true;
    }

    //菜单项选择事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen without saving; pictures picked but not yet uploaded are
        // dropped with the activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.certify_save) {
            // save only validates and starts the asynchronous upload chain; it returns before any
            // request completes.
            save();
        }

        // The save item also reaches this call, so the method reports whatever the superclass
        // returns for it.
        return super.onOptionsItemSelected(item);
    }

    //初始化数据
    private void init() {
        //读取全局的用户信息
        MyApplication myApplication = (MyApplication) getApplication();
        // The user must be logged in. Without user info the activity finishes and returns before
        // any view is bound or any listener is set.
        userInfo = myApplication.getUserInfo();
        if (userInfo == null) {
            showToast("请先登录");
            finish();
            return;
        }
        //获取 ImageLoader 实例
        ImageLoader imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        //配置 ImageLoader
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)//使用缓存
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        //初始化dialog
        dialog = MyProgressDialog.createDialog(this);
        // Touching outside cannot cancel the dialog. Each upload step and the decode path close it
        // themselves when they finish or fail.
        dialog.setCanceledOnTouchOutside(false);//点击dialog之外不可取消dialog
        //获取控件
        linear_certifyPage = (LinearLayout) findViewById(R.id.certify_page);
        //公司认证
        LinearLayout linear_company = (LinearLayout) findViewById(R.id.certify_company);
        // The status labels, views and upload labels of both groups are looked up, but only one
        // group is made visible and given listeners below.
        TextView tv_companyCertificateStatus = (TextView) findViewById(R.id.company_certify_status);
        iv_businessLicense = (ImageView) findViewById(R.id.certify_business_license_pic);
        TextView tv_businessLicenseUpload = (TextView) findViewById(R.id.certify_business_license_pic_upload);
        iv_occ = (ImageView) findViewById(R.id.certify_occ_pic);
        TextView tv_occ_upload = (TextView) findViewById(R.id.certify_occ_pic_upload);
        iv_taxRegistration = (ImageView) findViewById(R.id.certify_tax_registration_pic);
        TextView tv_taxRegistrationUpload = (TextView) findViewById(R.id.certify_tax_registration_pic_upload);
        //个人认证
        LinearLayout linear_person = (LinearLayout) findViewById(R.id.certify_person);
        TextView tv_personCertificateStatus = (TextView) findViewById(R.id.certify_person_status);
        iv_id = (ImageView) findViewById(R.id.certify_ID_pic);
        TextView tv_idUpload = (TextView) findViewById(R.id.certify_ID_pic_upload);
        iv_busCard = (ImageView) findViewById(R.id.certify_business_card_pic);
        TextView tv_busCardUpload = (TextView) findViewById(R.id.certify_business_card_pic_upload);
        // Overlay shown behind the photo options popup while it is open.
        cover = findViewById(R.id.certify_cover);
        //控件初始化
        if ("企业".equals(userInfo.getStyle())) {
            //公司认证初始化
            userProp = COMPANY;
            // Reached only when getStyle() equals "企业" exactly; every other value, null included,
            // takes the personal branch and sets PEOPLE.
            linear_company.setVisibility(View.VISIBLE);
            linear_person.setVisibility(View.GONE);
            //认证信息显示
            if (userInfo.getCertificate() == 1) {
                // Certificate 1 shows the waiting-for-review label and 2 the certified label;
                // every other value shows not certified. The same codes drive the personal labels
                // below.
                tv_companyCertificateStatus.setText("[等待审核]");
            } else if (userInfo.getCertificate() == 2) {
                tv_companyCertificateStatus.setText("[已认证]");
            } else {
                tv_companyCertificateStatus.setText("[未认证]");
            }
            //营业执照图片显示
            if (userInfo.getIDImage() != null && !"".equals(userInfo.getIDImage())) {
                if (!userInfo.getIDImage().contains("http://"))
                    userInfo.setIDImage("http://app.sample.example" + userInfo.getIDImage());
                // Loads the existing server image asynchronously with the options built above,
                // which cache in memory and on disk and stretch the image to the view.
                imageLoader.displayImage(userInfo.getIDImage(), iv_businessLicense, options);
                // On company accounts the business license image lives in the user's IDImage
                // field; saveImagePathChain sends it back under the same key.
                businessLicenseImagePath = userInfo.getIDImage();
                // The view stays hidden until an image exists, and the label switches from an
                // upload prompt to a modify prompt.
                iv_businessLicense.setVisibility(View.VISIBLE);
                tv_businessLicenseUpload.setText("修改营业执照");
            }
            //组织机构代码证图片显示
            if (userInfo.getBusinessCardImage() != null && !"".equals(userInfo.getBusinessCardImage())) {
                if (!userInfo.getBusinessCardImage().contains("http://"))
                    userInfo.setBusinessCardImage("http://app.sample.example" + userInfo.getBusinessCardImage());
                // On company accounts the organization code certificate is stored in the
                // businessCardImage field and is sent back under that key.
                imageLoader.displayImage(userInfo.getBusinessCardImage(), iv_occ, options);
                occImagePath = userInfo.getBusinessCardImage();
                iv_occ.setVisibility(View.VISIBLE);
                tv_occ_upload.setText("修改组织机构代码证");
            }
            //税务登记证图片显示
            if (userInfo.getTaxregistrationimage() != null && !"".equals(userInfo.getTaxregistrationimage())) {
                if (!userInfo.getTaxregistrationimage().contains("http://"))
                    userInfo.setTaxregistrationimage("http://app.sample.example" + userInfo.getTaxregistrationimage());
                // Only company accounts carry a tax registration image; personal saves never send
                // this field.
                imageLoader.displayImage(userInfo.getTaxregistrationimage(), iv_taxRegistration, options);
                taxRegistrationImagePath = userInfo.getTaxregistrationimage();
                iv_taxRegistration.setVisibility(View.VISIBLE);
                tv_taxRegistrationUpload.setText("修改税务登记证");
            }
            //设置营业执照右侧标签的点击事件
            tv_businessLicenseUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //弹出popupWindow
                    picProp = BUSINESS_LICENSE;
                    // picProp is set before the popup opens, so the result of the camera or album
                    // activity goes to the slot whose label was tapped.
                    showPopupWindow();
                }
            });
            //设置组织机构代码证右侧标签的点击事件
            tv_occ_upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //弹出popupWindow
                    picProp = OCC;
                    // Same pattern as the license label, targeting the organization code slot.
                    showPopupWindow();
                }
            });
            //设置税务登记证右侧标签的点击事件
            tv_taxRegistrationUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //弹出popupWindow
                    picProp = TRC;
                    // Same pattern, targeting the tax registration slot.
                    showPopupWindow();
                }
            });
        } else {
            //个人认证初始化
            userProp = PEOPLE;
            // Personal accounts show only the ID card and business card group; the company group
            // stays gone and keeps no listeners.
            linear_company.setVisibility(View.GONE);
            linear_person.setVisibility(View.VISIBLE);
            //认证信息显示
            if (userInfo.getCertificate() == 1) {
                // The certificate codes map to the same three labels as in the company branch.
                tv_personCertificateStatus.setText("[等待审核]");
            } else if (userInfo.getCertificate() == 2) {
                tv_personCertificateStatus.setText("[已认证]");
            } else {
                tv_personCertificateStatus.setText("[未认证]");
            }
            //身份证图片显示
            if (userInfo.getIDImage() != null && !"".equals(userInfo.getIDImage())) {
                if (!userInfo.getIDImage().contains("http://"))
                    userInfo.setIDImage("http://app.sample.example" + userInfo.getIDImage());
                // On personal accounts IDImage holds the ID card image, the same field the company
                // branch reads as the business license.
                imageLoader.displayImage(userInfo.getIDImage(), iv_id, options);
                idImagePath = userInfo.getIDImage();
                iv_id.setVisibility(View.VISIBLE);
                tv_idUpload.setText("修改个人身份证");
            }
            //个人名片图片显示
            if (userInfo.getBusinessCardImage() != null && !"".equals(userInfo.getBusinessCardImage())) {
                if (!userInfo.getBusinessCardImage().contains("http://"))
                    userInfo.setBusinessCardImage("http://app.sample.example" + userInfo.getBusinessCardImage());
                // On personal accounts businessCardImage holds the personal business card image.
                imageLoader.displayImage(userInfo.getBusinessCardImage(), iv_busCard, options);
                busCardImagePath = userInfo.getBusinessCardImage();
                iv_busCard.setVisibility(View.VISIBLE);
                tv_busCardUpload.setText("修改个人名片");
            }
            //设置个人身份证右侧标签的点击事件
            tv_idUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //弹出提取图片popupWindow
                    picProp = ID;
                    // Targets the ID card slot; the popup and result handling are shared by all
                    // five slots.
                    showPopupWindow();
                }
            });
            //设置个人名片右侧标签的点击事件
            tv_busCardUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //弹出提取图片popupWindow
                    picProp = BUSINESS_CARD;
                    // Targets the personal business card slot.
                    showPopupWindow();
                }
            });
        }
        //初始化本地和拍摄获取图片下拉框
        initPhotoOptions();
    }

    //保存按钮点击事件
    private void save() {
        //公司认证提交核心逻辑
        if (userProp == COMPANY) {
            // Refuses to save when no slot has a new picture. With all three company images
            // already on the server and nothing picked, the user gets the nothing-changed toast
            // and no request is sent.
            if (businessLicenseBitmap == null && occBitmap == null && taxRegistrationBitmap == null) {
                showToast("您未上传或修改任何图片");
                //营业执照未上传
            } else if (businessLicenseBitmap == null && (businessLicenseImagePath == null || "".equals(businessLicenseImagePath))) {
                // A slot is missing only when it has neither a new bitmap nor an existing server
                // path; the checks run in display order, so only the first missing slot is
                // reported.
                showToast("请上传营业执照");
            } else if (occBitmap == null && (occImagePath == null || "".equals(occImagePath))) {
                showToast("请上传组织机构代码证");
            } else if (taxRegistrationBitmap == null && (taxRegistrationImagePath == null || "".equals(taxRegistrationImagePath))) {
                // Once all checks pass, the chain starts. For example, a company user with license
                // and tax images on the server who picks only a new organization code image gets:
                // license step skipped, organization code uploaded, tax step skipped, then all
                // three paths saved.
                showToast("请上传税务登记证");
            } else {
                //图片上传完整，开始同步提交图片
                uploadBusinessLicenseChain();
            }
        } else {
            //个人认证提交核心逻辑
            //未修改图片
            if (idBitmap == null && busCardBitmap == null) {
                // Same rules for the personal group: at least one new picture is needed, and each
                // slot needs either a new picture or a server path.
                showToast("您未上传或修改任何图片");
                //身份证图片未上传
            } else if (idBitmap == null && (idImagePath == null || "".equals(idImagePath))) {
                showToast("请上传个人身份证");
            } else if (busCardBitmap == null && (busCardImagePath == null || "".equals(busCardImagePath))) {
                showToast("请上传个人名片");
            } else {
                //图片上传完整，开始同步提交图片
                uploadIdChain();
            }
        }
    }

    //营业执照图片上传
    private void uploadBusinessLicenseChain() {
        //一致性判断，未修改图片
        if (businessLicenseBitmap == null) {
            // Nothing new for this slot, so the existing server path is kept and the chain moves
            // straight to the next slot.
            uploadOccChain();
        } else {
            //开始上传图片
            //将bitmap转为流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes the scaled bitmap as JPEG at quality 100 into memory; the whole byte
            // array is then wrapped as a stream for the multipart part.
            businessLicenseBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
            //设置请求参数
            RequestParams params = new RequestParams();
            // mid identifies the user to the upload service; the picture goes in the photo part
            // under a fixed file name and JPEG content type.
            params.put("mid", userInfo.getMid());
            params.put("no_water_mark", 1);
            params.put("photo", inputStream, "bbb.jpg", "image/jpeg");
            //请求地址
            String url = "http://app.sample.example/?api/uploadimage/YOUR_APP_KEY/1&type=1";
            //显示dialog
            dialog.setMsg("上传营业执照图片...");
            // The dialog stays open across consecutive steps, because a successful step calls the
            // next one without dismissing it.
            dialog.show();
            //异步上传
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A network failure ends the chain here. Later slots are not uploaded and
                    // saveImagePathChain is not called, while any path already replaced by an
                    // earlier step in this run stays in its field.
                    dialog.dismiss();
                    showToast("无法上传图片，请检查网络连接");
                }

                // On ret 1 the returned fileurl replaces the slot's path and the next step runs.
                // Every other outcome closes the dialog, shows a toast and stops the chain.
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    //将json数据转为bean
                    Gson gson = new Gson();
                    UploadRet ret;
                    try {
                        // Gson throws on a body that is not valid JSON for UploadRet. The catch
                        // shows the upload error toast and stops the chain.
                        ret = gson.fromJson(responseString, UploadRet.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("数据上传错误");
                        dialog.dismiss();
                        return;
                    }
                    //逻辑判断
                    if (ret == null) {
                        // Gson returns null for an empty body, so that case is reported the same
                        // way as a parse error.
                        showToast("数据上传错误");
                        dialog.dismiss();
                    } else if (ret.getRet() == 1) {
                        //获取返回的图片地址
                        businessLicenseImagePath = ret.getFileurl();
                        //进行下一张图片上传
                        uploadOccChain();
                    } else {
                        // Any ret value other than 1 counts as a server-side rejection; no later
                        // upload or save runs.
                        dialog.dismiss();
                        showToast("上传图片失败，出现错误");
                    }
                }
            });
        }
    }

    //组织机构图片上传
    private void uploadOccChain() {
        //一致性判断，未修改图片
        if (occBitmap == null) {
            // Skipped slot: the existing organization code path stays as it was, and the tax step
            // decides what happens next.
            uploadTaxRegistrationChain();
        } else {
            // Waits one second before this upload only when the license upload ran earlier in the
            // same chain; if that step was skipped, the upload starts at once.
            if (businessLicenseBitmap != null) {
                try {//延迟线程
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //开始上传图片
            //将bitmap转为流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Same encoding and request layout as the license step; only the dialog text and the
            // field that receives the result differ.
            occBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
            //设置请求参数
            RequestParams params = new RequestParams();
            params.put("mid", userInfo.getMid());
            params.put("no_water_mark", 1);
            params.put("photo", inputStream, "bbb.jpg", "image/jpeg");
            //请求地址
            String url = "http://app.sample.example/?api/uploadimage/YOUR_APP_KEY/1&type=1";
            //显示dialog
            dialog.setMsg("上传组织机构代码证图片...");
            dialog.show();
            //异步上传
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Failure stops the chain with the license path, if uploaded, already updated
                    // in memory but not yet saved to the user record.
                    dialog.dismiss();
                    showToast("无法上传图片，请检查网络连接");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    //将json数据转为bean
                    Gson gson = new Gson();
                    UploadRet ret;
                    try {
                        // Parse failures are handled the same way as in the license step.
                        ret = gson.fromJson(responseString, UploadRet.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("数据上传错误");
                        dialog.dismiss();
                        return;
                    }
                    //逻辑判断
                    if (ret == null) {
                        showToast("数据上传错误");
                        dialog.dismiss();
                    } else if (ret.getRet() == 1) {
                        //获取返回的图片地址
                        occImagePath = ret.getFileurl();
                        //进行下一张图片上传
                        uploadTaxRegistrationChain();
                    } else {
                        // Server rejection ends the chain before the tax step.
                        dialog.dismiss();
                        showToast("上传图片失败，出现错误");
                    }
                }
            });
        }
    }

    //税务登记证图片上传
    private void uploadTaxRegistrationChain() {
        //一致性判断，未修改图片
        if (taxRegistrationBitmap == null) {
            // Last company slot: with no new tax picture the chain goes straight to the final
            // save, which still requires a non-empty tax path.
            saveImagePathChain();
        } else {
            // The one-second pause happens only if at least one earlier company upload ran in this
            // chain.
            if (businessLicenseBitmap != null || occBitmap != null) {
                try {//延迟线程
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //开始上传图片
            //将bitmap转为流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Same encoding and request layout as the other steps.
            taxRegistrationBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
            //设置请求参数
            RequestParams params = new RequestParams();
            params.put("mid", userInfo.getMid());
            params.put("no_water_mark", 1);
            params.put("photo", inputStream, "bbb.jpg", "image/jpeg");
            //请求地址
            String url = "http://app.sample.example/?api/uploadimage/YOUR_APP_KEY/1&type=1";
            //显示dialog
            dialog.setMsg("上传税务登记证图片...");
            dialog.show();
            //异步上传
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Failure here leaves the license and organization code paths updated in
                    // memory but unsaved.
                    dialog.dismiss();
                    showToast("无法上传图片，请检查网络连接");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    //将json数据转为bean
                    Gson gson = new Gson();
                    UploadRet ret;
                    try {
                        // Parse failures are handled the same way as in the other steps.
                        ret = gson.fromJson(responseString, UploadRet.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("数据上传错误");
                        dialog.dismiss();
                        return;
                    }
                    //逻辑判断
                    if (ret == null) {
                        showToast("数据上传错误");
                        dialog.dismiss();
                    } else if (ret.getRet() == 1) {
                        //获取返回的图片地址
                        taxRegistrationImagePath = ret.getFileurl();
                        //保存图片路径
                        saveImagePathChain();
                    } else {
                        // Server rejection ends the chain; saveImagePathChain is not reached.
                        dialog.dismiss();
                        showToast("上传图片失败，出现错误");
                    }
                }
            });
        }
    }

    //个人身份证上传核心逻辑
    private void uploadIdChain() {
        //上传身份证图片
        if (idBitmap == null) {
            // First personal step: without a new ID picture the existing path is kept and the
            // business card step runs.
            uploadBusCardImageChain();
        } else {
            //开始上传图片
            //将bitmap转为流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Same encoding and request layout as the company steps.
            idBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
            //设置请求参数
            RequestParams params = new RequestParams();
            params.put("mid", userInfo.getMid());
            params.put("no_water_mark", 1);
            params.put("photo", inputStream, "bbb.jpg", "image/jpeg");
            //请求地址
            String url = "http://app.sample.example/?api/uploadimage/YOUR_APP_KEY/1&type=1";
            //显示dialog
            dialog.setMsg("上传个人身份证图片...");
            dialog.show();
            //异步上传
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Failure stops the personal chain before the business card step.
                    dialog.dismiss();
                    showToast("无法上传图片，请检查网络连接");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    //将json数据转为bean
                    Gson gson = new Gson();
                    UploadRet ret;
                    try {
                        // Parse failures are handled the same way as in the other steps.
                        ret = gson.fromJson(responseString, UploadRet.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("数据上传错误");
                        dialog.dismiss();
                        return;
                    }
                    //逻辑判断
                    if (ret == null) {
                        showToast("数据上传错误");
                        dialog.dismiss();
                    } else if (ret.getRet() == 1) {
                        //获取返回的图片地址
                        idImagePath = ret.getFileurl();
                        //进行下一张图片上传
                        uploadBusCardImageChain();
                    } else {
                        // Server rejection ends the chain.
                        dialog.dismiss();
                        showToast("上传图片失败，出现错误");
                    }
                }
            });
        }
    }

    //个人名片上传
    private void uploadBusCardImageChain() {
        //一致性判断，未修改图片
        if (busCardBitmap == null) {
            // Last personal slot: without a new business card picture the chain goes straight to
            // the final save.
            saveImagePathChain();
        } else {
            // Pauses one second only when the ID upload ran earlier in this chain.
            if (idBitmap != null) {
                try {//延迟线程
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //开始上传图片
            //将bitmap转为流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Same encoding and request layout as the other steps.
            busCardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
            //设置请求参数
            RequestParams params = new RequestParams();
            params.put("mid", userInfo.getMid());
            params.put("no_water_mark", 1);
            params.put("photo", inputStream, "bbb.jpg", "image/jpeg");
            //请求地址
            String url = "http://app.sample.example/?api/uploadimage/YOUR_APP_KEY/1&type=1";
            //显示dialog
            dialog.setMsg("上传个人名片...");
            dialog.show();
            //异步上传
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Failure leaves any new ID path in memory but unsaved.
                    dialog.dismiss();
                    showToast("无法上传图片，请检查网络连接");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    //将json数据转为bean
                    Gson gson = new Gson();
                    UploadRet ret;
                    try {
                        // Parse failures are handled the same way as in the other steps.
                        ret = gson.fromJson(responseString, UploadRet.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("数据上传错误");
                        dialog.dismiss();
                        return;
                    }
                    //逻辑判断
                    if (ret == null) {
                        showToast("数据上传错误");
                        dialog.dismiss();
                    } else if (ret.getRet() == 1) {
                        //获取返回的图片地址
                        busCardImagePath = ret.getFileurl();
                        //保存图片路径
                        saveImagePathChain();
                    } else {
                        // Server rejection ends the chain.
                        dialog.dismiss();
                        showToast("上传图片失败，出现错误");
                    }
                }
            });
        }
    }

    //最后保存认证图片信息
    private void saveImagePathChain() {
        // Final check before the save request: every slot of the active group must now hold a
        // server path. An upload that succeeded with an empty fileurl is caught here and reported
        // as an error for that slot.
        if (userProp == COMPANY) {
            //营业执照图片路径是否已经正确保存
            if (businessLicenseImagePath == null || "".equals(businessLicenseImagePath)) {
                // Each failed check closes the dialog the upload steps left open and stops without
                // a request.
                showToast("营业执照上传时发生错误");
                dialog.dismiss();
                return;
            }
            //组织机构代码证图片路径是否已经正确保存
            if (occImagePath == null || "".equals(occImagePath)) {
                showToast("组织机构代码证上传时发生错误");
                dialog.dismiss();
                return;
            }
            //税务登记证图片路径是否已经正确保存
            if (taxRegistrationImagePath == null || "".equals(taxRegistrationImagePath)) {
                showToast("税务登记证上传时发生错误");
                dialog.dismiss();
                return;
            }
        } else {
            //身份证图片路径是否已经正确保存
            if (idImagePath == null || "".equals(idImagePath)) {
                showToast("个人身份证上传时发生错误");
                dialog.dismiss();
                return;
            }
            //个人名片图片路径是否已经正确保存
            if (busCardImagePath == null || "".equals(busCardImagePath)) {
                showToast("个人名片上传时发生错误");
                dialog.dismiss();
                return;
            }
        }
        //系统判断成立，所有图片正确上传
        //设置请求地址
        String url = "http://app.sample.example/?api/userauthentication/YOUR_APP_KEY/1";
        //设置请求参数
        RequestParams params = new RequestParams();
        // Company saves map license to IDImage, organization code to businessCardImage and tax
        // registration to taxregistrationimage with type 1. Personal saves send ID card and
        // business card in the first two keys with type 0 and no tax field.
        params.put("mid", userInfo.getMid());
        if (userProp == COMPANY) {
            params.put("IDImage", businessLicenseImagePath);
            params.put("businessCardImage", occImagePath);
            params.put("taxregistrationimage", taxRegistrationImagePath);
            params.put("type", 1);
        } else {
            params.put("IDImage", idImagePath);
            params.put("businessCardImage", busCardImagePath);
            params.put("type", 0);
        }
        //显示等待dialog
        dialog.setMsg("保存中...");
        // Shows the dialog again here, since this method can be reached directly from a skipped
        // step with no upload dialog open.
        dialog.show();
        //执行请求
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The dialog is not closed here because onFinish runs after both failure and
                // success.
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                //将json数据转为bean
                Gson gson = new Gson();
                Result result;
                try {
                    // Parse errors show a save error toast and leave userInfo unchanged.
                    result = gson.fromJson(responseString, Result.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("数据保存错误");
                    return;
                }
                //逻辑判断
                if (result == null) {
                    // Gson returns null for an empty body, which is reported like a parse error.
                    showToast("数据保存错误");
                } else if (result.getRet() == 1) {
                    //user对象赋值
                    if (userProp == COMPANY) {
                        // On success the saved paths are copied into userInfo so it matches what
                        // the server now holds; the field mapping mirrors the request parameters.
                        userInfo.setIDImage(businessLicenseImagePath);
                        userInfo.setBusinessCardImage(occImagePath);
                        userInfo.setTaxregistrationimage(taxRegistrationImagePath);
                    } else {
                        userInfo.setIDImage(idImagePath);
                        userInfo.setBusinessCardImage(busCardImagePath);
                    }
                    // Certificate 1 is the waiting-for-review state, matching the label init shows
                    // on the next visit.
                    userInfo.setCertificate(1);
                    showToast(result.getMsg());
                    // The screen closes only after a successful save; a rejected save shows the
                    // server message and stays open for another try.
                    finish();
                } else {
                    // On rejection the server message is shown and userInfo keeps its earlier
                    // values.
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onFinish() {
                // The single place this request closes the dialog, covering success, failure and
                // parse errors alike.
                dialog.dismiss();
            }
        });
    }

    //设置获取图片弹出窗体的样式和点击动作
    private void initPhotoOptions() {
        // Inflated without a parent because the PopupWindow sets the size explicitly when it is
        // created.
        photoOptionsView = LayoutInflater.from(this).inflate(R.layout.popup_window_camera_options_layout, null);
        TextView camera = (TextView) photoOptionsView.findViewById(R.id.popup_from_camera);
        TextView album = (TextView) photoOptionsView.findViewById(R.id.popup_from_album);
        TextView cancel = (TextView) photoOptionsView.findViewById(R.id.popup_cancel);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera app writes the full-size picture to a fixed file given as
                // EXTRA_OUTPUT, and the PIC_FROM_CAMERA branch reads the same path. Each capture
                // overwrites the previous image.jpg.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The cache folder is created on first use so the camera has a target directory
                // for the output file.
                File file = new File(Environment.getExternalStorageDirectory() + "/gongkong/cache");
                if (!file.exists()) {
                    file.mkdirs();
                }
                Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/gongkong/cache", "image.jpg"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, PIC_FROM_CAMERA);
                // Dismissing the popup fires its dismiss listener, which hides the cover.
                popupWindow.dismiss();
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a picker restricted to openable JPEG content; the returned Uri is turned
                // into a file path in onActivityResult.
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
                // Cancel only closes the popup; picProp keeps its value until another label is
                // tapped.
                popupWindow.dismiss();
            }
        });
    }

    //显示图片获取方式弹出窗体
    private void showPopupWindow() {
        // The cover is shown on every call and hidden only by the popup's dismiss listener.
        cover.setVisibility(View.VISIBLE);
        // The window is built once with photoOptionsView; later calls only show it again.
        if (popupWindow == null) {
            // Full width, content height, focusable, so it takes key and touch focus while open.
            popupWindow = new PopupWindow(photoOptionsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            // A transparent background is set together with outside touchability so that a touch
            // outside the window dismisses it, which then hides the cover.
            ColorDrawable cdw = new ColorDrawable(Color.TRANSPARENT);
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
        // Anchored to the root layout and placed at the bottom with no offset.
        popupWindow.showAtLocation(linear_certifyPage, Gravity.BOTTOM, 0, 0);
    }


    //选择图片之后的逻辑，包括压缩和显示
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two request codes set in this class are handled; any other result falls through
        // with no effect.
        switch (requestCode) {
            case PIC_FROM_LOCAL:
                // A cancelled or failed picker leaves the slot's current bitmap and view as they
                // were.
                if (resultCode == RESULT_OK) {
                    //从本地获取图片
                    realpath = null;
                    // Releases the old bitmap of the target slot. The view is cleared first so it
                    // never draws a recycled bitmap, then the bitmap is recycled and set to null.
                    if (picProp == BUSINESS_LICENSE) {
                        //营业执照
                        if (businessLicenseBitmap != null && !businessLicenseBitmap.isRecycled()) {
                            iv_businessLicense.setImageBitmap(null);
                            businessLicenseBitmap.recycle();
                            businessLicenseBitmap = null;
                        }
                    } else if (picProp == OCC) {
                        //组织机构代码证
                        if (occBitmap != null && !occBitmap.isRecycled()) {
                            iv_occ.setImageBitmap(null);
                            occBitmap.recycle();
                            occBitmap = null;
                        }
                    } else if (picProp == TRC) {
                        //税务登记证
                        if (taxRegistrationBitmap != null && !taxRegistrationBitmap.isRecycled()) {
                            iv_taxRegistration.setImageBitmap(null);
                            taxRegistrationBitmap.recycle();
                            taxRegistrationBitmap = null;
                        }
                    } else if (picProp == ID) {
                        //身份证
                        if (idBitmap != null && !idBitmap.isRecycled()) {
                            iv_id.setImageBitmap(null);
                            idBitmap.recycle();
                            idBitmap = null;
                        }
                    } else if (picProp == BUSINESS_CARD) {
                        //个人名片
                        if (busCardBitmap != null && !busCardBitmap.isRecycled()) {
                            iv_busCard.setImageBitmap(null);
                            busCardBitmap.recycle();
                            busCardBitmap = null;
                        }
                    } else {
                        //参数错误
                        showToast("参数错误");
                        // A picProp outside the five slot ids ends handling here, before the
                        // dialog is shown or any decode starts.
                        break;
                    }
                    //内存回收
                    System.gc();
                    //显示dialog
                    dialog.setMsg("处理中...");
                    // Shown before path resolution and decoding, and closed either by the handler
                    // on success or by the worker thread on decode failure.
                    dialog.show();
                    //设置源图绝对路径
                    Uri uri = data.getData();
                    // On KitKat and later the picker may return document Uris, which PathConvert
                    // resolves; older versions read the MediaStore DATA column directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        //如果当前安卓系统大于或等于4.4
                        realpath = PathConvert.getImageAbsolutePath(this, uri);
                    } else {
                        realpath = getRealPathFromURI(uri);
                    }
                    //启动压缩线程
                    new Thread(new Runnable() {
                        // Decoding runs off the main thread because it reads and scales a
                        // full-size file. The result is stored in the slot's field, and only a
                        // message with the slot id goes to the handler.
                        @Override
                        public void run() {
                            //根据不同图片标签自动对应的赋值处理
                            if (picProp == BUSINESS_LICENSE) {
                                //营业执照
                                businessLicenseBitmap = getZoomBitmap(realpath);
                                //图片压缩是否成功
                                if (businessLicenseBitmap == null) {
                                    // On decode failure no message is sent, so the slot stays null
                                    // and its view stays cleared; save will then require a path
                                    // for it.
                                    dialog.dismiss();
                                    return;
                                }
                            } else if (picProp == OCC) {
                                //组织机构代码证
                                occBitmap = getZoomBitmap(realpath);
                                //图片压缩是否成功
                                if (occBitmap == null) {
                                    dialog.dismiss();
                                    return;
                                }
                            } else if (picProp == TRC) {
                                //税务登记证
                                taxRegistrationBitmap = getZoomBitmap(realpath);
                                //图片压缩是否成功
                                if (taxRegistrationBitmap == null) {
                                    dialog.dismiss();
                                    return;
                                }
                            } else if (picProp == ID) {
                                //个人身份证
                                idBitmap = getZoomBitmap(realpath);
                                //图片压缩是否成功
                                if (idBitmap == null) {
                                    dialog.dismiss();
                                    return;
                                }
                            } else {
                                //个人名片
                                busCardBitmap = getZoomBitmap(realpath);
                                //图片压缩是否成功
                                if (busCardBitmap == null) {
                                    dialog.dismiss();
                                    return;
                                }
                            }
                            //图片压缩成功，向主线程发送消息
                            Message message = new Message();
                            // what carries the slot id, which the handler uses to choose the view.
                            // picProp is one of the five ids here because other values were
                            // filtered out before the thread started.
                            message.what = picProp;
                            handler.sendMessage(message);
                        }
                    }).start();
                }
                break;
            // The camera result carries no file data in use here; the picture is read from the
            // fixed output file set when the camera was launched.
            case PIC_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    //从相机直接获取图片
                    realpath = null;
                    // Same release of the old slot bitmap as in the album branch.
                    if (picProp == BUSINESS_LICENSE) {
                        //营业执照
                        if (businessLicenseBitmap != null && !businessLicenseBitmap.isRecycled()) {
                            iv_businessLicense.setImageBitmap(null);
                            businessLicenseBitmap.recycle();
                            businessLicenseBitmap = null;
                        }
                    } else if (picProp == OCC) {
                        //组织机构代码证
                        if (occBitmap != null && !occBitmap.isRecycled()) {
                            iv_occ.setImageBitmap(null);
                            occBitmap.recycle();
                            occBitmap = null;
                        }
                    } else if (picProp == TRC) {
                        //税务登记证
                        if (taxRegistrationBitmap != null && !taxRegistrationBitmap.isRecycled()) {
                            iv_taxRegistration.setImageBitmap(null);
                            taxRegistrationBitmap.recycle();
                            taxRegistrationBitmap = null;
                        }
                    } else if (picProp == ID) {
                        //身份证
                        if (idBitmap != null && !idBitmap.isRecycled()) {
                            iv_id.setImageBitmap(null);
                            idBitmap.recycle();
                            idBitmap = null;
                        }
                    } else if (picProp == BUSINESS_CARD) {
                        //个人名片
                        if (busCardBitmap != null && !busCardBitmap.isRecycled()) {
                            iv_busCard.setImageBitmap(null);
                            busCardBitmap.recycle();
                            busCardBitmap = null;
                        }
                    } else {
                        //参数错误
                        showToast("参数错误");
                        // Same parameter check as the album branch.
                        break;
                    }
                    //内存回收
                    System.gc();
                    //显示dialog
                    dialog.setMsg("处理中...");
                    // Closed by the handler on success or by the worker thread on decode failure.
                    dialog.show();
                    //启动压缩线程
                    new Thread(new Runnable() {
                        // The path is the same fixed file the camera click passed as EXTRA_OUTPUT.
                        @Override
                        public void run() {
                            //设置源图绝对路径
                            realpath = Environment.getExternalStorageDirectory() + "/gongkong/cache/image.jpg";
                            //根据不同图片标签自动对应的赋值处理
                            if (picProp == BUSINESS_LICENSE) {
                                //营业执照
                                businessLicenseBitmap = getZoomBitmap(realpath);
                                //图片压缩是否成功
                                if (businessLicenseBitmap == null) {
                                    // Failure handling matches the album branch: no message is
                                    // sent and the slot stays null.
                                    dialog.dismiss();
                                    return;
                                }
                            } else if (picProp == OCC) {
                                //组织机构代码证
                                occBitmap = getZoomBitmap(realpath);
                                //图片压缩是否成功
                                if (occBitmap == null) {
                                    dialog.dismiss();
                                    return;
                                }
                            } else if (picProp == TRC) {
                                //税务登记证
                                taxRegistrationBitmap = getZoomBitmap(realpath);
                                //图片压缩是否成功
                                if (taxRegistrationBitmap == null) {
                                    dialog.dismiss();
                                    return;
                                }
                            } else if (picProp == ID) {
                                //个人身份证
                                idBitmap = getZoomBitmap(realpath);
                                //图片压缩是否成功
                                if (idBitmap == null) {
                                    dialog.dismiss();
                                    return;
                                }
                            } else {
                                //个人名片
                                busCardBitmap = getZoomBitmap(realpath);
                                //图片压缩是否成功
                                if (busCardBitmap == null) {
                                    dialog.dismiss();
                                    return;
                                }
                            }
                            //图片压缩成功，向主线程发送消息
                            Message message = new Message();
                            // The handler routes on the slot id exactly as for album pictures.
                            message.what = picProp;
                            handler.sendMessage(message);
                        }
                    }).start();
                }
                break;
        }
    }

    //获得图片的绝对路径
    private String getRealPathFromURI(Uri contentUri) {
        // Looks up the MediaStore DATA column for the Uri and returns the file path in the first
        // row. loadInBackground runs the query on the calling thread.
        String url;
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Only the first row is read; a content Uri for one image is expected to yield one row.
        cursor.moveToFirst();
        url = cursor.getString(column_index);
        cursor.close();
        return url;
    }

    //按比例缩小图片并按拍摄角度旋转
    private Bitmap getZoomBitmap(String realpath) {
        //创建参数
        BitmapFactory.Options options = new BitmapFactory.Options();
        //将图片的长和宽取出，存放到outWidth和outHeight
        options.inJustDecodeBounds = true;
        //获得图片的旋转角度
        int degree = ImageDispose.readPictureDegree(realpath);

        //只读取图片尺寸
        BitmapFactory.decodeFile(realpath, options);
        //获取图片长宽
        int width = options.outWidth;
        // The first decode ran with inJustDecodeBounds set, so it returned no bitmap and only
        // filled outWidth and outHeight. The rotation was read from the file beforehand.
        int height = options.outHeight;
        //将options.inJustDecodeBounds设为false从而读取图片内容！
        options.inJustDecodeBounds = false;
        // Landscape pictures are limited by a width of 384 and portrait or square ones by a height
        // of 768.
        float requestHeight = 768;
        float requestWidth = 384;
        int zoom = 1;
        // Example: 3000x2000 is landscape and wider than 384, so zoom = (int)(3000/384) = 7. A
        // 2448x3264 portrait gives (int)(3264/768) = 4. A 300x200 picture keeps zoom 1.
        if (width > requestWidth && (width > height)) {
            zoom = (int) (width / requestWidth);
        } else if (width <= height && height > requestHeight) {
            zoom = (int) (height / requestHeight);
        }
        // Keeps the sample size at least 1; the decoder may round larger values down to a power of
        // two, so the result can end up somewhat larger than the bounds.
        if (zoom <= 1) zoom = 1;
        options.inSampleSize = zoom;
        // The second decode reads the pixels at the chosen sample size, and the bitmap is then
        // rotated by the degree read from the file so it displays upright.
        Bitmap bitmap = BitmapFactory.decodeFile(realpath, options);
        return ImageDispose.rotateBitmap(degree, bitmap);
    }

    //封装Toast
    private void showToast(String msg) {
        Toast myToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        // Centers every toast from this screen instead of using the default bottom position.
        myToast.setGravity(Gravity.CENTER, 0, 0);
        myToast.show();
    }

    //Handler，接收压缩线程消息，更新UI
    Handler handler = new Handler() {
        // Created with the field initializer when the activity is constructed, so it handles
        // messages on the main thread. It is the only place decoded bitmaps are put into views.
        @Override
        public void handleMessage(Message msg) {
            // Ids outside the five slots match no case and are ignored.
            switch (msg.what) {
                case BUSINESS_LICENSE:
                    //营业执照
                    if (businessLicenseBitmap != null) {
                        // The bitmap is checked again before display, and the dialog is closed
                        // only in that case.
                        iv_businessLicense.setImageBitmap(businessLicenseBitmap);
                        iv_businessLicense.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                    break;
                case OCC:
                    //组织机构代码证
                    if (occBitmap != null) {
                        iv_occ.setImageBitmap(occBitmap);
                        iv_occ.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                    break;
                case TRC:
                    //税务登记证
                    if (taxRegistrationBitmap != null) {
                        iv_taxRegistration.setImageBitmap(taxRegistrationBitmap);
                        iv_taxRegistration.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                    break;
                case ID:
                    //个人身份证
                    if (idBitmap != null) {
                        iv_id.setImageBitmap(idBitmap);
                        iv_id.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                    break;
                case BUSINESS_CARD:
                    //个人名片
                    if (busCardBitmap != null) {
                        iv_busCard.setImageBitmap(busCardBitmap);
                        iv_busCard.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };
}
