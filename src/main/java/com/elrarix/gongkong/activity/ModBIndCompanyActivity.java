/*
 * Lets a logged-in user edit a company record passed in through the launching intent, then submits
 * the changes to a remote API. On start it fills the form from the Company extra. A tap on the
 * logo opens a bottom popup offering the camera or the gallery. The picked image is downsampled on
 * a background thread and handed to the UI through the handler. Saving runs as a chain: if a new
 * bitmap exists, it is uploaded first and the returned URL is stored in imagePath. Then saveInfo
 * posts the form fields. isSaving blocks a second submission until the chain ends.
 */
package com.elrarix.gongkong.activity;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Company;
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

public class ModBIndCompanyActivity extends AppCompatActivity {
    private TextView tv_name;
    private ImageView iv_logo;
    private EditText et_address;
    private EditText et_email;
    private EditText et_website;
    private EditText et_introduction;
    private Spinner sp_xunjia;
    private Spinner sp_xuanxing;
    private View cover;
    private View view;
    private PopupWindow popupWindow;

    private MyProgressDialog dialog;

    /**
     * Filesystem path of the most recently picked or captured image; it is reset to null before
     * each new pick and then read by the decoding thread.
     */
    private String realpath;
    /**
     * New logo chosen in this session, or null if none was chosen. It is written by the background
     * decode thread and read on the UI thread; a non-null value makes the save chain upload it
     * before saving the form.
     */
    private Bitmap bitmap;
    /**
     * Logo URL sent with the form. It starts as the company's existing image, so a save without a
     * new picture resends that URL. A successful upload replaces it with the server's file URL.
     */
    private String imagePath;

    private UserInfo userInfo;

    /**
     * Id of the company being edited, taken from the extra; save refuses any value of zero or
     * below.
     */
    private int aid;
    /**
     * Set when the save chain starts and cleared by every terminal branch of both requests, so
     * repeated taps on the save item are ignored while a request is in flight.
     */
    private boolean isSaving = false;

    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a gallery pick
     * from a camera capture.
     */
    private static final int PIC_FROM_LOCAL = 1;
    private static final int PIC_FROM_CAMERA = 2;

    /**
     * Receives what == 1 from the decode threads once bitmap is ready, and shows the bitmap on the
     * UI thread, because the worker threads cannot touch the ImageView.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (bitmap != null) {
                        iv_logo.setImageBitmap(bitmap);
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_bind_company);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mod_bind_company, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving; the save item starts the upload/save
        // chain. Both cases still fall through to the superclass call.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.mod_bind_company_save:
                save();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the Company extra and the logged-in user; a missing value of either shows a toast and
     * finishes. Otherwise it binds the views, fills them from the company, and prepares the photo
     * popup content. Each failure branch returns right after finish(), because finish() does not
     * stop the rest of this method from running.
     */
    private void init() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        Company company;

        try {
            // A launch with no extras makes bundle null, so this call throws; the catch treats
            // that like a wrong or missing extra.
            company = (Company) bundle.getSerializable("company");
        } catch (Exception e) {
            showToast("无效的参数");
            finish();
            return;
        }

        if (company == null) {
            showToast("无效的参数");
            finish();
            return;
        }

        // Saving needs the user's mid for the image upload, so a logged-out user is sent away
        // before any view is filled.
        userInfo = ((MyApplication) getApplication()).getUserInfo();
        if (userInfo == null) {
            showToast("请先登录");
            finish();
            return;
        }

        aid = company.getId();

