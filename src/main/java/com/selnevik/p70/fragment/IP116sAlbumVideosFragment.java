/*
 * Lists the device's recorded videos and lets the user play, share or delete them one at a time by
 * swiping, or several at once in an edit mode with checkboxes. onCreateView lists the record
 * folder and starts MyTask, which turns matching .png file names into AlbumRecord entries off the
 * main thread and gives the sorted list to both list views. The record list listHash, the checked
 * count checkNum and the isEdit/isSelect flags are shared by the click listeners, the Handler and
 * the action-bar callbacks, which also write to static views of IP116sAlbumFragment. Each record
 * points at a .png path, and the .mp4 with the same base name is shared or deleted along with it.
 */
package com.selnevik.p70.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.adapter.MyAdapter;
import com.selnevik.custom.view.SwipeMenu;
import com.selnevik.custom.view.SwipeMenuCreator;
import com.selnevik.custom.view.SwipeMenuItem;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.p70.IP116sMainActivity;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 相册录像页面
 */
public class IP116sAlbumVideosFragment extends IP116sBaseFragment implements
		MediaScannerConnection.MediaScannerConnectionClient  {
	/**
	 * Used to swap the content frame for the playback fragment when a row is tapped.
	 */
	private FragmentManager fragmentManager;
	/**
	 * Message codes for handler: SHOW_EDIT enters checkbox mode, HIDE_EDIT deletes checked records
	 * and leaves it, DEL hides the bottom bar and then posts HIDE_EDIT.
	 */
	protected static final int SHOW_EDIT = 0;
	protected static final int HIDE_EDIT = 1;
	protected static final int DEL = 2;
	private View rootView;
	private MyAdapter mAdapter;
	private ListView mListView;
	/**
	 * Filled by MyTask and null until it finishes, which is why every handler checks it first; the
	 * same list object is given to each adapter and to the playback fragment.
	 */
	private ArrayList<AlbumRecord> listHash;
	private String gid;
	/**
	 * Set in MyTask.doInBackground and read in onMediaScannerConnected.
	 */
	private String SCAN_PATH;
	private static final Log LOG = Log.getLog();
	private RelativeLayout shareanddel;
	private MediaScannerConnection scannerConnection;
	private static final String FILE_TYPE = "image/*";
	/**
	 * Number of records whose flag is true; the row click listener, select-all, delete and edit
	 * toggling all adjust it, and checkSelectPicure compares it with the adapter count.
	 */
	private int checkNum;
	private String[] listDate;
	/**
	 * Swipe list for normal browsing; mListView shows the checkbox rows in edit mode, and every
	 * mode switch makes exactly one of the two visible.
	 */
	private SwipeMenuListView mSwipeMenuListView;
	private Dialog dialog;
	/**
	 * Names in the record folder, listed in onCreateView and read by MyTask.
	 */
	private String[] allFiles;
	// 是否是编辑状态
	private boolean isEdit = false;
	// 是否全选/全不选
	private boolean isSelect;
	/**
	 * Kept so onStop can cancel an unfinished scan and onResume can start a new one.
	 */
	private AsyncTask<Void, Void, ArrayList<AlbumRecord>> onStartTask = null;

	/**
	 * Runs on the main thread; the edit actions post to it rather than changing the lists
	 * directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_EDIT:
				if (listHash == null || listHash.size() == 0)
					return;
				// A fresh adapter over listHash is attached to the checkbox list, so the rows show
				// the flags as they currently stand.
				mAdapter = new MyAdapter(listHash, getActivity());
				mListView.setAdapter(mAdapter);
				mAdapter.showCheckbox();
				mSwipeMenuListView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				dataChanged();
				break;
			case HIDE_EDIT:
				if (listHash == null || listHash.size() == 0)
					return;
				// Removing through the iterator lets records drop out during the walk without a
				// ConcurrentModificationException. Any HIDE_EDIT message deletes every flagged
				// record, so posting it is also how a confirmed multi-delete is carried out.
				for (Iterator<AlbumRecord> iter = listHash.iterator(); iter
						.hasNext();) {
					AlbumRecord record = iter.next();
					if (record.getFlag()) {
						String filePath = record.getFilePath();
						File recordFile = new File(filePath);
						deleteFile(recordFile);
						// The .mp4 path replaces the last three characters of the .png path, e.g.
						// ".../v.png" becomes ".../v.mp4".
						String mp4Path = filePath.subSequence(0,
								filePath.length() - 3)
								+ "mp4";
						File mp4File = new File(mp4Path);
						deleteFile(mp4File);
						iter.remove();
					}
				}
				// Every flagged record was just removed, so none remain checked.
				checkNum = 0;
				mAdapter = new MyAdapter(listHash, getActivity());
				mSwipeMenuListView.setAdapter(mAdapter);
				mAdapter.hideCheckbox();
				mSwipeMenuListView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				dataChanged();

				// The tab title shows the count, e.g. three records give the videos string
				// followed by "(3)"; with none left the count is dropped.
				int size = listHash.size();
				if (size > 0) {
					IP116sAlbumFragment.album_videos.setText(getResources()
							.getString(R.string.ip116_archive_videos) + "("
							+ size + ")");
				} else {
					IP116sAlbumFragment.album_videos.setText(getResources()
							.getString(R.string.ip116_archive_videos));

				}

				// 将编辑按钮显示
				IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
				IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.w020_h_back);
				IP116sAlbumFragment.actionRight_imgb
						.setImageResource(R.drawable.ip116s_ic_edit);
				break;
			case DEL:
				shareanddel.setVisibility(View.GONE);
				// HIDE_EDIT runs 200 ms later, after this message has returned.
				handler.sendEmptyMessageDelayed(HIDE_EDIT, 200);
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		fragmentManager = getActivity().getSupportFragmentManager();
		// gid, read next, picks the device folder whose files MyTask lists.
		rootView = inflater.inflate(R.layout.ip116s_frag_videos, null);
		gid = mApp.getCache().getIP116DeviceId();

		// 初始化控制
		initView();

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "share" item
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());

				// set item background
				openItem.setBackground(new ColorDrawable(getResources()
						.getColor(com.module.base.R.color.green)));

				// set item width
				openItem.setWidth(dp2px(68));

				// set item icon
				openItem.setIcon(R.drawable.p70_album_share);

				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());

				// set item background
				deleteItem.setBackground(new ColorDrawable(getResources()
						.getColor(R.color.delcolor)));

				// set item width
				deleteItem.setWidth(dp2px(68));

				// set a icon
				deleteItem.setIcon(R.drawable.ip116_ic_replay_sl_delete);

				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		mSwipeMenuListView.setMenuCreator(creator);

		mSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:
							// The swipe share sends the .mp4 next to the listed .png, not the .png
							// itself.
							String filePath = listHash.get(position)
									.getFilePath();
							String mp4Path = filePath.subSequence(0,
									filePath.length() - 3)
									+ "mp4";
							shareSingleImage(mp4Path,
									IP116sBaseFragment.SHARE_TYPE_VODE);
							break;
						case 1:
							// Opens the confirm dialog for this single row; the files are deleted
							// only when the user confirms.
							delVideo(position);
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
		mSwipeMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				// The playback fragment receives the shared list, the tapped position and its
				// size; addToBackStack lets Back return here.
				IP116sAlbumVideoPlayFragment play = new IP116sAlbumVideoPlayFragment(
						listHash, arg2, listHash.size());
				transaction.addToBackStack(null);
				transaction.replace(R.id.content_frame, play,
						"AlbumVideoPlayFragmentTag").commit();
			}
		});
		// 扫描器
		allFiles = new File(SystemUtility.getRecordPath(gid, "")).list();
		// File.list() returns null when the folder is missing; then no task runs, listHash stays
		// null and the list handlers return early.
		if (allFiles != null && allFiles.length > 0) {
			onStartTask = new MyTask().execute();
		}
		return rootView;
	}

	@Override
	public void hideActionTitle() {
		// Leaves edit mode without deleting anything; flags set during edit mode are left as they
		// are.
		shareanddel.setVisibility(View.GONE);
		if (isEdit) {
			if (mAdapter != null){
				mAdapter.hideCheckbox();
			}			
			// 将编辑按钮显示 其他按钮隐藏
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.w020_h_back);
			IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
			mSwipeMenuListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			isEdit = false;
		}
	}

	private void initView() {
		mListView = (ListView) rootView.findViewById(R.id.albumvideo_listView);
		mSwipeMenuListView = (SwipeMenuListView) rootView
				.findViewById(R.id.swipeMenuListView);
		ImageButton del_btn = (ImageButton) rootView
				.findViewById(R.id.del_btn2);
		ImageButton share_btn = (ImageButton) rootView
				.findViewById(R.id.share_btn);
		// Both bottom buttons route to this fragment's onClick.
		share_btn.setOnClickListener(this);
		shareanddel = (RelativeLayout) rootView
				.findViewById(R.id.albumpic_shareanddel);
  
		listDate = getActivity().getResources().getStringArray(
				R.array.list_month);
 
 
 
		del_btn.setOnClickListener(this);
		del_btn.setColorFilter(getResources().getColor(R.color.textcolot));
		shareanddel.setVisibility(View.GONE);
		mSwipeMenuListView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// MyAdapter stores the holder as the row tag. The checkbox is toggled first, then
				// its state is copied into the record flag and checkNum; alpha 0 hides an
				// unchecked box.
				MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) arg1
						.getTag();
				holder.videosCheckbox.toggle();

				if (holder.videosCheckbox.isChecked()) {
					listHash.get(arg2).setFlag(true);
					checkNum++;
					holder.videosCheckbox.setAlpha(1.0f);
				} else {
					listHash.get(arg2).setFlag(false);
					checkNum--;
					holder.videosCheckbox.setAlpha(0.0f);
				}
				// Refreshes the select-all label once every row, or no longer every row, is
				// checked.
				if(isEdit){
					checkSelectPicure(listHash);
				}
			}
		});
 
	}
 

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.share_btn:
			// Collects the .mp4 paths of the checked records: one path uses the single share, two
			// or more use the multiple share, and none does nothing.
			if (listHash == null || listHash.size() == 0)
				return;
			Iterator<AlbumRecord> it = listHash.iterator();
			ArrayList<String> filePathList = new ArrayList<String>();
			while (it.hasNext()) {
				AlbumRecord s = it.next();
				if (s.getFlag()) {
					String filePath = s.getFilePath();
					String mp4Path = filePath.subSequence(0,
							filePath.length() - 3)
							+ "mp4";
					filePathList.add(mp4Path);
				}
			}
			if (filePathList.size() != 0) {
				if (filePathList.size() == 1) {
					shareSingleImage(filePathList.get(0),
							IP116sBaseFragment.SHARE_TYPE_VODE);
				} else {
					shareMultipleImage(filePathList,
							IP116sBaseFragment.SHARE_TYPE_VODE);
				}
			}
			break;
		case R.id.del_btn2:
			// -1 tells delVideo to act on the checked records instead of one position.
			delVideo(-1);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击返回执行
	 */
	@Override
	public boolean onBack(){
		// Resets the album page index before switching to the live view; returning true marks Back
		// as handled.
		IP116sAlbumFragment.index = 0;
		((IP116sMainActivity)mContext).startFragment(IP116sMainActivity.ID_IP116_LIVEVIDEO);
		return true;
	}

	/**
	 * 删除视频
	 * 
	 * @param index
	 *            下标
	 */
	@SuppressLint("ResourceAsColor")
	private void delVideo(final int index) {
		if (listHash == null || listHash.size() == 0)
			return;
		// n counts checked records but stops at 2, because it only chooses between the singular
		// and plural prompt.
		int n = 0;
		if (index == -1) {
			boolean isChecked = false;
			for (AlbumRecord s : listHash) {
				if (s.getFlag()) {
					isChecked = true;
					n = n + 1;
				}
				if (n >= 2) {
					break;
				}
			}
			// With nothing checked, no dialog is shown.
			if (!isChecked) {
				return;
			}
 
		}
		dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setContentView(R.layout.ip116_dialog_custom);
		// 圆角背景
		RelativeLayout ll = (RelativeLayout) dialog
				.findViewById(com.module.view.R.id.dialog_background);
		TextView tv = (TextView) dialog.findViewById(R.id.remind_text);
		// A single row, or exactly one checked record, gets the "delete this" text; two or more
		// get the plural title.
		if (index == -1) {
			if(n == 1){
				tv.setText(R.string.db20_video_delete_this);
			}else{
				tv.setText(R.string.db20_video_delete_title);
			}
		} else {
			tv.setText(R.string.db20_video_delete_this);
		}

		ll.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ip116_replay_dialog));
		final Button cancel = (Button) dialog
				.findViewById(R.id.custom_dialog_cancel);
		Button commit = (Button) dialog.findViewById(R.id.custom_dialog_ok);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A single row is deleted right here; checked records are deleted by the HIDE_EDIT
				// handler.
				if (index != -1) {
					String filePath = listHash.get(index).getFilePath();
					File recordFile = new File(filePath);
					deleteFile(recordFile);
					String mp4Path = filePath.subSequence(0,
							filePath.length() - 3)
							+ "mp4";
					File mp4File = new File(mp4Path);
					deleteFile(mp4File);
					IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
					IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.w020_h_back);
					IP116sAlbumFragment.actionRight_imgb
							.setImageResource(R.drawable.ip116s_ic_edit);
					IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
					// remove returns the removed record; if it was flagged, checkNum drops so it
					// still equals the number of flagged records.
					if (listHash.remove(index).getFlag()) {
						checkNum--;
					}
					// 重新加载适配器
					mAdapter = new MyAdapter(listHash, getActivity());
					mAdapter.hideCheckbox();
					mSwipeMenuListView.setAdapter(mAdapter);
					mSwipeMenuListView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					shareanddel.setVisibility(View.GONE);
					int size = listHash.size();
					if (size > 0) {
						IP116sAlbumFragment.album_videos.setText(getResources()
								.getString(R.string.ip116_archive_videos) + "("
								+ size + ")");
					} else {
						IP116sAlbumFragment.album_videos.setText(getResources()
								.getString(R.string.ip116_archive_videos));

					}
				} else {
					IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
					shareanddel.setVisibility(View.GONE);
					// A zero delay still queues the message, so the deletion runs after this click
					// handler returns and the dialog is dismissed.
					handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
					isEdit = false;
				}
				dialog.dismiss();
			}
		});
	}

	// 通知系统扫描文件
	private void startScan() {
		// An earlier connection is closed first, so only one scan client is open at a time.
		if (scannerConnection != null) {
			scannerConnection.disconnect();
		}
		scannerConnection = new MediaScannerConnection(getActivity(), this);
		if (scannerConnection != null)
			scannerConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		// Asks the system media scanner to index SCAN_PATH; onScanCompleted follows when it is
		// done.
		scannerConnection.scanFile(SCAN_PATH, FILE_TYPE);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Nulling the field lets startScan and onDestroy skip the disconnect.
		scannerConnection.disconnect();
		scannerConnection = null;
	}

	/**
	 * 查询相册录像文件
	 */
	class MyTask extends AsyncTask<Void, Void, ArrayList<AlbumRecord>> {

		/**
		 * Walks the listed names from last to first and keeps those containing both ".png" and
		 * SystemUtility.VIDEO_FILE_NAME.
		 */
		@Override
		protected ArrayList<AlbumRecord> doInBackground(Void... arg0) {
			ArrayList<AlbumRecord> records = new ArrayList<AlbumRecord>();
			for (int i = allFiles.length; i > 0; i--) {
				String name = allFiles[i - 1];
				if (name.contains(".png")
						&& name.contains(SystemUtility.VIDEO_FILE_NAME)) {
					String mName = name.replace(
							SystemUtility.VIDEO_FILE_NAME, "");
					// After the prefix is removed, 19 characters are required: 0-3 year, 4-5
					// month, 6-7 day, index 8 skipped, 9-10 hour, 11-12 minute, 13-14 second, and
					// four more characters at 15-18.
					if (mName.length() != 19) {
						continue;
					}
					String mYear = mName.substring(0, 4);
					LOG.i("year:" + mYear);
					String mMouth = mName.substring(4, 6);
					String mDay = mName.substring(6, 8);
					LOG.i("date:" + mDay);
					// The device date setting picks the order: 0 gives year/month/day, 1
					// month/day/year, 2 and any other value day/month/year.
					switch (mApp.getCache().getIP116DeviceTime()) {
					case 0:
						mDay = mYear + "/" + mMouth + "/" + mDay;
						break;
					case 1:
						mDay =  mMouth + "/" + mDay + "/" + mYear;
						break;
					case 2:
						mDay = mDay + "/" + mMouth + "/" + mYear;
						break;
					default:
						mDay = mDay + "/" + mMouth + "/" + mYear;
						break;
					}
					LOG.i("mDay :" + mDay);
					String mh = mName.substring(9, 11);
					LOG.i("h :" + mh);
					String mm = mName.substring(11, 13);
					LOG.i("m :" + mm);
					String ms = mName.substring(13, 15);
					LOG.i("s :" + ms);
					// Every branch yields hour:minute:second; a leading zero is dropped except for
					// "00", so "07" becomes "7" while "00" stays "00".
					if (mh.substring(0, 2).equals("00")) {
						mh = mh + ":" + mm + ":" + ms;
					} else if (mh.substring(0, 1).equals("0")) {
						mh = mh.substring(1, 2);
						if (Integer.valueOf(mh) > 12) {
							mh = mh + ":" + mm + ":" + ms;
						} else {
							mh = mh + ":" + mm + ":" + ms;
						}
					} else if (Integer.valueOf(mh) > 12) {
						mh = mh + ":" + mm + ":" + ms;
					} else {
						mh = mh + ":" + mm + ":" + ms;
					}
					LOG.i("mTime:" + mh);
					// 获取录像路径
					String filePath = SystemUtility.getRecordPath(gid, name);
					AlbumRecord mRecord = new AlbumRecord();
					mRecord.setFilePath(filePath);
					mRecord.setFileName(mName);
					mRecord.setDay(mDay);
					mRecord.setTime(mh);
					mRecord.setFlag(false);
					records.add(mRecord);
				}
			}
			// 排序
			Collections.sort(records);
			// The scan path is built from the first name in the listing, whether or not that name
			// was kept.
			SCAN_PATH = SystemUtility.getRecordPath(gid, allFiles[0]);
			return records;
		}

		@Override
		protected void onPostExecute(ArrayList<AlbumRecord> listArray) {
			// Runs on the main thread: it publishes the list, starts the media scan, and attaches
			// one adapter to both list views.
			listHash = listArray;
			startScan();
			mAdapter = new MyAdapter(listArray, getActivity());
			mListView.setAdapter(mAdapter);
			mSwipeMenuListView.setAdapter(mAdapter);

			int size = listArray.size();
			if (size > 0) {
				IP116sAlbumFragment.album_videos.setText(getResources()
						.getString(R.string.ip116_archive_videos) + "(" + size
						+ ")");
			} else {
				IP116sAlbumFragment.album_videos.setText(getResources()
						.getString(R.string.ip116_archive_videos));

			}
		}
	}

	/**
	 *dp转换成px
	 */
	private int dp2px(int dp) {
		// e.g. 68 dp at density 2.0 gives 136 px; the int cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a task that onStop cancelled is restarted; a finished task is left alone.
		if (onStartTask != null && onStartTask.isCancelled()) {
			onStartTask = new MyTask().execute();
		}
	}

	public void deleteFile(File file) {
		// Missing paths are skipped, and the result of delete is not checked.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			}
			file.delete();
		}
	}

	private void dataChanged() {
		// mAdapter must already be set; every caller assigns it or checks listHash first.
		mAdapter.notifyDataSetChanged();
 
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pending SHOW_EDIT, HIDE_EDIT and DEL messages are dropped, so a queued HIDE_EDIT will
		// not delete anything after the stop.
		handler.removeCallbacksAndMessages(null);
		if (isEdit) {
			// 将编辑按钮显示 其他按钮隐藏
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.w020_h_back);
			IP116sAlbumFragment.actionRight_imgb
					.setImageResource(R.drawable.ip116s_ic_edit);
			shareanddel.setVisibility(View.GONE);
			if (mAdapter != null)
				mAdapter.hideCheckbox();
			mSwipeMenuListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			isEdit = false;
		}
		shareanddel.setVisibility(View.GONE);
 
		// A scan still running is cancelled here, and onResume starts a new one.
		if (onStartTask != null
				&& onStartTask.getStatus() != AsyncTask.Status.FINISHED) {
			onStartTask.cancel(true);
		}
	}

	@Override
	public void onDestroy() {
		// Closes a scan connection that has not yet reported completion.
		if (scannerConnection != null) {
			scannerConnection.disconnect();
		}
		super.onDestroy();
	}
 

	/**
	 * 回退
	 */
	public void ActionBack() {
		// With no records there is no edit mode to leave, so Back goes straight to the live view.
		if (listHash == null || listHash.size() == 0) {
			onBack();
			return;
		}
		// In edit mode, Back only leaves it; no files are deleted.
		if (isEdit) {
			// 将编辑按钮显示 其他按钮隐藏
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.w020_h_back);
			IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
			shareanddel.setVisibility(View.GONE);
			if (mAdapter != null)
				mAdapter.hideCheckbox();
			isEdit = false;
			mSwipeMenuListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			onBack();
		}
	}
 
	/**
	 * 编辑和选择
	 */
	public void ActionRightImage() {
		if (listHash == null || listHash.size() == 0) {
			return;
		}
		// Flags are cleared whether entering or leaving, so edit mode always starts with nothing
		// checked.
		isEdit = !isEdit;
		if (listHash == null || listHash.size() == 0) {
			// do nothing
		} else {
			for (int i = 0; i < listHash.size(); i++) {
				if (listHash.get(i).getFlag()) {
					listHash.get(i).setFlag(false);
					checkNum--;
				}
			}
		}
		// Entering edit mode shows the select-all text, hides the edit icon, swaps in the close
		// icon, shows the share/delete bar and posts SHOW_EDIT to switch lists.
		if (isEdit) {
			// 全选-----全不选
			IP116sAlbumFragment.actionRightText.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionRightText
					.setText(R.string.ip116s_archive_album_select);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.GONE);
			IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.act_icon_x);
			shareanddel.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(SHOW_EDIT, 0);
			isSelect = false;
		}
	}

	/**
	 * 全选和全不选
	 */
	public void checkSelectPicure(List<AlbumRecord> listHash) {
		if (mAdapter != null) {
			// e.g. with 5 rows and checkNum 5 the label offers "deselect all"; at 4 it offers
			// "select all".
			if (checkNum == mAdapter.getCount()) {
				isSelect = true;
				IP116sAlbumFragment.actionRightText
						.setText(R.string.ip116s_archive_album_deselect);

			} else {
				isSelect = false;
				IP116sAlbumFragment.actionRightText
						.setText(R.string.ip116s_archive_album_select);
			}
		}
	}

	/**
	 * 点击全选 和全不选处理事件
	 */
	public void ActionRightText() {
		if (listHash == null || listHash.size() == 0)
			return;
		// Selecting flags every unflagged record and raises checkNum; deselecting clears flags and
		// lowers it, so checkNum ends at the list size or at 0.
		isSelect = !isSelect;
		if (!isSelect) {
			IP116sAlbumFragment.actionRightText
					.setText(R.string.ip116s_archive_album_select);
			if (listHash == null || listHash.size() == 0) {

			} else {
				for (int i = 0; i < listHash.size(); i++) {
					if (listHash.get(i).getFlag()) {
						listHash.get(i).setFlag(false);
						checkNum--;
					}
				}
			}

		} else {
			IP116sAlbumFragment.actionRightText
					.setText(R.string.ip116s_archive_album_deselect);

			if (listHash == null || listHash.size() == 0) {

			} else {
				for (int i = 0; i < listHash.size(); i++) {
					if (!listHash.get(i).getFlag()) {
						listHash.get(i).setFlag(true);
						checkNum++;
					}
				}
			}

		}
		// Redraws the rows so the checkboxes show the new flags.
		dataChanged();

	}
}
