/*
 * Hosts a two-page album screen, with videos at pager position 0 and pictures at position 1, and
 * drives the activity's shared title bar for whichever page is current. The pages live in the
 * child fragment manager. The static index (1 for videos, 2 for pictures) is the shared state: tab
 * taps and page swipes set it, and each title-bar handler reads it to forward the click to the
 * matching child. onCreate must run before onCreateView so that recovered children are reused
 * instead of duplicated, and the start page comes from the fragment arguments.
 */
package com.selnevik.p70.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevik.custom.view.CustomViewPager;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.List;

public class IP116sAlbumFragment extends IP116sBaseFragment {

	@SuppressWarnings("unused")
	private final static Log LOG = Log.getLog();
	private View rootView;
	private LinearLayout album_videos_lit;
	private LinearLayout album_pictures_lit;
	/**
	 * Static, so these tab labels are reachable from other classes and are overwritten by each new
	 * instance's initView.
	 */
	public static TextView album_videos;
	public static TextView album_pictures;
	/**
	 * Title-bar views found in the activity layout, not in rootView; each view creation rebinds
	 * them and their listeners.
	 */
	static ImageButton actionBack_imgb;
	static ImageButton actionRight_imgb;
	private TextView actionCenterName;
	static TextView actionRightText;

	private IP116sAlbumVideosFragment albumVideosFragment;
	private IP116sAlbumPictureFragment albumPictureFragment;
	private List<Fragment> fragmentList;
	private CustomViewPager mViewPager;

	public static final int SENCE_ID = 1;

	/**
	 * Argument key for the starting page. Its value is ARCHIVE_ID_VIDEO_PAGE (5) or
	 * ARCHIVE_ID_PIC_PAGE (6), not a pager position. Any other value leaves the pager on page 0
	 * and marks videos as the current tab.
	 */
	public static final String ARCHIVE_PAGE_INDEX = "";
	public static final int ARCHIVE_ID_VIDEO_PAGE = 5;
	public static final int ARCHIVE_ID_PIC_PAGE = 6;

