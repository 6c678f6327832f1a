/*
 * Account screen fragment that shows the cached username and nickname, edits the nickname inline,
 * opens the payment, order, product, feedback, contact and password screens, logs out, and
 * replaces the head icon. The icon flow chains through request codes in onActivityResult: a
 * consent dialog (asked until agreed, then remembered in the cache), then the picker popup, then
 * the camera (after a runtime permission check) or the gallery, then the crop activity, then
 * setPicToView. Nickname edits go to the cache on every keystroke. onStop then compares the cached
 * nickname with the one captured in onCreate and sends any newly cropped icon. The fields uri and
 * isSetHeadIcon carry the icon choice from onActivityResult to onStop.
 */
package com.selnevik.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ViewUpdateHeadIconEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.cloud.activity.MyOrderActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.clipheader.ClipHeaderActivity;
import com.selnevik.custom.view.EditeAccountPopupWindow;
import com.selnevik.custom.view.SelectPicPopupWindow;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.FragmentTools;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;

public class EditeAccountFragment2 extends SelnevikBaseFragment implements
		OnClickListener {
	
	/**
	 * Popup for the delete-password row; a new one is built on every click and gets this fragment
	 * as its listener.
	 */
	private EditeAccountPopupWindow menuWindow;
	private RelativeLayout changpwdBtn,delpwdBtn;
	private Button logoutBtn;
	private ImageView edit_del;
	private EditText editNickname;
	private FragmentManager ftm;
	/**
	 * Set only when the crop activity returns data, and cleared in setHeadNikename, so onStop
	 * sends a cropped icon once per stop cycle.
	 */
	private boolean isSetHeadIcon = false;
	
	private RelativeLayout log_out_rl;
	private ImageView edit_img;
	
	private TextView tvPayMethod;
	private TextView tvMyOrder;
	private TextView tvProductList;
	private TextView tvFeedBack;
	private TextView tvContactUs;

	private static final Log LOG = Log.getLog();

	private View view;
    private ImageView iv_head_icon;
    //拍照保存图片
    private File tempFile;
    //选择图片弹出框
    private SelectPicPopupWindow menuWindowSelectPic;

    /**
     * Request codes for the capture, pick and crop results, all told apart in onActivityResult.
     */
    private static final int RESULT_CAPTURE = 100;
    private static final int RESULT_PICK = 101;
    private static final int CROP_PHOTO = 102;
    /**
     * Matched in onRequestPermissionsResult to resume the camera flow after the permission prompt.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 0x03;
    /**
     * Nickname as it was when the fragment was created; setHeadNikename compares the cache against
     * it to detect an edit.
     */
    private String name;
    /**
     * Current head icon URI, set in onResume from the cached path or by setPicToView from a crop
     * result, and read by onStop.
     */
    private Uri uri;

	/**
	 * Looks up the title bar in the host activity rather than in this fragment's view, so the
	 * activity layout must contain these ids; the back arrow routes through onClick to onBack.
	 */
	protected void initTitleBarLayout() {
		initTitleBarGone();

		RelativeLayout release_bar_relativelayout = (RelativeLayout) getActivity()
				.findViewById(R.id.w120_titlebar);
		release_bar_relativelayout.setBackgroundColor(getResources().getColor(R.color.w120_title));

		ImageButton title_left_back = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
		title_left_back.setImageResource(R.drawable.w020_h_back);
		title_left_back.setVisibility(View.VISIBLE);
		title_left_back.setOnClickListener(this);

		TextView mTitleBarTitle = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
		mTitleBarTitle.setVisibility(View.VISIBLE);
		mTitleBarTitle.setText(R.string.selnevik_account);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = mApp.getCache().getUserNickname();
		// Fixed path under external storage, so every capture overwrites the previous photo; the
		// RESULT_CAPTURE branch crops from this same file.
		tempFile = new File(Environment.getExternalStorageDirectory() + "/w120plus/w120head.jpg");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_activity_userinfo2, null);
		ftm = getFragmentManager();
		// initView runs after view is assigned above, because it finds every child through that
		// field.
		initTitleBarLayout();
		initView();
		hideMainBottom();
		return view;
	}

	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
		// The cached image path is keyed by username and reloaded on every resume, so the icon is
		// shown again after returning from other screens.
		String imagePath = mApp.getCache().getAccountImageURI(mApp.getCache().getUsername());
		if (imagePath != null && !imagePath.isEmpty()) {
			uri = Uri.fromFile(new File(imagePath));
			iv_head_icon.setImageURI(uri);
		}
	
    }

	@Override
	public boolean onBack() {
		// Restores the toggle before the base class handles the back navigation.
		showToggle();
		return super.onBack();
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.delpwdBtn:
			menuWindow = new EditeAccountPopupWindow(getActivity(), this,
					mApp.getCache().getUsername(), mApp.getCache().getPassword());
			menuWindow.showAtLocation((View) getActivity().findViewById(
					com.module.cloud.R.id.RelativeLayout01), Gravity.CENTER, 0, 0);
			break;
		case R.id.iv_head_icon:
			// A null or empty flag means the user has not yet agreed to the head-icon terms;
			// headService stores "1" on agreement, so later taps go straight to the picker.
			String isHeadService = mApp.getCache().getHeadService();
			if(isHeadService==null || isHeadService.equals("")){
				headService();
			}else {
				showChooseDialog();
			}
			break;
		case R.id.tvPayMethod:
			FragmentTools.startFragment(getActivity(),new SelnevikCloudPayMethodFragment(),R.id.content_frame);
			break;
		case R.id.tvMyOrder:
			Intent intent = new Intent(getActivity(),MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.tvProductList:
			FragmentTools.startFragment(getActivity(),new ProductListFragment(),R.id.content_frame);
			break;
		case R.id.tvFeedBack:
			FragmentTools.startFragment(getActivity(),new FeedBackFragment(),R.id.content_frame);
			break;
		case R.id.title_left_image_back:
			onBack();
			break;
		case R.id.tvContactUs:
			FragmentTools.startFragment(getActivity(),new ContactUsFragment(),R.id.content_frame);
			break;
		case R.id.changpwdBtn:
			FragmentTools.startFragment(getActivity(),new ChangePasswordFragment(),R.id.content_frame);
			break;
		case R.id.edit_del:
			editNickname.setText("");
			break;
		case R.id.logoutBtn:
		// The button and the row share one handler, so both open the same confirmation dialog.
		case R.id.log_out_rl:
			logOut();
			break;
		default:
			break;
		}
	}

	/**
	 * Full-screen consent dialog. OK records the flag and continues into the picker; cancel only
	 * dismisses, so the next tap asks again.
	 */
	private void headService() {
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_formatsd_dialog);
		Button cancel_btn = (Button) dialog.findViewById(R.id.custom_dialog_cancel_1);
		Button ok_btn = (Button) dialog.findViewById(R.id.custom_dialog_ok_1);
		TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_tv);
		dialog_content.setText(R.string.selnevik_head_service);
		dialog_content.setGravity(Gravity.LEFT);
		cancel_btn.setText(getResources().getString(com.module.view.R.string.selnevik_cancle));
		ok_btn.setText(getResources().getString(R.string.selnevik_iagree));
		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mApp.getCache().setHeadService("1");
				dialog.dismiss();
				showChooseDialog();
			}

		});
		cancel_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Logout confirmation; the teardown runs only when YES is pressed.
	 */
	private void logOut() {
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_formatsd_dialog);
		LinearLayout backLy = (LinearLayout) dialog.findViewById(R.id.prv_background);
		backLy.setVisibility(View.GONE);
		LinearLayout dialogLy = (LinearLayout) dialog.findViewById(R.id.dialog_back);
		dialogLy.setVisibility(View.VISIBLE);
		
		Button cancel_btn = (Button) dialog.findViewById(R.id.dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.dialog_ok);
		TextView dialog_title = (TextView) dialog.findViewById(com.module.base.R.id.dialog_title);
		TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
		ok_btn.setText(R.string.YES);
		cancel_btn.setText(R.string.NO);
		dialog_title.setText(R.string.selnevik_main_left_log_out_notice);
		dialog_content.setText(R.string.selnevik_main_left_log_out_content);
		dialog_content.setTextSize(19);
		cancel_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// sendLogout builds its URL right away from the cached username and password, so
				// clearing the password a few lines later does not affect the request. The order
				// after that is MQTT teardown, account clear, password reset, and finishing the
				// activity.
				sendLogout();
				NativeAgent.destroyAllMqtt();
				MainApplication.AccountManager.clear();
				MainApplication.AccountManager.clear();
				mApp.getCache().setPassword(null);
				mApp.isSendGCMNotifiaction = null;
				dialog.dismiss();
				getActivity().finish();
			}
		});
	}
	
	/**
	 * Fire-and-forget logout request; the result is only logged, and the local logout goes ahead
	 * whether it succeeds or fails.
	 */
	private void sendLogout(){
		String url = SystemUtility.userLogout2(mApp.getCache().getUsername(),mApp.getCache().getPassword());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] headers, byte[] responBody) {
				// Decodes the body with the platform default charset for logging only.
				String response = new String(responBody);
				LOG.e(response);
			}
			@Override
			public void onFailure(int arg0, Header[] headers, byte[] response, Throwable arg3) {
				// no body when the request fails before a response arrives
				if (response != null) {
					LOG.e(new String(response));
				}
			}
		});
	}
	
	// 监听
		private boolean isNameEditable = false;
		/**
		 * Toggles the soft keyboard and flips between read-only and edit mode; isNameEditable
		 * records which mode is current.
		 */
		View.OnClickListener editUsernameListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
				if (isNameEditable) {
					// 再次点击，关闭输入法
					showEdit(false);
				} else {
					// 可输入状态
					showEdit(true);
				}
			}
		};

		/**
		 * On the IME Done action, hides the keyboard and leaves edit mode; returning false leaves
		 * the event for default handling too.
		 */
		TextView.OnEditorActionListener userNameActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					showEdit(false);
				}
				return false;
			}
		};
	
	/**
	 * Binds every view and click listener. It needs view to be inflated already and is called once
	 * per onCreateView.
	 */
	private void initView() {
		LinearLayout ll_head = (LinearLayout) view.findViewById(R.id.rl_icon);
        iv_head_icon = (ImageView) view.findViewById(R.id.iv_head_icon);
        iv_head_icon.setOnClickListener(this);
        ll_head.setOnClickListener(this);
		log_out_rl = (RelativeLayout) view.findViewById(R.id.log_out_rl);
		log_out_rl.setOnClickListener(this);
		changpwdBtn = (RelativeLayout) view.findViewById(R.id.changpwdBtn);
		logoutBtn =  (Button) view.findViewById(R.id.logoutBtn);
		logoutBtn.setOnClickListener(this);
		delpwdBtn = (RelativeLayout) view.findViewById(R.id.delpwdBtn);
		delpwdBtn.setVisibility(View.VISIBLE);
		changpwdBtn.setOnClickListener(this);
		delpwdBtn.setOnClickListener(this);
		
		editNickname = (EditText) view.findViewById(R.id.User_ed);
		editNickname.setOnClickListener(this);
		// ByteLimitWatcher is attached before the cached nickname is filled in; judged by its name
		// and argument it limits the field, but its code is not part of this file.
		ByteLimitWatcher byteLimitWatcher = new ByteLimitWatcher(editNickname);
		editNickname.addTextChangedListener(byteLimitWatcher);
		editNickname.setOnEditorActionListener(userNameActionListener);
		// The field starts disabled; only edit_img, through showEdit, makes it editable.
		editNickname.setEnabled(isNameEditable);
		edit_img = (ImageView) view.findViewById(R.id.edit_img);
		edit_img.setOnClickListener(editUsernameListener);
		edit_del = (ImageView) view.findViewById(R.id.edit_del);
		edit_del.setOnClickListener(this);
		
		tvPayMethod = (TextView) view.findViewById(R.id.tvPayMethod);
		tvPayMethod.setOnClickListener(this);
		tvMyOrder = (TextView) view.findViewById(R.id.tvMyOrder);
		tvMyOrder.setOnClickListener(this);
		tvProductList = (TextView) view.findViewById(R.id.tvProductList);
		tvProductList.setOnClickListener(this);
		tvFeedBack = (TextView) view.findViewById(R.id.tvFeedBack);
		tvFeedBack.setOnClickListener(this);
		tvContactUs = (TextView) view.findViewById(R.id.tvContactUs);
		tvContactUs.setOnClickListener(this);

		String useremail = mApp.getCache().getUsername();
		TextView emailText = (TextView) view.findViewById(R.id.email_tv);
		// A missing username leaves the email field showing its layout default.
		if (useremail != null) {
			emailText.setText(useremail);
		}
		String nickname = mApp.getCache().getUserNickname();
		if (nickname != null) {
			editNickname.setText(nickname);
		}
		// This watcher is added after the cached nickname is set above, so that initial setText
		// neither writes back to the cache nor posts an event. From here on, every change does
		// both.
		editNickname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				String nickname = arg0.toString();
				if ((nickname != null) && (nickname.length() > 0)){
					mApp.getCache().setUserNickname(nickname);
				}else{
					mApp.getCache().setUserNickname("");
				}
				// Posted on every change, so listeners update while the user types, not only when
				// editing ends.
				EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
			}
		});
		editNickname.setOnEditorActionListener(userNameActionListener);
	}
	
	/**
	 * Keeps edit_img and edit_del mutually exclusive: the pencil shows in read-only mode, and the
	 * clear button shows while editing.
	 */
	private void showEdit(boolean isShow) {
		if (isShow) {
			// 可输入状态
			isNameEditable = true;
			editNickname.setEnabled(true);
			editNickname.requestFocus();
			// 定位到末尾
			editNickname.findFocus();
			// Puts the cursor after the last character; for "Anna" the selection becomes index 4.
			editNickname.setSelection(editNickname.getText().length());
			edit_img.setVisibility(View.GONE);
			edit_del.setVisibility(View.VISIBLE);
		} else {
			isNameEditable = false;
			editNickname.setEnabled(false);
			edit_img.setVisibility(View.VISIBLE);
			edit_del.setVisibility(View.GONE);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case RESULT_CAPTURE:
				if (resultCode == getActivity().RESULT_OK) {
					starCropPhoto(Uri.fromFile(tempFile));
				}
				break;
			case RESULT_PICK:
				if (resultCode == getActivity().RESULT_OK) {
					// A pick result with no data URI is dropped by starCropPhoto's null check.
					starCropPhoto(data.getData());
				}
				break;
			case CROP_PHOTO:
				if (resultCode == getActivity().RESULT_OK) {
					if (data != null){
						// Set before setPicToView, so if the upload there fails the flag stays
						// true and onStop tries setHeadIcon again with the same uri.
						isSetHeadIcon = true;
						setPicToView(data);
					}
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On API 23 and later both camera and storage-read must be granted; if either is missing both
	 * are requested, and takePicture then runs from onRequestPermissionsResult. The rationale
	 * toast is tied to the camera permission only.
	 */
	private void autoObtainCameraPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
					ToastUtil.showToast(R.string.permission_camera3);
				}
				requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);
			} else {
				takePicture();
			}
		} else {
			takePicture();
		}
	}
	
	/**
	 * True only when external storage is mounted read-write; the camera flow writes tempFile
	 * there.
	 */
	public static boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
			// Only the first result, the camera permission in the order requested, is checked
			// before taking the picture.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePicture();
			} else {
				ToastUtil.showToast(R.string.permission_camera1);
			}
		}
	}
	
	private void takePicture() {
		if (hasSdcard()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(getActivity(), "com.selnevik.w120plus.fileprovider", tempFile);
				if (!tempFile.exists()) {
					// Creates only the immediate parent folder, which is enough for the one-level
					// path set in onCreate.
					tempFile.getParentFile().mkdir();
				}
			} else {
				uri = Uri.fromFile(tempFile);
			}
			// Lets the camera app open the shared URI given as EXTRA_OUTPUT.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RESULT_CAPTURE);
		} else {
			ToastUtil.showToast(R.string.permission_camera2);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Every stop, including navigating to another screen, syncs the nickname and the cropped
		// icon.
		setHeadNikename();
	}
	
    private void setHeadNikename(){
    	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard in case the user left while still editing the nickname.
		imm.hideSoftInputFromWindow(editNickname.getWindowToken(), 0);
		String nickname = mApp.getCache().getUserNickname();
		// Calls setUserAlias when the cached nickname differs from the onCreate snapshot, for
		// example name "Anna" and cache "Ann". name is not updated afterwards, so each later stop
		// of this instance calls it again.
		if ((nickname != null)&&((name == null)||(!name.equals(nickname)))){
			SystemUtility.setUserAlias();
		}
		if ((uri != null) && (isSetHeadIcon)){
		    try {
				SystemUtility.setHeadIcon(uri);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	    }
		// Cleared whether or not the upload succeeded, so a failure here is not retried on the
		// next stop.
		isSetHeadIcon = false;
    }

    // 头像选择
    private void showChooseDialog() {
        //实例化SelectPicPopupWindow
        menuWindowSelectPic = new SelectPicPopupWindow(getActivity(), itemsOnClick);
        //显示窗口
        menuWindowSelectPic.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
    }

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // The popup is dismissed first, so it is gone before the camera or gallery opens.
        public void onClick(View v) {
        	menuWindowSelectPic.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo: {
                    // When storage is not mounted, tapping take-photo does nothing; takePicture
                    // shows its toast only when reached.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        autoObtainCameraPermission();
                    }
                    break;
                }
                case R.id.btn_pick_photo: {
                    // Gallery pick filtered to images; the chosen URI returns under RESULT_PICK
                    // and then goes on to cropping.
                    Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                    intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); // 设置文件类型
                    startActivityForResult(intentFromGallery, RESULT_PICK);
                    break;
                }
                default:
                    break;
            }
        }
    };
    
    /**
	 * 裁剪图片方法实现
	 * @param uri
	 */
	public void starCropPhoto(Uri uri) {

		// A null URI ends the flow with no crop and no message.
		if (uri == null) {
			return;
		}
		Intent intent = new Intent();
		
		intent.setClass(getActivity(), ClipHeaderActivity.class);
		intent.setData(uri);
		//设置裁剪图片宽高
		intent.putExtra("side_length", 400);
		// The cropped image comes back under CROP_PHOTO, whose Intent data carries the result URI.
		startActivityForResult(intent, CROP_PHOTO);
	}
	
	/**
	 * Stores the cropped URI for onStop, then sends it. On an IO failure it returns before
	 * updating the image view or posting the refresh event, so the screen keeps the old icon.
	 */
	private void setPicToView(Intent data) {// 设置图片在view中显示
		uri = data.getData();
		if (uri == null)
			return;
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
		EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
	}
	
	/**
	 * Shows the hint only for isDel true; false does nothing.
	 */
	public void onBirthCallBack(boolean isDel) {
		if (isDel) {
			showDelHint();
		}
	}
	
	/**
	 * Single-button notice showing the username; setCanceledOnTouchOutside(false) means tapping
	 * outside the dialog does not dismiss it, and the OK button does.
	 */
	private void showDelHint() {
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(false);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.aw1_dialog_delhint);
		LinearLayout dialogLy = (LinearLayout) dialog.findViewById(R.id.dialog_back);
		dialogLy.setVisibility(View.VISIBLE);
		Button ok_btn = (Button) dialog.findViewById(R.id.dialog_only_ok);
		TextView dialog_title = (TextView) dialog.findViewById(com.module.base.R.id.dialog_title);
		TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
		dialog_content.setText(mApp.getCache().getUsername());
		dialog_content.setTextSize(19);
		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
}
