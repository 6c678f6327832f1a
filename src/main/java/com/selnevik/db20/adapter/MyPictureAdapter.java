/*
 * Shows AlbumRecord entries in a list where each day's records are preceded by a date header row.
 * The constructor expands the caller's records into an internal list in which each day's first
 * record appears twice. getView draws either the header or the content for a position by comparing
 * that row's day with the row before it. Check-box visibility follows a flag set by showCheckbox
 * and hideCheckbox, images load from local file paths, and touches on header or content rows go to
 * an optional OnSwipeTouchListener.
 */
package com.selnevik.db20.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.cloud.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.db20.bean.AlbumRecord;

import java.util.ArrayList;

public class MyPictureAdapter extends BaseAdapter {
	/**
	 * Rows actually displayed; positions given to getView, getItem and updataView index this
	 * expanded list, not the caller's.
	 */
	private ArrayList<AlbumRecord> list = new ArrayList<AlbumRecord>();
	private Context context;
	private LayoutInflater inflater = null;
	private boolean isShowCheck = false;
	private ArrayList<AlbumRecord> list_current = new ArrayList<>();
    private OnSwipeTouchListener onSwipeTouchListener;
	public MyPictureAdapter(ArrayList<AlbumRecord> list, Context context) {
		this.context = context;
		// list_current must be assigned before getNewList runs, because that method reads it to
		// build list.
		this.list_current = list;
		getNewList();
		this.inflater = LayoutInflater.from(context);
	}
	
