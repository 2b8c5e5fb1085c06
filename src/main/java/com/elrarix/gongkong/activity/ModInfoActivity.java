/*
 * Lets a logged-in user edit their profile: nickname, sex, signature, bound mobile number and
 * avatar. On creation it reads the UserInfo held by MyApplication, fills the form and prepares a
 * bottom popup offering camera, album or cancel. A chosen or captured image is decoded and
 * downscaled on a worker thread and passed back through the handler with what 1. The handler shows
 * it and uploads it as JPEG, and a successful upload's file URL is then sent in a second request
 * that sets the profile face. The save menu item sends the text fields separately. Every step
 * shares one progress dialog, which is dismissed on each failure or finish.
 */
package com.elrarix.gongkong.activity;

import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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

/**
 * 资料编辑
 * 
 */
public class ModInfoActivity extends AppCompatActivity {

	// 相册选图 / 拍照
	private static final int PIC_FROM_LOCAL = 1;
	/**
	 * Request codes for onActivityResult; they must differ from each other and from 0, which is
	 * used for the mobile-binding screen.
	 */
	private static final int PIC_FROM_CAMERA = 2;
	/**
	 * Path of the image being processed; reset to null before each pick and read by the worker
	 * thread.
	 */
	private String realpath;
	/**
	 * Decoded avatar, written on a worker thread, then shown and uploaded from the handler;
	 * recycled before each new pick.
	 */
	private Bitmap detailBitmap;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private PopupWindow popupWindow;
	/**
	 * Popup content, inflated once in initPhotoOptions and reused when showPopupWindow first
	 * builds the PopupWindow.
	 */
	private View view;
	/**
	 * Overlay made visible while the popup is open and hidden again by the popup's dismiss
	 * listener.
	 */
	private View cover;

	private UserInfo userInfo;
	private MyProgressDialog dialog;
	private LinearLayout linear_headpic;
	private ImageView iv_headpic;
	private EditText et_nickname;
	private Spinner sp_sex;
	private EditText et_sign;
	private RelativeLayout relat_mobile;
	private TextView tv_mobile;

