/*
 * Runs the album screen, with a videos tab and a pictures tab above a pager that holds one record
 * fragment and one picture fragment. onCreate reads the requested start page from the arguments.
 * onCreateView inflates the layout, builds the pager in initView, then takes over the activity's
 * shared action bar in initActionTitle. The static index tracks the selected tab and is kept in
 * step by both tab clicks and page swipes, and every action bar click reads it to forward to the
 * matching child. Back goes to the live video screen.
 */
package com.selnevik.db20.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.view.CustomViewPager;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.List;

public class DB20AlbumFragment extends DB20BaseFragment {

	private static final Log LOG = Log.getLog();

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private List<Fragment> fragmentList;

	private CustomViewPager mViewPager;
	private DB20AlbumPictureFragment albumPictureFragment;
	private DB20AlbumRecordFragment albumVideosFragment;
	/**
	 * These point at views owned by the activity's shared action bar, not at this fragment's
	 * layout, and are looked up in initActionTitle.
	 */
	static ImageButton actionBack;
	static TextView actionCenterName;
	static ImageButton actionRightRightImage;
	static TextView actionRightText;

	/**
	 * Tab labels inside this fragment's layout, recolored whenever the selected page changes.
	 */
	public static TextView album_videos;
	public static TextView album_pictures;

	private View rootView;
	public static final String DB20ALBUM_PAGE_INDEX = "";

	/**
	 * Pager positions follow the order in which children are added to fragmentList in initView:
	 * videos first, pictures second.
	 */
	public static final int DB20ALBUM_ID_VIDEO_PAGE = 0;
	public static final int DB20ALBUM_ID_PIC_PAGE = 1;

	/**
	 * Start page used by the next onCreateView; defaults to videos.
	 */
	private int mCurrentPageIndex = DB20ALBUM_ID_VIDEO_PAGE;

