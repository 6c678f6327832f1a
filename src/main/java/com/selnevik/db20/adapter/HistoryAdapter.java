/*
 * Fills a ListView with cloud history rows: a date header, the time, an icon for the event type, a
 * thumbnail, an optional selection checkbox and an unread dot. Before reading a bean's day or time
 * strings, getView passes the adapter's index into that bean and the bean before it, then calls
 * updateTime, so adjacent rows are compared with the same index. A row shows its date header only
 * when its day differs from the previous row's day. setIndex, update, showCheckbox and
 * hideCheckbox only change fields; the new state appears when the list next calls getView.
 */
package com.selnevik.db20.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.cloud.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holder shared across getView calls and reassigned each time; it only refers to the row being
     * bound in the current call.
     */
    private ViewHolder vh = null;
    /**
     * The constructor and update keep the caller's list by reference, so later changes the caller
     * makes to that list show on the next redraw.
     */
    private List<DB20HistoryCloudInterfaceBean.RowsBean> alarmList = new ArrayList<>();
    /**
     * Pushed into every bean that getView reads, before that bean's day and time are computed.
     */
    private int index = 0;
    /**
     * A placeholder is shown while a thumbnail loads and when loading fails; RGB_565 uses 2 bytes
     * per pixel instead of 4 for ARGB_8888, and decoded images are kept in the memory cache.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ip116_ic_notificon_pic)
            .showImageOnFail(R.drawable.ip116_ic_notificon_pic)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .cacheInMemory(true)
            .build();
    private boolean isShowCheck = false;

    public HistoryAdapter(Context context, List<DB20HistoryCloudInterfaceBean.RowsBean> alarmList) {
        this.alarmList = alarmList;
        this.context = context;
    }

    /**
     * The list does not refresh here; the new index applies to rows bound afterwards.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getCount() {
        return alarmList.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            // A new row is inflated only when the list has no recycled view to reuse; otherwise
            // the holder is read back from the view's tag.
            convertView = View.inflate(context, com.selnevik.w120plus.R.layout.db20_adapter_item_history, null);
            vh.time = (TextView) convertView.findViewById(R.id.db20_time_text);
            vh.date_rl = (RelativeLayout) convertView.findViewById(R.id.db20_date_rlt);
            vh.date_tv = (TextView) convertView.findViewById(R.id.db20_date_tv);
            vh.divider = convertView.findViewById(R.id.db20_divider_v);
            vh.type_icon = (ImageView) convertView.findViewById(R.id.db20_history_icon);
            vh.hasRead = (ImageView) convertView.findViewById(com.selnevik.w120plus.R.id.db20_hasRead);
            vh.icon = (ImageView) convertView.findViewById(R.id.db20_history_photo);
            vh.videosCheckbox = (CheckBox) convertView.findViewById(R.id.videosCheckbox);
            vh.other_title = (TextView) convertView.findViewById(com.selnevik.w120plus.R.id.db20_history_other_title);
            vh.other_time = (TextView) convertView.findViewById(com.selnevik.w120plus.R.id.db20_history_other_time);
            vh.his_rl = (RelativeLayout) convertView.findViewById(R.id.db20_history_rl);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // setIndex and updateTime must run before getAlarmDay and getAlarmTime, or the strings may
        // come from an earlier index.
        DB20HistoryCloudInterfaceBean.RowsBean item = alarmList.get(position);
        item.setIndex(index);
        item.updateTime();
        String day = item.getAlarmDay();
        String time = item.getAlarmTime();
        String itemEvent = item.getItemEvent();
        vh.date_tv.setText(day);
        vh.time.setText(time);
        // The previous bean is recomputed with the same index, so the day comparison below does
        // not use a stale string.
        if (position > 0) {
            DB20HistoryCloudInterfaceBean.RowsBean prev = alarmList.get(position - 1);
            prev.setIndex(index);
            prev.updateTime();
        }
        // The first row always shows its header.
        if (position == 0) {

            vh.date_rl.setVisibility(View.VISIBLE);
            vh.divider.setVisibility(View.VISIBLE);

        } else {

            // Compares with the previous row's day, worked out above with the current index.
            if (position > 0 && day.equalsIgnoreCase(alarmList.get(position - 1).getAlarmDay())) {
                // For example, with days A, A, B, row 1 hides its header and divider, and rows 0
                // and 2 show theirs.
                vh.date_rl.setVisibility(View.GONE);
                vh.divider.setVisibility(View.GONE);
            } else {
                vh.date_rl.setVisibility(View.VISIBLE);
                vh.divider.setVisibility(View.VISIBLE);
            }

        }


        // 设置是否可选择
        vh.videosCheckbox.setChecked(item.getFlag());
        // Recycled rows keep their old visibility, so it is set on every call.
        if (isShowCheck) {
            vh.videosCheckbox.setVisibility(View.VISIBLE);
        } else {
            vh.videosCheckbox.setVisibility(View.GONE);
        }
        if (vh.videosCheckbox.isChecked()) {
            // Unchecked boxes get alpha 0, so in selection mode only the checked ones are visible.
            vh.videosCheckbox.setAlpha(1);
        } else {
            vh.videosCheckbox.setAlpha(0);
        }
        /* "is_answer":0,//是否已读，1-已读，0-未读 */
        int is_answer = item.getIs_answer();
        // The unread dot is reset on every call because a recycled row may still show it; only the
        // "35" branch can show it again.
        vh.hasRead.setVisibility(View.GONE);
        // Events outside the listed codes fall to the last branch, which clears the type icon and
        // shows the plain photo row.
        if ("A0".equals(itemEvent) || "36".equals(itemEvent)) { // 移动侦测
            vh.type_icon.setImageResource(com.selnevik.w120plus.R.drawable.de20_live_motion);
            vh.other_title.setVisibility(View.GONE);
            vh.other_time.setVisibility(View.GONE);
            vh.time.setVisibility(View.VISIBLE);
            vh.icon.setVisibility(View.VISIBLE);
            // Clears the red background that a recycled row may carry from the "15", "16", "20" or
            // "21" branches.
            vh.his_rl.setBackground(null);
        } else if ("35".equals(itemEvent)) {
            vh.type_icon.setImageResource(com.selnevik.w120plus.R.drawable.de20_live_man);
            vh.other_title.setVisibility(View.GONE);
            vh.other_time.setVisibility(View.GONE);
            vh.time.setVisibility(View.VISIBLE);
            vh.icon.setVisibility(View.VISIBLE);
            vh.his_rl.setBackground(null);

            // 未读时显示红点，已勾选时不显示
            if (isShowCheck) {
                if (vh.videosCheckbox.isChecked()) {
                    vh.hasRead.setVisibility(View.GONE);
                } else if (is_answer == 1) {
                    vh.hasRead.setVisibility(View.GONE);
                } else {
                    vh.hasRead.setVisibility(View.VISIBLE);
                }
            } else {
                // Outside selection mode, the dot shows for any is_answer value other than 1.
                if (is_answer == 1) {
                    vh.hasRead.setVisibility(View.GONE);
                } else {
                    vh.hasRead.setVisibility(View.VISIBLE);
                }
            }
        } else if ("15".equals(itemEvent)) {
            // Codes "15", "16", "20" and "21" share one layout: the title and time go in the
            // other_* views on a red background (218, 52, 52), and the photo and normal time views
            // are hidden.
            vh.type_icon.setImageResource(com.selnevik.w120plus.R.drawable.de20_history_tempering);
            vh.other_time.setText(time);
            vh.other_title.setText(com.selnevik.w120plus.R.string.db20_history_title_temp);
            vh.other_title.setVisibility(View.VISIBLE);
            vh.other_time.setVisibility(View.VISIBLE);
            vh.time.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.his_rl.setBackgroundColor(Color.rgb(218, 52, 52));
            vh.hasRead.setVisibility(View.GONE);
        } else if ("16".equals(itemEvent)) {
            vh.type_icon.setImageResource(com.selnevik.w120plus.R.drawable.de20_history_lowbattery);
            vh.other_time.setText(time);
            vh.other_title.setText(com.selnevik.w120plus.R.string.db20_history_title_low);
            vh.other_title.setVisibility(View.VISIBLE);
            vh.other_time.setVisibility(View.VISIBLE);
            vh.time.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.his_rl.setBackgroundColor(Color.rgb(218, 52, 52));
            vh.hasRead.setVisibility(View.GONE);
        } else if ("20".equals(itemEvent)) {
            vh.type_icon.setImageResource(com.selnevik.w120plus.R.drawable.de20_history_poweroff);
            vh.other_time.setText(time);
            vh.other_title.setText(com.module.base.R.string.db20_itemevent_power_disconnect);
            vh.other_title.setVisibility(View.VISIBLE);
            vh.other_time.setVisibility(View.VISIBLE);
            vh.time.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.his_rl.setBackgroundColor(Color.rgb(218, 52, 52));
            vh.hasRead.setVisibility(View.GONE);
        } else if ("21".equals(itemEvent)) {
            vh.type_icon.setImageResource(com.selnevik.w120plus.R.drawable.de20_history_poweron);
            vh.other_time.setText(time);
            vh.other_title.setText(com.module.base.R.string.db20_itemevent_power_connect);
            vh.other_title.setVisibility(View.VISIBLE);
            vh.other_time.setVisibility(View.VISIBLE);
            vh.time.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.his_rl.setBackgroundColor(Color.rgb(218, 52, 52));
            vh.hasRead.setVisibility(View.GONE);
        } else {
            vh.type_icon.setImageDrawable(null);
            vh.other_title.setVisibility(View.GONE);
            vh.other_time.setVisibility(View.GONE);
            vh.time.setVisibility(View.VISIBLE);
            vh.icon.setVisibility(View.VISIBLE);
            vh.his_rl.setBackground(null);
        }

        // The thumbnail is requested even when the photo view is hidden; a null URL sets the
        // placeholder directly.
        String url_big = item.getImgUrl();
        if (url_big != null) {
            ImageLoader.getInstance().displayImage(url_big, vh.icon, options);
        } else {
            vh.icon.setImageResource(R.drawable.ip116_ic_notificon_pic);
        }

        return convertView;
    }


    /**
     * Caches the row's child views in the row's tag, so findViewById runs only when a row is
     * inflated.
     */
    public class ViewHolder {
        ImageView icon, type_icon, hasRead;
        TextView date_tv, time, other_title, other_time;
        View divider;
        public CheckBox videosCheckbox;
        RelativeLayout date_rl, his_rl;
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged for the list
     * to redraw.
     */
    public void update(List<DB20HistoryCloudInterfaceBean.RowsBean> alarmList) {
        this.alarmList = alarmList;
    }

    /**
     * Takes effect only on rows bound after the list redraws.
     */
    public void showCheckbox() {
        isShowCheck = true;
    }

    public void hideCheckbox() {
        isShowCheck = false;
    }
}
