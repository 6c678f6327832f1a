/*
 * Shows the recorded videos of one device folder as a list grouped by day. The user can open a row
 * in the player, share or delete one row through its swipe menu, or tick checkboxes to share or
 * delete several at once. A background MyTask turns the folder's picture names into sorted
 * AlbumRecord objects. On the UI thread it then replaces listHash, builds the adapters and asks
 * the media scanner to scan one file. Two list views take turns: the swipe list serves normal mode
 * and the plain list with checkboxes serves edit mode, switched by the handler's SHOW_EDIT and
 * HIDE_EDIT messages and the title-bar callbacks, which write static views of DB20AlbumFragment.
 * The records' flags and checkNum are the selection state that the click, select-all, share and
 * delete paths all read and update.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.view.SwipeMenu;
import com.selnevik.custom.view.SwipeMenuCreator;
import com.selnevik.custom.view.SwipeMenuItem;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.db20.activity.DB20AlbumRecordPlayActivity;
import com.selnevik.db20.activity.IPictureChangeListener;
import com.selnevik.db20.adapter.MyAdapter;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own media scanner client, so it can scan one listed file after each load. It also
 * registers itself with the play activity as a picture change listener, and onPictureChange
 * reloads the folder.
 */
public class DB20AlbumRecordFragment extends DB20BaseFragment implements MediaScannerConnection.MediaScannerConnectionClient, IPictureChangeListener {
    /**
     * MIME type passed together with SCAN_PATH to the media scanner.
     */
    private static final String FILE_TYPE = "image/*";
    private ListView  mListView;
    private FragmentManager ftm;
    private View rootView;
    private RelativeLayout shareanddel;
    private File folder;
    /**
     * Records shown by both lists, in the order MyTask sorted them. It is null until the first
     * load finishes and is replaced whole by each later load; list rows are turned into indexes
     * into it through getPosition.
     */
    private ArrayList<AlbumRecord> listHash;
    /**
     * Number of records whose flag is set. Every place that flips a flag changes it by one, and a
     * finished load or a bulk delete resets it to zero.
     */
    private int checkNum;
    /**
     * Full path of the first name in the last folder listing; MyTask sets it and
     * onMediaScannerConnected hands it to the scanner.
     */
    private String SCAN_PATH;
    /**
     * Last started loader. onStop cancels it, and onStart reloads if it was cancelled before any
     * list arrived.
     */
    private AsyncTask<Void, Void, ArrayList<AlbumRecord>>onStartTask;
    private MediaScannerConnection conn;
    /**
     * True while the checkbox list is shown instead of the swipe list.
     */
    private boolean isEdit = false;
    private SwipeMenuListView mSwipeMenuListView;
    private  MyAdapter mAdapter;
    /**
     * Handler message codes: SHOW_EDIT switches to the checkbox list, HIDE_EDIT deletes the
     * flagged records and returns to the swipe list, and DEL resets the bars and then queues
     * HIDE_EDIT.
     */
    protected static final  int SHOW_EDIT=0;
    protected static final  int HIDE_EDIT = 1;
    protected static final  int DEL=2;
    /**
     * Confirmation dialog from the latest delVideo call; both of its buttons dismiss it through
     * this field.
     */
    private Dialog build;
    /**
     * Names from the last folder listing, read by MyTask on its background thread.
     */
    private String[] allFiles;
    /**
     * Whether the title text currently offers deselect. ActionRightText flips it and
     * checkSelectPicure recomputes it from checkNum.
     */
    private boolean isSelect;