	/**
	 * Current tab: 1 means videos, 2 means pictures. Being static, it is shared by every instance
	 * of this fragment; onCreateView resets it to 1 unless the pictures page is requested.
	 */
	static int index = 1;
	private FragmentManager ftm;
	/**
	 * Holds the start page from the arguments until onCreateView consumes it; 0 means no request.
	 */
	private int mCurrentPageIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if (arg != null) {
			// getInt returns 0 when the key is absent, which falls through to the videos default.
			mCurrentPageIndex = arg.getInt(ARCHIVE_PAGE_INDEX);
		}
		// This is the manager onBack pops.
		ftm = getActivity().getSupportFragmentManager();
		// After a recreation the child manager already holds the pager's pages; the title-bar
		// handlers must reach those, not new copies.
		for (Fragment f : getChildFragmentManager().getFragments()) {
			if (f instanceof IP116sAlbumVideosFragment) {
				albumVideosFragment = (IP116sAlbumVideosFragment) f;
			} else if (f instanceof IP116sAlbumPictureFragment) {
				albumPictureFragment = (IP116sAlbumPictureFragment) f;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout parameters are not applied to the
		// root view.
		rootView = inflater.inflate(R.layout.ip116s_frag_album, null);
		showActionTitle();
		initView();

		initActionTitle();

		album_videos_lit.setBackgroundColor(getResources().getColor(
				R.color.ip116_album_select));
		// Videos is the default tab; the pictures branch below overrides it.
		index = 1;

		// Argument 6 takes the second branch: index becomes 2 and the pager moves to position 1.
		// Argument 5 restates the videos defaults.
		if (mCurrentPageIndex == IP116sAlbumFragment.ARCHIVE_ID_VIDEO_PAGE) {
			album_videos.setAlpha(1);
			album_videos_lit.setBackgroundColor(getResources().getColor(
					R.color.ip116_album_select));
			album_pictures.setAlpha((float) 0.5);
			album_pictures_lit.setBackgroundColor(getResources().getColor(
					R.color.ip116_album_default));
			mViewPager.setCurrentItem(0);
		} else if (mCurrentPageIndex == IP116sAlbumFragment.ARCHIVE_ID_PIC_PAGE) {
			index = 2;
			album_pictures.setAlpha(1);
			album_pictures_lit.setBackgroundColor(getResources().getColor(
					R.color.ip116_album_select));
			album_videos.setAlpha((float) 0.5);
			album_videos_lit.setBackgroundColor(getResources().getColor(
					R.color.ip116_album_default));

			mViewPager.setCurrentItem(1);
		}
		// Cleared so that a later view rebuild starts on the videos page instead of reapplying the
		// argument.
		mCurrentPageIndex = 0;

		return rootView;
	}

	/**
	 * Binds the activity's shared title bar for the album and routes each of its clicks to the
	 * child chosen by index, so both children must already exist; initView creates them before
	 * this runs.
	 */
	private void initActionTitle() {
		setActionTitle();
		actionBack_imgb = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		actionRight_imgb = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_right_imgb);
		actionRightText = (TextView) getActivity().findViewById(
				R.id.ip116s_title_right_tv);
		actionCenterName = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		actionCenterName.setText(R.string.ip116s_archive_album);
		actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
		actionBack_imgb.setImageResource(R.drawable.w020_h_back);
		actionCenterName.setVisibility(View.VISIBLE);
		actionRight_imgb.setVisibility(View.VISIBLE);

		actionBack_imgb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index == 2) {
					albumPictureFragment.ActionBack();
				} else {
					albumVideosFragment.ActionBack();
				}
			}
		});

		actionRight_imgb.setOnClickListener(new View.OnClickListener() {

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
		// Only the pictures page reacts to the center title; on the videos tab the tap does
		// nothing.
		actionCenterName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index == 2) {
					albumPictureFragment.ActionCenterName();
				}
			}
		});
	}

	/**
	 * Looks up the tab views and builds the pager. The order in fragmentList fixes the positions,
	 * videos at 0 and pictures at 1, which index and onPageSelected rely on.
	 */
	private void initView() {
		album_videos_lit = (LinearLayout) rootView
				.findViewById(R.id.album_videos_ly);
		album_pictures_lit = (LinearLayout) rootView
				.findViewById(R.id.album_pictures_ly);
		album_videos = (TextView) rootView.findViewById(R.id.album_videos_tv);
		album_pictures = (TextView) rootView
				.findViewById(R.id.album_pictures_tv);

		album_videos_lit.setOnClickListener(this);
		album_pictures_lit.setOnClickListener(this);

		mViewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);
		// A fresh list on each view creation; only the new adapter holds it.
		fragmentList = new ArrayList<Fragment>();

		// A rebuilt view keeps the pages it had, since the pager restores those from the child
		// manager.
		if (albumVideosFragment == null) {
			albumVideosFragment = new IP116sAlbumVideosFragment();
		}
		if (albumPictureFragment == null) {
			albumPictureFragment = new IP116sAlbumPictureFragment();
		}

		fragmentList.add(albumVideosFragment);
		fragmentList.add(albumPictureFragment);

		mViewPager.setAdapter(new FragAdapter(getChildFragmentManager(), fragmentList));
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Position 0 is set here unconditionally; onCreateView moves to 1 afterwards if the
		// pictures page was requested.
		mViewPager.setCurrentItem(0);
	}

	/**
	 * Keeps index and the tab styling in step with swipes, and calls hideActionTitle on the page
	 * being left. For example, swiping to position 1 sets index to 2 and hides the videos page's
	 * title state.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				index = 1;
				albumPictureFragment.hideActionTitle();

				album_videos.setAlpha(1);
				album_videos_lit.setBackgroundColor(getResources().getColor(
						R.color.ip116_album_select));
				album_pictures.setAlpha((float) 0.5);
				album_pictures_lit.setBackgroundColor(getResources().getColor(
						R.color.ip116_album_default));
			}
			if (position == 1) {
				index = 2;
				albumVideosFragment.hideActionTitle();

				album_pictures.setAlpha(1);
				album_pictures_lit.setBackgroundColor(getResources().getColor(
						R.color.ip116_album_select));
				album_videos.setAlpha((float) 0.5);
				album_videos_lit.setBackgroundColor(getResources().getColor(
						R.color.ip116_album_default));
			}
		}

		/**
		 * Scroll progress and scroll-state changes are not used.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	/**
	 * Handles taps on the two tab strips; the guard skips a tap on the tab that is already
	 * current. Moving the pager here also fires onPageSelected, which repeats the same styling.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_videos_ly:
			if (index != 1) {
				index = 1;
				albumPictureFragment.hideActionTitle();

				album_videos.setAlpha(1);
				album_videos_lit.setBackgroundColor(getResources().getColor(
						R.color.ip116_album_select));
				album_pictures.setAlpha((float) 0.5);
				album_pictures_lit.setBackgroundColor(getResources().getColor(
						R.color.ip116_album_default));
				mViewPager.setCurrentItem(0);
			}

			break;
		case R.id.album_pictures_ly:
			if (index != 2) {
				index = 2;
				albumVideosFragment.hideActionTitle();

				album_pictures.setAlpha(1);
				album_pictures_lit.setBackgroundColor(getResources().getColor(
						R.color.ip116_album_select));
				album_videos.setAlpha((float) 0.5);
				album_videos_lit.setBackgroundColor(getResources().getColor(
						R.color.ip116_album_default));
				mViewPager.setCurrentItem(1);
			}
			break;
		}
	}

	/**
	 * Serves the two prebuilt pages from the list, so getItem hands out the same instance for a
	 * position each time and the count is the list size.
	 */
	public class FragAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> mFragments;

		public FragAdapter(FragmentManager fm, List<Fragment> mFragments) {
			super(fm);
			this.mFragments = mFragments;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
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

	/**
	 * Pops the activity manager's back stack, not the child manager that holds the pages, and
	 * returns true in every case.
	 */
	@Override
	public boolean onBack() {
		ftm.popBackStack();
		return true;
	}
}
