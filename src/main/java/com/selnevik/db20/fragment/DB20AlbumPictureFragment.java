/*
 * Lists the picture snapshots stored in the folder for gid, grouped under date header rows, and
 * lets the user open, share and delete them. Two lists show the same records: a swipe list for
 * normal browsing, whose swipe menu shares or deletes one picture, and a plain list with
 * checkboxes that is visible only in edit mode. MyTask reads the folder's file names on a worker
 * thread, turns each matching name into an AlbumRecord and hands the sorted list to the UI, which
 * then starts a media scan. The public Action* methods drive edit mode, select-all and back
 * handling through the static title-bar views of DB20AlbumFragment. Batch deletion and entering
 * edit mode run through the handler's HIDE_EDIT and SHOW_EDIT messages, and listHash, checkNum and
 * isEdit are the state all these paths share.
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
import com.selnevik.db20.activity.IPictureChangeListener;
import com.selnevik.db20.adapter.MyPictureAdapter;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.custom.gridimage.ImagePagerActivity;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the media scanner client callbacks for startScan, and IPictureChangeListener so that
 * ImagePagerActivity can ask it to reload after a picture changes.
 */
@SuppressLint("HandlerLeak")
public class DB20AlbumPictureFragment extends DB20BaseFragment implements MediaScannerConnection.MediaScannerConnectionClient,IPictureChangeListener{
	private static final Log LOG = Log.getLog();
	/**
	 * Plain list with checkboxes, shown only in edit mode; clicks on it toggle selection instead
	 * of opening the picture.
	 */
	private ListView mListView;
	/**
	 * Swipe list shown outside edit mode; its rows open the pager on click and reveal share and
	 * delete buttons on swipe.
	 */
	private SwipeMenuListView mSwipeMenuListView;
	private Dialog build;
	private MediaScannerConnection conn;
	private MyPictureAdapter mAdapter;
	/**
	 * Set by MyTask to the path of the first listed file name, and read by onMediaScannerConnected
	 * as the one file to scan.
	 */
	private String SCAN_PATH;
	private File folder;
	private static final String FILE_TYPE = "image/*";
	/**
	 * Records behind both adapters, in display order without the date headers; null until the
	 * first MyTask result arrives.
	 */
	private ArrayList<AlbumRecord> listHash;
	private boolean isEdit = false;
	private RelativeLayout shareanddel;
	/**
	 * Last started MyTask; onStop cancels it, and onStart checks it to decide whether a reload is
	 * needed.
	 */
	private AsyncTask<Void, Void, ArrayList<AlbumRecord>> onStartTask;
	/**
	 * Count of records whose flag is set, kept in step by every place that flips a flag, so
	 * checkSelectPicure can compare it with listHash.size().
	 */
	private int checkNum;
	/**
	 * Whether every record is selected; ActionRightText flips it to choose between select all and
	 * deselect all.
	 */
	private boolean isSelect;
	/**
	 * Raw folder listing from File.list, captured on the UI thread and read by MyTask on the
	 * worker thread.
	 */
	private String[] allFiles;
	private View rootView;
	private FragmentManager ftm;
	