        ImageLoader imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());

        // Cached in memory and on disk; EXACTLY_STRETCHED scales the remote logo to fill the
        // ImageView bounds.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        // One progress dialog serves the image decoding, the image upload and the form save; each
        // step only changes its message before showing it.
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        tv_name = (TextView) findViewById(R.id.bind_company_mod_name);
        LinearLayout linear_mod_logo = (LinearLayout) findViewById(R.id.bind_company_mod_image_linear);
        iv_logo = (ImageView) findViewById(R.id.bind_company_mod_image);
        et_address = (EditText) findViewById(R.id.bind_company_mod_address);
        et_email = (EditText) findViewById(R.id.bind_company_mod_email);
        et_website = (EditText) findViewById(R.id.bind_company_mod_website);
        et_introduction = (EditText) findViewById(R.id.bind_company_mod_introduction);
        sp_xunjia = (Spinner) findViewById(R.id.bind_company_mod_xunjia);
        sp_xuanxing = (Spinner) findViewById(R.id.bind_company_mod_xuanxing);
        cover = findViewById(R.id.bind_company_mod_cover);

        linear_mod_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden first, so it does not cover the popup that slides in
                // from the bottom.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive();
                if (isOpen) {
                    imm.hideSoftInputFromWindow(tv_name.getWindowToken(), 0);
                }

                showPopupWindow();
            }
        });

        // Lets the long introduction text scroll inside its own box.
        et_introduction.setMovementMethod(ScrollingMovementMethod.getInstance());
        et_introduction.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /* 设置ScrollView不拦截触摸事件 */
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false still lets the EditText handle the touch itself, for focus and
                // cursor placement, after the parent has been told not to intercept.
                return false;
            }
        });

        tv_name.setText(company.getCompanyTitle());

        // A null or empty image means no logo is loaded and imagePath stays null, so saveInfo
        // leaves the image parameter out.
        if (company.getCompanyImage() != null && !"".equals(company.getCompanyImage())) {
            imageLoader.displayImage(company.getCompanyImage(), iv_logo, options);
            imagePath = company.getCompanyImage();
        }

        et_address.setText(company.getDetailaddress());
        et_email.setText(company.getEmail());
        et_website.setText(company.getWebsite());
        // The introduction is stored as HTML and is rendered here with markup applied; a null
        // value is shown as empty text.
        et_introduction.setText(Html.fromHtml(company.getIntroduction() == null ? "" : company.getIntroduction()));

        // A flag of 1 selects the first spinner entry; any other value, including 0, selects the
        // second. saveInfo maps the selection back to 1 or 0.
        if (company.getInquiryable() == 1) {
            sp_xunjia.setSelection(0);
        } else {
            sp_xunjia.setSelection(1);
        }

        if (company.getModelselectable() == 1) {
            sp_xuanxing.setSelection(0);
        } else {
            sp_xuanxing.setSelection(1);
        }

        // This must run before showPopupWindow, because the popup wraps the view inflated here.
        initPhotoOptions();
    }

    /**
     * Inflates the photo-source sheet and wires its three choices. Each choice dismisses the
     * popup, and that dismissal also hides the cover.
     */
    private void initPhotoOptions() {
        view = LayoutInflater.from(this).inflate(R.layout.popup_window_camera_options_layout, null);

        TextView camera = (TextView) view.findViewById(R.id.popup_from_camera);
        TextView album = (TextView) view.findViewById(R.id.popup_from_album);
        TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);

//        拍照
        camera.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          // The camera app writes the full-size photo to a fixed
                                          // file under external storage. onActivityResult reads
                                          // that same path back, so each capture overwrites the
                                          // previous one.
                                          Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
//                保存到sdcard里面
                                          File file = new File(Environment.getExternalStorageDirectory() + "/gongkong/cache");

                                          // The directory has to exist before the camera app tries
                                          // to write the output file into it.
                                          if (!file.exists()) {
                                              file.mkdirs();
                                          }

                                          Uri imageUri = Uri.fromFile(new File(
                                                  Environment.getExternalStorageDirectory() + "/gongkong/cache", "image.jpg"));

                                          intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                          startActivityForResult(intent, PIC_FROM_CAMERA);

                                          popupWindow.dismiss();
                                      }
                                  }

        );