	/**
	 * Created in a field initializer, so it binds to the main thread's looper; what 1 means
	 * detailBitmap is ready, letting the view update and upload start on the main thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (detailBitmap != null) {
					iv_headpic.setImageBitmap(detailBitmap);
					savePic(detailBitmap);
				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mod_info);
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mod_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		// Home closes the screen; for any other item, including save, the request is started and
		// the item is still passed to super, whose return value becomes the result.
		if (id == android.R.id.home) {
			finish();
		} else {
			if (id == R.id.mod_save) {
				save();
			}
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void init() {
		// Without a logged-in user the screen shows a toast and finishes, and the else branch is
		// skipped, so no views are bound and no listeners are wired.
		userInfo = ((MyApplication) getApplication()).getUserInfo();
		if (userInfo == null) {
			showToast("请先登录");
			finish();
		} else {
			linear_headpic = (LinearLayout) findViewById(R.id.mod_headpic);
			iv_headpic = (ImageView) findViewById(R.id.mod_headpic_img);
			et_nickname = (EditText) findViewById(R.id.mod_nickname);
			sp_sex = (Spinner) findViewById(R.id.mod_sex);
			relat_mobile = (RelativeLayout) findViewById(R.id.mod_mobile);
			tv_mobile = (TextView) findViewById(R.id.mod_mobile_txt);
			et_sign = (EditText) findViewById(R.id.mod_sign);
			cover = findViewById(R.id.mod_cover);
			
			dialog = MyProgressDialog.createDialog(ModInfoActivity.this);
			dialog.setCanceledOnTouchOutside(false);
			
			linear_headpic.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showPopupWindow();
				}
			});
			
			relat_mobile.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ModInfoActivity.this, BindMobileActivity.class);
					// Request code 0 lands in the first case of onActivityResult, which re-reads
					// the mobile from userInfo rather than from the returned Intent.
					startActivityForResult(intent, 0);
				}
			});
			
			fillUserinfo();
			initPhotoOptions();
		}
	}

	private void fillUserinfo() {
		imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
		// Caches loaded avatars in memory and on disk and stretches them exactly to the view's
		// size.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(false)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		et_nickname.setText(userInfo.getNickname());
		// Sex 0 selects position 0 and any other value position 1; save() maps back by label, "男"
		// to 0 and anything else to 1, so the spinner's first entry must carry that label.
		sp_sex.setSelection(userInfo.getSex() == 0 ? 0 : 1);
		et_sign.setText(userInfo.getMessage());
		
		// A null or empty mobile leaves the layout's default text in place.
		if (userInfo.getMobile() != null && !"".equals(userInfo.getMobile())) {
			tv_mobile.setText(userInfo.getMobile());
		}
		
		if (userInfo.getFace() != null && !"".equals(userInfo.getFace())) {
			imageLoader.displayImage(userInfo.getFace(), iv_headpic, options);
		}
	}

	private void initPhotoOptions() {
		view = LayoutInflater
				.from(this)
				.inflate(R.layout.popup_window_camera_options_layout, null);
		TextView camera = (TextView) view.findViewById(R.id.popup_from_camera);
		TextView album = (TextView) view.findViewById(R.id.popup_from_album);
		TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);
		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera writes to the fixed file cache/image.jpg under external storage,
				// creating the folder first; the PIC_FROM_CAMERA branch reads the same path, so
				// both strings must stay in step, and each capture overwrites the last.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/gongkong/cache");
				if (!file.exists()) {
					file.mkdirs();
				}
				Uri imageUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory() + "/gongkong/cache",
						"image.jpg"));
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
						imageUri);
				startActivityForResult(intent, PIC_FROM_CAMERA);
				popupWindow.dismiss();
			}
		});
		album.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for an openable JPEG from any content provider; the returned Uri is turned
				// into a file path in onActivityResult.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/jpeg");
				startActivityForResult(intent, PIC_FROM_LOCAL);
				popupWindow.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	private void showPopupWindow() {
		cover.setVisibility(View.VISIBLE);
		// The popup is built on first use only; a focusable window with a transparent background
		// and outside touch enabled closes on outside taps, and each close runs the listener that
		// hides the cover.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow.setAnimationStyle(R.style.PopupAnimation2);
			popupWindow.setClippingEnabled(true);
			popupWindow.setFocusable(true);
			ColorDrawable cdw = new ColorDrawable(0);
			popupWindow.setBackgroundDrawable(cdw);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					cover.setVisibility(View.GONE);
				}
			});
		}
		// Shown at the bottom of the window; linear_headpic only supplies the window to attach to.
		popupWindow.showAtLocation(linear_headpic, Gravity.BOTTOM, 0, 0);
	}

	/*
	 * 回调 绑定手机 / 相册选图 / 拍照
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				if (userInfo.getMobile() != null && !"".equals(userInfo.getMobile())) {
					tv_mobile.setText(userInfo.getMobile());
				}
			}
			break;
		case PIC_FROM_LOCAL:

			if (resultCode == RESULT_OK) {
				realpath = null;
				// The image view is cleared before recycling so it never draws a recycled bitmap.
				if (detailBitmap != null && !detailBitmap.isRecycled()) {
					iv_headpic.setImageBitmap(null);
					detailBitmap.recycle();
					detailBitmap = null;
				}
				System.gc();
				dialog.setMsg("处理中...");
				dialog.show();

				Uri uri = data.getData();
				// On 4.4 and later PathConvert resolves the Uri; older versions query the
				// MediaStore DATA column instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4及以上
					realpath = PathConvert.getImageAbsolutePath(this, uri);
				} else {
					realpath = getRealPathFromURI(uri);
				}
				// Decoding runs off the main thread; a null bitmap only closes the dialog,
				// otherwise message 1 hands the result to the handler.
				new Thread(new Runnable() {

					@Override
					public void run() {
						detailBitmap = getZoomBitmap(realpath);
						if (detailBitmap == null) {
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
				if (detailBitmap != null && !detailBitmap.isRecycled()) {
					iv_headpic.setImageBitmap(null);
					detailBitmap.recycle();
					detailBitmap = null;
				}
				System.gc();
				dialog.setMsg("处理中...");
				dialog.show();

				new Thread(new Runnable() {

					@Override
					public void run() {
						// Same path the camera intent was given as EXTRA_OUTPUT.
						realpath = Environment.getExternalStorageDirectory()
								+ "/gongkong/cache/image.jpg";
						detailBitmap = getZoomBitmap(realpath);
						if (detailBitmap == null) {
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
	 * Compresses at quality 100 into memory and posts the bytes as a multipart photo with mid and
	 * no_water_mark 1. The dialog stays open with a new message, and on success updatePicUrl takes
	 * over and closes it. A parse failure or a ret other than 1 closes it here, showing the
	 * server's msg or "数据错误".
	 */
	private void savePic(Bitmap fileBitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		fileBitmap.compress(CompressFormat.JPEG, 100, baos);
		InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
		RequestParams params = new RequestParams();
		params.put("mid", userInfo.getMid());
		params.put("no_water_mark", 1);
		params.put("photo", inputStream, "bbb.jpg", "image/jpeg");

		String url = "http://api.example/?api/uploadimage/YOUR_API_KEY/1&type=1";
		dialog.setMsg("上传图片中...");
		HttpUtil.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// 网络失败
				dialog.dismiss();
				showToast("无法上传图片，请检查网络连接");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				UploadRet ret;
				// Malformed JSON is caught and handled the same as a null result.
				try {
					ret = gson.fromJson(responseString, UploadRet.class);
				} catch (Exception e) {
					ret = null;
				}
				if (ret != null && ret.getRet() == 1) {
					String pic = ret.getFileurl();
					updatePicUrl(pic);
				} else {
					dialog.dismiss();
					showToast(ret == null ? "数据错误" : ret.getMsg());
				}
			}
		});
	}

	/**
	 * 上传图片完成后，修改个人资料的头像地址
	 * 
	 * @param pic 头像地址
	 */
	private void updatePicUrl(final String pic) {
		// Stores the uploaded file URL as the user's face; only ret 1 updates userInfo, the server
		// message is shown either way, and onFinish closes the dialog opened in onActivityResult.
		String url = "http://api.example/?api/updateface/YOUR_API_KEY/1";
		
		RequestParams params = new RequestParams();
		params.put("mid", userInfo.getMid());
		params.put("face", pic);
		
		HttpUtil.get(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				Result result;
				try {
					result = gson.fromJson(responseString, Result.class);
				} catch (Exception e) {
					showToast("数据错误");
					return;
				}
				if(result == null){
					showToast("数据错误");
				}else{
					if (result.getRet() == 1) {
						userInfo.setFace(pic);
					}
					showToast(result.getMsg());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast("无法上传图片，请检查网络连接");
			}
			
			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
		
	}
	
	/**
	 * 保存
	 */
	private void save(){
		// Sends trimmed nickname and signature with the mapped sex id. Only ret 1 copies them into
		// userInfo and closes the screen; otherwise the server message is shown, and onFinish
		// closes the dialog in every case.
		final String nickname = et_nickname.getText().toString().trim();
		String sex = sp_sex.getSelectedItem().toString();
		final int sexId = "男".equals(sex) ? 0 : 1;
		final String sign = et_sign.getText().toString().trim();
		
		String url = "http://api.example/?api/updateuserinfo/YOUR_API_KEY/1";
		
		RequestParams params = new RequestParams();
		params.put("mid", userInfo.getMid());
		params.put("nickname", nickname);
		params.put("sex", sexId);
		params.put("message", sign);
		dialog.setMsg("保存中...");
		dialog.show();
		
		HttpUtil.get(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				Result result;
				try {
					result = gson.fromJson(responseString, Result.class);
				} catch (Exception e) {
					showToast("数据错误");
					return;
				}
				if(result == null){
					showToast("数据错误");
				}else{
					if (result.getRet() == 1) {
						userInfo.setNickname(nickname);
						userInfo.setSex(sexId);
						userInfo.setMessage(sign);
						showToast("保存成功");
						finish();
					}else{
						showToast(result.getMsg());
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast("网络无法连接，请检查网络设置");
			}
			
			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
	}
	

	/**
	 * 获取真实路径
	 * 
	 * @param contentUri 图片 Uri
	 * @return 文件路径
	 */
	private String getRealPathFromURI(Uri contentUri) {
		// Calls loadInBackground directly, so the query runs on the calling thread; the path is
		// read from the first row's DATA column.
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(ModInfoActivity.this,
				contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/**
	 * @param realpath
	 *            按比例缩小并旋转bitmap
	 * @return 处理后的bitmap
	 */
	private Bitmap getZoomBitmap(String realpath) {
		// Decodes only the bounds first, then picks a sample size from the longer side against 384
		// wide or 768 high. For example, 4000x3000 gives 4000/384 = 10, 3000x4000 gives 4000/768 =
		// 5, and 1000x1000 gives 1000/768 = 1. It decodes again at that size and rotates by the
		// degree from ImageDispose.
		Bitmap bitmap = null;

		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		// Degree falls back to 0 when there is no path.
		int degree = realpath == null ? 0 : ImageDispose.readPictureDegree(realpath);
		BitmapFactory.decodeFile(realpath, opts);

		int width = opts.outWidth;
		int height = opts.outHeight;
		opts.inJustDecodeBounds = false;

		float ww = 384;
		float hh = 768;

		int be = 1;// be=1表示不缩放
		if (width > ww && width > height) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (width / ww);
		} else if (width <= height && height > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (height / hh);
		}
		// Results below 2, including images smaller than the limits, decode at full size.
		if (be <= 1)
			be = 1;
		opts.inSampleSize = be;
		bitmap = BitmapFactory.decodeFile(realpath, opts);
		return ImageDispose.rotateBitmap(degree, bitmap);
	}
	
	/**
	 * Centered short toast used for every message on this screen.
	 */
	private void showToast(String msg){
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
