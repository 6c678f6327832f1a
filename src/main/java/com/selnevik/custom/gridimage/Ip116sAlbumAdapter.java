/*
 * Fills a grid of album thumbnails from a list of records and handles selection for batch actions.
 * Each cell shows the record's image, day and time. When check mode is on, a tap toggles the
 * cell's selection; otherwise it asks the parent fragment to open the full-screen browser at that
 * position. The record list, the selected positions and the two mode flags are static, so every
 * instance shares them and they outlive any instance. The fragment switches modes through
 * showCheckbox, selectAll, delectAll and hideCheckbox, then has to redraw the grid for the change
 * to show.
 */
package com.selnevik.custom.gridimage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.p70.fragment.IP116sAlbumPictureFragment;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Ip116sAlbumAdapter extends BaseAdapter{
	private IP116sAlbumPictureFragment  AlbumPictureFragment;// parent fragment
	private int mWidth;//item has width to view image
	/**
	 * Replaced by each constructor call, so the newest adapter's list is the one every instance
	 * reads.
	 */
	public static ArrayList<AlbumRecord> filesArray = new ArrayList<>();//record all files
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Selected positions held as decimal strings, so position 3 is stored as "3"; these are grid
	 * positions, not file paths.
	 */
	public static List<String> mSelectedImage = new LinkedList<>();// select image
	private static final Log LOG = Log.getLog();
	/**
	 * Zero until setScreenWidth is called, which gives the rl_back rows zero height.
	 */
	private int screenWidth;
	/**
	 * True while taps toggle selection instead of opening an image.
	 */
	public static boolean isShowCheck = false;//show and hide select button
	/**
	 * When true, every cell shows its view_2 overlay; selectAll and delectAll set it, and
	 * hideCheckbox clears it.
	 */
	public static boolean isSelect = false;// select all

	/**
	 *
	 * @param albumpictureFragment
	 * @param filesArray
	 * @param context
	 * @param mWidth
	 */
	public Ip116sAlbumAdapter(IP116sAlbumPictureFragment albumpictureFragment, ArrayList<AlbumRecord> filesArray,
							  Context context,int mWidth) {
		this.AlbumPictureFragment = albumpictureFragment;
		Ip116sAlbumAdapter.filesArray = filesArray;
		this.mContext = context;
		this.mWidth = mWidth;
		this.mLayoutInflater = LayoutInflater.from(context);
			
	}
	
	@Override
	public int getCount() {
		return filesArray == null ? 0 : filesArray.size() ;
	}

	@Override
	public AlbumRecord getItem(int position) {
		return filesArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public static class MyGridViewHolder {
		TextView  day,time;
		RelativeLayout albumpicItem,rl_back;
		ImageButton mSelect;
		ImageView imageView;
		View view2;
		RelativeLayout.LayoutParams params;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MyGridViewHolder viewHolder;
		// Inflates once per new cell and caches its child views in the holder; recycled cells
		// reuse the holder stored in the tag.
		if (convertView == null) {
			viewHolder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.ip116s_item_picture_videos, parent, false);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.album_image);
			viewHolder.day =  (TextView) convertView.findViewById(R.id.day);
			viewHolder.time =  (TextView) convertView.findViewById(android.support.v4.R.id.time);
			viewHolder.view2 = convertView.findViewById(R.id.view_2);
			viewHolder.albumpicItem = (RelativeLayout) convertView.findViewById(R.id.albumpic_item);
			viewHolder.mSelect = (ImageButton) convertView.findViewById(R.id.id_item_select);
			viewHolder.params = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
			viewHolder.rl_back = (RelativeLayout) convertView.findViewById(R.id.rl_back);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyGridViewHolder) convertView.getTag();
		}
		RelativeLayout.LayoutParams iup = (RelativeLayout.LayoutParams)
				viewHolder.rl_back.getLayoutParams();
		// Scales the row height from the screen width with integer math; for example, a width of
		// 1080 gives 1080*700/2560 = 295.
		iup.height = screenWidth*700/2560;
		viewHolder.rl_back.setLayoutParams(iup);
		viewHolder.mSelect.setVisibility(View.GONE);
		AlbumRecord photoRecod = getItem(position);
		String filePath = photoRecod.getFilePath();
		viewHolder.view2.setAlpha(0.7f);
		String day = photoRecod.getDay();
		String time = photoRecod.getTime();
		viewHolder.day.setText(day);
		viewHolder.time.setText(time);
		if(isSelect){
			viewHolder.view2.setVisibility(View.VISIBLE);
		} else {
			viewHolder.view2.setVisibility(View.GONE);
		}
		if(filePath!=null){
			// Half the width passed in, so 720 gives 360; the width keeps its value from an
			// earlier bind when the path is null, while the height is always set.
			viewHolder.params.width = mWidth/2;
		}
		viewHolder.params.height = mWidth/2;

		viewHolder.imageView.setLayoutParams(viewHolder.params);
		// 显示原图
		ImageLoader.getInstance().displayImage("file://"+ filePath, viewHolder.imageView);
		viewHolder.imageView.setColorFilter(null);
		// Both listeners capture this bind's position and holder and are replaced on every bind,
		// so a recycled cell never acts for its old position.
		viewHolder.mSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In check mode the position is toggled in the shared list and the fragment
				// receives the whole list to update its controls; otherwise the browser opens only
				// for a position still inside the list.
				if (isShowCheck) {
					if (mSelectedImage.contains(position + "")) {
						mSelectedImage.remove(position + "");
						viewHolder.mSelect.setVisibility(View.GONE);
						viewHolder.imageView.setColorFilter(null);
					} else {
						mSelectedImage.add(position + "");
						viewHolder.mSelect.setVisibility(View.VISIBLE);
						viewHolder.imageView.setColorFilter(Color.parseColor("#77000000"));
					}
					AlbumPictureFragment.checkSelectPicure(mSelectedImage);

				} else if (position < filesArray.size() && AlbumPictureFragment != null) {
					AlbumPictureFragment.imageBrower(position, filesArray);
				}
			}
		});
		// Behaves the same as the select button, for a tap anywhere on the cell.
		viewHolder.albumpicItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isShowCheck) {
					if (mSelectedImage.contains(position + "")) {
						mSelectedImage.remove(position + "");
						viewHolder.mSelect.setVisibility(View.GONE);
						viewHolder.imageView.setColorFilter(null);
					} else{
						mSelectedImage.add(position + "");
						viewHolder.mSelect.setVisibility(View.VISIBLE);
						viewHolder.imageView.setColorFilter(Color.parseColor("#77000000"));
					}
					AlbumPictureFragment.checkSelectPicure(mSelectedImage);


				} else if (position < filesArray.size() && AlbumPictureFragment != null) {
					AlbumPictureFragment.imageBrower(position, filesArray);
				} 
			}
		});

		// 设置选中状态
		if (mSelectedImage.contains(position + "")) {
			viewHolder.mSelect.setVisibility(View.VISIBLE);
			viewHolder.imageView.setColorFilter(Color.parseColor("#77000000"));
		} else {
		    viewHolder.mSelect.setVisibility(View.GONE);
		    viewHolder.imageView.setColorFilter(null);
		}

		return convertView;
	}

	public void showCheckbox(){

		isShowCheck = true;
		
	}

	public void selectAll(){

		isShowCheck = true;
		isSelect = true;
		// Adds each position not yet selected, so repeated calls leave no duplicates.
		for(int i=0;i<filesArray.size();i++){
			if (!mSelectedImage.contains(""+i)) {
				mSelectedImage.add(""+i);
			}
		}
	}
	public void delectAll(){		
		// Empties the selection but leaves isSelect true, so the overlays still show until
		// hideCheckbox is called.
		isSelect = true;
		mSelectedImage.clear();
	}
	
	public void hideCheckbox() {
		isShowCheck = false;
		isSelect = false;
		mSelectedImage.clear();
		
	}

	public void setScreenWidth( int screenWidth){
		this.screenWidth=screenWidth;
	}

}