//        从相册中选择
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 开启Picture画面Type设定为image */
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // CATEGORY_OPENABLE limits results to content that can be opened as a stream; only
                // JPEG images are offered.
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
     * Shows a dimming cover, then shows the popup anchored at the bottom of the window.
     */
    private void showPopupWindow() {
        cover.setVisibility(View.VISIBLE);

        // The popup is built once and reused, so the dismiss listener is registered only once.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            // A transparent background is set so that, together with setOutsideTouchable, a touch
            // outside the popup dismisses it.
            ColorDrawable cdw = new ColorDrawable(0x0000000000);
            popupWindow.setBackgroundDrawable(cdw);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();

            // Every dismissal, whether by cancel, a source choice or an outside touch, passes
            // through here and hides the cover again.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cover.setVisibility(View.GONE);
                }
            });
        }

        popupWindow.showAtLocation(tv_name, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Entry point of the save chain. It starts only when no save is running and the company id is
     * positive.
     */
    private void save() {
        if (!isSaving) {
            if (aid <= 0) {
                showToast("参数有错误");
            } else {
                isSaving = true;
                uploadImageChain();
            }
        }
    }

    private void uploadImageChain() {
        // With no new bitmap the upload is skipped and the existing imagePath, if any, is saved as
        // is.
        if (bitmap == null) {
            saveInfo();
        } else {
            // The bitmap is re-encoded as JPEG at quality 100 in memory and sent as a stream part,
            // so no temporary file is written.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());

            RequestParams params = new RequestParams();
            // The upload is tied to the logged-in user's mid and carries a fixed no_water_mark
            // flag of 1.
            params.put("mid", userInfo.getMid());
            params.put("no_water_mark", 1);
            params.put("photo", inputStream, "bbb.jpg", "image/jpeg");

            String url = "http://app.company-portal.example/?api/uploadimage/YOUR_API_KEY/1&type=1";

            dialog.setMsg("上传图片中...");
            dialog.show();

            // This handler has no onFinish, so each failure branch below resets the dialog and
            // isSaving itself. On success both stay active, because saveInfo reuses them.
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    dialog.dismiss();

                    isSaving = false;
                    showToast("无法上传图片，请检查网络连接");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Gson gson = new Gson();
                    UploadRet ret;
                    try {
                        // A body that is not valid JSON is treated like a missing body, so both
                        // show the generic data error.
                        ret = gson.fromJson(responseString, UploadRet.class);
                    } catch (Exception e) {
                        ret = null;
                    }

                    // Only ret == 1 counts as success; the file URL replaces imagePath before the
                    // form is posted.
                    if (ret != null && ret.getRet() == 1) {
                        imagePath = ret.getFileurl();
                        saveInfo();
                    } else {
                        dialog.dismiss();

                        isSaving = false;
                        showToast(ret == null ? "数据错误" : ret.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Collects the trimmed form values and posts them with the company id. Fields that are empty
     * after trimming are left out of the request, so a field the user has cleared is not sent at
     * all. The two spinners are always sent as 0 or 1.
     */
    private void saveInfo() {
        String address = et_address.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        String website = et_website.getText().toString().trim();
        String detail = et_introduction.getText().toString().trim();
//                是否开启询价
        int inquirable;
//                是否开启选型
        int modelSelectable;

        // Only a selected item whose text equals this literal gives 1; any other entry gives 0.
        if ("是".equals(sp_xunjia.getSelectedItem().toString())) {
            inquirable = 1;
        } else {
            inquirable = 0;
        }
        if ("是".equals(sp_xuanxing.getSelectedItem().toString())) {
            modelSelectable = 1;
        } else {
            modelSelectable = 0;
        }

        String url = "http://app.company-portal.example/?api/useruploadcompanydata/YOUR_API_KEY/1&type=1";

        RequestParams params = new RequestParams();
        // aid is always sent, since it identifies the record; save() has already checked that it
        // is positive.
        params.put("aid", aid);

        // Here imagePath is either the uploaded URL, the original company image or null; only a
        // non-empty value is sent.
        if (imagePath != null && !"".equals(imagePath)) {
            params.put("image", imagePath);
        }

        if (!"".equals(address)) {
            params.put("address", address);
        }

        if (!"".equals(email)) {
            params.put("email", email);
        }

        if (!"".equals(website)) {
            params.put("website", website);
        }

        if (!"".equals(detail)) {
            params.put("introduct", detail);
        }

        params.put("inquiryable", inquirable);

        params.put("modelselectable", modelSelectable);

        dialog.setMsg("保存中...");
        dialog.show();

        // onFinish runs after both success and failure, so the dialog is dismissed and isSaving
        // cleared in one place for this request.
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                Result result;

                try {
                    // A parse exception and a null result both end in the same data error toast;
                    // neither closes the screen.
                    result = gson.fromJson(responseString, Result.class);
                } catch (Exception e) {
                    showToast("数据错误");
                    return;
                }

                if (result == null) {
                    showToast("数据错误");
                } else {
                    if (result.getRet() == 1) {
                        showToast("保存成功");

                        // RESULT_OK tells the launching screen that the company data changed, and
                        // finish() closes this editor.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(result.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                isSaving = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK fall through both cases, so the current bitmap and logo
        // stay unchanged.
        switch (requestCode) {
            case PIC_FROM_LOCAL:
                if (resultCode == RESULT_OK) {
                    realpath = null;

                    // The ImageView is cleared before recycling, so it never draws a recycled
                    // bitmap.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        iv_logo.setImageBitmap(null);
                        bitmap.recycle();
                        bitmap = null;
                    }

                    System.gc();

                    dialog.setMsg("处理中...");
                    dialog.show();

                    // The gallery returns a content URI that must be turned into a file path
                    // before BitmapFactory can decode it.
                    Uri uri = data.getData();

                    // KITKAT and later use PathConvert for the URI; older releases query the
                    // MediaStore DATA column directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        realpath = PathConvert.getImageAbsolutePath(this, uri);
                    } else {
                        realpath = getRealPathFromURI(uri);
                    }

                    // Decoding runs off the UI thread. Success goes through the handler, which
                    // shows the bitmap and dismisses the dialog.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            bitmap = getZoomBitmap(realpath);
                            if (bitmap == null) {
                                dialog.dismiss();
                            } else {
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }
                    }).start();
                }
                break;
            case PIC_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    realpath = null;

                    if (bitmap != null && !bitmap.isRecycled()) {
                        iv_logo.setImageBitmap(null);
                        bitmap.recycle();
                        bitmap = null;
                    }

                    System.gc();

                    dialog.setMsg("处理中...");
                    dialog.show();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This is the same fixed file that the camera intent was told to write
                            // through EXTRA_OUTPUT.
                            realpath = Environment.getExternalStorageDirectory() + "/gongkong/cache/image.jpg";

                            bitmap = getZoomBitmap(realpath);
                            if (bitmap == null) {
                                dialog.dismiss();
                            } else {
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * Looks up the DATA column for the URI and returns the first row's value. loadInBackground
     * runs synchronously on the calling thread here, and the cursor is closed even if the column
     * lookup throws.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        String path;
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } finally {
            cursor.close();
        }

        return path;
    }

    /**
     * Decodes the image at a reduced size and rotates it upright. The first pass reads only the
     * dimensions, and the second decodes with a sample factor. A landscape image is fitted to a
     * width of 500 and any other image to a height of 300.
     */
    private Bitmap getZoomBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        // The rotation angle is read from the file before decoding and applied after, so photos
        // taken in portrait come out upright.
        int degree = path == null ? 0 : ImageDispose.readPictureDegree(path);
        /* 图片实际长宽 */
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;

        // It has to be reset, or the second decode would again return only the bounds and no
        // pixels.
        opts.inJustDecodeBounds = false;

        float maxWidth = 500;
        float maxHeight = 300;

        int sample = 1;
        // Example: 2000x1000 gives 2000 / 500 = 4. A portrait 1000x1500 uses the else branch and
        // gives 1500 / 300 = 5. A 480x320 image meets neither condition and stays at 1. The
        // decoder may round the factor down to a power of two.
        if (width > maxWidth && width > height) {
            sample = (int) (width / maxWidth);
        } else if (width <= height && height > maxHeight) {
            sample = (int) (height / maxHeight);
        }

        // Integer truncation can give 1 for images that are only slightly larger than the limits,
        // for example a 400x400 image gives (int) 1.33 = 1. Nothing is ever upscaled.
        if (sample <= 1) sample = 1;
        opts.inSampleSize = sample;

        Bitmap temp = BitmapFactory.decodeFile(path, opts);

        // Rotates the decoded bitmap by the degrees read from the file.
        return ImageDispose.rotateBitmap(degree, temp);
    }

    /**
     * Centered short toast used for every status and error message on this screen.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