	/**
	 * Builds the views, wires the list listeners and starts loading the folder's pictures in the
	 * background only when the folder has entries and edit mode is off.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ftm = getActivity().getSupportFragmentManager();
		rootView = inflater.inflate(R.layout.db20_frag_albumpicture,null);
		initView();
		showMainBottom();
		
		//侧滑操作
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Items are added share first, then delete, so they arrive in onMenuItemClick as
				// index 0 and index 1; each button is 68 dp wide, converted to pixels by dp2px.
				SwipeMenuItem shareItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				shareItem.setBackground(new ColorDrawable(getResources()
						.getColor(R.color.db20_album_share)));
				shareItem.setWidth(dp2px(68));
				shareItem.setIcon(R.drawable.de20_history_whiteshare);
				menu.addMenuItem(shareItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(getResources()
						.getColor(R.color.db20_album_del)));
				deleteItem.setWidth(dp2px(68));
				deleteItem.setIcon(R.drawable.de20_history_whitedelete);
				menu.addMenuItem(deleteItem);
			}
		};
		mSwipeMenuListView.setMenuCreator(creator);
	
		mSwipeMenuListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						
						// index is the position of the tapped item inside the menu built by the
						// creator above.
						switch (index) {
						case 0: // 分享
							// The row position includes date header rows, so it is mapped to a
							// record index before listHash is read.
							position = getPosition(position);
							shareSingleImage(listHash.get(position).getFilePath(),SHARE_TYPE_IMG);
							break;
						case 1: // 删除
							position = getPosition(position);
							deletePictures(position);
							break;
						}
					}

				});

		mSwipeMenuListView
				.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

					@Override
					public void onSwipeStart(int position) {

					}

					@Override
					public void onSwipeEnd(int position) {

					}
				});

		mSwipeMenuListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						return false;
					}
				});
		// 侧滑的listview的OnItemClickListener
		mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is the first date header and has no picture to open.
				if(position==0){
					return;
				}
				// 去掉日期标题行后的真实位置
				position = getPosition(position);
				String string = listHash.get(position).getFilePath();
				Intent i = new Intent(getActivity(), ImagePagerActivity.class);
				// The pager gets the whole record list plus the tapped record's index, so it can
				// page through every picture in the same order.
				i.putExtra("image_urls", listHash);
				i.putExtra("image_index",position);
				// Registered as a static listener so the pager can call onPictureChange, which
				// lists the folder again and rebuilds the records.
				ImagePagerActivity.setOnPictureChangeListener(DB20AlbumPictureFragment.this);
				startActivityForResult(i, 1001);
			}

		});
		
		folder = new File(SystemUtility.getDB20HSnapshotPath(gid));
		if (null != folder && !isEdit) {
			allFiles = folder.list();
			if (allFiles != null
					&& allFiles.length > 0) {
				// Loading runs off the UI thread; the result reaches the lists in
				// MyTask.onPostExecute.
				onStartTask = new MyTask().execute();
			}
		}
		return rootView;
	}

	/**
	 * 获取当前在ListView中真实点击的位置
	 * @param position
	 * @return
	 */
	private int getPosition(int position){
		// Visible rows include one date header per distinct day, so a clicked row index is larger
		// than its record index. headerCount counts the headers that come at or before the click;
		// it starts at 1 for the first header, at row 0.
		int headerCount = 1;
		// The loop walks the records in order and adds a header each time the day changes from the
		// previous record. The bound position-headerCount moves up as headerCount grows, so only
		// day changes that come before the click are counted.
		for(int i = 1; i < listHash.size() && i < position-headerCount; i++){
			String day1 = listHash.get(i).getDay();
			String day2 = listHash.get(i - 1).getDay();
			if(!day1.equalsIgnoreCase(day2)){
				headerCount++;
			}
		}
		// Example: days A,A,B with rows [hdrA,A0,A1,hdrB,B2]. Clicking row 4 counts one change
		// (i=2), so headerCount is 2 and the result is record index 2.
		position = position-headerCount;
		return position;
	}
	