    private static final Log LOG = Log.getLog();
    /**
     * Bound to the looper of the thread that creates the fragment. A message sent with zero delay
     * therefore runs only after the callback that sent it has returned.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                //显示编辑图标
            case SHOW_EDIT:
                // With no records there is nothing to tick, so the list stays in normal mode.
                if(listHash == null || listHash.size() == 0)return;
                // A fresh adapter over the same records goes on the plain list view, whose item
                // click handler toggles checkboxes.
                mAdapter = new MyAdapter(listHash, getActivity());
                mListView.setAdapter(mAdapter);
                mAdapter.showCheckbox();
                mSwipeMenuListView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // A touch on a title row stops swiping and a touch on a content row allows it
                // again; each adapter built in this class gets this same pair of callbacks.
                mAdapter.setOnSwipeTouchListener(new MyAdapter.OnSwipeTouchListener() {

                    @Override
                    public void onTitleTouch() {
                        mSwipeMenuListView.setCanSwipe(false);;

                    }

                    @Override
                    public void onContentTouch() {
                        mSwipeMenuListView.setCanSwipe(true);

                    }
                });
                dataChanged();
                break;
                //删除已选文件并隐藏编辑图标
            case HIDE_EDIT:
                if(listHash == null || listHash.size() == 0)return;
                // The iterator's own remove drops records while walking the list; calling
                // listHash.remove inside this loop would make the next step throw
                // ConcurrentModificationException.
                Iterator<AlbumRecord> iter = listHash.iterator();
                while (iter.hasNext()) {
                    AlbumRecord albumRecord = iter.next();
                    if (albumRecord.getFlag()) {
                        String filePath=albumRecord.getFilePath();
                        File f=new File(filePath);
                        deleteFile(f);
                        // The video beside a picture has the same path apart from its extension:
                        // the last three characters are replaced by mp4, so a path ending in .png
                        // becomes the same path ending in .mp4.
                        String fname = filePath.subSequence(0, filePath.length()-3) + "mp4";
                        File f2=new File(fname);
                        deleteFile(f2);
                        iter.remove();
                    }
                }
                // Every flagged record was removed, so no selection is left.
                checkNum = 0;
                // The label shows the bare title when no records remain and the title followed by
                // the count otherwise, for example three left gives the title plus (3).
                DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.pt180_archive_videos));
                if(listHash.size()>0){
                    DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.pt180_archive_videos)+"("+listHash.size()+")");
                }
                // The shortened list goes back on the swipe list view with its checkboxes hidden.
                mAdapter = new MyAdapter(listHash, getActivity());
                mSwipeMenuListView.setAdapter(mAdapter);
                mAdapter.hideCheckbox();
                mSwipeMenuListView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mAdapter.setOnSwipeTouchListener(new MyAdapter.OnSwipeTouchListener() {

                    @Override
                    public void onTitleTouch() {
                        mSwipeMenuListView.setCanSwipe(false);;

                    }

                    @Override
                    public void onContentTouch() {
                        mSwipeMenuListView.setCanSwipe(true);

                    }
                });
                dataChanged();
                break;
            case DEL:
                // Restores the edit icon and the bottom bar here and leaves the file deletion to
                // HIDE_EDIT.
                DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
                shareanddel.setVisibility(View.GONE);
                showMainBottom();
                handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
                break;
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ftm = getActivity().getSupportFragmentManager();
        rootView = inflater.inflate(R.layout.db20_frag_albumrecord, null);
        // initView must run before the code below, because it looks up mSwipeMenuListView and
        // mListView, which are used from here on.
        initView();
        showMainBottom();
        // Each swipe menu gets two 68dp buttons in a fixed order, share then delete. That order is
        // the index the menu click listener below switches on.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create "share" item
                SwipeMenuItem shareItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                shareItem.setBackground(new ColorDrawable(getResources().getColor(
                        R.color.db20_album_share)));
                // set item width
                shareItem
                        .setWidth(dp2px(68));

                shareItem.setIcon(R.drawable.de20_history_whiteshare);
                // add to menu
                menu.addMenuItem(shareItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(
                        R.color.db20_album_del)));
                // set item width
                deleteItem
                        .setWidth(dp2px(68));
                deleteItem.setIcon(R.drawable.de20_history_whitedelete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }

        };
        // set creator
        mSwipeMenuListView.setMenuCreator(creator);

        // listener item click event
        mSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                // Index 0 is share and 1 is delete, matching the order the creator added them. The
                // row position is mapped to a record index before use.
                switch (index) {
                    case 0:
                        String filePath = listHash.get(getPosition(position)).getFilePath();
                        shareSingleImage(filePath, SHARE_TYPE_VODE);
                        break;
                    case 1:
                        delVideo(getPosition(position));
                        break;
                }
            }
        });

        // set SwipeListener
        mSwipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
        // Returning false leaves long presses unconsumed.
        mSwipeMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
        mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Row 0 maps to no record, so taps on it are ignored.
                if(position==0){
                    return;
                }
                position=getPosition(position);
                Intent intent = new Intent(mContext, DB20AlbumRecordPlayActivity.class);
                // The player receives the whole list, the tapped record's index and the count. The
                // list is an ArrayList passed as a Serializable extra, so its records are
                // serialized with it.
                intent.putExtra("listHash", listHash);
                intent.putExtra("position", position);
                intent.putExtra("size", listHash.size());
                // Registering this fragment gives the player a way to report changes;
                // onPictureChange then reloads the folder.
                DB20AlbumRecordPlayActivity.setOnPictureChangeListener(DB20AlbumRecordFragment.this);
                startActivity(intent);
            }
        });
        folder = new File(SystemUtility.getDB20HRecordPath(gid));

        // An empty or unreadable folder leaves listHash null and starts no loader. File.list
        // returns null when the path is not a readable directory.
        if (folder != null && !isEdit) {
            allFiles = folder.list();
            if(allFiles == null || allFiles.length <= 0){
                return rootView;
            }
            onStartTask = new MyTask().execute();

        }
        return rootView;
    }

    /**
     * Turns a row position of either list into a listHash index by subtracting row 0 plus one row
     * for each change of day among the earlier records. num starts at 1 and grows while m, walking
     * from record 1, stays below position - num. Example with days A, A, B, B and row 4: at m=1
     * the day is the same, at m=2 a new day makes num 2, m=3 is not below 2, so the result is
     * 4-2=2, the first record of day B. Rows 1 and 2 give 0 and 1.
     */
    private int getPosition(int position)
    {
        int num=1;
        for(int m=1;m<listHash.size();m++)
        {
            if(m<(position-num)){
                if(!listHash.get(m).getDay().equalsIgnoreCase(listHash.get(m-1).getDay())){
                    num++;
                }
            }else
                break;
        }
        return (position-num);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (onStartTask != null && onStartTask.isCancelled() && listHash == null) {
            onPictureChange();
        }
    }
    private void initView() {
        mListView = (ListView)rootView.findViewById(R.id.db20_albumvideo_listView);
        mSwipeMenuListView=(SwipeMenuListView)rootView.findViewById(R.id.db20_swipeMenuListView);
        // The share and delete buttons of the bulk bar both go to this fragment's onClick, which
        // tells them apart by view id.
        ImageButton del=(ImageButton)rootView.findViewById(com.module.cloud.R.id.db20_del_btn1);
        ImageButton share=(ImageButton)rootView.findViewById(com.module.cloud.R.id.db20_share_btn);
        share.setOnClickListener(this);
        share.setColorFilter(getResources().getColor(R.color.textcolot));
        shareanddel = (RelativeLayout)rootView.findViewById(com.module.cloud.R.id.db20_shareanddel);
        del.setOnClickListener(this);
        del.setColorFilter(getResources().getColor(R.color.textcolot));
        // Starts in normal mode: the bulk bar is hidden and the swipe list is shown.
        shareanddel.setVisibility(View.GONE);
        mSwipeMenuListView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        // In edit mode a click flips the row's checkbox through its view holder and copies the new
        // state into the record's flag, keeping checkNum in step. An unchecked box is made fully
        // transparent rather than hidden.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if(position==0){
                    return;
                }
                position=getPosition(position);
                MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
                holder.videosCheckbox.toggle();
                if (holder.videosCheckbox.isChecked()) {
                    listHash.get(position).setFlag(true);
                    checkNum++;
                    holder.videosCheckbox.setAlpha(1f);
                } else {
                    listHash.get(position).setFlag(false);
                    checkNum--;
                    holder.videosCheckbox.setAlpha(0f);
                }
                // Refreshes the select or deselect title text after each change.
                checkSelectPicure();
            }
        });


    }
    public void checkSelectPicure() {
        // Does nothing until an adapter exists.
        if(mAdapter != null){
            // The adapter count also includes the day rows, so all records are selected when
            // checkNum equals the number of records. The label then offers "deselect".
            if (checkNum != listHash.size()) {
                isSelect = false;
                DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_select);
            }else{
                isSelect = true;
                DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_deselect);
            }
        }
    }
    @Override
    @SuppressWarnings("deprecation")
    public void hideActionTitle() {
        // In edit mode it restores the back icon and the edit image and hides the checkboxes. The
        // bulk bar and the main bottom bar are reset in both modes.
        if (isEdit) {
            mAdapter.hideCheckbox();
            DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
            DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
            DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
            DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
            mAdapter.hideCheckbox();
            isEdit=false;
        }
        showMainBottom();
        shareanddel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Delete asks delVideo to confirm removal of the flagged records. Share collects the
        // flagged paths in list order: one path is shared alone, two or more are shared together,
        // and none does nothing.
        int id = v.getId();
        if (id == com.module.cloud.R.id.db20_del_btn1) {
            delVideo(-1);
        } else if (id == com.module.cloud.R.id.db20_share_btn) {
            if(listHash == null || listHash.size() == 0)return;
            Iterator<AlbumRecord> iter = listHash.iterator();
            List<String> paths = new ArrayList<String>();
            while(iter.hasNext()){
                AlbumRecord albumRecord = iter.next();
                if(albumRecord.getFlag()){
                    paths.add(albumRecord.getFilePath());
                }
            }
            if(paths.size() != 0){
                for (int i = 0; i < paths.size(); i++) {
                        if (paths.size() == 1) {
                            shareSingleImage(paths.get(i), SHARE_TYPE_VODE);
                            return;
                        }
                    }
                    shareMultipleImage(paths, SHARE_TYPE_VODE);
            }
        }

    }


    @Override
    public boolean onBack() {
        ((DB20MainActivity)getActivity()).startFragment(DB20MainActivity.ID_DB20_LIVEVIDEO);
        // Reports the back press as handled after switching the main activity to the live video
        // fragment.
        return true;
    }

    @SuppressLint("ResourceAsColor")
    private void delVideo(final int position) {
        if(listHash == null ||listHash.size() == 0){
            return;
        }
        // number of checked records, counted up to 2
        int i =0;
        // In bulk mode no dialog appears when nothing is flagged. The count stops at 2 because the
        // title only needs to know whether exactly one record is flagged.
        if (position == -1) {
            boolean f = false;
            Iterator<AlbumRecord> iter = listHash.iterator();
            while (iter.hasNext()) {
                AlbumRecord record = iter.next();
                if (record.getFlag()) {
                    i++;
                    f = true;
                }
                if (i >= 2) {
                    break;
                }
            }
            if (!f) {
            return;
            }
        }


        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.db20_dialog_custom);
        RelativeLayout dialog_background = (RelativeLayout) build
                .findViewById(com.module.view.R.id.dialog_background);
        TextView remind_text = (TextView) build
                .findViewById(R.id.remind_text);
        // Bulk mode with two or more flagged records uses db20_video_delete_title; a single row,
        // or exactly one flagged record, uses db20_video_delete_this.
        if(position==-1&&i!=1){
            remind_text.setText(R.string.db20_video_delete_title);
        }else{
            remind_text.setText(R.string.db20_video_delete_this);
        }
        TextView content_text = (TextView) build
               .findViewById(R.id.content_text);
        content_text
                .setText(R.string.db20_delete_describe);
        Button custom_dialog_cancel = (Button) build
                .findViewById(R.id.custom_dialog_cancel);
        Button custom_dialog_ok = (Button) build
                .findViewById(R.id.custom_dialog_ok);
        custom_dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                build.dismiss();
            }
        });
        custom_dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Deleting a single row removes the picture file and the ".mp4" beside it,
                // and rebuilds the swipe adapter directly. Bulk deletion is passed to the
                // HIDE_EDIT handler.
                if(position != -1){
                    // The record is removed only after its files are deleted, so position still
                    // points at it here.
                    String filePath=listHash.get(position).getFilePath();
                    File f=new File(filePath);
                    deleteFile(f);
                    String fname = filePath.subSequence(0, filePath.length()-3) + "mp4";
                    File f2=new File(fname);
                    deleteFile(f2);
                    DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
                    DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
                    DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
                    // Removing the record shifts later records down by one, so a new adapter is
                    // built over the changed list.
                    listHash.remove(position);
                    mAdapter=new MyAdapter(listHash, getActivity());
                    mAdapter.setOnSwipeTouchListener(new MyAdapter.OnSwipeTouchListener() {

                        @Override
                        public void onTitleTouch() {
                            mSwipeMenuListView.setCanSwipe(false);;

                        }

                        @Override
                        public void onContentTouch() {
                            mSwipeMenuListView.setCanSwipe(true);

                        }
                    });
                    mAdapter.hideCheckbox();
                    mSwipeMenuListView.setAdapter(mAdapter);
                    mSwipeMenuListView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
                    shareanddel.setVisibility(View.GONE);
                    showMainBottom();
                    DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.pt180_archive_videos)+"("+listHash.size()+")");
                }else{
                    DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
                    DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
                    DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
                    DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
                    shareanddel.setVisibility(View.GONE);
                    showMainBottom();
                    // The handler does the actual deletion after this click returns. The label set
                    // just below still counts the records before removal, and HIDE_EDIT overwrites
                    // it when it runs.
                    handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
                    isEdit=false;
                    DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.pt180_archive_videos)+
                            "("+listHash.size()+")");
                }
                build.dismiss();

            }
        });

    }

    /**
     * Drops any previous scanner connection first, so at most one is open. The scan itself starts
     * in onMediaScannerConnected.
     */
    private void startScan() {
        if(conn!=null){
            conn.disconnect();
        }
        conn = new MediaScannerConnection(getActivity(), this);
        if(conn!=null){
            conn.connect();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        // Scans the single file named by SCAN_PATH, as set by the last load.
        conn.scanFile(SCAN_PATH, FILE_TYPE);

    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Closing and clearing the connection after one scan keeps onDestroy and startScan from
        // disconnecting it again.
        conn.disconnect();
        conn=null;
    }
    /**
     * Converts density-independent pixels using the screen density and truncates the result; 68dp
     * gives 136 px at density 2.0 and 102 px at density 1.5.
     */
    private int dp2px(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /*
     * 删除文件的通用方法
     */
    public void deleteFile(File f)
    {
        // Missing paths are skipped. A directory is passed to File.delete unchanged, which removes
        // it only when it is empty.
        if(f.exists())
        {
            if(f.isFile())
            {
                f.delete();
            }
            else if(f.isDirectory()){

            }
            f.delete();
        }
    }
    //更新数据显示
    private void dataChanged(){
        // Redraws whichever list holds mAdapter, so mAdapter must already be set.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the records off the UI thread and publishes them in onPostExecute. A cancelled
     * AsyncTask skips onPostExecute, so listHash keeps its old value.
     */
    class MyTask extends AsyncTask<Void, Void, ArrayList<AlbumRecord>> {

        @Override
        protected ArrayList<AlbumRecord> doInBackground(Void... params) {
            // The background thread fills its own list. The shared field is only replaced on the
            // UI thread once loading has finished.
            ArrayList<AlbumRecord> listHash = new ArrayList<AlbumRecord>();
            // Walks the listing from last to first; the final order still comes from the sort at
            // the end.
            int len = allFiles.length;
            for (int i = len; i >0; i--) {
                String fileName = allFiles[i - 1];
                // Only names containing both .png and the video name part are used. That part is
                // cut out, and what remains must be exactly 19 characters long.
                if(fileName.contains(".png")&&fileName.contains(SystemUtility.DB20_VIDEO_FILE_NAME)){
                    String stamp = fileName.replace(SystemUtility.DB20_VIDEO_FILE_NAME, "");
                    if (stamp.length() == 19) {
                        // Fixed offsets give year 0-3, month 4-5, day 6-7, hour 9-10, minute 11-12
                        // and second 13-14; characters 8 and 15 to 18 are not read.
                        String albumYear = stamp.substring(0, 4);
                        String albumMonth = stamp.substring(4, 6);
                        String albumDay = stamp.substring(6, 8);
                        String albumDate = "";
                        // The date order comes from the cached "date_format" setting for this gid:
                        // "0" gives year/month/day, "1" gives month/day/year, and "2", any other
                        // value or none cached gives day/month/year.
                        switch (String.valueOf(mMemoryCache.get(gid+"date_format"))){
                            case "0":
                                albumDate = albumYear + "/" + albumMonth + "/"
                                        + albumDay;
                                break;
                            case "1":
                                albumDate =  albumMonth + "/" + albumDay + "/"
                                        + albumYear;
                                break;
                            case "2":
                                albumDate = albumDay + "/" + albumMonth + "/"
                                        + albumYear;
                                break;
                            default:
                                albumDate = albumDay + "/" + albumMonth + "/"
                                        + albumYear;
                                break;
                        }

                        String albumHour = stamp.substring(9, 11);
                        String albumMinute = stamp.substring(11, 13);
                        String albumSecond = stamp.substring(13, 15);
                        String time = "";
                        // An hour of 00 is kept as it is, and any other leading zero is dropped:
                        // hour 08, minute 30, second 05 gives 8:30:05, hour 00 gives 00:30:05 and
                        // hour 14 gives 14:30:05.
                        if (albumHour.substring(0, 2).equals("00")) {
                            time = albumHour + ":"
                                    + albumMinute + ":" + albumSecond;
                        } else if (albumHour.substring(0, 1).equals("0")) {
                                time = albumHour.substring(1, 2) + ":"
                                        + albumMinute + ":" + albumSecond;
                        } else{
                            time = albumHour + ":"
                                    + albumMinute + ":" + albumSecond;
                        }
                        // The record stores the full path rather than the bare name, and it starts
                        // unflagged.
                        String filePath = SystemUtility.getDB20RecordPath(gid,fileName);
                        AlbumRecord album = new AlbumRecord();
                        album.setDay(albumDate);
                        album.setFilePath(filePath);
                        album.setTime(time);
                        album.setFlag(false);
                        album.setFileName(fileName);
                        listHash.add(album);
                    }
                }

            }
            // SCAN_PATH takes the first name in the listing, whether or not that name became a
            // record.
            if(allFiles.length>0){
                SCAN_PATH=SystemUtility.getDB20RecordPath(gid,allFiles[0]);
            }
            // AlbumRecord itself serves as the comparator that sets the display order.
            Collections.sort(listHash, new AlbumRecord());
            return listHash;
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumRecord> list) {
            // Runs on the UI thread: the new list replaces the old one and the selection count is
            // reset.
            listHash = list;
            checkNum = 0;
            startScan();
            mAdapter = new MyAdapter(list, getActivity());
            mAdapter.setOnSwipeTouchListener(new MyAdapter.OnSwipeTouchListener() {

                @Override
                public void onTitleTouch() {
                    mSwipeMenuListView.setCanSwipe(false);;

                }

                @Override
                public void onContentTouch() {
                    mSwipeMenuListView.setCanSwipe(true);

                }
            });
            // Both list views get the same adapter here.
            mListView.setAdapter(mAdapter);
            mSwipeMenuListView.setAdapter(mAdapter);
            // The count label leaves out the number when the adapter has no rows.
            if (mAdapter.getCount() <= 0) {
                DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.pt180_archive_videos));
            }else{
                DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.pt180_archive_videos)+"("+listHash.size()+")");
            }
        }
    }

    @Override
    public void onPictureChange() {
        // Relists the folder and starts a new loader. Unlike onCreateView it also starts one for
        // an empty listing, which produces an empty list.
        if(folder != null ) {
            allFiles = folder.list();
            onStartTask = new MyTask().execute();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels the loader and drops every queued handler message, so a SHOW_EDIT or
        // HIDE_EDIT that has not been handled yet does not run.
        if(onStartTask != null){
            onStartTask.cancel(true);
        }
        handler.removeCallbacksAndMessages(null);
        // Edit mode is left on stop: the swipe list and the title bar are restored.
        if(isEdit){
            shareanddel.setVisibility(View.GONE);
            if(mAdapter != null){
             mAdapter.hideCheckbox();
            }
            mSwipeMenuListView.setVisibility(View.VISIBLE);
             mListView.setVisibility(View.GONE);
             DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
             DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
             DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
             DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
             isEdit=false;
        }
        shareanddel.setVisibility(View.GONE);
        showMainBottom();
        if(onStartTask != null && onStartTask.getStatus() != AsyncTask.Status.FINISHED){
            onStartTask.cancel(true);
        }
    }

    public void ActionCenterName() {

    }

    @Override
    public void onDestroy() {
        // Releases a scanner connection that is still open.
        if(conn != null){
            conn.disconnect();
        }
        super.onDestroy();
    }

    public void ActionBack() {
        // With no records, back goes straight to onBack. In edit mode it only leaves edit mode;
        // otherwise DB20Finish runs.
        if(listHash == null || listHash.size() == 0){
            onBack();
            return;
        }
        if(isEdit){
        DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
        DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
        shareanddel.setVisibility(View.GONE);
        showMainBottom();
        if(mAdapter!=null){
        mAdapter.hideCheckbox();
        }
        isEdit=false;
        mSwipeMenuListView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        return;
        }
        DB20Finish();
    }

    public void ActionRightImage() {
        if(listHash == null || listHash.size() == 0){
            return;
        }
        // Each toggle clears every flag and lowers checkNum once per cleared flag, so both
        // entering and leaving edit mode start with nothing selected.
        isEdit = !isEdit;
        if (listHash != null && listHash.size() != 0) {
            for (int i = 0; i < listHash.size(); i++) {
                if (listHash.get(i).getFlag()) {
                    listHash.get(i).setFlag(false);
                    checkNum--;
                }
            }
        }
        // Entering edit mode swaps the edit image for the select text, shows the bulk bar, hides
        // the main bottom bar and queues SHOW_EDIT to switch the lists.
        if (isEdit){
        DB20AlbumFragment.actionRightRightImage.setVisibility(View.GONE);
        DB20AlbumFragment.actionRightText.setVisibility(View.VISIBLE);
        DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_select);
        DB20AlbumFragment.actionRightText.setTextColor(getResources().getColor(R.color.db20_live_quality));
        DB20AlbumFragment.actionBack.setImageResource(R.drawable.k1_a_cancel);
        shareanddel.setVisibility(View.VISIBLE);
        hideMainBottom();
        handler.sendEmptyMessageDelayed(SHOW_EDIT, 0);
        isSelect = false;
        }
    }

    public void ActionRightText() {
        if(listHash == null ||listHash.size() == 0){
            return;
        }
        // Flips between select all and clear all, changing only records whose flag differs and
        // adjusting checkNum once per change. For example, with five records and two flagged,
        // select all sets three more flags and checkNum goes from 2 to 5.
        isSelect = !isSelect;
        if(!isSelect){
            DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_select);
            if (listHash != null && listHash.size() != 0) {
                for (int i = 0; i < listHash.size(); i++) {
                    if (listHash.get(i).getFlag()) {
                        listHash.get(i).setFlag(false);
                        checkNum--;
                    }
                }
            }
        }else{
            DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_deselect);
            if (listHash != null && listHash.size() != 0) {
                for (int i = 0; i < listHash.size(); i++) {
                    if (!listHash.get(i).getFlag()) {
                        listHash.get(i).setFlag(true);
                        checkNum++;
                    }
                }
            }
        }
        // Redraws so the checkboxes follow the flags.
        dataChanged();
    }

    public void initActionTitle() {
        // Shows the swipe list and hides the checkbox list.
        mSwipeMenuListView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

    }
}
