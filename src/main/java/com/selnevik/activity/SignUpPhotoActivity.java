/*
 * Lets the user take or pick a head photo during sign-up, crop it, and store it through
 * SystemUtility.setHeadIcon. Tapping the round icon first asks for consent unless the cached
 * head-service value is non-empty; agreeing stores "1" and opens the chooser. The camera path
 * checks permissions on API 23 and up and writes to tempFile; the gallery path uses ACTION_PICK.
 * Both results go to ClipHeaderActivity, and the cropped URI it returns is saved, shown and
 * announced through an event. Next opens SignUpOKActivity whether or not a photo was set.
 */
package com.selnevik.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.event.ViewUpdateHeadIconEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.AppManager;
import com.selnevik.SystemUtility;
import com.selnevik.custom.clipheader.ClipHeaderActivity;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.custom.view.SelectPicPopupWindow;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SignUpPhotoActivity extends BaseActivity {

	private ImageView back_iv;
	private TextView Sing_next;
	private ImageView addImage;
	private SelectPicPopupWindow menuWindowSelectPic;
	/**
	 * Request code for the permission prompt; onRequestPermissionsResult matches on it.
	 */
	private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;
	/**
	 * The three request codes below are distinct so that onActivityResult can route camera,
	 * gallery and crop results.
	 */
	private static final int RESULT_CAPTURE = 100;
	private static final int RESULT_PICK = 101;
	private static final int CROP_PHOTO = 102;
	private RoundedImageView iv_head_icon;
	private String email;
	private String pwd;
	private String userName;
	/**
	 * Fixed path under external storage. The camera writes here and the capture result reads it
	 * back, so each new capture overwrites the last.
	 */
	private File tempFile;
	/**
	 * Holds the latest cropped image URI, set in setPicToView; the locals named uri in other
	 * methods shadow it.
	 */
	private Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selnevik_activity_singn_photo);
		// Created before findViews, so the file exists as an object before any click can reach the
		// camera path.
		tempFile = new File(Environment.getExternalStorageDirectory() + "/w120plus/w120head.jpg");
		findViews();
		AppManager.getAppManager().addActivity(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void findViews() {

		addImage = (ImageView) findViewById(R.id.iv_add);
		addImage.setOnClickListener(this);
		back_iv = (ImageView) findViewById(R.id.signUpBack);
		iv_head_icon = (RoundedImageView) findViewById(R.id.iv_head_icon);
		Sing_next = (TextView) findViewById(R.id.signUpNext);
		back_iv.setOnClickListener(this);
		iv_head_icon.setOnClickListener(this);
		Sing_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The add button opens the chooser directly and skips the consent dialog that the round
		// icon requires.
		case R.id.iv_add:
			showChooseDialog();
			break;
		case R.id.iv_head_icon:
			String headV= mApp.getCache().getHeadService();
			// A null or empty cached value means consent has not yet been given.
			if (headV==null|| headV.equals("")){
				headService();
			}else {
				showChooseDialog();
			}
			break;
		case R.id.signUpBack:
			finish();
			break;
		case R.id.signUpNext:
			Intent intent = new Intent(SignUpPhotoActivity.this, SignUpOKActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void headService(){
		// Full-screen dialog. Cancel only dismisses it, leaving the cached value empty, so the
		// dialog appears again on the next tap.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_formatsd_dialog);
		Button btn_cancle = (Button) dialog.findViewById(R.id.custom_dialog_cancel_1);
		Button ok_txt = (Button) dialog.findViewById(R.id.custom_dialog_ok_1);
		TextView tv = (TextView) dialog.findViewById(R.id.dialog_tv);
		tv.setText(R.string.selnevik_head_service);
		tv.setGravity(Gravity.LEFT);
		ok_txt.setOnClickListener((new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mApp.getCache().setHeadService("1");
				dialog.dismiss();
				showChooseDialog();
			}
		}));
		btn_cancle.setText(this.getResources().getString(com.module.view.R.string.selnevik_cancle));
		ok_txt.setText(this.getResources().getString(R.string.selnevik_iagree));
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void showChooseDialog() {

		// A new popup is built on each call; the field keeps the latest one so itemsOnClick can
		// dismiss it.
		menuWindowSelectPic = new SelectPicPopupWindow(this, itemsOnClick);
		// 显示窗口
		menuWindowSelectPic.showAtLocation((View) this.findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is dismissed before any branch, so each choice closes it, including
			// unknown ids.
			menuWindowSelectPic.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// With storage not mounted the camera choice does nothing and shows no message.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// 兼容手机6.0权限问题
					autoObtainCameraPermission();
				}
				break;
			case R.id.btn_pick_photo:
				// Gallery pick of any image type; the chosen URI comes back in data and is handled
				// under RESULT_PICK.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, RESULT_PICK);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case RESULT_CAPTURE:
			// 调用相机返回
			if (resultCode == RESULT_OK) {
				// The camera wrote to tempFile through EXTRA_OUTPUT, so the image is read from
				// that file rather than from the result intent.
				Uri uri = Uri.fromFile(tempFile);
				starCropPhoto(uri);
			}
			break;
		case RESULT_PICK:
			// 调用相册返回
			if (resultCode == RESULT_OK) {
				// A null URI is passed on as is; starCropPhoto returns early on null.
				Uri uri = data.getData();
				starCropPhoto(uri);
			}
			break;
		case CROP_PHOTO:
			if (resultCode == RESULT_OK) {
				// The crop result is used only on RESULT_OK with a non-null intent.
				if (data != null) {
					setPicToView(data);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 剪裁图
	 */
	public void starCropPhoto(Uri uri) {

		if (uri == null) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(this, ClipHeaderActivity.class);
		intent.setData(uri);
		// Passes 400 as the "side_length" extra to ClipHeaderActivity.
		int side_length = 400;
		intent.putExtra("side_length", side_length);
		startActivityForResult(intent, CROP_PHOTO);
	}

	private void autoObtainCameraPermission() {

		// Below API 23 the picture is taken directly, since runtime permissions are needed only
		// from API 23.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			int checkCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			int checkReadPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
			// Both camera and read-storage permissions must be granted to shoot directly. The
			// rationale toast is tied to the camera permission only.
			if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED && checkReadPhonePermission == PackageManager.PERMISSION_GRANTED) {
				takePicture();
			} else {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
					ToastUtil.showToast(R.string.permission_camera3);
				}
				String[] permissions = { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE };
				// Activity.requestPermissions exists only from API 23, which the enclosing version
				// check ensures.
				requestPermissions(permissions, CAMERA_PERMISSIONS_REQUEST_CODE);
			}
		} else {
			takePicture();
		}
	}

	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only the MEDIA_MOUNTED state counts as available; read-only or absent storage returns
		// false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
	int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
			// Only the first result, the camera permission in the order requested, decides whether
			// takePicture runs.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				takePicture();
			} else {
				ToastUtil.showToast(R.string.permission_camera1);
			}
		}
	}

	/**
	 * 拍照
	 */
	private void takePicture() {
		// This storage check applies to every route into takePicture, including the one after a
		// permission grant; without storage it shows a toast instead of opening the camera.
		if (hasSdcard()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(this, "com.selnevik.w120plus.fileprovider", tempFile);
			} else {
				uri = Uri.fromFile(tempFile);
			}
			// Lets the camera app access the content URI given as EXTRA_OUTPUT.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RESULT_CAPTURE);
		} else {
			ToastUtil.showToast(R.string.permission_camera2);
		}

	}

	private void setPicToView(Intent data) {
		// If setHeadIcon throws, the method returns before the icon is shown or the event is
		// posted, so the screen keeps its previous image.
		uri = data.getData();
		if (uri == null) {
			return;
		}
		try {
			SystemUtility.setHeadIcon(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		iv_head_icon.setImageURI(uri);
		// Notifies other screens that the head icon changed.
		EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
