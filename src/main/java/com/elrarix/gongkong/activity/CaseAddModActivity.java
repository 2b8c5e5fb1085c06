/*
 * Lets a logged-in user create or edit a project case made of a title, a detail text and one
 * image, then sends it to the server. The "type" extra in the launching intent picks add or modify
 * mode. In modify mode a Case extra fills in the fields, and its id and image path are kept. A
 * bottom popup offers camera or gallery; onActivityResult decodes a downscaled, rotated bitmap on
 * a worker thread and passes display back to the main thread through the handler. Saving checks
 * the fields, uploads any newly picked bitmap, stores the returned file URL in imagePath, then
 * posts the add or edit request and finishes with RESULT_OK when the server reports success.
 */
package com.elrarix.gongkong.activity;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Case;
import com.elrarix.gongkong.bean.Result;
import com.elrarix.gongkong.bean.User;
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

public class CaseAddModActivity extends AppCompatActivity {
    /**
     * 1:表示添加 2:表示修改
     */
    public static final int ADD = 1;
    /**
     * The caller must pass one of these in the "type" extra. init closes the screen for any other
     * value, including the default 0 when the extra is missing.
     */
    public static final int MOD = 2;

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them to tell a
     * gallery pick from a camera capture.
     */
    private static final int PIC_FROM_LOCAL = 1;
    // 用来标识请求照相功能的activity
    private static final int PIC_FROM_CAMERA = 2;

    /**
     * Stays 0 until init reads the extra. onCreateOptionsMenu relies on it, and init runs inside
     * onCreate before the options menu is built.
     */
    private int type = 0;

    /**
     * One dialog is reused by every step of picking and saving. Each step resets its message
     * before showing it.
     */
    private MyProgressDialog dialog;

    // 照片选择窗口
    private PopupWindow popupWindow;
    /**
     * Inflated once in initPhotoOptions and wrapped later by popupWindow. cover is made visible
     * while the popup is open and hidden again by the popup's dismiss listener.
     */
    private View photoOptionsView;
    private View cover;

    // 编辑的内容
    private EditText et_title;
    private ImageView iv_addpic;
    private EditText et_detail;
    /**
     * Holds only a newly picked image and is null otherwise. A non-null value makes
     * uploadImageChain send it before saving. It is assigned on the decode worker thread and read
     * by the handler and by save.
     */
    private Bitmap bitmap;

    /**
     * title and content are copied from the fields in save, so the asynchronous chain posts the
     * values that passed validation.
     */
    private String title;
    private String content;
    /**
     * The image reference sent to the server. In modify mode it starts as the case's image, with a
     * prefix added if it is relative. After an upload it is replaced by the returned file URL.
     */
    private String imagePath;

    /**
     * Local file path of the picked image. It is reset on every pick and read by the decode
     * thread.
     */
    private String realpath;

    /**
     * Server id of the case being edited. It stays 0 in add mode, and updateCaseChain refuses any
     * value of 0 or less.
     */
    private int id;

    /**
     * Logged-in user taken from the application object. Its mid is sent with every request.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_add_mod);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_case_add_mod, menu);

        MenuItem menuItem = menu.findItem(R.id.case_add_mod);
        // The default title comes from the menu resource; only modify mode relabels the save item.
        if (type == MOD) {
            menuItem.setTitle("修改");
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the case id field; it only holds the menu item id.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.case_add_mod) {
            save();
        }

        // Both handled branches still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化
     */
    private void init() {
        Intent intent = getIntent();

        // A missing extra reads as 0, which fails the check below.
        type = intent.getIntExtra("type", 0);
        if (type != ADD && type != MOD) {
            showToast("数据有错误");
            finish();
        } else {
            // Without a logged-in user nothing else is set up and the screen closes.
            user = ((MyApplication) getApplication()).getLoginUser();
            if (user == null) {
                showToast("请先登录");
                finish();
            } else {
                // 进度框
                dialog = MyProgressDialog.createDialog(this);
                // Touches outside the dialog cannot dismiss it, so it stays up until the step that
                // showed it closes it.
                dialog.setCanceledOnTouchOutside(false);

                // 编辑的内容
                et_title = (EditText) findViewById(R.id.case_add_mod_title);
                iv_addpic = (ImageView) findViewById(R.id.case_add_mod_img);
                et_detail = (EditText) findViewById(R.id.case_add_mod_detail);
                cover = findViewById(R.id.case_add_mod_cover);
                iv_addpic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindow();
                    }
                });

