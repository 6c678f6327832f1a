/*
 * Pages through a list of album records, building one zoomable PhotoView per page that loads the
 * record's local file and reports taps back to a registered callback by page index. The pager asks
 * for pages by position. Each view is added to the container when it is created and removed when
 * the pager discards it.
 */
package com.selnevik.custom.gridimage;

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
    /**
     * Kept as given rather than copied, so later changes to the caller's list show up after
     * notifyDataSetChanged.
     */
    ArrayList<AlbumRecord> mFileList;
	private ClickCallback mCallback;

	public void setClickCallback(ClickCallback callback) {
		this.mCallback = callback;
	}

	public FilePicFilePlayAdapter(Context context, ArrayList<AlbumRecord> filelist) {
        this.mContext = context;
        this.mFileList = filelist;
	}


	@Override
	public int getCount() {
	    return mFileList.size();

	}


	@Override
	public View instantiateItem(ViewGroup container, final int position) {
    	String liSTItem = mFileList.get(position).getFilePath();

		final PhotoView img = new PhotoView(mContext);
        ImageLoader.getInstance().displayImage("file://"+liSTItem, img);
		img.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				// setClickCallback must have been called before the first tap, since the callback
				// is invoked without a null check.
				mCallback.onClick(position);
			}
		});
		container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
		return img;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

	public interface ClickCallback{
		void onClick(int position);
	}

}
