package com.selnevik.db20.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnevik.custom.photoview.PhotoView;
import com.selnevik.custom.photoview.PhotoViewAttacher;
import com.selnevik.db20.bean.AlbumRecord;

import java.util.ArrayList;

public class FilePicFilePlayAdapter extends PagerAdapter {
	private Context mContext;
	ArrayList<AlbumRecord> mFileList;
	private ClickCallback mCallback;

	public void setClickCallback(ClickCallback callback) {
		mCallback = callback;
	}

	public FilePicFilePlayAdapter(Context context,
			ArrayList<AlbumRecord> fileList) {
		mContext = context;
		mFileList = fileList;
	}

	@Override
	public int getCount() {
		return mFileList.size();
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {

		AlbumRecord set = mFileList.get(position);
		String sourcePath = set.getFilePath();

		PhotoView photoView = new PhotoView(mContext);
		ImageLoader.getInstance().displayImage("file://"+sourcePath,photoView);
		// setClickCallback must be called before any photo is tapped, because mCallback is used
		// here without a null check.
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				mCallback.onClick(position);
			}
		});
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public interface ClickCallback {
		public void onClick(int position);
	}
	
	 /**
	  * POSITION_NONE makes the ViewPager destroy and rebuild every page on notifyDataSetChanged,
	  * so changes to the list appear.
	  */
	 @Override  
     public int getItemPosition(Object object)   
     {   
         return POSITION_NONE;   
     }   
}