	/**
	 * onStop cancels a running load; if it was cancelled before any list arrived, listHash is
	 * still null and the load is restarted here.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (onStartTask != null && onStartTask.isCancelled() && listHash == null) {
			onPictureChange();
		}
	}

	/**
	 * Share and delete buttons of the bottom bar route to this fragment's onClick, and the bar
	 * stays hidden until edit mode shows it.
	 */
	private void initView() {
		mListView = (ListView) rootView.findViewById(R.id.db20_albumvideo_listView);
		mSwipeMenuListView = (SwipeMenuListView) rootView.findViewById(R.id.db20_swipeMenuListView);
		ImageButton del_btn = (ImageButton) rootView.findViewById(com.module.cloud.R.id.db20_del_btn1);
		ImageButton shareBtn = (ImageButton) rootView.findViewById(com.module.cloud.R.id.db20_share_btn);
		shareBtn.setOnClickListener(this);
		shareBtn.setColorFilter(getResources().getColor(R.color.textcolot));
		shareanddel = (RelativeLayout) rootView.findViewById(com.module.cloud.R.id.db20_shareanddel);
		del_btn.setOnClickListener(this);
		del_btn.setColorFilter(getResources().getColor(R.color.textcolot));
		shareanddel.setVisibility(View.GONE);
		
		
		mSwipeMenuListView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(position==0){
					return;
				}
				position = getPosition(position);
				// Each tap flips the row's checkbox and mirrors it into the record flag and
				// checkNum; an unchecked box is made fully transparent instead of being removed.
				MyPictureAdapter.ViewHolder holder = (MyPictureAdapter.ViewHolder) view.getTag();
				holder.videosCheckbox.toggle();
				if(holder.videosCheckbox.isChecked()){
					listHash.get(position).setFlag(true);
					checkNum++;
					holder.videosCheckbox.setAlpha(1f);
				}else{
					listHash.get(position).setFlag(false);
					checkNum--;
					holder.videosCheckbox.setAlpha(0f);
				}
				// Refreshes the select-all label, since this tap may have completed or broken a
				// full selection.
				checkSelectPicure();
				mAdapter.notifyDataSetChanged();
			}
			
		});
	}
	
	/**
	 * 判断是否显示“全选”文字
	 */
	public void checkSelectPicure() {
		if(mAdapter != null){
			LOG.e("----------checkNum------"+checkNum+"------mAdapter.getCount()--------"+mAdapter.getCount());
			// checkNum is compared with the record count, since the adapter count also includes
			// one date header row per day.
			if(checkNum == listHash.size()){
				// Keeping isSelect in sync here makes the next ActionRightText call switch to the
				// opposite of what the user now sees.
				isSelect = true;
				DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_deselect);
			}else{
				isSelect = false;
				DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_select);
			}
		}
	}

	/**
	 * Leaves edit mode by restoring the title bar icons and hiding the checkboxes; the bottom bar
	 * is hidden and the main bottom shown in either mode.
	 */
	@Override
	public void hideActionTitle() {
		if (isEdit) {
			mAdapter.hideCheckbox();
			DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
			DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
			DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
			DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
			mAdapter.hideCheckbox();
			isEdit = false;
		}
		showMainBottom();
		shareanddel.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// The delete button starts a batch delete of the flagged records, marked by position -1.
		int id = v.getId();
		if (id == com.module.cloud.R.id.db20_del_btn1) {
			deletePictures(-1);
		} else if (id == com.module.cloud.R.id.db20_share_btn) {
			if (null == listHash || listHash.size() == 0) {
				return;
			}
			Iterator<AlbumRecord> it = listHash.iterator();
			List<String> data = new ArrayList<>();
			while (it.hasNext()) {
				AlbumRecord albumRecord = it.next();
				if (albumRecord.getFlag()) {
					data.add(albumRecord.getFilePath());
				}
			}
			if (data.size() == 0) {
				return;
			} else {
				
				// With exactly one flagged path the first pass shares it alone and returns; with
				// two or more the loop never returns, so for three flagged pictures all three go
				// to shareMultipleImage.
				for(int i=0 ; i<data.size() ; i++){
					if(data.size() == 1){
						shareSingleImage(data.get(i),SHARE_TYPE_IMG);
						return;
					}
				}
				shareMultipleImage(data,SHARE_TYPE_IMG);
			}
		}
	}

	/**
	 * Switches the main activity to the live video fragment and reports the back event as handled.
	 */
	@Override
	public boolean onBack() {
		((DB20MainActivity) getActivity()).startFragment(DB20MainActivity.ID_DB20_LIVEVIDEO);
		return true;
	}

	/**
	 * position is a record index for a single delete from the swipe menu, or -1 to delete every
	 * flagged record after confirmation.
	 */
	@SuppressLint("ResourceAsColor")
	private void deletePictures(final int position) {
		if (null == listHash || listHash.size() == 0) {
			return;
		}
		int i = 0;
		boolean anyChecked = false;
		// The count stops at 2 because the dialog only needs to tell one selected picture from
		// several.
		if (position==-1) {
			for(AlbumRecord albumRecord : listHash){
				if (albumRecord.getFlag()) {
					anyChecked = true;
					i++;
				}
				if(i >=2){
					break;
				}
			}
			if(!anyChecked){
				return;
			}
		}
		// A full-screen dialog with a custom layout; its views can be looked up only after
		// setContentView has run.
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
		// Plural title for a batch of two or more, singular text otherwise; with one flagged
		// record i is 1 and the singular text is shown, with five the loop stops at i = 2 and the
		// plural title is shown.
		if (position==-1 && i!=1) {
			remind_text.setText(R.string.db20_picture_delete_title);
		}else{
			remind_text.setText(R.string.db20_picture_delete_this);
		}
		TextView content_text = (TextView) build
				.findViewById(R.id.content_text);
		content_text.setText(R.string.db20_delete_describe);
		Button custom_dialog_cancel = (Button) build
				.findViewById(R.id.custom_dialog_cancel);
		Button custom_dialog_ok = (Button) build
				.findViewById(R.id.custom_dialog_ok);

		custom_dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});

		custom_dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position was fixed when the dialog opened, so it still points into listHash as
				// it was then.
				if(position!=-1){
					String string = listHash.get(position).getFilePath();
					File file = new File(string);
					deleteFile(file);
					DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
					DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
					DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
					listHash.remove(position);
					// A fresh adapter over the shortened list replaces the old one on the swipe
					// list, and the title count is updated from listHash.size().
					mAdapter = new MyPictureAdapter(listHash, getActivity());
					mAdapter.setOnSwipeTouchListener(new MyPictureAdapter.OnSwipeTouchListener() {

						@Override
						public void onTitleTouch() {
							// 当标题点击的时候
							mSwipeMenuListView.setCanSwipe(false);
						}

						@Override
						public void onContentTouch() {
							// 当内容点击的时候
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
					DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.pt180_archive_pictores)+"("+listHash.size()+")");
				}else{
					DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
					DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
					DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
					DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
					shareanddel.setVisibility(View.GONE);
					showMainBottom();
					// The actual file deletion and list rebuild for a batch run in the handler's
					// HIDE_EDIT case, after this click handler returns.
					handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
					isEdit = false;
					DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.pt180_archive_pictores)+"("+listHash.size()+")");
				}
				build.dismiss();
			}
		});

	}

	
	/**
	 * Turns folder file names into AlbumRecords, walking allFiles from the last entry to the
	 * first.
	 */
	class MyTask extends AsyncTask<Void, Void, ArrayList<AlbumRecord>> {

		@Override
		protected ArrayList<AlbumRecord> doInBackground(Void... params) {

			// The new list is built locally on the worker thread and only replaces the field in
			// onPostExecute, so the UI keeps using the previous list until then.
			ArrayList<AlbumRecord> listHash = new ArrayList<AlbumRecord>();
			int num = allFiles.length;
			if (allFiles != null && allFiles.length > 0) {
				while (num > 0) {
					String string = allFiles[num - 1];
					// Only names containing ".png" and the DB20 picture marker are kept, and of
					// those only names whose remainder after removing the marker is exactly 19
					// characters.
					if (string.contains(".png") && string.contains(SystemUtility.DB20_PIC_FILE_NAME)) {
						String stamp = string.replace(SystemUtility.DB20_PIC_FILE_NAME, "");
						if (stamp.length() == 19) {
							// date
							String year = stamp.substring(0, 4);
							String month = stamp.substring(4, 6);
							String date = stamp.substring(6, 8);
							String str = null;
							String date_format = mMemoryCache.get(gid+"date_format");
							// With no date format cached for gid, the default order applies.
							switch (String.valueOf(date_format)) {
							case "0":// 2008/12/20
								str = year + "/" + month + "/" + date;
								break;
							case "1":// 12/20/2008
								str = month + "/" + date + "/" + year;
								break;
							case "2":// 20/12/2008
								str = date + "/" + month + "/" + year;
								break;
							default:
								str = date + "/" + month + "/" + year;
								break;
							}

							// time
							String hour = stamp.substring(9, 11);
							String minute = stamp.substring(11, 13);
							String second = stamp.substring(13, 15);
							String time = "";
							// Hour "00" is kept as is, a single leading zero is dropped otherwise,
							// so "09" becomes "9" and "13" stays "13"; minutes and seconds always
							// keep two digits.
							if (hour.substring(0, 2).equals("00")) {
								time = hour + ":" + minute + ":" + second;
							} else {
								if (hour.substring(0, 1).equals("0")) {
									hour = hour.substring(1, 2);
									time = hour + ":" + minute + ":" + second;
								} else {
									time = hour + ":" + minute + ":" + second;
								}
							}
							String filePath = SystemUtility.getDB20SnapshotPath(gid, string);
							AlbumRecord albumRecord = new AlbumRecord();
							albumRecord.setDay(str);
							albumRecord.setFilePath(filePath);
							albumRecord.setTime(time);
							albumRecord.setFlag(false);
							LOG.e(string);
							albumRecord.setFileName(string);
							listHash.add(albumRecord);
						}
					}
					num--;
				}
				// The scan target is the first array entry of the listing, whether or not that
				// name passed the filter above.
				SCAN_PATH = SystemUtility.getDB20SnapshotPath(gid, allFiles[0]);
			}
			// AlbumRecord is also used as the comparator, so the final order comes from its
			// compare method rather than from the reverse walk above.
			Collections.sort(listHash, new AlbumRecord());

			return listHash;
		}

		@Override
		protected void onPostExecute(ArrayList<AlbumRecord> result) {
			// Runs on the UI thread: the new list replaces the old one, and checkNum goes back to
			// 0 because every new record starts unflagged.
			listHash = result;
			checkNum = 0;
			startScan();
			mAdapter = new MyPictureAdapter(result, getActivity());
			mAdapter.setOnSwipeTouchListener(new MyPictureAdapter.OnSwipeTouchListener() {

				@Override
				public void onTitleTouch() {
					// 当标题点击的时候
					mSwipeMenuListView.setCanSwipe(false);
				}

				@Override
				public void onContentTouch() {
					// 当内容点击的时候
					mSwipeMenuListView.setCanSwipe(true);
				}
			});

			// One adapter serves both lists, so a flag set in edit mode is seen by the swipe list
			// as well.
			mListView.setAdapter(mAdapter);
			mSwipeMenuListView.setAdapter(mAdapter);
			// An empty adapter gets the title without a count; otherwise the count is
			// listHash.size(), which leaves out the header rows.
			if (mAdapter.getCount() <= 0) {
				DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.pt180_archive_pictores));
			} else {
				DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.pt180_archive_pictores)+"("+listHash.size()+")");
			}

		}

	}

	/**
	 * Any earlier scanner connection is dropped first; the scan itself starts in
	 * onMediaScannerConnected once the connection is up.
	 */
	private void startScan() {
		if (conn != null) {
			conn.disconnect();
		}
		conn = new MediaScannerConnection(getActivity(), this);
		if (conn != null) {
			conn.connect();
		}
	}
	@Override
	public void onMediaScannerConnected() {
		// Scans the single file in SCAN_PATH as an image; onScanCompleted then closes the
		// connection.
		conn.scanFile(SCAN_PATH, FILE_TYPE);

	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Clearing conn lets startScan and onDestroy skip a connection that is already closed.
		conn.disconnect();
		conn = null;
	}

	/**
	 * Converts dp to pixels with the screen density; at density 2.0, 68 dp becomes 136 px, with
	 * any fraction truncated by the int cast.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
						getResources().getDisplayMetrics());
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Message codes for handler's what field.
	 */
	protected static final int SHOW_EDIT = 0;
	protected static final int HIDE_EDIT = 1;
	protected static final int DEL = 2;

	/**
	 * Removes the path if it exists; File.delete removes a directory only when it is empty.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
			}
			file.delete();
		}
	}

	private void dataChanged() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Lists the folder again and reruns MyTask; when the folder is empty or can't be listed, no
	 * task runs and the shown list stays as it is.
	 */
	@Override
	public void onPictureChange() {
		if (null != folder) {
			allFiles = folder.list();
			if (allFiles != null
					&& allFiles.length > 0) {
				onStartTask = new MyTask().execute();
			}
		}
	}

	/**
	 * Created with the fragment, so its messages run on the main thread and may touch the views;
	 * messages sent with zero delay run after the current event finishes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DEL:
				DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
				shareanddel.setVisibility(View.GONE);
				showMainBottom();
				handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
				break;
			case SHOW_EDIT:
				// Edit mode with checkboxes is shown only when there are records to select.
				if (listHash == null || listHash.size() == 0) {
					return;
				}
				// The plain list gets its own new adapter with checkboxes visible, and it replaces
				// the swipe list on screen.
				mAdapter = new MyPictureAdapter(listHash, getActivity());
				mListView.setAdapter(mAdapter);
				mAdapter.showCheckbox();
				mSwipeMenuListView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter.setOnSwipeTouchListener(new MyPictureAdapter.OnSwipeTouchListener() {

					@Override
					public void onTitleTouch() {
						// 当标题点击的时候
						mSwipeMenuListView.setCanSwipe(false);
					}

					@Override
					public void onContentTouch() {
						// 当内容点击的时候
						mSwipeMenuListView.setCanSwipe(true);
					}
				});
				dataChanged();
				break;

			case HIDE_EDIT:
				if (listHash == null || listHash.size() == 0) {
					return;
				}
				// Deleting through the iterator removes each flagged record while looping without
				// breaking the iteration, and its file is deleted first.
				Iterator<AlbumRecord> it = listHash.iterator();
				while (it.hasNext()) {
					AlbumRecord albumRecord = it.next();
					if (albumRecord.getFlag()) {
						String string = albumRecord.getFilePath();
						File file = new File(string);
						deleteFile(file);
						it.remove();
					}
				}
				// After a batch delete no records are flagged, so checkNum restarts at 0.
				checkNum = 0;
				// The title is first set without a count and then, when records remain, set again
				// with the remaining count.
				DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.pt180_archive_pictores));
				if (listHash.size() > 0) {
					DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.pt180_archive_pictores)+"("+listHash.size()+")");
				}
				mAdapter = new MyPictureAdapter(listHash, getActivity());
				mSwipeMenuListView.setAdapter(mAdapter);
				mAdapter.hideCheckbox();
				mSwipeMenuListView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mAdapter.setOnSwipeTouchListener(new MyPictureAdapter.OnSwipeTouchListener() {
					@Override
					public void onTitleTouch() {
						// 当标题点击的时候
						mSwipeMenuListView.setCanSwipe(false);
					}

					@Override
					public void onContentTouch() {
						// 当内容点击的时候
						mSwipeMenuListView.setCanSwipe(true);
					}
				});
				dataChanged();
				break;

			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Stops loading, drops pending handler messages and leaves edit mode; a HIDE_EDIT still queued
	 * at this point is dropped, so its files are not deleted.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (onStartTask != null) {
			onStartTask.cancel(true);
		}
		handler.removeCallbacksAndMessages(null);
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
			isEdit = false;
		}
		shareanddel.setVisibility(View.GONE);
		showMainBottom();
		if (onStartTask != null && onStartTask.getStatus() != AsyncTask.Status.FINISHED) {
			onStartTask.cancel(true);
		}
	}
	
	
	@Override
	public void onDestroy() {
		// Closes a scanner connection that is still open when the fragment is destroyed.
		if(conn!=null){
			conn.disconnect();
		}
		super.onDestroy();
	}

	/**
	 * 点击返回按钮的事件 及手机返回事件
	 */
	public void ActionBack() {
		if(listHash == null || listHash.size() == 0){
			onBack();
		}else{
			if(isEdit){
				DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
				DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
				DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
				shareanddel.setVisibility(View.GONE);
				showMainBottom();
				if(mAdapter != null){
					mAdapter.hideCheckbox();
				}
				isEdit = false;
				mSwipeMenuListView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				
			}else{
				DB20Finish();
			}
		}
	}

	/**
	 * 点击编辑按钮后的事件处理
	 */
	public void ActionRightImage() {
		if(listHash == null || listHash.size() == 0){
			
		}else{
			isEdit = !isEdit;
			// 遍历集合，并将checkBox的状态改变为false
			if(listHash!=null&&listHash.size()!=0){
				for(int i =0;i<listHash.size();i++){
					if(listHash.get(i).getFlag()){
						listHash.get(i).setFlag(false);
						checkNum--;
					}
				}
			}
			// Entering edit mode swaps the edit icon for the select-all text, shows the share and
			// delete bar and posts SHOW_EDIT to switch lists.
			if (isEdit) {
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
	}

	/**
	 * 全选 / 取消全选
	 */
	public void ActionRightText() {
		if(listHash == null || listHash.size() == 0){
			
		}else{
			isSelect = !isSelect;
			if(!isSelect){
				DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_select);
				// 遍历集合，并将checkBox的状态改变为false
				if(listHash!=null&&listHash.size()!=0){
					// checkNum changes only for records whose flag actually changes, so it ends at
					// 0 here or at listHash.size() below; with 5 records and 2 flagged, select all
					// sets 3 flags and moves checkNum from 2 to 5.
					for(int i =0;i<listHash.size();i++){
						if(listHash.get(i).getFlag()){
							listHash.get(i).setFlag(false);
							checkNum--;
						}
					}
				}
				
			}else{
				DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_deselect);
				// 遍历集合，全选Flag
				if(listHash!=null&&listHash.size()!=0){
					for (int i = 0; i < listHash.size(); i++) {
						if(!listHash.get(i).getFlag()){
							listHash.get(i).setFlag(true);
							checkNum++;
						}
					}
				}
			}
			dataChanged();
		}
	}

	public void ActionCenterName(){
		
	}

	/**
	 * 分享一段固定文字
	 */
	public void shareText() {
		// Sends a fixed text through the system chooser as a plain-text ACTION_SEND.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my Share text.");
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, ""));
	}

	/**
	 * Shows the swipe list and hides the plain checkbox list.
	 */
	public void initActionTitle() {
		mSwipeMenuListView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

}