                initPhotoOptions();

                ActionBar actionBar = getSupportActionBar();
                if (type == MOD) {
                    // The case arrives as an extra object under "case". If it is absent the screen
                    // closes before any field is filled.
                    Case mCase = (Case) intent.getExtras().get("case");
                    if (mCase == null) {
                        showToast("数据有错误");
                        finish();
                    } else {
                        // Keeping the existing image path lets a save go through without picking a
                        // new picture, because save accepts either imagePath or bitmap.
                        imagePath = mCase.getImage();
                        et_title.setText(mCase.getTitle());
                        et_detail.setText(mCase.getDetail());

                        ImageLoader imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
                        // Cached in memory and on disk, cleared before each load and stretched to
                        // the view's exact size. EXIF orientation is ignored.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .considerExifParams(false)
                                .resetViewBeforeLoading(true)
                                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                                .build();

                        if (imagePath != null && !"".equals(imagePath)) {
                            // The check looks for the scheme anywhere in the string. A value such
                            // as "/files/a.jpg" gets the server's base address prepended, and full
                            // http or https URLs are used as they are. The prefixed value is also
                            // what a later save sends as the image.
                            if (!imagePath.contains("http://")
                                    && !imagePath.contains("https://")) {
                                imagePath = "http://app.example" + imagePath;
                            }
                            imageLoader.displayImage(imagePath, iv_addpic, options);
                        }

                        // Stored for updateCaseChain, which posts it as "aid".
                        id = mCase.getId();

                        if (actionBar != null) {
                            actionBar.setTitle("修改项目案例");
                        }
                    }
                } else {
                    if (actionBar != null) {
                        actionBar.setTitle("添加项目案例");
                    }
                }
            }
        }
    }

    /**
     * 保存请求
     */
    private void save() {
        if (user == null) {
            showToast("请先登录");
            finish();
        } else {
            // The text is not trimmed, so a title made only of spaces passes the empty check
            // below.
            title = et_title.getText().toString();
            content = et_detail.getText().toString();

            // The checks run in order and only the first failure is shown. The image rule is met
            // either by an existing imagePath or by a newly picked bitmap.
            if ("".equals(title)) {
                showToast("请输入项目名称");
            } else if ((imagePath == null || "".equals(imagePath))
                    && bitmap == null) {
                showToast("请添加项目图片");
            } else if ("".equals(content)) {
                showToast("请输入详细内容");
            } else {
                // 上传
                uploadImageChain();
            }
        }
    }

    /**
     * 链式请求上传图片
     */
    private void uploadImageChain() {
        // With no new bitmap the upload is skipped and the save uses the imagePath already held.
        if (bitmap == null) {
            saveCaseChain();
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is encoded as a JPEG at quality 100 into memory. The bytes are then
            // wrapped as a stream for the multipart "photo" field under a fixed file name and JPEG
            // content type.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());

            RequestParams params = new RequestParams();
            params.put("mid", user.getMid());
            // This flag is always sent as 1 with the upload.
            params.put("no_water_mark", 1);
            params.put("photo", inputStream, "bbb.jpg", "image/jpeg");

            String url = "http://app.example/?api/uploadimage/YOUR_API_KEY/1&type=1";
            // 显示进度框
            dialog.setMsg("上传图片中...");
            dialog.show();
            // 请求数据
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    dialog.dismiss();
                    showToast("无法上传图片，请检查网络连接");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Gson gson = new Gson();
                    // A JSON parse exception leaves ret null, so it is handled exactly like a
                    // reply whose ret is not 1.
                    UploadRet ret = null;
                    try {
                        ret = gson.fromJson(responseString, UploadRet.class);
                    } catch (Exception e) {
                        // 解析失败按上传失败处理
                    }
                    if (ret != null && ret.getRet() == 1) {
                        // The uploaded file's URL replaces imagePath, so the add or edit request
                        // that follows refers to the new image.
                        imagePath = ret.getFileurl();
                        saveCaseChain();
                    } else {
                        dialog.dismiss();
                        showToast("上传图片失败，出现错误");
                    }
                }
            });
        }
    }

    /**
     * 保存案例，不能独立使用
     */
    private void saveCaseChain() {
        // An empty image reference, for example an empty file URL returned by the upload, ends the
        // chain silently by just closing the dialog.
        if (imagePath == null || "".equals(imagePath)) {
            dialog.dismiss();
        } else {
            // type can only be ADD or MOD here, because init closes the screen for other values;
            // any non-ADD value is treated as an edit.
            if (type == ADD) {
                addCaseChain();
            } else {
                updateCaseChain();
            }
        }
    }

    /**
     * 添加项目
     */
    private void addCaseChain() {
        // Every value posted here comes from fields set by save or by the upload step.
        String url = "http://app.example/?api/addproject/YOUR_API_KEY/1&type=1";
        RequestParams params = new RequestParams();
        params.put("mid", user.getMid());
        params.put("title", title);
        params.put("detail", content);
        params.put("image", imagePath);

        // 显示进度框
        dialog.setMsg("保存中...");
        dialog.show();
        // 请求
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This only shows the message. onFinish below closes the dialog after either
                // outcome.
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                Result ret;
                try {
                    // On a parse exception the method returns early, and onFinish still closes the
                    // dialog.
                    ret = gson.fromJson(responseString, Result.class);
                } catch (Exception e) {
                    showToast("数据有错误");
                    return;
                }

                if (ret == null) {
                    showToast("数据有错误");
                } else {
                    if (ret.getRet() == 1) {
                        showToast("保存成功");
                        // 设置结果
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // The server's own message is shown, and the screen stays open so the user
                        // can edit and retry.
                        showToast(ret.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 修改项目信息
     */
    private void updateCaseChain() {
        // An id of 0 or less, such as a case whose id was never set, stops the edit with no
        // request sent.
        if (id <= 0) {
            dialog.dismiss();
        } else {
            String url = "http://app.example/?api/edituserproject/YOUR_API_KEY/1&type=1";
            RequestParams params = new RequestParams();
            params.put("mid", user.getMid());
            // "aid" carries the case id; the other fields match the add request.
            params.put("aid", id);
            params.put("title", title);
            params.put("detail", content);
            params.put("image", imagePath);

            // 显示进度框
            dialog.setMsg("修改中...");
            dialog.show();
            // 请求
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // As in the add request, closing the dialog is left to onFinish.
                    showToast("网络无法连接，请检查网络设置");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Gson gson = new Gson();
                    Result ret;
                    try {
                        ret = gson.fromJson(responseString, Result.class);
                    } catch (Exception e) {
                        showToast("数据有错误");
                        return;
                    }

                    if (ret == null) {
                        showToast("数据有错误");
                    } else {
                        if (ret.getRet() == 1) {
                            showToast("修改成功");
                            // 设置结果
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToast(ret.getMsg());
                        }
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
     * 初始化选择的视图
     */
    private void initPhotoOptions() {
        // 加载视图
        photoOptionsView = LayoutInflater.from(this).inflate(R.layout.popup_window_camera_options_layout, null);
        // The three views are looked up in the popup layout, not in the activity, since the popup
        // is a separate window.
        TextView camera = (TextView) photoOptionsView.findViewById(R.id.popup_from_camera);
        TextView album = (TextView) photoOptionsView.findViewById(R.id.popup_from_album);
        TextView cancel = (TextView) photoOptionsView.findViewById(R.id.popup_cancel);

        // 添加监听器
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//"android.media.action.IMAGE_CAPTURE"
                // 缓存目录不存在则创建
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
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);//"android.intent.action.GET_CONTENT"
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The picker is limited to JPEG images.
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
     * 显示照片选择列表
     */
    private void showPopupWindow() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the cover's window token so it does not stay over the
        // popup.
        imm.hideSoftInputFromWindow(cover.getWindowToken(), 0);
        cover.setVisibility(View.VISIBLE);
        // The popup is built on first use and reused afterward.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(photoOptionsView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);

            // A background drawable is set together with outside-touchable so a tap outside the
            // popup dismisses it.
            ColorDrawable cdw = new ColorDrawable(Color.TRANSPARENT);
            popupWindow.setBackgroundDrawable(cdw);
            // 设置点击window外可以消失
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cover.setVisibility(View.GONE);
                }
            });
        }
        // et_title only supplies the window token. The popup is drawn at the bottom at full width.
        popupWindow.showAtLocation(et_title, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 根据请求码选择相应的展示方式
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PIC_FROM_LOCAL: {
                if (resultCode == RESULT_OK) {
                    // The old bitmap is detached from the ImageView before recycle, so the view
                    // never draws a recycled bitmap.
                    realpath = null;// 无论如何，重新获取图片
                    if (bitmap != null && !bitmap.isRecycled()) {
                        iv_addpic.setImageBitmap(null);
                        bitmap.recycle();
                        bitmap = null;
                    }

                    System.gc();

                    dialog.setMsg("处理中...");
                    dialog.show();
                    Uri uri = data.getData();
                    // KITKAT and later go through PathConvert. Older versions query MediaStore
                    // through getRealPathFromURI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        realpath = PathConvert.getImageAbsolutePath(this, uri);
                    } else {
                        realpath = getRealPathFromURI(uri);
                    }
                    // Decoding runs off the main thread. On success it posts message 1 to the
                    // handler, which shows the image; a null result only closes the dialog.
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
            }

            case PIC_FROM_CAMERA: {
                if (resultCode == RESULT_OK) {
                    realpath = null;// 无论如何，重新获取图片
                    if (bitmap != null && !bitmap.isRecycled()) {
                        iv_addpic.setImageBitmap(null);
                        bitmap.recycle();
                        bitmap = null;
                    }

                    System.gc();

                    dialog.setMsg("处理中...");
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This is the same file the camera intent was told to write.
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

            default:break;
        }
    }

    /**
     * 根据Uri获取图片真实路径
     *
     * @return 图片的全路径名
     */
    private String getRealPathFromURI(Uri contentUri) {
        // Only the MediaStore DATA column is requested, and the first row's value is returned as
        // the file path.
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();

        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        String url = cursor.getString(column_index);
        cursor.close();
        return url;
    }

    /**
     * 根据路径获得图片信息并按比例压缩，返回bitmap
     */
    private Bitmap getZoomBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        // 得到角度
        int degree = ImageDispose.readPictureDegree(path);

        // With inJustDecodeBounds set, this call fills only outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        opts.inJustDecodeBounds = false;

        float ww = 384f;
        float hh = 768f;
        int be = 1;//be=1表示不缩放
        // Landscape images are limited by width and portrait or square ones by height. For
        // example, 4000x3000 gives (int)(4000/384) = 10, and 1080x1920 gives (int)(1920/768) = 2.
        // A 1000x1000 image skips the first branch (width not greater than height) and gets
        // (int)(1000/768) = 1.
        if (width > ww && width > height) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (width / ww);
        } else if (width <= height && height > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (height / hh);
        }
        // Ratios below 2 truncate to 1, so any image within a factor of two of the bounds is
        // decoded at full size.
        if (be <= 1) be = 1;
        opts.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        Bitmap decodedBitmap = BitmapFactory.decodeFile(path, opts);

        // 旋转
        return ImageDispose.rotateBitmap(degree, decodedBitmap);
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 with a decoded bitmap is shown, and then the processing dialog is
            // closed.
            if (msg.what == 1 && bitmap != null) {
                iv_addpic.setImageBitmap(bitmap);
                dialog.dismiss();
            }
        }
    };

    /**
     * 显示短信息
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(CaseAddModActivity.this, msg, Toast.LENGTH_LONG);
        // Messages stay up for the long duration and are centered on screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
