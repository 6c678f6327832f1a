/*
 * Builds a feedback form with a title, a body, a choice between product and cloud service, and up
 * to three images, then hands them all to the presenter's sendFeedBack. Images come from the
 * camera, which writes into a per-slot file, or from a gallery pick. onActivityResult routes each
 * result to setImagView, which scales, JPEG-compresses and EXIF-rotates the image into the slot
 * named by picSlot. The flags isHavepic1 to isHavepic3 and bmp1 to bmp3 hold slot state, and
 * showPic's delete shifts later images down. Draft text and the choice live in CM.mCache, and
 * images in the shared mfeedBack list; onBack saves or clears both.
 */
package com.belrazo.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.base.data.CM
import com.base.utils.Log
import com.base.utils.ToastUtil
import com.login.mvp.contract.FeedbackContract
import com.login.mvp.presenter.FeedbckPresenter
import com.module.wdb80.R
import com.view.SelectPicturePopupWindow
import com.view.rounded.RoundedImageView

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList

class FeedbackFragment : WdbMvpBaseFragment<FeedbackContract.IPresenter>(),
        FeedbackContract.IView {
    /**
     * Read from CM.mCache in initData and passed as the first argument of sendFeedBack.
     */
    private var mUserEmail: String? = null
    /**
     * Decoded, rotated image for each slot; bmp1 to bmp3 are only meaningful while the matching
     * isHavepic flag is set.
     */
    private var bmp1: Bitmap? = null
    private var bmp2: Bitmap? = null
    private var bmp3: Bitmap? = null
    /**
     * Slot flags are kept as a prefix: whenever slot n is flagged, every lower slot is too. onBack
     * and showPic rely on this when they treat the highest set flag as the image count.
     */
    private var isHavepic1: Boolean = false
    private var isHavepic2: Boolean = false
    private var isHavepic3: Boolean = false
    private var mfeedBack:ArrayList<Bitmap?>? = null
    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_left_more_feedback
    }

    override fun registerPresenter(): Class<FeedbckPresenter> {
        return FeedbckPresenter::class.java
    }

    /**
     * Only File objects are built here, nothing is written. The camera writes into tempFile1 to
     * tempFile3, and tempFile is reassigned before setImagView ever reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tempFile = File(Environment.getExternalStorageDirectory()
                .toString() + "/Smart Doorbell" + "/" + "feedBack" + ".jpg")
        tempFile1 = File(Environment.getExternalStorageDirectory()
                .toString() + "/Smart Doorbell" + "/" + "feedBack1" + ".jpg")
        tempFile2 = File(Environment.getExternalStorageDirectory()
                .toString() + "/Smart Doorbell" + "/" + "feedBack2" + ".jpg")
        tempFile3 = File(Environment.getExternalStorageDirectory()
                .toString() + "/Smart Doorbell" + "/" + "feedBack3" + ".jpg")
        // mfeedBack is the shared list from accountManager, so images left in it survive this fragment and are
        // restored by initmFeedBack.
        mfeedBack = accountManager.mfeedBacktList
    }

    override fun initData() {
        super.initData()
        mUserEmail = CM.mCache?.username

        initTitle()
    }

    /**
     * initmFeedBack runs before the listeners are attached, so restored images already have their
     * flags set when the first click is handled.
     */
    override fun initView() {
        super.initView()
        initmFeedBack()
        // A filled slot opens the preview with its delete button; an empty slot first records
        // picSlot and then opens the chooser. picSlot must be set first because the later activity
        // result reads it to pick the target slot.
        view!!.findViewById<ImageView>(R.id.pic_img1).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                LOG.e("FFFFF"+isHavepic1)
               if (isHavepic1){
                   showPic(bmp1,1)
               }else {
                   picSlot = 1
                   showChooseDialog()
               }
            }

        })

        view!!.findViewById<ImageView>(R.id.pic_img2).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (isHavepic2){
                   showPic(bmp2,2)
                }else {
                    picSlot = 2
                    showChooseDialog()
                }
            }
        })

        view!!.findViewById<ImageView>(R.id.pic_img3).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (isHavepic3){
                    showPic(bmp3,3)
                }else {
                    picSlot = 3
                    showChooseDialog()
                }
            }

        })


        //反馈产品云服务选择
        val aboutFeedback = CM.mCache?.aboutFeedback
        // The cached keys are "Product_cg" and "Cloud_Service", but about gets "Cloud Service"
        // with a space. Any other cached value, such as "failed" after a successful send or null
        // on a first visit, leaves the checkboxes as the layout sets them and about at
        // "Product_cg".
        if (aboutFeedback == "Product_cg") {
            about = "Product_cg"
            view!!.findViewById<CheckBox>(R.id.feedBackProduct_cb).isChecked = true
            view!!.findViewById<CheckBox>(R.id.feedBackCloudService_cb).isChecked = false
        } else if (aboutFeedback == "Cloud_Service") {
            about = "Cloud Service"
            view!!.findViewById<CheckBox>(R.id.feedBackCloudService_cb).isChecked = true
            view!!.findViewById<CheckBox>(R.id.feedBackProduct_cb).isChecked = false
        }
        val titles = CM.mCache?.titleFeedback
        val contens = CM.mCache?.contentFeedback

        // A draft left by an earlier visit is restored (none on the first visit); the checkbox, send
        // and back listeners are attached either way.
        run {
            view!!.findViewById<EditText>(R.id.feedBackTitle_et).setText(titles)
            view!!.findViewById<EditText>(R.id.feedBackContent_et).setText(contens)

            // The two checkboxes act like radio buttons. A click on a checked Product box would
            // uncheck it, so it is re-checked; every click ends with Product checked and Cloud
            // Service unchecked.
            view!!.findViewById<CheckBox>(R.id.feedBackProduct_cb).setOnClickListener {
                if (!view!!.findViewById<CheckBox>(R.id.feedBackProduct_cb).isChecked) {
                    view!!.findViewById<CheckBox>(R.id.feedBackProduct_cb).isChecked = true
                }
                view!!.findViewById<CheckBox>(R.id.feedBackCloudService_cb).isChecked = false
                about = "Product_cg"
            }

            // The same pairing from the other side: every click ends with Cloud Service checked
            // and about set to the value sent.
            view!!.findViewById<CheckBox>(R.id.feedBackCloudService_cb).setOnClickListener {
                if (view!!.findViewById<CheckBox>(R.id.feedBackCloudService_cb).isChecked) {
                    view!!.findViewById<CheckBox>(R.id.feedBackProduct_cb).isChecked = false
                }
                view!!.findViewById<CheckBox>(R.id.feedBackCloudService_cb).isChecked = true
                about = "Cloud Service"
            }

            //添加提交按钮
            view!!.findViewById<Button>(R.id.send_btn).setOnClickListener {
                // Nothing is sent unless both the title and the content are non-empty, and an
                // empty field gives no message. The reply arrives through onSuccess or onError.
                val contenet = view!!.findViewById<EditText>(R.id.feedBackContent_et).text.toString()
                val title = view!!.findViewById<EditText>(R.id.feedBackTitle_et).text.toString()
                if (view!!.findViewById<EditText>(R.id.feedBackTitle_et).length() > 0) {
                    if (view!!.findViewById<EditText>(R.id.feedBackContent_et).length() > 0) {
                        presenter.sendFeedBack(mUserEmail, title, contenet, about,isHavepic1,isHavepic2,isHavepic3,bmp1,bmp2,bmp3)
                    }
                }
            }
            //标题栏返回按钮
            activity?.findViewById<ImageView>(R.id.actionBack_ibtn)?.setOnClickListener {
                // Leaving through onBack, rather than popping directly, saves or clears the draft
                // first.
                onBack()
            }
        }
    }

    //在显示反馈解决完成的UI界面上再次显示
    private fun showResultDialog(resId: Int) {
        // Shown only after a successful send and not dismissable by an outside touch.
        val dialog = Dialog(activity, R.style.dialog)
        val window = dialog.window
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window.setContentView(R.layout.wdb80_frag_left_feedback_send_success_dialog)
        dialog.setCanceledOnTouchOutside(false)
        val userLoginName = dialog.findViewById<View>(R.id.userLoginName_tv) as TextView
        val remainderhead = dialog.findViewById<View>(R.id.pushmsgName_tv) as TextView
        val remaindernum = dialog.findViewById<View>(R.id.pushmsgTime_tv) as TextView
        remainderhead.setText(R.string.wdb80FragDialog_reminder)
        remainderhead.setVisibility(View.VISIBLE)
        remaindernum.setVisibility(View.GONE)
        userLoginName.setText(resId)
        userLoginName.setVisibility(View.VISIBLE)

        val btn_ok = dialog.findViewById<View>(R.id.feedBackSendOk_btn) as Button
        btn_ok.text = resources.getString(R.string.wdb80FragLeftMoreFeedbackDialog_ok)
        btn_ok.setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
                // Clearing the shared list before onBack stops the sent images from being restored
                // on the next visit. With isSuccess true, onBack also blanks the cached text and
                // leaves the list untouched.
                mfeedBack?.clear()
                onBack()

            }
        }

        dialog.show()
    }

    /**
     * Created on the first showChooseDialog call and reused afterwards, so the callback below is
     * attached only once.
     */
    private var menuWindowSelectPic: SelectPicturePopupWindow? = null

    /**
     * Slot (1 to 3) that the pending camera or gallery result will fill. Only the image click
     * listeners set it.
     */
    private var picSlot = 1
    /**
     * 显示图片选择框
     */
    private fun showChooseDialog() {
        if (menuWindowSelectPic == null) {
            initPopWindow()
        }
        menuWindowSelectPic?.showPopupWindow(view!!)
    }

    private fun initPopWindow() {
        menuWindowSelectPic = SelectPicturePopupWindow(activity!!)
        menuWindowSelectPic?.setCallBack(object : SelectPicturePopupWindow.CallBack {
            override fun takePhoto(content: String) {
                // When external storage is not mounted, choosing the camera does nothing.
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    //权限检测
                    autoObtainCameraPermission()
                }
            }

            override fun choosePhoto(content: String) {
                val intent = Intent(Intent.ACTION_PICK, null)
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                // The picked image returns in onActivityResult under RESULT_PICK.
                startActivityForResult(intent, RESULT_PICK)
            }
        })
    }

    private fun autoObtainCameraPermission() {
        // From M onward both the camera and storage-read permissions must be granted at run time.
        // If either is missing, both are requested under CAMERA_PERMISSIONS_REQUEST_CODE and the
        // camera is not opened here. Below M, permissions are granted at install, so it opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //有调起相机拍照。
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                //执行拍照
                takePicture()
            } else {
                //没有权限，申请权限。
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!,
                                Manifest.permission.CAMERA))
                    // shouldShowRequestPermissionRationale is true only after the user has already
                    // denied the camera once, so the explanatory toast appears from the second
                    // attempt on.
                    ToastUtil.showToast(activity!!, R.string.permission_camera3)
                requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE),
                        CAMERA_PERMISSIONS_REQUEST_CODE)
            }
        } else {
            takePicture()
        }
    }

    /**
     * 执行拍照，跳转系统相机。
     */
    private fun takePicture() {
        if (hasSdcard()) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Any picSlot other than 1 or 2 maps to tempFile3.
            tempFile = if (picSlot == 1) tempFile1 else if (picSlot == 2) tempFile2 else tempFile3
            val uritempFile: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uritempFile = FileProvider.getUriForFile(activity!!, "com.selnevik.selnevik.fileprovider", tempFile!!)
            } else {
                uritempFile = Uri.fromFile(tempFile)
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile)
            // With EXTRA_OUTPUT set, the camera writes the full-size photo into the slot file, and
            // the result intent's data is not used.
            startActivityForResult(intent, RESULT_CAPTURE)
        } else {
            ToastUtil.showToast(activity!!, R.string.permission_camera2)
        }

    }

    fun hasSdcard(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    private fun initmFeedBack() {
        // List size maps onto the slots: size 1 fills slot 1 and reveals slot 2, size 2 fills two
        // and reveals slot 3, and size 3 fills all. Size 0 keeps the layout defaults, and a size
        // above 3 matches no branch and restores nothing.
        if (mfeedBack!!.size > 0){
            if (mfeedBack != null && mfeedBack!!.size == 1){
                bmp1 = mfeedBack?.get(0)
                view!!.findViewById<ImageView>(R.id.pic_img1).setImageBitmap(mfeedBack?.get(0))

                view!!.findViewById<ImageView>(R.id.pic_img2).visibility = View.VISIBLE

                isHavepic1 = true
            }else if (mfeedBack!!.size == 2){
                bmp1 = mfeedBack?.get(0)
                bmp2 = mfeedBack?.get(1)
                view!!.findViewById<ImageView>(R.id.pic_img1).setImageBitmap(mfeedBack?.get(0))
               view!!.findViewById<ImageView>(R.id.pic_img2).setImageBitmap(mfeedBack?.get(1))

                view!!.findViewById<ImageView>(R.id.pic_img2).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.pic_img3).visibility = View.VISIBLE

                isHavepic1 = true
                isHavepic2 = true
            }else if (mfeedBack != null && mfeedBack!!.size == 3){
                bmp1 = mfeedBack?.get(0)
                bmp2 = mfeedBack?.get(1)
                bmp3 = mfeedBack?.get(2)
                view!!.findViewById<ImageView>(R.id.pic_img1).setImageBitmap(mfeedBack?.get(0))
               view!!.findViewById<ImageView>(R.id.pic_img2).setImageBitmap(mfeedBack?.get(1))
                view!!.findViewById<ImageView>(R.id.pic_img3).setImageBitmap(mfeedBack?.get(2))

                view!!.findViewById<ImageView>(R.id.pic_img2).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.pic_img3).visibility = View.VISIBLE

                isHavepic1 = true
                isHavepic2 = true
                isHavepic3 = true
            }
        }
    }

    /**
     * A cancelled or failed result matches no inner branch and only reaches super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RESULT_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // After a capture, tempFile is switched to the file for the slot in picSlot before
                // the uri is built and decoded.
                if (picSlot ==1){tempFile = tempFile1}
                else if (picSlot ==2){tempFile = tempFile2}
                else if (picSlot ==3){tempFile = tempFile3}
                var uritempFile: Uri?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Rebuilt exactly as takePicture built it, so the decode reads the same file
                    // the camera wrote.
                    uritempFile = FileProvider.getUriForFile(activity!!, "com.selnevik.selnevik.fileprovider", tempFile!!)
                } else {
                    uritempFile = Uri.fromFile(tempFile)
                }
                if (uritempFile == null) return
                setImagView(uritempFile)
            }
        } else if (requestCode == RESULT_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return
                val uri = data.data ?: return
                // A picked image is resolved to a real file so the EXIF read has a path, and the
                // picked uri itself is decoded on N and above. A null result ends the pick here.
                tempFile = getFileFromMediaUri(activity!!, uri) ?: return
                var uritempFile: Uri?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uritempFile = uri
                } else {
                    uritempFile = Uri.fromFile(tempFile)
                }
                if (uritempFile == null) return
                setImagView(uritempFile)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The pixels come from the URI, but the EXIF rotation comes from tempFile's path, so both must
     * refer to the same image. An IOException, including FileNotFoundException, leaves the slot
     * unchanged.
     */
    fun setImagView(uri: Uri?) {
        var photoBmp: Bitmap? = null
        try {
            photoBmp = getBitmapFormUri(activity!!, uri!!)
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }

        val photoPath = tempFile!!.absolutePath
        val degree = getBitmapDegree(photoPath)
        var rotatedPhotoBmp: Bitmap? = null
        rotatedPhotoBmp = rotateBitmapByDegree(photoBmp, degree)
        // picSlot says which of the three slots the pending pick or capture fills. Filling a slot
        // also reveals the next slot so the user can add another image.
        if (picSlot == 1){
            isHavepic1 = true
            bmp1 = rotatedPhotoBmp
            view!!.findViewById<ImageView>(R.id.pic_img1).setImageBitmap(rotatedPhotoBmp)

            view!!.findViewById<ImageView>(R.id.pic_img2).visibility = View.VISIBLE
        }else if (picSlot == 2){
            bmp2 = rotatedPhotoBmp
            isHavepic1= true
            isHavepic2 = true

            view!!.findViewById<ImageView>(R.id.pic_img2).setImageBitmap(rotatedPhotoBmp)


            view!!.findViewById<ImageView>(R.id.pic_img3).visibility = View.VISIBLE

        }else if (picSlot == 3){
            isHavepic1 = true
            isHavepic2 = true
            isHavepic3 = true
            view!!.findViewById<ImageView>(R.id.pic_img3).setImageBitmap(rotatedPhotoBmp)
            bmp3 = rotatedPhotoBmp
        }
    }

    /**
     * Returns the rotated copy and recycles the source when a separate bitmap was made. If
     * createBitmap runs out of memory, the unrotated source is returned instead. Example: a
     * 640x480 bitmap with degree 90 comes back as 480x640.
     */
    fun rotateBitmapByDegree(bm: Bitmap?, degree: Int): Bitmap? {
        var returnBm: Bitmap? = null

        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        if (bm != null) {
            try {
                returnBm = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
            } catch (e: OutOfMemoryError) {
            }

        }
        if (returnBm == null) {
            returnBm = bm
        }
        if (bm != returnBm && bm != null) {
            bm.recycle()
        }
        return returnBm
    }

    /**
     * 读取图片属性：旋转的角度

     * @param path 图片绝对路径

     * @return degree 旋转的角度
     */
    fun getBitmapDegree(path: String): Int {
        var degree = 0
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            val exifInterface = ExifInterface(path)
            // 获取图片的旋转信息
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return degree
    }

    @Throws(FileNotFoundException::class, IOException::class)
    fun getBitmapFormUri(ac: Activity, uri: Uri): Bitmap? {
        var input = ac.contentResolver.openInputStream(uri)
        val onlyBoundsOptions = BitmapFactory.Options()
        onlyBoundsOptions.inJustDecodeBounds = true
        onlyBoundsOptions.inDither = true     //optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions)
        input!!.close()
        val originalWidth = onlyBoundsOptions.outWidth

        val originalHeight = onlyBoundsOptions.outHeight

        if (originalWidth == -1 || originalHeight == -1)
            return null
        //图片分辨率以480x800为标准
        val hh = 800f//这里设置高度为800f
        val ww = 480f//这里设置宽度为480f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        var be = 1//be=1表示不缩放
        // Example: a 4000x3000 landscape gives 4000/480 = 8.33, truncated to 8. A 3000x4000
        // portrait gives 4000/800 = 5, which the decoder rounds down to the power of two 4. A
        // square image matches neither branch and is decoded at full size.
        if (originalWidth > originalHeight && originalWidth > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (originalWidth / ww).toInt()
        } else if (originalWidth < originalHeight && originalHeight > hh) {//如果高度高的话根据高度固定大小缩放
            be = (originalHeight / hh).toInt()
        }
        if (be <= 0)
            be = 1
        //比例压缩
        val bitmapOptions = BitmapFactory.Options()
        bitmapOptions.inSampleSize = be//设置缩放比例
        bitmapOptions.inDither = true     //optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888//optional
        input = ac.contentResolver.openInputStream(uri)
        var bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions)
        input!!.close()

        return compressImage(bitmap!!)//再进行质量压缩
    }


    /**
     * 质量压缩方法
     */
    fun compressImage(image: Bitmap): Bitmap? {

        val baos = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos)//质量压缩100，默认是此值
        var options = 100
        //循环判断压缩后图片是否大于100kb,大于继续压缩
        while (baos.toByteArray().size / 1024 > 100 && options >= 0) {
            baos.reset()
            //这里压缩options的表示0-100。0表示压缩后以小的空间保存图片
            image.compress(Bitmap.CompressFormat.JPEG, options, baos)
            options -= 10
        }
        val isBm = ByteArrayInputStream(baos.toByteArray())
        return BitmapFactory.decodeStream(isBm, null, null)
    }

    /**
     * 通过uri获取文件绝对路径
     */
    fun getFileFromMediaUri(ac: Context, uri: Uri): File? {
        if (uri.scheme!!.toString().compareTo("content") == 0) {
            val cr = ac.contentResolver
            val cursor = cr.query(uri, null, null, null, null)// 根据Uri从数据库中找
            if (cursor != null) {
                val filePath = try {
                    // The path comes from the MediaStore DATA column of the first row. An empty
                    // cursor, a missing column or a null path falls through to return null.
                    val column = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    if (cursor.moveToFirst() && column >= 0) cursor.getString(column) else null// 获取图片路径
                } finally {
                    cursor.close()
                }
                if (filePath != null) {
                    return File(filePath)
                }
            }
        } else if (uri.scheme!!.toString().compareTo("file") == 0) {
            val file = File(Uri.decode(uri.toString().replace("file://", "")))
            return file
        }
        return null
    }


    override fun onSuccess() {
        // isSuccess is set before the dialog opens, so the onBack reached from its OK button
        // clears the draft instead of saving it.
        isSuccess = true
        showResultDialog(R.string.wdb80FragLeftMoreFeedback_sendSuccess)
    }

    override fun onError(errorMsg: String?) {
        // Clearing isSuccess keeps the draft, so a later back press saves the text and images for
        // a retry. A null message is passed to getFailType as "".
        isSuccess = false
        activity?.let { ToastUtil.showToast(it, ToastUtil.getFailType(errorMsg ?: "")) }
    }

    /**
     * Always returns true and pops the back stack. After a success the cached text is blanked and
     * aboutFeedback is set to "failed", which initView matches to neither checkbox. Otherwise the
     * text and the checked box's key are cached; with neither box checked, the previous key stays.
     */
    override fun onBack(): Boolean {
        if (isSuccess) {
            CM.mCache?.titleFeedback = ""
            CM.mCache?.contentFeedback = ""
            CM.mCache?.aboutFeedback = "failed"
        } else {
            val titles = view!!.findViewById<EditText>(R.id.feedBackTitle_et).text.toString()
            val contens = view!!.findViewById<EditText>(R.id.feedBackContent_et).text.toString()
            val Myabout = CM.mCache?.aboutFeedback
            if (view!!.findViewById<CheckBox>(R.id.feedBackProduct_cb).isChecked) {
                CM.mCache?.aboutFeedback = "Product_cg"
            } else if (view!!.findViewById<CheckBox>(R.id.feedBackCloudService_cb).isChecked) {
                CM.mCache?.aboutFeedback = "Cloud_Service"
            }
            CM.mCache?.titleFeedback=titles
            CM.mCache?.contentFeedback=contens
        }
        // On an unsent exit, the shared list is rewritten with bitmaps up to the highest filled
        // slot. If no slot is filled, the list is emptied.
        if (!isSuccess){
            if (isHavepic3){
                mfeedBack?.clear()
                mfeedBack?.add(bmp1)
                mfeedBack?.add(bmp2)
                mfeedBack?.add(bmp3)
            }else  if (isHavepic2){
                mfeedBack?.clear()
                mfeedBack?.add(bmp1)
                mfeedBack?.add(bmp2)
            }else if (isHavepic1){
                mfeedBack?.clear()
                mfeedBack?.add(bmp1)
            }else {
                mfeedBack?.clear()
            }
        }

        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    /*****************************
     *  权限处理               *
     *****************************/
    //照相和读取存储卡权限
    private val CAMERA_PERMISSIONS_REQUEST_CODE = 3

    /**
     * These request codes let onActivityResult tell a gallery pick from a camera capture.
     */
    private val RESULT_PICK = 101
    private val RESULT_CAPTURE = 100
    /**
     * File of the image currently being placed. It is the camera target and EXIF source after a
     * capture, and the resolved gallery file after a pick.
     */
    private var tempFile: File? = null
    private var tempFile1: File? = null
    private var tempFile2: File? = null
    private var tempFile3: File? = null
    /**
     * Set by onSuccess and onError and read by onBack to decide between clearing and saving the
     * draft.
     */
    private var isSuccess = false

    //反馈选择
    private var about = "Product_cg"

    private fun initTitle() {
        activity?.findViewById<View>(R.id.actionTitle_incl)?.visibility = View.VISIBLE
        activity?.findViewById<TextView>(R.id.actionLeft_tv)
                ?.text = resources.getString(R.string.wdb80FragLeftMore_feedback)
    }

    /**
     * 展示图片
     */
    private fun showPic(bmp: Bitmap?, num :Int){
        val dialog = Dialog(activity, R.style.dialog)
        dialog.setContentView(R.layout.wdb80_frag_feed_pic_dialog)
        dialog.show()
        val window = dialog .getWindow()
        window!!.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT)


        val photoView = dialog.findViewById<View>(R.id.photoView) as RoundedImageView
        dialog.setCanceledOnTouchOutside(false)
        photoView.setImageBitmap(bmp)
        val btndel = dialog.findViewById<View>(R.id.back) as ImageButton
        val btnok = dialog.findViewById<View>(R.id.ok_btn) as ImageButton
        btnok.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        btndel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View) {
                dialog.dismiss()
                if (num == 1){
                    if (isHavepic2){
                        if (isHavepic3){
                            //图片1 图片 2 被选中，图片 3 取消选中
                            isHavepic1 = true
                            isHavepic2 = true
                            isHavepic3 = false
                            //替换图片
                            view!!.findViewById<ImageView>(R.id.pic_img1).setImageBitmap(bmp2)
                            view!!.findViewById<ImageView>(R.id.pic_img2).setImageBitmap(bmp3)
                            bmp1 = bmp2
                            bmp2 = bmp3
                            view!!.findViewById<ImageView>(R.id.pic_img3).setImageResource(R.drawable.ic_wdb80_feedback_add)
                        }else {
                            //仅图片 1 被选中，图片 2 , 3 取消被选中
                            isHavepic1 = true
                            isHavepic2 = false
                            isHavepic3 = false
                            //替换图片
                            view!!.findViewById<ImageView>(R.id.pic_img1).setImageBitmap(bmp2)
                            bmp1 = bmp2
                            view!!.findViewById<ImageView>(R.id.pic_img2).setImageResource(R.drawable.ic_wdb80_feedback_add)
                            view!!.findViewById<ImageView>(R.id.pic_img3).setImageResource(R.drawable.ic_wdb80_feedback_add)

                            view!!.findViewById<ImageView>(R.id.pic_img3).visibility = View.GONE
                        }
                    }else {
                        //全部为选中
                        isHavepic1 = false
                        isHavepic2 = false
                        isHavepic3 = false

                        //添加图片
                        view!!.findViewById<ImageView>(R.id.pic_img1).setImageResource(R.drawable.ic_wdb80_feedback_add)
                        view!!.findViewById<ImageView>(R.id.pic_img2).setImageResource(R.drawable.ic_wdb80_feedback_add)
                        view!!.findViewById<ImageView>(R.id.pic_img3).setImageResource(R.drawable.ic_wdb80_feedback_add)

                        view!!.findViewById<ImageView>(R.id.pic_img2).visibility = View.GONE
                        view!!.findViewById<ImageView>(R.id.pic_img3).visibility = View.GONE

                    }
                }else if (num ==2){
                    if (isHavepic3){
                        isHavepic2 = true
                        isHavepic3 = false


                        //替换图片
                        view!!.findViewById<ImageView>(R.id.pic_img2).setImageBitmap(bmp3)
                        bmp2 = bmp3
                        view!!.findViewById<ImageView>(R.id.pic_img3).setImageResource(R.drawable.ic_wdb80_feedback_add)
                    }else {

                        //仅图片 1 被选中，图片 2 , 3 取消被选中
                        isHavepic2 = false
                        isHavepic3 = false

                        //替换图片
                        view!!.findViewById<ImageView>(R.id.pic_img2).setImageBitmap(bmp3)
                        view!!.findViewById<ImageView>(R.id.pic_img2).setImageResource(R.drawable.ic_wdb80_feedback_add)
                        view!!.findViewById<ImageView>(R.id.pic_img3).setImageResource(R.drawable.ic_wdb80_feedback_add)

                        view!!.findViewById<ImageView>(R.id.pic_img3).visibility = View.GONE
                    }
                }else if (num ==3){

                    // bmp3 is kept, but with its flag cleared, onBack and the slot 3 click ignore
                    // it.
                    isHavepic3 = false

                    //替换图片
                    view!!.findViewById<ImageView>(R.id.pic_img3).setImageResource(R.drawable.ic_wdb80_feedback_add)
                }
            }
        })
    }

    companion object {
        /**
         * Used by the slot 1 click listener to log that slot's flag.
         */
        private val LOG = Log.getLog()
    }
}
