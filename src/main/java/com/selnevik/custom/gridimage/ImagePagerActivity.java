/*
 * Shows album images full screen in a swipeable pager, starting at the index and list passed in
 * the launching intent. It shows a page-of-total indicator, toggles the title and action bars on a
 * tap, and has buttons to share or delete the shown image. The selected page is mirrored in
 * pagerPosition, which both share and delete read to pick the record. Deleting removes the file,
 * notifies the listener held in a static field, and closes the screen. The current page is saved
 * across recreation and restored over the intent's index.
 */
package com.selnevik.custom.gridimage;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.db20.activity.IPictureChangeListener;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity implements  FilePicFilePlayAdapter.ClickCallback {

	private static final Log LOG = Log.getLog();

	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	/**
	 * MIME types for shareSingleImage; the share button passes the image type.
	 */
	public static String SHARE_TYPE_IMG = "image/*", SHARE_TYPE_VODE = "video/*";//share
	private HackyViewPager mPager;
	private int pagerPosition;
	private TextView indicator;
	private FilePicFilePlayAdapter mAdapter;
	private ArrayList<AlbumRecord> dataList = new ArrayList<AlbumRecord>();
	private RelativeLayout imge_title_rlt, shareanddel;
	private ImageButton back;
	private int current_position;
	private boolean isCheck = false;
	private int mListSize;
	/**
	 * Static, so one listener is shared by every instance and stays set after this screen
	 * finishes.
	 */
	private static IPictureChangeListener iPictureChangeListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selnevik_item_imagedetail_pager);
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		// Cast from the serializable extra; the list must be non-null, since the adapter's
		// getCount calls size on it.
		dataList = (ArrayList<AlbumRecord>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		mAdapter = new FilePicFilePlayAdapter(this, dataList);
		mAdapter.setClickCallback(this);
		mPager.setAdapter(mAdapter);

		mPager.setCurrentItem(pagerPosition, false);
		// ViewPager raises limits below 1 to 1, so one page on each side is still kept.
		mPager.setOffscreenPageLimit(0);

		indicator = (TextView) findViewById(R.id.indicator);
		back = (ImageButton) findViewById(R.id.back);
		imge_title_rlt = (RelativeLayout) findViewById(com.module.wdb80.R.id.imge_title_rlt);

		// The format string gets a 1-based page number and the total; for example, index 0 of 5
		// records gives 1 and 5.
		CharSequence text = getString(R.string.viewpager_indicator, pagerPosition + 1, mAdapter.getCount());

		indicator.setText(text);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
				indicator.setText(text);

				// Keeps the share and delete buttons pointed at the page now on screen.
				pagerPosition = position;

			}

		});
		if (savedInstanceState != null) {
			// A restored page index wins over the one from the intent; when it differs from the
			// current page, the move below fires onPageSelected, which refreshes the indicator and
			// pagerPosition.
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(pagerPosition);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView shareBtn = (ImageView) findViewById(R.id.playshare_btn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sharePath = dataList.get(pagerPosition).getFilePath();
				// Nothing is shared for a null or empty path.
				if (sharePath == null || sharePath.length() == 0) {
					return;
				}
				shareSingleImage(sharePath, SHARE_TYPE_IMG);
			}
		});

		shareanddel = (RelativeLayout) findViewById(R.id.shareanddel);
		ImageView del_btn = (ImageView) findViewById(R.id.del_btn);
		del_btn.setColorFilter(getResources().getColor(R.color.textcolot));
		del_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delVideo();
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the pager's current item so that onCreate can restore it.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private static final String STATE_POSITION = "STATE_POSITION";

	@Override
	public void onClick(int position) {
		// isCheck starts false, so the first tap hides the title and action bars and the next tap
		// shows them again.
		current_position = position;
		if(isCheck){
			imge_title_rlt.setVisibility(View.VISIBLE);
			shareanddel.setVisibility(View.VISIBLE);
		} else {
			imge_title_rlt.setVisibility(View.GONE);
			shareanddel.setVisibility(View.GONE);
		}

		isCheck = !isCheck;

	}

	private void delVideo() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116_dialog_custom);
		RelativeLayout relativeLayout = (RelativeLayout) dialog
				.findViewById(com.module.view.R.id.dialog_background);
		TextView remindText = (TextView) dialog.findViewById(R.id.remind_text);
		TextView contentText = (TextView) dialog.findViewById(R.id.content_text);
		contentText.setText(R.string.ip116s_archive_album_delete1);
		remindText.setText(R.string.db20_picture_delete_this);
		relativeLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ip116_replay_dialog));

		final Button dialogCancel = (Button) dialog
				.findViewById(R.id.custom_dialog_cancel);
		final Button dialogOK = (Button) dialog.findViewById(R.id.custom_dialog_ok);

		dialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialogOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String deletePath = dataList.get(pagerPosition).getFilePath();
				// Paths of three characters or fewer are not deleted, but the listener is still
				// notified and the screen still closes.
				if (deletePath != null && deletePath.length() > 3) {
					File file = new File(deletePath);
					deleteFile(file);
				}
				if (iPictureChangeListener != null) {
					iPictureChangeListener.onPictureChange();
				}
				dialog.dismiss();
				finish();
			}
		});

	}

	/**
	 * Deletes a plain file; File.delete removes a directory only when it is empty, and a missing
	 * path is left alone.
	 */
	public void deleteFile(File file) {
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			}
			file.delete(); // 删除目录
		}
	}

	/**
	 * image share
	 * @param path
	 * @param type
	 */
	public void shareSingleImage(String path, String type) {

		final Intent intent = new Intent();

		Uri uri;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			uri = FileProvider.getUriForFile(this, "com.selnevik.w120plus.fileprovider",
					new File(path));
		} else {
			uri = Uri.fromFile(new File(path));
		}

		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType(type);
		// The chooser lets the user pick the receiving app, and its title is empty.
		startActivity(Intent.createChooser(intent, ""));
	}

	/** The album screen to refresh after a deletion here. */
	public static void setOnPictureChangeListener(IPictureChangeListener listener) {
		// Replaces any earlier listener; passing null turns notification off.
		iPictureChangeListener = listener;
	}

}
