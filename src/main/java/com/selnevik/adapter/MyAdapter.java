package com.selnevik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.w120plus.R;

import java.util.ArrayList;

/**
 * One row per album recording (no day title rows, so list positions are record indexes): its
 * thumbnail, day and time, and in edit mode a checkbox that mirrors the record's flag.
 */
public class MyAdapter extends BaseAdapter {
	private final ArrayList<AlbumRecord> list;
	private final LayoutInflater inflater;
	private boolean isShowCheck = false;
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ip116_ic_notificon_pic)
			.showImageOnFail(R.drawable.ip116_ic_notificon_pic)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(true)
			.build();

	public MyAdapter(ArrayList<AlbumRecord> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.db20_fragment_video_item, null);
			holder = new ViewHolder();
			holder.day = (TextView) convertView.findViewById(R.id.db20_date_tv);
			holder.time = (TextView) convertView.findViewById(R.id.time_text);
			holder.recordIcon = (ImageView) convertView.findViewById(R.id.record_icon);
			holder.videosCheckbox = (CheckBox) convertView.findViewById(R.id.videosCheckbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlbumRecord record = list.get(position);
		holder.day.setText(record.getDay());
		holder.time.setText(record.getTime());
		ImageLoader.getInstance().displayImage("file://" + record.getFilePath(), holder.recordIcon, options);
		holder.videosCheckbox.setVisibility(isShowCheck ? View.VISIBLE : View.GONE);
		holder.videosCheckbox.setChecked(record.getFlag());
		holder.videosCheckbox.setAlpha(record.getFlag() ? 1 : 0);
		return convertView;
	}

	public void showCheckbox() {
		isShowCheck = true;
	}

	public void hideCheckbox() {
		isShowCheck = false;
	}

	public final class ViewHolder {
		public CheckBox videosCheckbox;
		public ImageView recordIcon;
		public TextView day, time;
	}
}
