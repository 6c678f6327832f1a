/*
 * Shows local album records grouped by day, using a display list in which the first record of each
 * day appears twice. In getView, a row whose day differs from the previous row's day is drawn as a
 * date header with its content hidden; a row whose day matches is drawn as a content row. Touches
 * on header and content rows are passed to an optional OnSwipeTouchListener without being
 * consumed. Thumbnails load from local file paths, and updataView can set a bitmap straight into a
 * visible row. updateMyAdapterData replaces the display list as given, without adding header
 * copies.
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

public class MyAdapter extends BaseAdapter {

    /**
     * Display list, including the extra header copy of each day's first record.
     */
    private ArrayList<AlbumRecord> list = new ArrayList<AlbumRecord>();
    /**
     * Source records passed to the constructor; only getNewList reads them.
     */
    private ArrayList<AlbumRecord> list_current = new ArrayList<AlbumRecord>();
    private LayoutInflater inflater = null;
    private OnSwipeTouchListener onSwipeTouchListener;
    private Context context;

    private boolean isShowCheck = false;

    public MyAdapter(ArrayList<AlbumRecord> ImagePathMap, Context context) {
        this.context = context;
        this.list_current = ImagePathMap;
        // Runs once and appends to list, which starts empty.
        getNewList();
        inflater = LayoutInflater.from(context);
    }

    // 每天的第一条记录额外加入一次，用作日期标题行
    private void getNewList() {

        // Example: days D1, D1, D2 become D1, D1, D1, D2, D2. Rows 0 and 3 are headers and the
        // rest are content rows.
        for (int i = 0; i < list_current.size(); i++) {
            String tempDay = list_current.get(i).getDay();
            if (i == 0) {
                list.add(list_current.get(i));
            } else if (i > 0 && (tempDay == null ? list_current.get(i - 1).getDay() != null : !tempDay.equalsIgnoreCase(list_current.get(i - 1).getDay()))) {
                // A null day equals only another null day; a change to or from null counts as a
                // new day.
                list.add(list_current.get(i));
            }
            // Every record is added once as its content row.
            list.add(list_current.get(i));
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(com.selnevik.w120plus.R.layout.db20_fragment_video_item, null);
            holder.day = (TextView) convertView.findViewById(R.id.db20_date_tv);
            holder.time = (TextView) convertView.findViewById(com.selnevik.w120plus.R.id.time_text);
            holder.recordIcon = (ImageView) convertView.findViewById(com.selnevik.w120plus.R.id.record_icon);
            holder.videosCheckbox = (CheckBox) convertView.findViewById(R.id.videosCheckbox);
            holder.divider = convertView.findViewById(R.id.db20_divider_v);
            holder.date_rl = (RelativeLayout) convertView.findViewById(R.id.db20_date_rlt);
            holder.content_rl = (RelativeLayout) convertView.findViewById(com.selnevik.w120plus.R.id.db20_content_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String day = list.get(position).getDay();
        String time = list.get(position).getTime();
        if (day != null) {
            holder.day.setText(day);
        } else {
            holder.day.setText("");
        }
        // Position 0 is always a header, with its content area hidden.
        if (position == 0) {
            holder.date_rl.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.content_rl.setVisibility(View.GONE);
            // A new listener is set on every bind, replacing the one on the recycled view. It
            // returns false so the touch is not consumed and still reaches other handlers.
            holder.date_rl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (onSwipeTouchListener != null) {
                        onSwipeTouchListener.onTitleTouch();
                    }
                    return false;
                }
            });
        } else {
            // Null-safe equality: a row matching the previous row's day, including two null days,
            // is a content row; otherwise it is a header.
            if (position > 0 && (day == null ? list.get(position - 1).getDay() == null : day.equalsIgnoreCase(list.get(position - 1).getDay()))) {
                holder.date_rl.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.content_rl.setVisibility(View.VISIBLE);
                holder.content_rl.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (onSwipeTouchListener != null) {
                            onSwipeTouchListener.onContentTouch();
                        }
                        return false;
                    }
                });
            } else {
                holder.date_rl.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
                holder.content_rl.setVisibility(View.GONE);
                holder.date_rl.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (onSwipeTouchListener != null) {
                            onSwipeTouchListener.onTitleTouch();
                        }
                        return false;
                    }
                });
            }

        }
        if (time != null) {
            holder.time.setText(time);
        } else {
            holder.time.setText("");
        }

        // Visibility is set on every call because recycled rows keep their old state.
        if (isShowCheck) {
            holder.videosCheckbox.setVisibility(View.VISIBLE);
        } else {
            holder.videosCheckbox.setVisibility(View.GONE);
        }

        String PicUrl = list.get(position).getFilePath();
        if (PicUrl != null) {
            // Loaded as a local file; a null path shows the placeholder image.
            ImageLoader.getInstance().displayImage("file://" + PicUrl, holder.recordIcon, options);
        } else {
            // Cancels any load still pending for this recycled view, so an old image cannot
            // replace the placeholder.
            ImageLoader.getInstance().cancelDisplayTask(holder.recordIcon);
            holder.recordIcon.setImageResource(R.drawable.ip116_ic_notificon_pic);
        }
        // A checked box is fully opaque; an unchecked one is invisible (alpha 0) even in selection
        // mode.
        holder.videosCheckbox.setChecked(list.get(position).getFlag());
        if (holder.videosCheckbox.isChecked()) {
            holder.videosCheckbox.setAlpha(1);
        } else {
            holder.videosCheckbox.setAlpha(0);
        }

        return convertView;
    }

    /**
     * Field initializers run during construction, so these options exist before the first getView
     * call.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ip116_ic_notificon_pic)
            .showImageOnFail(R.drawable.ip116_ic_notificon_pic)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .cacheInMemory(true)
            .build();


    public void showCheckbox() {
        isShowCheck = true;
    }

    public void hideCheckbox() {
        isShowCheck = false;
    }

    /**
     * index is an adapter position; the child index is its offset from the first visible row, so
     * with 10 visible first, index 12 maps to child 2. Rows off screen are skipped, and their next
     * getView reloads the image from the file path.
     */
    public void updataView(int index, SwipeMenuListView listView, Bitmap bitmap) {
        int visiblefirst = listView.getFirstVisiblePosition();
        int visiblelast = listView.getLastVisiblePosition();
        if (index >= visiblefirst && index <= visiblelast) {
            ViewHolder newholder = (ViewHolder) listView.getChildAt(
                    index - visiblefirst).getTag();
            newholder.recordIcon.setImageBitmap(bitmap);
        }
    }

    /**
     * Same as the overload above, for a plain ListView.
     */
    public void updataView(int index, ListView listView, Bitmap bitmap) {
        int visiblefirst = listView.getFirstVisiblePosition();
        int visiblelast = listView.getLastVisiblePosition();
        if (index >= visiblefirst && index <= visiblelast) {
            ViewHolder newholder = (ViewHolder) listView.getChildAt(
                    index - visiblefirst).getTag();
            newholder.recordIcon.setImageBitmap(bitmap);
        }
    }

    public void updateMyAdapterData(ArrayList<AlbumRecord> imagePathMap) {
        // The list is shown as given: getNewList is not run, so no header copies are added here.
        this.list = imagePathMap;
        this.notifyDataSetChanged();
    }

    /**
     * Accepts null; touches are then ignored.
     */
    public void setOnSwipeTouchListener(OnSwipeTouchListener onSwipeTouchListener) {
        this.onSwipeTouchListener = onSwipeTouchListener;
    }

    public final class ViewHolder {
        public CheckBox videosCheckbox;
        public ImageView recordIcon;
        public TextView day, time;
        RelativeLayout date_rl, content_rl;
        View divider;
    }

    /**
     * onTitleTouch fires for header rows and onContentTouch for content rows.
     */
    public interface OnSwipeTouchListener {
        void onContentTouch();

        void onTitleTouch();
    }

}
