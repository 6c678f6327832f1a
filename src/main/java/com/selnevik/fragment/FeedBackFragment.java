/*
 * Lets the user attach a picture to feedback. Tapping the image opens a popup menu, and both
 * choices end in the same crop screen, whose result is shown in that image. The camera branch
 * checks runtime permissions first and makes the camera write into tempFile, which is later read
 * back as the crop input; the gallery branch passes the picked URI straight on. Results return
 * through onActivityResult, keyed by three request codes, and permission answers return through
 * onRequestPermissionsResult under a fourth code. isFeedBack is set before either branch and
 * forwarded to the crop screen as an extra.
 */
package com.selnevik.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.custom.clipheader.ClipHeaderActivity;
import com.selnevik.custom.view.SelectPicPopupWindow;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.io.File;

public class FeedBackFragment extends SelnevikBaseFragment {

    /**
     * Request codes for onActivityResult: camera capture, gallery pick and crop. The three values
     * must stay distinct so each result reaches its own branch.
     */
    private static final int RESULT_CAPTURE = 100;
    private static final int RESULT_PICK = 101;
    private static final int CROP_PHOTO = 102;
    /**
     * Separate code for the permission request; it only has to match the case in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;

    private View view;
    private ImageView cloud_feedback_picture;
    /**
     * Shared between takePicture, which hands it to the camera as EXTRA_OUTPUT, and the
     * RESULT_CAPTURE branch, which reads it back as the crop input.
     */
    private File tempFile;//拍照后文件
    private boolean isSetHeadIcon = false;
    private Uri uri;
    private SelectPicPopupWindow menuWindowSelectPic;
    private boolean isFeedBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is fixed, so every capture overwrites the previous photo.
        tempFile = new File(Environment.getExternalStorageDirectory() + "/w120plus/w120head.jpg");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 图片上传选择
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is closed before the choice is acted on. This listener is only attached to
            // the popup built in showChooseDialog, so the field is already set here.
            menuWindowSelectPic.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:// 拍照
                    isFeedBack = true;
                    // Without mounted external storage the camera branch does nothing and shows no
                    // message, since tempFile lives there.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        autoObtainCameraPermission();
                    }
                    break;
                case R.id.btn_pick_photo:// 从相册中选择
                    isFeedBack = true;
                    // ACTION_PICK on the external images collection lets the user choose one
                    // picture; its content URI comes back in the result's data.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                    startActivityForResult(intent, RESULT_PICK);
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.feed_back_fragment, null);
        //显示标题
        initActionTitle();
        initView();
        return view;
    }

    /**
     * 初始化标题栏
     */
    private void initActionTitle() {
        // The title bar belongs to the host activity, so these views are looked up there; the
        // activity layout must contain these ids, or the casts and calls that follow fail.
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.w120_titlebar);
        layout.setBackgroundColor(getResources().getColor(R.color.w120_title));
        ImageButton back = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
        back.setImageResource(R.drawable.w020_h_back);
        TextView title = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
        title.setText(R.string.cloud_feedback);
        title.setTextColor(getResources().getColor(com.module.base.R.color.white));
        title.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    private void initView() {
        cloud_feedback_picture = (ImageView) view.findViewById(com.module.cloud.R.id.cloud_feedback_picture);
        // The fragment itself is the listener, and its onClick below handles this id.
        cloud_feedback_picture.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.module.cloud.R.id.cloud_feedback_picture) {
            showChooseDialog();
        }
    }

    /**
     * 显示菜单
     */
    private void showChooseDialog() {
        // A new popup is built on each tap and stored so itemsOnClick can dismiss it; it is
        // anchored at the bottom centre of the activity's RelativeLayout01 view.
        menuWindowSelectPic = new SelectPicPopupWindow(getActivity(), itemsOnClick);
        menuWindowSelectPic.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_CAPTURE:
                if (resultCode == getActivity().RESULT_OK) {
                    // The camera wrote the photo to tempFile through EXTRA_OUTPUT, so the crop
                    // input is built from that file rather than from data.
                    starCropPhoto(Uri.fromFile(tempFile));
                }
                break;
            case RESULT_PICK:
                if (resultCode == getActivity().RESULT_OK) {
                    // The gallery returns the chosen picture's URI in data; a null URI is dropped
                    // in starCropPhoto.
                    starCropPhoto(data.getData());
                }
                break;
            case CROP_PHOTO:
                if (resultCode == getActivity().RESULT_OK) {
                    // A successful crop that carries no result intent is ignored, and the image
                    // stays unchanged.
                    if (data != null) {
                        isSetHeadIcon = true;
                        setPicToView(data);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片方法实现
     */
    public void starCropPhoto(Uri uri) {
        // A null input ends the flow silently, with no crop screen and no message.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), ClipHeaderActivity.class);
        intent.setData(uri);
        // The crop screen receives a side length of 400 and the isFeedBack flag, and its answer
        // returns under CROP_PHOTO.
        intent.putExtra("side_length", 400);
        intent.putExtra("isfeed_back", isFeedBack);
        startActivityForResult(intent, CROP_PHOTO);
    }

    private void setPicToView(Intent picdata) {
        // The field is assigned before the null check, so a result without a URI clears it while
        // the view keeps its old picture.
        uri = picdata.getData();
        if (null == uri) {
            return;
        }
        cloud_feedback_picture.setImageURI(uri);
    }

    private void autoObtainCameraPermission() {
        // Runtime checks only run on Android M and above; on older versions the permissions are
        // granted at install, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

            int hasStoragePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            // The request is skipped only when both the camera and the read storage permissions
            // are already granted; if either is missing, both are asked for together.
            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED && hasStoragePermission == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                // The explanatory toast appears only when the system reports that the camera
                // permission was denied before; the request is made either way.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    ToastUtil.showToast(R.string.permission_camera3);
                }
                // Calling the fragment's requestPermissions, rather than the activity's, routes
                // the answer to this fragment's onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);
            }
        } else {
            takePicture();
        }
    }

    /**
     * 判断是否存在SD卡
     */
    public static boolean hasSdcard() {
        String status = Environment.getExternalStorageState();
        // Returns true only for MEDIA_MOUNTED; read-only or removed storage counts as absent.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE:
                // grantResults follows the order of the request, so index 0 is the camera
                // permission. An empty array, as when the request is interrupted, falls through to
                // the denial toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                } else {
                    ToastUtil.showToast(R.string.permission_camera1);
                }
                break;
        }
    }

    private void takePicture() {
        if (hasSdcard()) {
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri fileUri;
            // From Android N a file URI may not be passed to another app, so the file is shared
            // through a FileProvider content URI; older versions use the plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(getActivity(), "com.selnevik.w120plus.fileprovider", tempFile);
            } else {
                fileUri = Uri.fromFile(tempFile);
            }
            intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // The answer arrives as RESULT_CAPTURE. Its data is not read; only tempFile is.
            startActivityForResult(intentFromCapture, RESULT_CAPTURE);
        } else {
            ToastUtil.showToast(R.string.permission_camera2);
        }
    }

    @Override
    public boolean onBack() {
        // Pops this fragment off the back stack, then returns whatever the base class decides.
        getActivity().getSupportFragmentManager().popBackStack();
        return super.onBack();
    }
}
