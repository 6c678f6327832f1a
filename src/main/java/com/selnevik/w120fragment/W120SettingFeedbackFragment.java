/*
 * Runs a feedback form where the user types a title and a message, picks one of two topics with
 * checkboxes, and attaches up to three pictures from the camera or the gallery, then posts
 * everything as one JSON body. The three picture slots fill in order. `count` records which slot
 * the next picture goes to, and the paired `isHavepicN`/`bmpN` fields hold each slot's state,
 * which the send, preview and restore code all read. A camera picture flows slot tap →
 * showChooseDialog → itemsOnClick → autoObtainCameraPermission (or onRequestPermissionsResult) →
 * takePicture → onActivityResult → setImagView, while the gallery skips the permission step.
 * onBack saves or clears the draft text, topic and bitmaps so initView can restore them on the
 * next visit.
 */
package com.selnevik.w120fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.CGI;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.photoview.PhotoView;
import com.selnevik.custom.view.SelectPicPopupWindow;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W120SettingFeedbackFragment extends SelnevikBaseFragment implements View.OnClickListener {

	/**
	 * Topic choice pair; onClick forces the clicked box checked and unchecks the other, and onBack
	 * turns the checked one into the cached topic.
	 */
	private CheckBox product;
	private CheckBox cloud_service;
	private EditText titleEt;
	private ImageView picImg1; // 图片1
	private ImageView picImg2; // 图片2
	private ImageView picImg3; // 图片3

	/**
	 * Request codes passed to startActivityForResult and dispatched in onActivityResult.
	 */
	private static final int RESULT_CAPTURE = 100; // 照相机标识
	private static final int RESULT_PICK = 101; // 图库标识

	private TextView sendText;
	private EditText et_feedback_input;
	private SelectPicPopupWindow menuWindowSelectPic;
	private FragmentManager fm;
	/**
	 * Matched in onRequestPermissionsResult to resume taking a photo after the user answers.
	 */
	private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;

	/**
	 * Shared list taken from acMger in onCreate; onBack writes the filled slots into it and
	 * initView reads them back, so pictures outlive this fragment instance.
	 */
	private ArrayList<Bitmap> mfeedBack;

	private ArrayList imageUris = new ArrayList();// 照相图片Uri
	/**
	 * Slot bitmaps; each is meaningful only while its matching isHavepic flag is true.
	 */
	private Bitmap bmp1;
	private Bitmap bmp2;
	private Bitmap bmp3;

	/**
	 * Slots fill from the left, so setImagView for slot 2 or 3 also sets the flags of the earlier
	 * slots.
	 */
	private boolean isHavepic1 = false;
	private boolean isHavepic2 = false;
	private boolean isHavepic3 = false;
	/**
	 * Set by the HTTP callbacks; onBack uses it to choose between clearing the draft and saving
	 * it.
	 */
	private boolean isSuccess = false;
	/**
	 * Value sent as "about". The cache uses "Cloud_Service" while the request uses "Cloud
	 * Service"; initView and onBack translate between the two.
	 */
	private String about = "Product_sm";
	/**
	 * Points at the file the current picture came from, either a slot's camera file or a gallery
	 * path, and setImagView reads its EXIF orientation.
	 */
	private File tempFile;
	private File tempFile1;
	private File tempFile2;
	private File tempFile3;

	/**
	 * Slot number 1 to 3 for the next picture; set by the slot tap and read again after the camera
	 * or gallery returns, so it must not change in between.
	 */
	private int count = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One fixed output file per slot under external storage, so retaking a slot's photo
		// overwrites that slot's file.
		tempFile = new File(Environment.getExternalStorageDirectory()
				+ "/selnevikOne/feedBack.jpg");
		tempFile1 = new File(Environment.getExternalStorageDirectory()
				+ "/selnevikOne/feedBack1.jpg");
		tempFile2 = new File(Environment.getExternalStorageDirectory()
				+ "/selnevikOne/feedBack2.jpg");
		tempFile3 = new File(Environment.getExternalStorageDirectory()
				+ "/selnevikOne/feedBack3.jpg");
		mfeedBack = acMger.getFeedBacktList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for onBack, which pops the back stack through it.
		fm = getActivity().getSupportFragmentManager();
		View rootView = inflater.inflate(
				R.layout.w120_fragment_setting_feedback, null);

		// The title bar views belong to the hosting activity, so initTitleBarLayout finds them
		// through getActivity rather than in rootView.
		initTitleBarLayout();
		initView(rootView);
		return rootView;
	}

	/*** 初始化标题栏 ***/
	protected void initTitleBarLayout() {
		initTitleBarGone();

		RelativeLayout mTopLayout = (RelativeLayout) getActivity()
				.findViewById(R.id.w120_titlebar);
		mTopLayout.setBackgroundColor(getResources().getColor(
				R.color.w120_title));
		ImageButton mImageButton = (ImageButton) getActivity().findViewById(
				R.id.title_left_image_back);
		mImageButton.setImageResource(R.drawable.w020_h_back);
		mImageButton.setVisibility(View.VISIBLE);
		// The back arrow routes through this fragment's onClick to onBack, which saves the draft
		// before leaving.
		mImageButton.setOnClickListener(this);
		TextView mTextView = (TextView) getActivity().findViewById(
				R.id.title_center_text_tile);
		mTextView.setVisibility(View.VISIBLE);
		mTextView.setText(R.string.aw1s_others_feedback);
	}

	private void initView(View rootView) {
		et_feedback_input = (EditText) rootView
				.findViewById(R.id.et_feedback_input);
		Button btn_Sure = (Button) rootView.findViewById(R.id.btn_send);
		btn_Sure.setOnClickListener(this);

		titleEt = (EditText) rootView.findViewById(R.id.title_et);
		picImg1 = (ImageView) rootView.findViewById(R.id.pic_img1);
		picImg2 = (ImageView) rootView.findViewById(R.id.pic_img2);
		picImg3 = (ImageView) rootView.findViewById(R.id.pic_img3);
		product = (CheckBox) rootView.findViewById(R.id.product);
		// Restores saved pictures by list size and reveals the next empty slot as the add target.
		// For example, size 2 fills slots 1 and 2 and shows slot 3. Any size above 3 restores
		// nothing.
		if (mfeedBack.size() > 0) {
			if (mfeedBack.size() == 1) {
				bmp1 = mfeedBack.get(0);
				picImg1.setImageBitmap(mfeedBack.get(0));
				picImg2.setVisibility(View.VISIBLE);
				isHavepic1 = true;
			} else if (mfeedBack.size() == 2) {
				bmp1 = mfeedBack.get(0);
				bmp2 = mfeedBack.get(1);
				picImg1.setImageBitmap(mfeedBack.get(0));
				picImg2.setImageBitmap(mfeedBack.get(1));
				picImg2.setVisibility(View.VISIBLE);
				picImg3.setVisibility(View.VISIBLE);
				isHavepic1 = true;
				isHavepic2 = true;
			} else if (mfeedBack.size() == 3) {
				bmp1 = mfeedBack.get(0);
				bmp2 = mfeedBack.get(1);
				bmp3 = mfeedBack.get(2);
				picImg1.setImageBitmap(mfeedBack.get(0));
				picImg2.setImageBitmap(mfeedBack.get(1));
				picImg3.setImageBitmap(mfeedBack.get(2));
				picImg2.setVisibility(View.VISIBLE);
				picImg3.setVisibility(View.VISIBLE);
				isHavepic1 = true;
				isHavepic2 = true;
				isHavepic3 = true;
			}
		}
		cloud_service = (CheckBox) rootView.findViewById(R.id.cloud_service);
		product.setOnClickListener(this);
		cloud_service.setOnClickListener(this);
		// A filled slot opens the preview with delete; an empty slot records its number in count
		// and then opens the source chooser.
		picImg1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isHavepic1) {
					showPic(bmp1, 1);
				} else {
					count = 1;
					showChooseDialog();
				}
			}
		});

		picImg2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isHavepic2) {
					showPic(bmp2, 2);
				} else {
					count = 2;
					showChooseDialog();
				}
			}
		});

		picImg3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isHavepic3) {
					showPic(bmp3, 3);
				} else {
					count = 3;
					showChooseDialog();
				}
			}
		});
		// With no cached topic the method returns here, so title and body are not restored either.
		String str = mApp.getCache().getAboutFeedback();
		if (str == null) {
			return;
		}
		// Any other cached value, such as the "failed" marker onBack writes after a send, leaves
		// the checkboxes as laid out and about at "Product_sm".
		if (str.equals("Product_sm")) {
			about = "Product_sm";
			product.setChecked(true);
			cloud_service.setChecked(false);
		} else if (str.equals("Cloud_Service")) {
			about = "Cloud Service";
			cloud_service.setChecked(true);
			product.setChecked(false);
		}
		String titlestr = mApp.getCache().getTitleFeedback();
		String conStr = mApp.getCache().getContentFeedback();

		// Text is restored only when both title and body were cached; the empty strings cached
		// after a send restore as empty fields.
		if (titlestr == null || conStr == null) {
			return;
		} else {
			titleEt.setText(titlestr);
			et_feedback_input.setText(conStr);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_left_image_back:
			onBack();
			break;
		case R.id.btn_send:
			String feedbackContent = et_feedback_input.getText().toString();
			String title = titleEt.getText().toString();
			// Sends only when both title and body are non-empty; otherwise the tap does nothing
			// and shows no message.
			if (title != null && title.length() > 0) {
				// 标题和内容都不为空时才发送
				if (feedbackContent != null && feedbackContent.length() > 0) {
					sendFeedback();
				}
			}
			break;
		case R.id.product:
			// The click has already toggled the box, so a tap on an already checked box would
			// clear it; re-checking keeps the topic always chosen.
			if (!product.isChecked()) {
				product.setChecked(true);
			}
			cloud_service.setChecked(false);
			about = "Product_sm";
			break;
		case R.id.cloud_service:

			// The other box is cleared only when this box ended up checked after the toggle; this
			// box is then forced checked either way.
			if (cloud_service.isChecked()) {
				product.setChecked(false);
			}
			cloud_service.setChecked(true);
			about = "Cloud Service";
			break;
		default:
			break;
		}
	}

	private void sendFeedback() {
		try {
			JSONObject jsonobj = new JSONObject();
			// The title text goes out under "deviceType", and newlines in the message are
			// flattened to spaces before sending.
			jsonobj.put("userEmail", useremail);

			jsonobj.put("deviceType", titleEt.getText().toString());
			String conFeedBack = et_feedback_input.getText().toString();
			jsonobj.put("msg", conFeedBack.replace("\n", " "));
			jsonobj.put("app", "selnevik One");
			jsonobj.put("about", about);

			// Each filled slot becomes an entry with a fixed filename pic1.jpg to pic3.jpg and its
			// JPEG at quality 20, Base64 encoded with line wrapping. Because slots are contiguous,
			// array order matches slot order.
			JSONArray arr = new JSONArray();

			if (isHavepic1) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp1.compress(Bitmap.CompressFormat.JPEG, 20, baos);
				byte[] jpegBytes = baos.toByteArray();// 转为byte数组
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String strBmp = Base64.encodeToString(jpegBytes,
						Base64.DEFAULT); // byte[] to string

				JSONObject photoJson = new JSONObject();
				photoJson.put("filename", "pic1.jpg");

				photoJson.put("content", strBmp);

				arr.put(photoJson);
			}

			if (isHavepic2) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp2.compress(Bitmap.CompressFormat.JPEG, 20, baos);
				byte[] jpegBytes = baos.toByteArray();// 转为byte数组
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String strBmp = Base64.encodeToString(jpegBytes,
						Base64.DEFAULT); // byte[] to string

				JSONObject photoJson = new JSONObject();
				photoJson.put("filename", "pic2.jpg");

				photoJson.put("content", strBmp);

				arr.put(photoJson);
			}

			if (isHavepic3) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp3.compress(Bitmap.CompressFormat.JPEG, 20, baos);
				byte[] jpegBytes = baos.toByteArray();// 转为byte数组
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String strBmp = Base64.encodeToString(jpegBytes,
						Base64.DEFAULT); // byte[] to string

				JSONObject photoJson = new JSONObject();
				photoJson.put("filename", "pic3.jpg");

				photoJson.put("content", strBmp);

				arr.put(photoJson);
			}

			jsonobj.put("attachPhotos", arr);

			Log.e("jsonObj", jsonobj.toString());

			// The body is sent as UTF-8 bytes; the encoding exception is caught at the end of the
			// method.
			ByteArrayEntity entity = new ByteArrayEntity(jsonobj.toString()
					.getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));

			String reachNewIP = MainApplication.mApp.getCache().getAMReachNewIP();
			String url = (TextUtils.isEmpty(reachNewIP) ? CGI.INSTANCE.getREACH_IP() : reachNewIP)
					+ "/uac/feedback";
			AsyncHttpClient client = new AsyncHttpClient();
			// The request uses the socket factory from SystemUtility, and the address comes from
			// the cached server base (else REACH_IP) plus /uac/feedback.
			client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
			client.post(MainApplication.mApp, url, entity, "application/json",
					new JsonHttpResponseHandler() {
						// On success the confirmation dialog appears, and isSuccess makes the
						// later onBack clear the cached draft. On failure a toast shows and the
						// draft stays for saving.
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e("onSuccess", "statusCode:" + statusCode);
							showResultDialog(R.string.feedback_succ);
							isSuccess = true;
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.e("onFailure", "statusCode:" + statusCode);
							Log.e("onFailure", "errorResponse:"
									+ errorResponse);
							ToastUtil.showToast(R.string.feedback_sentfailed);
							isSuccess = false;

						}
					});

		} catch (JSONException e1) {
			// A JSON or encoding failure only prints a stack trace: no request goes out and the
			// user sees nothing.
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void showPic(Bitmap bitmap, final int num) {
		// Full-screen preview of one slot; ok only closes it, while the back button deletes the
		// shown slot and shifts later slots left.
		final Dialog dialog = new Dialog(this.getActivity(), R.style.dialog);
		dialog.setContentView(R.layout.feed_pic_dialog);
		dialog.show();

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0xff000000));
		// The preview dialog fills the screen on a black background.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		PhotoView photoView = (PhotoView) dialog.findViewById(R.id.photoView);
		dialog.setCanceledOnTouchOutside(false);

		photoView.setImageBitmap(bitmap);
		ImageButton backBtn = (ImageButton) dialog.findViewById(R.id.back);
		ImageButton okBtn = (ImageButton) dialog.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}

		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Example: with three pictures and slot 1 deleted, bmp2 moves to slot 1 and bmp3
				// to slot 2, and slot 3 shows the add icon with its flag cleared but stays visible
				// as the next target. With two pictures, slot 2 moves to slot 1, slot 2 becomes
				// the add target and slot 3 is hidden.
				if (num == 1) {
					if (isHavepic2) {
						if (isHavepic3) {

							isHavepic1 = true;
							isHavepic2 = true;
							isHavepic3 = false;
							bmp1 = bmp2;
							bmp2 = bmp3;
							picImg1.setImageBitmap(bmp1);
							picImg2.setImageBitmap(bmp3);
							picImg3.setImageResource(R.drawable.selnevik_add3);
						} else {

							isHavepic1 = true;
							isHavepic2 = false;
							isHavepic3 = false;
							bmp1 = bmp2;
							picImg1.setImageBitmap(bmp2);
							picImg2.setImageResource(R.drawable.selnevik_add3);
							picImg3.setImageResource(R.drawable.selnevik_add3);
							picImg3.setVisibility(View.GONE);

						}
					} else {

						isHavepic1 = false;
						isHavepic2 = false;
						isHavepic3 = false;
						picImg1.setImageResource(R.drawable.selnevik_add3);
						picImg2.setImageResource(R.drawable.selnevik_add3);
						picImg3.setImageResource(R.drawable.selnevik_add3);
						picImg2.setVisibility(View.GONE);
						picImg3.setVisibility(View.GONE);
					}

				} else if (num == 2) {
					// Deleting slot 2 pulls slot 3 into it when present; otherwise slot 2 becomes
					// the add target and slot 3 is hidden.
					if (isHavepic3) {

						isHavepic2 = true;
						isHavepic3 = false;
						bmp2 = bmp3;
						picImg2.setImageBitmap(bmp3);
						picImg3.setImageResource(R.drawable.selnevik_add3);

					} else {

						isHavepic2 = false;
						isHavepic3 = false;
						picImg2.setImageBitmap(bmp3);
						picImg2.setImageResource(R.drawable.selnevik_add3);
						picImg3.setImageResource(R.drawable.selnevik_add3);
						picImg3.setVisibility(View.GONE);
					}
				} else if (num == 3) {
					// The last slot has nothing after it, so only its flag and image are reset.
					isHavepic3 = false;
					picImg3.setImageResource(R.drawable.selnevik_add3);
				}

			}
		});
	}

	private void showResultDialog(final int msg) {
		// Result dialog for a finished send; mContext is used here rather than getActivity.
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		Window window = dialog.getWindow();
		// Full width, with the height set by the content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.w120s_dialog_shared_setting);
		dialog.setCanceledOnTouchOutside(false);

		TextView tv_title = (TextView) dialog.findViewById(R.id.text_content);
		tv_title.setText(msg);
		Button cansl = (Button) dialog.findViewById(R.id.btn);
		cansl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming clears the shared picture list, and onBack, with isSuccess already
				// true, skips refilling it and clears the cached text.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mfeedBack.clear();
					onBack();

				}
			}
		});
		dialog.show();
	}

	private void showChooseDialog() {
		// Popup anchored to the bottom of the activity's RelativeLayout01 view, whose id comes
		// from another module's R; itemsOnClick handles its buttons.
		menuWindowSelectPic = new SelectPicPopupWindow(getActivity(),
				itemsOnClick);
		// 显示窗口
		menuWindowSelectPic.showAtLocation(
				(View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup closes first whichever button was pressed.
			menuWindowSelectPic.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// Camera capture needs writable external storage; when it is not mounted the tap
				// silently does nothing.
				String state = Environment.getExternalStorageState();
				// 如果状态不是mounted，无法写文件
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					autoObtainCameraPermission();
				}
				break;
			case R.id.btn_pick_photo:
				// Gallery pick of external images; its result returns under RESULT_PICK without a
				// permission request.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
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
		case RESULT_CAPTURE: // 拍照返回
			if (resultCode == Activity.RESULT_OK) {
				// Same count-to-file mapping as takePicture, so the Uri points at the file the
				// camera just wrote.
				if (count == 1) {

					tempFile = tempFile1;

				} else if (count == 2) {

					tempFile = tempFile2;

				} else if (count == 3) {

					tempFile = tempFile3;
				}
				Uri uri1 = null;
				// 如果是7.0以上版本， file改成file provider
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri1 = FileProvider.getUriForFile(getActivity(),
							"com.selnevik.w120plus.fileprovider", tempFile);
				} else {
					uri1 = Uri.fromFile(tempFile);
				}

				if (uri1 == null) {
					return;
				}
				setImagView(uri1);
			}
			break;

		case RESULT_PICK: // 从相册获取
			if (resultCode == Activity.RESULT_OK) {
				// The picked image must resolve to a real file because setImagView reads EXIF from
				// tempFile; an unresolvable Uri aborts without filling the slot.
				Uri url = data.getData();
				if (null == url) {
					return;
				}
				tempFile = getFileFromMediaUri(getActivity(), url);
				if (null == tempFile) {
					return;
				}

				Uri uri2 = null;
				// On N and later the picked content Uri is decoded directly; earlier versions
				// decode through a file Uri of the resolved path.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri2 = url;
				} else {
					uri2 = Uri.fromFile(tempFile);
				}
				if (null == uri2) {
					return;
				}
				setImagView(uri2);
			}
			break;
		default:
			break;
		}
		// The base class gets every result after this handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void setImagView(Uri setpath) {
		Bitmap bitmap = null;
		// A read error or an undecodable image leaves the slot unchanged.
		try {
			bitmap = getBitmapFormUri(getActivity(), setpath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		if (bitmap == null) {
			return;
		}
		// Rotation comes from tempFile's EXIF data because the decoded bitmap carries no
		// orientation.
		bitmap = rotateBitmapByDegree(bitmap,
				getBitmapDegree(tempFile.getAbsolutePath()));

		// Stores the picture in slot count and reveals the next slot. For example, count 2 sets
		// bmp2, sets flags 1 and 2, and makes slot 3 visible.
		if (count == 1) {
			isHavepic1 = true;
			bmp1 = bitmap;
			picImg1.setImageBitmap(bitmap);
			picImg2.setVisibility(View.VISIBLE);
		} else if (count == 2) {
			bmp2 = bitmap;
			isHavepic1 = true;
			isHavepic2 = true;
			picImg2.setImageBitmap(bitmap);
			picImg3.setVisibility(View.VISIBLE);
		} else if (count == 3) {
			isHavepic1 = true;
			isHavepic2 = true;
			isHavepic3 = true;
			picImg3.setImageBitmap(bitmap);
			bmp3 = bitmap;
		}

	}

	/*** 检查拍照权限，已有相关权限则直接拍照，否则申请权限 ***/
	private void autoObtainCameraPermission() {
		// On Android 6.0 and later both CAMERA and READ_EXTERNAL_STORAGE must be granted; if
		// either is missing, both are requested, with a hint toast first when the system advises a
		// rationale.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasCameraPermission = ContextCompat.checkSelfPermission(
					getActivity(), Manifest.permission.CAMERA);
			int hasStoragePermission = ContextCompat.checkSelfPermission(
					getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
			if (hasCameraPermission == PackageManager.PERMISSION_GRANTED
					&& hasStoragePermission == PackageManager.PERMISSION_GRANTED) {
				takePicture();
			} else {
				// 没有获取到相关权限，申请摄像头和读写外部存储权限
				if (ActivityCompat.shouldShowRequestPermissionRationale(
						getActivity(), Manifest.permission.CAMERA)) {
					// 提示用户开启权限
					ToastUtil.showToast(R.string.permission_camera3);
				}
				requestPermissions(new String[] { Manifest.permission.CAMERA,
						Manifest.permission.READ_EXTERNAL_STORAGE },
						CAMERA_PERMISSIONS_REQUEST_CODE);
			}
		} else {
			// 6.0以下安装时已授予权限
			takePicture();
		}
	}

	/**
	 * True only for MEDIA_MOUNTED, so a read-only mount counts as no storage.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case CAMERA_PERMISSIONS_REQUEST_CODE:
			// The photo is taken when the first result, the CAMERA entry, is granted; otherwise a
			// toast reports the refusal.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePicture();
			} else {
				// 用户拒绝了权限申请
				ToastUtil.showToast(R.string.permission_camera1);
			}
			break;
		default:
			break;
		}
	}

	/*** 启动照相机 ***/
	private void takePicture() {
		// Without mounted storage there is nowhere to write the photo, so a toast is shown
		// instead.
		boolean isCarmera = hasSdcard(); // 判断SDcard是否存在
		if (isCarmera) {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Picks the slot's fixed output file; onActivityResult repeats this mapping to find
			// the same file.
			if (count == 1) {

				tempFile = tempFile1;

			} else if (count == 2) {

				tempFile = tempFile2;

			} else if (count == 3) {
				tempFile = tempFile3;
			}
			Uri uri = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(getActivity(),
						"com.selnevik.w120plus.fileprovider", tempFile);
			} else {
				uri = Uri.fromFile(tempFile);
			}
			// EXTRA_OUTPUT makes the camera write the full-size image to the file, so the result
			// intent carries no image and onActivityResult rebuilds the Uri itself.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RESULT_CAPTURE);
		} else {
			ToastUtil.showToast(R.string.permission_camera2);
		}
	}

	/**
	 * 根据Uri读取图片，先按800x480的标准计算采样率缩小尺寸，再进行质量压缩
	 *
	 * @param ac
	 *            用于获取ContentResolver
	 * @param uri
	 *            图片的Uri
	 * @return 压缩后的图片，无法读取尺寸时返回null
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static Bitmap getBitmapFormUri(Activity ac, Uri uri)
			throws FileNotFoundException, IOException {
		// Two passes: this one decodes only the bounds to choose a sample size, and the stream is
		// reopened later because decoding consumed it.
		InputStream input = ac.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		int originalWidth = onlyBoundsOptions.outWidth;
		int originalHeight = onlyBoundsOptions.outHeight;
		// Bounds of -1 mean the data could not be decoded as an image, which is reported as null.
		if ((originalWidth == -1) || (originalHeight == -1))
            return null;
		// 图片分辨率以800x480为标准
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放

		// Example: a 3000x2000 landscape image gives 3000/480 = 6.25, truncated to 6, and a
		// 2000x3000 portrait gives 3000/800 = 3.75, truncated to 3. A square image matches neither
		// branch and keeps 1 at any size.
		if (originalWidth > originalHeight && originalWidth > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (originalWidth / ww);
		} else if (originalWidth < originalHeight && originalHeight > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (originalHeight / hh);
		}
		if (be <= 0)
            be = 1;
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = be;// 设置缩放比例
		bitmapOptions.inDither = true;// optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		// Full decode at the chosen sample size; the decoder may round the size down to a power of
		// two.
		input = ac.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();

		return compressImage(bitmap);// 再进行质量压缩
	}

	/**
	 * 质量压缩
	 *
	 * @param image
	 * @return
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Keeps recompressing until the JPEG is at most 100 KB by integer division (under 103424
		// bytes) or quality has gone below 0. The first pass inside the loop repeats quality 100,
		// then 90, 80 and so on down to 0. The result is decoded back into a bitmap, so pixel
		// dimensions stay the same.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即让下一个图片的大小覆盖baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	public static File getFileFromMediaUri(Context context, Uri uri) {
		// For content Uris the path comes from the DATA column of the first row. For file Uris the
		// scheme prefix is removed and the path decoded. Any other scheme, an empty cursor, a
		// missing column or a row with no path gives null.
		if (uri.getScheme().toString().compareTo("content") == 0) {
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);// 根据Uri从数据库中找
			if (cursor != null) {
				String filePath = null;
				int column = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				if (cursor.moveToFirst() && column >= 0) {
					filePath = cursor.getString(column);// 获取图片路径
				}
				cursor.close();
				if (filePath != null) {
					return new File(filePath);
				}
			}
		} else if (uri.getScheme().toString().compareTo("file") == 0) {
			return new File(Uri.decode(uri.toString().replace("file://", "")));
		}
		return null;
	}

	/***
	 * 读取图片属性：旋转的角度
	 *
	 * @param path
	 *            图片绝对路径
	 * @return degree 旋转的角度
	 */
	public static int getBitmapDegree(String path) {
		// Only the 90, 180 and 270 rotation tags map to degrees; flipped or missing orientation
		// and unreadable files give 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 *
	 * @param bm
	 *            需要旋转的图片
	 * @param degree
	 *            旋转的角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		// If rotating runs out of memory, the original bitmap is returned. The original is
		// recycled only when a distinct new bitmap was made, so callers must use only the returned
		// bitmap.
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {

		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	@Override
	public boolean onBack() {
		// After a successful send the cached text is emptied and the topic set to "failed", which
		// initView treats as no known topic. Otherwise the current text and the checked topic, in
		// its cache spelling, are saved.
		if (isSuccess) {
			mApp.getCache().setTitleFeedback("");
			mApp.getCache().setContentFeedback("");
			mApp.getCache().setAboutFeedback("failed");
		} else {
			String titlestr = titleEt.getText().toString();
			String conStr = et_feedback_input.getText().toString();
			mApp.getCache().getAboutFeedback();
			if (product.isChecked()) {
				mApp.getCache().setAboutFeedback("Product_sm");
			} else if (cloud_service.isChecked()) {
				mApp.getCache().setAboutFeedback("Cloud_Service");
			}
			mApp.getCache().setTitleFeedback(titlestr);
			mApp.getCache().setContentFeedback(conStr);
		}
		if (!isSuccess) {
			// Rebuilds the list from the highest filled flag; slots are contiguous, so only the
			// bitmaps of filled slots are added.
			if (isHavepic3) {
				mfeedBack.clear();
				// On leaving without a successful send, the filled slots are copied back into the
				// shared list in slot order, so initView can restore them next time. If no slot is
				// filled, the list is emptied.
				mfeedBack.add(bmp1);
				mfeedBack.add(bmp2);
				mfeedBack.add(bmp3);
			} else if (isHavepic2) {
				mfeedBack.clear();
				mfeedBack.add(bmp1);
				mfeedBack.add(bmp2);
			} else if (isHavepic1) {
				mfeedBack.clear();
				mfeedBack.add(bmp1);
			} else {
				mfeedBack.clear();
			}
		}
		// Leaves the form in every case and returns true.
		fm.popBackStack();
		return true;
	}
}