	/**
	 * Selected tab marker, separate from pager positions: 1 for videos, 2 for pictures, and 0
	 * until onCreateView picks one. The action bar handlers treat any value other than 2 as
	 * videos.
	 */
	static int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = this.getArguments();
		if (null != bd) {
			// Overrides the default start page. A value other than 0 or 1 matches neither branch
			// in onCreateView, so index stays 0, no tab is highlighted and the pager stays on
			// videos.
			mCurrentPageIndex = bd.getInt(DB20ALBUM_PAGE_INDEX);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.db20_frag_album, null);
		fragmentManager = getActivity().getSupportFragmentManager();
		// initView must run before the tab coloring below, because that coloring uses the tab
		// views and pager it assigns. The action bar handlers set in initActionTitle also call the
		// child fragments that initView creates.
		showActionTitle();
		initView();
		initActionTitle();
		index = 0;
		// Example: arguments with page 1 give index 2, the pictures tab blue with white text, the
		// videos tab gray, and the pager on position 1.
		if (mCurrentPageIndex == DB20ALBUM_ID_VIDEO_PAGE) {
			index = 1;
			album_videos.setBackgroundColor(getResources().getColor(
					R.color.db20_blue));
			album_videos.setTextColor(getResources().getColor(
					com.module.base.R.color.white));
			album_pictures.setBackgroundColor(getResources().getColor(
					R.color.pt180_gray2));
			album_pictures.setTextColor(getResources().getColor(
					R.color.db20_live_quality));
			mViewPager.setCurrentItem(DB20ALBUM_ID_VIDEO_PAGE);
		} else if (mCurrentPageIndex == DB20ALBUM_ID_PIC_PAGE) {
			index = 2;
			album_pictures.setTextColor(getResources().getColor(
					com.module.base.R.color.white));
			album_pictures.setBackgroundColor(getResources().getColor(
					R.color.db20_blue));
			album_videos.setTextColor(getResources().getColor(
					R.color.db20_live_quality));
			album_videos.setBackgroundColor(getResources().getColor(
					R.color.pt180_gray2));
			mViewPager.setCurrentItem(DB20ALBUM_ID_PIC_PAGE);
		}
		// Reset after use, so a later onCreateView on this same instance opens on videos.
		mCurrentPageIndex = DB20ALBUM_ID_VIDEO_PAGE;
		return rootView;
	}

	// 设置actionTitle
	private void initActionTitle() {
		// Clears the shared action bar first so nothing from the previous screen remains, then
		// fills in the album title, back icon and edit icon.
		setActionTitle();
		RelativeLayout actionTitleBackGround = (RelativeLayout) getActivity()
				.findViewById(R.id.db20_action_title_background);
		actionBack = (ImageButton) getActivity().findViewById(
				R.id.db20_action_menuAndback);
		actionRightRightImage = (ImageButton) getActivity().findViewById(
				R.id.db20_action_right_right_image);
		actionRightText = (TextView) getActivity().findViewById(
				R.id.db20_action_right_right_text);
		actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		actionCenterName = (TextView) getActivity().findViewById(
				R.id.db20_action_center_title_name);
		actionCenterName.setText(R.string.db20_album);
		actionCenterName.setVisibility(View.VISIBLE);
		// Each action bar listener forwards to the child of the selected tab: index 2 goes to
		// pictures, and 1 or 0 goes to videos.
		actionBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index == 2) {
					albumPictureFragment.ActionBack();
				} else {
					albumVideosFragment.ActionBack();
				}
			}
		});
		actionRightRightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index == 2) {
					albumPictureFragment.ActionRightImage();
				} else {
					albumVideosFragment.ActionRightImage();
				}
			}
		});
		actionRightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index == 2) {
					albumPictureFragment.ActionRightText();
				} else {
					albumVideosFragment.ActionRightText();
				}
			}
		});
		actionCenterName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index == 2) {
					albumPictureFragment.ActionCenterName();
				} else {
					albumVideosFragment.ActionCenterName();
				}
			}
		});
		// On entry only the right image is shown; the right text is hidden.
		actionRightText.setVisibility(View.GONE);
		actionRightRightImage.setVisibility(View.VISIBLE);
	}

	private void initView() {
		album_videos = (TextView) rootView.findViewById(R.id.db20_album_videos);
		album_pictures = (TextView) rootView
				.findViewById(R.id.db20_album_pictures);
		album_videos.setOnClickListener(this);
		album_pictures.setOnClickListener(this);

		mViewPager = (CustomViewPager) rootView
				.findViewById(R.id.db20_viewpager);
		// A new list and new child fragments are made on each call, so each rebuilt view gets
		// fresh children, and the fields point at the current ones.
		fragmentList = new ArrayList<Fragment>();
		albumVideosFragment = new DB20AlbumRecordFragment();
		albumPictureFragment = new DB20AlbumPictureFragment();
		fragmentList.add(albumVideosFragment);
		fragmentList.add(albumPictureFragment);

		// The pager adapter uses the child fragment manager, so the pages live and die with this view.
		mViewPager.setAdapter(new FragAdapter(getChildFragmentManager(), fragmentList));
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Starts on videos; onCreateView then moves the pager to the requested page.
		mViewPager.setCurrentItem(DB20ALBUM_ID_VIDEO_PAGE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.db20_album_videos:
			// Returns early when this tab is already selected, so repeated taps don't redo the
			// title and colors.
			if (index == 1) {
				return;
			} else {
				index = 1;
			}
			// The chosen child sets up its own action bar items and the other child hides its own
			// before the page switch.
			albumVideosFragment.initActionTitle();
			albumPictureFragment.hideActionTitle();
			album_videos.setTextColor(getResources().getColor(
					com.module.base.R.color.white));
			album_videos.setBackgroundColor(getResources().getColor(
					R.color.db20_blue));
			album_pictures.setTextColor(getResources().getColor(
					R.color.db20_live_quality));
			album_pictures.setBackgroundColor(getResources().getColor(
					R.color.pt180_gray2));
			mViewPager.setCurrentItem(DB20ALBUM_ID_VIDEO_PAGE);
			break;
		case R.id.db20_album_pictures:
			if (index == 2) {
				return;
			} else {
				index = 2;
			}
			albumPictureFragment.initActionTitle();
			albumVideosFragment.hideActionTitle();
			album_pictures.setTextColor(getResources().getColor(
					com.module.base.R.color.white));
			album_pictures.setBackgroundColor(getResources().getColor(
					R.color.db20_blue));
			album_videos.setTextColor(getResources().getColor(
					R.color.db20_live_quality));
			album_videos.setBackgroundColor(getResources().getColor(
					R.color.pt180_gray2));
			mViewPager.setCurrentItem(DB20ALBUM_ID_PIC_PAGE);
			break;
		}
	}

	// 监听viewpage
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int index2) {
			if (index2 == DB20ALBUM_ID_VIDEO_PAGE) {
				index = 1;
				albumVideosFragment.initActionTitle();
				albumPictureFragment.hideActionTitle();
				album_videos.setTextColor(getResources().getColor(
						com.module.base.R.color.white));
				album_videos.setBackgroundColor(getResources().getColor(
						R.color.db20_blue));
				album_pictures.setTextColor(getResources().getColor(
						R.color.db20_live_quality));
				album_pictures.setBackgroundColor(getResources().getColor(
						R.color.pt180_gray2));
			}
			if (index2 == DB20ALBUM_ID_PIC_PAGE) {
				index = 2;
				albumPictureFragment.initActionTitle();
				albumVideosFragment.hideActionTitle();
				album_pictures.setTextColor(getResources().getColor(
						com.module.base.R.color.white));
				album_pictures.setBackgroundColor(getResources().getColor(
						R.color.db20_blue));
				album_videos.setTextColor(getResources().getColor(
						R.color.db20_live_quality));
				album_videos.setBackgroundColor(getResources().getColor(
						R.color.pt180_gray2));
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Serves children from the shared list by position; the count follows that list's size, which
	 * is two here.
	 */
	public class FragAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> mFragments;

		public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.mFragments = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			return mFragments.get(arg0);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onBack() {
		((DB20MainActivity) mContext).startFragment(DB20MainActivity.ID_DB20_LIVEVIDEO);
		return true;
	}

}