	// The first record of each day is added twice: once as the date header row, once as the content row
	private void getNewList() {
		for (int i = 0; i < list_current.size(); i++) {
			String todayDay=list_current.get(i).getDay();
			// A new day starts at index 0, when a null day follows a non-null one, or when two
			// non-null days differ ignoring case. Example: days A, A, B give rows A, A, A, B, B,
			// with headers at 0 and 3.
			if(i==0||(i>0&&(todayDay==null?list_current.get(i-1).getDay()!=null:!todayDay.equalsIgnoreCase(list_current.get(i-1).getDay())))){
				list.add(list_current.get(i));
			}
			list.add(list_current.get(i));
		}
		
	}
	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared by every row: the stub drawable shows while loading and on failure, and RGB_565 with
	 * in-sample scaling and memory caching keeps decoded bitmaps small and reusable.
	 */
	DisplayImageOptions options= (new DisplayImageOptions.Builder())
			.showStubImage(R.drawable.ip116_ic_notificon_pic).showImageOnFail(R.drawable.ip116_ic_notificon_pic)
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.cacheInMemory(true)
			.build();
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows keep their child lookups in a ViewHolder stored as the view's tag, so
		// findViewById runs only when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(com.selnevik.w120plus.R.layout.db20_fragment_picture_item, null);
			holder.day = (TextView) convertView.findViewById(R.id.db20_date_tv);
			holder.time = (TextView) convertView.findViewById(com.selnevik.w120plus.R.id.time_text);
			holder.recordIcon = (ImageView) convertView.findViewById(com.selnevik.w120plus.R.id.record_icon);
			holder.videosCheckbox = (CheckBox) convertView.findViewById(R.id.videosCheckbox);;
			holder.divider=convertView.findViewById(R.id.db20_divider_v);
			holder.date_rl=(RelativeLayout)convertView.findViewById(R.id.db20_date_rlt);
			holder.content_rl=(RelativeLayout)convertView.findViewById(com.selnevik.w120plus.R.id.db20_content_rl);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// A null day is shown as empty text, and the comparison below treats it as the same day as
		// another null day.
		String today = list.get(position).getDay();
		String time = list.get(position).getTime();
		if(today!=null){
			holder.day.setText(today);
		}else{
			holder.day.setText("");
		}
		// A row whose day matches the previous row's is a content row; position 0 and each day's
		// first row are headers. Because the header copy at index k is followed by its content
		// copy at k+1, each row shows only one of the two layouts.
		if(position>0&&(today==null?list.get(position-1).getDay()==null:today.equalsIgnoreCase(list.get(position-1).getDay()))){
			holder.date_rl.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
			holder.content_rl.setVisibility(View.VISIBLE);
			// Returning false leaves the touch unconsumed, so the row and list still handle it
			// after the callback is told.
			holder.content_rl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (onSwipeTouchListener!=null) {
						onSwipeTouchListener.onContentTouch();
					}
					return false;
				}
			});
		}else{
			holder.date_rl.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.content_rl.setVisibility(View.GONE);
			holder.date_rl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (onSwipeTouchListener!=null) {
						onSwipeTouchListener.onTitleTouch();
					}
					return false;
				}
			});
		}
		if(time!=null){
			holder.time.setText(time);
		}else{
			holder.time.setText("");
		}
		//根据isShowCheck设置控件是否显示
		if (isShowCheck) {
			holder.videosCheckbox.setVisibility(View.VISIBLE);
		} else {
			holder.videosCheckbox.setVisibility(View.GONE);
		}

		// The path becomes a file URI for the image loader; a null path skips loading.
		String filePath = list.get(position).getFilePath();
		if(filePath!=null){
			ImageLoader.getInstance().displayImage("file://"+filePath, holder.recordIcon, options);
		}
		//根据isChecked来设置checkbox的选中状况
		holder.videosCheckbox.setChecked(list.get(position).getFlag());
		// An unchecked box stays laid out but fully transparent, so only checked boxes are drawn
		// while selection mode is on.
		if (holder.videosCheckbox.isChecked()) {
			holder.videosCheckbox.setAlpha(1);
		} else {
			holder.videosCheckbox.setAlpha(0);
		}
		return convertView;
	}


	/**
	 * 显示CheckBox选择框
	 */
	public void showCheckbox() {
		// Only the flag changes; rows already drawn keep their check-box state until getView runs
		// for them again.
		isShowCheck = true;
	}

	/**
	 * 隐藏CheckBox选择框
	 */
	public void hideCheckbox() {
		isShowCheck = false;
	}

	/**
	 * Replaces one visible row's icon without rebinding it. The child index is the position minus
	 * the first visible position: with rows 10 to 15 visible, position 12 is child 2. Positions
	 * outside that range are ignored, and the bitmap is not kept.
	 */
	public void updataView(int position, SwipeMenuListView listView,Bitmap bitmap) {
        //得到第一个可显示控件的位置，
        int visiblePosition = listView.getFirstVisiblePosition();
        //只有在可见区域才更新
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (position >= visiblePosition
                && position <= lastVisiblePosition ) {
            View view = listView.getChildAt(position - visiblePosition);
			ViewHolder tag = (ViewHolder) view.getTag();
			tag.recordIcon.setImageBitmap(bitmap);
        }
    }

	public void updataView(int position, ListView listView,Bitmap bitmap) {
		//得到第一个可显示控件的位置，
		int visiblePosition = listView.getFirstVisiblePosition();
		//只有在可见区域才更新
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (position >= visiblePosition
				&& position <= lastVisiblePosition ) {
			View view = listView.getChildAt(position - visiblePosition);
			ViewHolder tag = (ViewHolder) view.getTag();
			tag.recordIcon.setImageBitmap(bitmap);
		}
	}

	/**
	 * The given list becomes the displayed rows as is; getNewList is not applied to it.
	 */
	public void updateMyAdapterData(ArrayList<AlbumRecord> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	public void setOnSwipeTouchListener(OnSwipeTouchListener listener){
		this.onSwipeTouchListener = listener;
	}
	public final class ViewHolder {
		public TextView day;
		public TextView time;
		public ImageView recordIcon;
		public CheckBox videosCheckbox;
		RelativeLayout content_rl,date_rl;
		View divider;
	}
	/**
	 * Lets the owner tell whether a touch began on a date header or on a content row.
	 */
	public interface  OnSwipeTouchListener
	{
		void onTitleTouch();
		void onContentTouch();
	}
}
