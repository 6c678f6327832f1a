/*
 * Shows a device's snapshot PNG files as a grid, with a multi-select edit mode for sharing and
 * deleting them. On each resume MyTask lists the snapshot folder off the main thread, turns each
 * matching file name into an AlbumRecord with a formatted day and time, sorts the list and hands
 * it to a new Ip116sAlbumAdapter, then asks the media scanner to scan one file. The parent
 * IP116sAlbumFragment's static header views are driven from here: ActionRightImage enters edit
 * mode, ActionRightText toggles select-all, and ActionBack, hideActionTitle, onStop and a
 * confirmed delete restore the normal header. Selections are read from the adapter's static
 * mSelectedImage as string indices into its static filesArray.
 */
package com.selnevik.p70.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.custom.gridimage.ImagePagerActivity;
import com.selnevik.custom.gridimage.Ip116sAlbumAdapter;
import com.selnevik.p70.IP116sMainActivity;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IP116sAlbumPictureFragment extends IP116sBaseFragment implements
        MediaScannerConnectionClient {

    private FragmentManager ftm;
    private GridView gridView;
    /**
     * Snapshot directory of the current device, set in onCreateView; onResume starts MyTask only
     * once this is non-null.
     */
    private File folder;
    private String[] allFiles;
    private String scanpath2;
    private View v;
    private String deviceId;
    /**
     * Filled by MyTask on a background thread and emptied at the start of each run; the edit,
     * select and delete actions do nothing while it is empty.
     */
    private ArrayList<AlbumRecord> listpath = new ArrayList<AlbumRecord>();
    /**
     * Open media scanner connection, or null; replaced by startScan and released in
     * onScanCompleted and onDestroy.
     */
    private MediaScannerConnection conn;
    /**
     * File handed to the scanner in onMediaScannerConnected; MyTask sets it before startScan, so
     * it is ready when the connection callback fires.
     */
    private String SCAN_PATH;
    private static final String FILE_TYPE = "image/*";

    private ImageButton share_btn;
    private Ip116sAlbumAdapter mAdapter;
    private static final Log LOG = Log.getLog();
    /**
     * Display width passed to the adapter's constructor; screenWidth below comes from the same
     * display's metrics and goes to setScreenWidth.
     */
    private int wmWidth;
    /**
     * Most recent listing task, kept so onStop can cancel it when it has not finished.
     */
    private AsyncTask<Void, Void, ArrayList<AlbumRecord>> onStartTask;
    // multi-select state for pictures
    private boolean isEdit = false;
    /**
     * True means the next ActionRightText press selects all; false means it clears all.
     */
    private boolean isSelect = true;
    private int screenWidth;
    private RelativeLayout albumpicShareanddel;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.ip116s_frag_picture_videos, null);
        ftm = getActivity().getSupportFragmentManager();

        // initView looks up children of v, so the layout must be inflated first.
        initView();
        deviceId = getCache().getIP116DeviceId();
        wmWidth = ((WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // An empty file name yields the folder path itself rather than a single snapshot.
        folder = new File(SystemUtility.getSnapshotPath(deviceId, ""));
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (folder != null) {
            // The grid is rebuilt on every resume, so files added or removed while the fragment
            // was hidden show up.
            onStartTask = new MyTask().execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_btn2:
                delVideo();
                break;
            case R.id.share_btn:
                // Entries are positions stored as strings, so each one is parsed back to an int
                // before indexing filesArray.
                List<String> selectImageIndexs = Ip116sAlbumAdapter.mSelectedImage;
                if (selectImageIndexs.size() == 0) {
                    return;
                }
                ArrayList<AlbumRecord> filesArray = Ip116sAlbumAdapter.filesArray;
                List<String> sharePictures = new ArrayList<String>();
                int sourceSize = filesArray.size();
                for (int i = 0; i < selectImageIndexs.size(); i++) {
                    int index = Integer.valueOf(selectImageIndexs.get(i));
                    // When the adapter holds exactly one record, that file is shared alone through
                    // shareSingleImage and the loop ends.
                    if (sourceSize == 1) {
                        shareSingleImage(filesArray.get(index).getFilePath(), SHARE_TYPE_IMG);
                        return;
                    }
                    // Positions at or beyond the current list size are skipped, so a stale
                    // selection cannot index past the end.
                    if (index < sourceSize) {
                        sharePictures.add(filesArray.get(index).getFilePath());
                    }
                }
                shareMultipleImage(sharePictures, SHARE_TYPE_IMG);
                break;
        }
    }

    @Override
    public void onStop() {

        // Leaving the screen exits edit mode and puts the shared header back to its plain state,
        // like hideActionTitle.
        albumpicShareanddel.setVisibility(View.GONE);
        if (isEdit) {
            if (mAdapter != null) {
                mAdapter.hideCheckbox();
            }
            IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.w020_h_back);
            IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
            isEdit = false;
        }
        // A listing still running is cancelled so its onPostExecute does not touch views after the
        // fragment stops.
        if (onStartTask !=null&&onStartTask.getStatus() !=AsyncTask.Status.FINISHED){
             onStartTask.cancel(true);       
        }
        super.onStop();
    }

    @SuppressLint("ResourceAsColor")
    private void delVideo() {
        // Runs only with a loaded list and at least one selected picture; otherwise no dialog
        // appears.
        if (listpath == null || listpath.size() == 0)
            return;
        final List<String> selectImageIndexs = Ip116sAlbumAdapter.mSelectedImage;
        if (selectImageIndexs.size() == 0) {
            return;
        }
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setContentView(R.layout.ip116_dialog_custom);
        RelativeLayout content = (RelativeLayout)dialog.findViewById(com.module.view.R.id.dialog_background);
        TextView remind_text = (TextView) dialog.findViewById(R.id.remind_text);
        TextView contentText = (TextView) dialog.findViewById(R.id.content_text);
        contentText.setText(R.string.ip116s_archive_album_delete1);
        // The prompt wording depends on whether one picture or several are selected.
        if (selectImageIndexs.size() == 1){
            remind_text.setText(R.string.db20_picture_delete_this);
        }else{
            remind_text.setText(R.string.db20_picture_delete_title);
        }
        content.setBackgroundDrawable(getResources().getDrawable(R.drawable.ip116_replay_dialog));
        Button cancelBt = (Button) dialog
                .findViewById(R.id.custom_dialog_cancel);
        Button okBt = (Button) dialog.findViewById(R.id.custom_dialog_ok);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming deletes first restores the normal header: edit icon shown, back icon
                // restored, share/delete bar and select label hidden.
                IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
                IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.w020_h_back);
                IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
                albumpicShareanddel.setVisibility(View.GONE);
                IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
                ArrayList<AlbumRecord> filesArray = Ip116sAlbumAdapter.filesArray;
                int sourceSize = filesArray.size();
                for (int i = 0; i < selectImageIndexs.size(); i++) {
                    int index = Integer.valueOf(selectImageIndexs.get(i));
                    // Each selected position below the list size has its file deleted from disk;
                    // larger positions are ignored.
                    if (index < sourceSize) {
                        String filePath = filesArray.get(index).getFilePath();
                        SystemUtility.deleteFile(new File(filePath));
                    }
                }
                // The folder is relisted asynchronously; until onPostExecute installs a new
                // adapter, hideCheckbox and notifyDataSetChanged act on the current one.
                onStartTask = new MyTask().execute();
                mAdapter.hideCheckbox();
                mAdapter.notifyDataSetChanged();
                isEdit = false;
                dialog.dismiss();
            }
        });

    }

    @Override
    public boolean onBack() {
        // Resets the parent album fragment's index to 0 and switches the main activity to the live
        // video screen; returning true marks the back press as handled.
        IP116sAlbumFragment.index = 0;
        ((IP116sMainActivity) mContext).startFragment(IP116sMainActivity.ID_IP116_LIVEVIDEO);
        if (mAdapter!=null){
            mAdapter.hideCheckbox();
        }
        return true;
    }

    public void shareText() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "This is my Share text.");
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "分享到"));
    }

    private void initView() {
        gridView = (GridView) v.findViewById(R.id.gridView);
        albumpicShareanddel = (RelativeLayout) v.findViewById(R.id.albumpic_shareanddel);
        albumpicShareanddel.setVisibility(View.GONE);
        ImageButton delBtn = (ImageButton) v.findViewById(R.id.del_btn2);
        delBtn.setColorFilter(getResources().getColor(R.color.textcolot));
        delBtn.setOnClickListener(this);
        share_btn = (ImageButton) v.findViewById(R.id.share_btn);
        share_btn.setOnClickListener(this);
    }

    /**
     * 打开图片查看器
     */
    public void imageBrower(int position, ArrayList<AlbumRecord> urls2) {
        // The viewer gets the full record list plus the starting position, so it can page through
        // all pictures from the tapped one.
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivityForResult(intent, 1001);
    }

    /**
     * Builds the picture list from the folder listing and installs it in the grid; it uses the
     * shared listpath, folder, deviceId and mApp cache.
     */
    class MyTask extends AsyncTask<Void, Void, ArrayList<AlbumRecord>> {
        @Override
        protected ArrayList<AlbumRecord> doInBackground(Void... params) {

            listpath.clear();
            allFiles = folder.list();
            if (allFiles != null && allFiles.length > 0) {
                // The listing is walked from its last entry to its first; Collections.sort below
                // sets the final order through AlbumRecord's comparison.
                for (int i = allFiles.length; i > 0; i--) {
                    String filePath = allFiles[i - 1];
                    // Only names that contain both ".png" and the PIC_FILE_NAME marker count; the
                    // marker is removed before the length check.
                    if (filePath.contains(".png")
                            && filePath.contains(SystemUtility.PIC_FILE_NAME)) {
                        filePath = filePath
                                .replace(SystemUtility.PIC_FILE_NAME, "");
                        // Only a remaining name of exactly 19 characters is parsed: characters 0-3
                        // are the year, 4-5 the month, 6-7 the day, 9-10 the hour, 11-12 the
                        // minutes and 13-14 the seconds; character 8 and the last four are not
                        // read.
                        if (filePath.length() == 19) {
                            String mYear = filePath.substring(0, 4);
                            LOG.i("year:" + mYear);
                            String mMonth = filePath.substring(4, 6);
                            // A month of "03" becomes "3", while "12" is kept as is.
                            if (mMonth.substring(0, 1).equals("0")) {
                                mMonth = mMonth.substring(1, 2);
                            }
                            LOG.i("month:" + mMonth);
                            String mDate = filePath.substring(6, 8);
                            LOG.i("date:" + mDate);
                            String mDay = mYear + "/" + mMonth + "/" + mDate;
                            // order of the date parts follows the device time setting
                            int time = mApp.getCache().getIP116DeviceTime();
                            // Setting 0 gives year/month/day, 1 gives month/day/year, and 2 or any
                            // other value gives day/month/year; for example year 2020, month 3,
                            // day 15 under setting 1 gives "3/15/2020".
                            switch (time) {
                                case 0:
                                    mDay = mYear + "/" + mMonth + "/" + mDate;
                                    break;
                                case 1:
                                    mDay = mMonth + "/" + mDate + "/" + mYear;
                                    break;
                                case 2:
                                    mDay = mDate + "/" + mMonth + "/" + mYear;
                                    break;
                                default:
                                    mDay = mDate + "/" + mMonth + "/" + mYear;
                                    break;
                            }
                            LOG.i("mDay :" + mDay);
                            String h = filePath.substring(9, 11);
                            LOG.i("h :" + h);
                            String m = filePath.substring(11, 13);
                            LOG.i("m :" + m);
                            String s = filePath.substring(13, 15);
                            LOG.i("s :" + s);
                            String mTime = h + ":" + m + ":" + s;
                            // keep "00" hours, strip a leading zero otherwise
                             if (h.substring(0,2).equals("00")){
                                 mTime = h + ":" + m + ":" + s;
                             }else {
                                if (h.substring(0,1).equals("0")){
                                   h = h.substring(1,2);
                                   mTime = h + ":" + m + ":" + s;
                                }
                               }
                            LOG.i("mTime:" + mTime);
                            // The record keeps the full path built from the untouched listed name,
                            // while the file name field holds the marker-free name.
                            scanpath2 = SystemUtility.getSnapshotPath(deviceId,
                                    allFiles[i - 1]);
                            AlbumRecord mAlbumRecord = new AlbumRecord();
                            mAlbumRecord.setFilePath(scanpath2);
                            mAlbumRecord.setFileName(filePath);
                            mAlbumRecord.setDay(mDay);
                            mAlbumRecord.setTime(mTime);
                            mAlbumRecord.setFlag(false);
                            listpath.add(mAlbumRecord);
                        }
                    }
                }
                Collections.sort(listpath);
                // The scan target is the first name in the raw folder listing, not a parsed
                // record.
                SCAN_PATH = SystemUtility.getSnapshotPath(deviceId,
                        allFiles[0]);
                // 开始扫描
                startScan();
            }
            return listpath;
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumRecord> listpath) {
            mAdapter = new Ip116sAlbumAdapter(IP116sAlbumPictureFragment.this, listpath,
                    getActivity(), wmWidth);
            gridView.setAdapter(mAdapter);
            mAdapter.setScreenWidth(screenWidth);
            int picture_number = listpath.size();
            // The parent's pictures tab shows the count in brackets, for example "(12)", and drops
            // it when nothing was found.
            if (picture_number > 0) {
                IP116sAlbumFragment.album_pictures.setText(getResources().getString(
                        R.string.ip116_archive_pictures)
                        + "("+ picture_number + ")");
            } else {
                IP116sAlbumFragment.album_pictures.setText(getResources().getString(
                        R.string.ip116_archive_pictures));
            }
            
        }

    }

    /**
     * 描述：扫描，开启服务连接.
     */
    private void startScan() {
         // A connection left from an earlier scan is closed before a new one is opened with this
         // fragment as its client.
         if (conn != null) {
         conn.disconnect();
         }
         conn = new MediaScannerConnection(getActivity(),
         this);
         conn.connect();

    }

    @Override
    public void onMediaScannerConnected() {
         // Runs once the connection is up; the scan result comes back through onScanCompleted.
         conn.scanFile(SCAN_PATH, FILE_TYPE);
        
    }

    @Override
    public void onDestroy() {
        // Releases a scanner connection that is still open when the fragment is destroyed.
        if (conn != null) {
            conn.disconnect();
        }
        super.onDestroy();
    }

    /**
     * @param selectImageIndexs
     * 描述：选择和反选 .
     */
    public void checkSelectPicure(List<String> selectImageIndexs){
        // Called with the current selection; when every item is selected the label offers deselect
        // and the next ActionRightText clears all, otherwise it offers select all.
        if (selectImageIndexs != null && mAdapter != null){
           if (selectImageIndexs.size() == mAdapter.getCount()){
               isSelect = false;
            IP116sAlbumFragment.actionRightText.setText(R.string.ip116s_archive_album_deselect);
            }else{
               isSelect = true;
               IP116sAlbumFragment.actionRightText.setText(R.string.ip116s_archive_album_select);
           }
        }      
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
         // Each scan covers a single file, so the connection is closed and cleared as soon as it
         // completes.
         conn.disconnect();
         conn = null;
    }
    
    @Override
    public void hideActionTitle() {
        // Hides the share/delete bar and, only when in edit mode, hides the checkboxes and
        // restores the header's edit and back icons.
        albumpicShareanddel.setVisibility(View.GONE);
        if (isEdit) {
            if (mAdapter != null){
                mAdapter.hideCheckbox();
            }
            IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.w020_h_back);
            IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
            isEdit = false;
        }
    }
    public void ActionRightText() {
      if (listpath == null||listpath.size() == 0){
          return;
      }
      // The flag is flipped before use: starting from true, the first press makes it false,
      // selects every item and shows the deselect label; the next press clears them.
      isSelect = !isSelect;
      if (!isSelect){
          IP116sAlbumFragment.actionRightText.setText(R.string.ip116s_archive_album_deselect);
          mAdapter.selectAll();
      }else{
          IP116sAlbumFragment.actionRightText.setText(R.string.ip116s_archive_album_select);
          mAdapter.delectAll();
      }
      mAdapter.notifyDataSetChanged();
    }
    public void ActionRightImage() {
        if (listpath == null||listpath.size() == 0){
            return;
        }
        // Entering edit mode clears any earlier selection, shows checkboxes and the share/delete
        // bar, hides the edit icon and turns the back icon into a close icon; ActionBack,
        // hideActionTitle, onStop and a confirmed delete take the screen out of this mode.
        isEdit = !isEdit;
        if (isEdit){
            IP116sAlbumFragment.actionRightText.setVisibility(View.VISIBLE);
            mAdapter.delectAll();
            IP116sAlbumFragment.actionRightText.setText(R.string.ip116s_archive_album_select);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.GONE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.act_icon_x);
            mAdapter.showCheckbox();
            albumpicShareanddel.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
       
    }
    public void ActionCenterName(){
       
    }
    public void ActionBack() {
        // With no pictures the back action always leaves the screen; otherwise it first exits edit
        // mode, and only a press outside edit mode calls onBack.
        if (listpath == null||listpath.size() == 0){
            onBack();
            return;
        }
        if (isEdit){
            if (mAdapter != null){
                mAdapter.hideCheckbox();
            }
            IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.w020_h_back);
            IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
            albumpicShareanddel.setVisibility(View.GONE);
            isEdit = false;
        }else{
            onBack();
        }
    }
}
