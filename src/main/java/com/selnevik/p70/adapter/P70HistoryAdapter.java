/*
 * Adapts a list of cloud history records into rows with a day header, a time, an event-type icon
 * and a thumbnail. Before a row is drawn, its record and the record before it receive the
 * adapter's shared index and recompute their time. A day header appears only where a row's day
 * differs from the row above. The event code chooses between a photo row and a red alert row with
 * a title, and a selection mode shows checkboxes for checked records. update, showCheckbox and
 * hideCheckbox change only state, so each needs notifyDataSetChanged afterwards.
 */
package com.selnevik.p70.adapter;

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

public class P70HistoryAdapter extends BaseAdapter {
    private List<DB20HistoryCloudInterfaceBean.RowsBean> alarmList = new ArrayList<DB20HistoryCloudInterfaceBean.RowsBean>();
    /**
     * Passed to every bound record through setIndex before updateTime; after setIndex the list
     * must be redrawn for rows to pick it up.
     */
    private int index = 0;
    /**
     * Shows the placeholder while loading and on failure, decodes to RGB_565 at two bytes per
     * pixel, downsamples by an integer factor and keeps decoded images in memory.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ip116_ic_notificon_pic)
            .showImageOnFail(R.drawable.ip116_ic_notificon_pic)
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .cacheInMemory(true).build();
    /**
     * Selection mode, read on each bind; showCheckbox and hideCheckbox only flip it.
     */
    private boolean isShowCheck = false;
    private Context context;

    public P70HistoryAdapter(Context context, List<DB20HistoryCloudInterfaceBean.RowsBean> alarmList) {
        super();
        this.alarmList = alarmList;
        this.context = context;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public class ViewHolder {
        TextView date_tv, time;
        RelativeLayout date_rl;
        ImageView hasRead;
        View divider;
        public CheckBox videosCheckbox;
        ImageView icon, type_icon;
        RelativeLayout his_rl;

        TextView other_title, other_time;
    }

    /**
     * Held as a field, but reset at the start of every getView and used only within that call.
     */
    private ViewHolder vh = null;

    @Override
    public View getView(final int position, View contextview, ViewGroup viewgroup) {
        vh = null;
        if (contextview == null) {
            vh = new ViewHolder();
            contextview = View.inflate(context, com.selnevik.w120plus.R.layout.p70_adapter_item_history, null);
            vh.time = (TextView) contextview.findViewById(R.id.db20_time_text);
            vh.date_rl = (RelativeLayout) contextview.findViewById(R.id.db20_date_rlt);
            vh.date_tv = (TextView) contextview.findViewById(R.id.db20_date_tv);
            vh.divider = contextview.findViewById(R.id.db20_divider_v);
            vh.type_icon = (ImageView) contextview.findViewById(R.id.db20_history_icon);
            vh.hasRead = (ImageView) contextview.findViewById(com.selnevik.w120plus.R.id.db20_hasRead);
            vh.icon = (ImageView) contextview.findViewById(R.id.db20_history_photo);
            vh.videosCheckbox = (CheckBox) contextview.findViewById(R.id.videosCheckbox);

            vh.other_title = (TextView) contextview.findViewById(com.selnevik.w120plus.R.id.db20_history_other_title);
            vh.other_time = (TextView) contextview.findViewById(com.selnevik.w120plus.R.id.db20_history_other_time);
            vh.his_rl = (RelativeLayout) contextview.findViewById(R.id.db20_history_rl);

            contextview.setTag(vh);
        } else {
            vh = (ViewHolder) contextview.getTag();
        }

        // The order kept here is setIndex, then updateTime, then reading the day and time.
        DB20HistoryCloudInterfaceBean.RowsBean bean = alarmList.get(position);
        bean.setIndex(index);
        bean.updateTime();
        final String date = bean.getAlarmDay();
        String h = bean.getAlarmTime();
        final String itemevent = bean.getItemEvent();
        vh.date_tv.setText(date);
        vh.time.setText(h);
        // The previous record is updated the same way, so the day comparison below uses values
        // from the same index even when that row has not been bound.
        if (position > 0) {
            DB20HistoryCloudInterfaceBean.RowsBean prev = alarmList.get(position - 1);
            prev.setIndex(index);
            prev.updateTime();
        }

        // A header starts each new day: with days A, A, B the header shows on rows 0 and 2. The
        // comparison ignores case.
        if (position == 0
                || (position > 0 && !date.equalsIgnoreCase(alarmList.get(position - 1)
                .getAlarmDay()))) {
            vh.date_rl.setVisibility(View.VISIBLE);
            vh.divider.setVisibility(View.VISIBLE);
        } else {
            vh.date_rl.setVisibility(View.GONE);
            vh.divider.setVisibility(View.GONE);
        }

        // The check state always follows the record's flag; outside selection mode the box is
        // INVISIBLE, which keeps its space in the row.
        vh.videosCheckbox.setChecked(bean.getFlag());
        if (isShowCheck) {
            vh.videosCheckbox.setVisibility(View.VISIBLE);
        } else {
            vh.videosCheckbox.setVisibility(View.INVISIBLE);
        }

        // An unchecked box is fully transparent, so even in selection mode only checked boxes can
        // be seen.
        if (vh.videosCheckbox.isChecked()) {
            vh.videosCheckbox.setAlpha(1);
        } else {
            vh.videosCheckbox.setAlpha(0);
        }

        int is_read = bean.getIs_answer();
        // Hidden first because a recycled row may still show the badge; only code "35" can turn it
        // back on.
        vh.hasRead.setVisibility(View.GONE);

        // "A0", "36", "35", "15", "16", "20" and "21" set their own row. Any other code falls to the
        // last branch, which clears the type icon and shows the plain photo row.
        if ("A0".equals(itemevent) || "36".equals(itemevent)) {
            vh.type_icon.setImageResource(com.selnevik.w120plus.R.drawable.de20_live_motion);
            vh.other_title.setVisibility(View.GONE);
            vh.other_time.setVisibility(View.GONE);
            vh.time.setVisibility(View.VISIBLE);
            vh.icon.setVisibility(View.VISIBLE);
            vh.his_rl.setBackground(null);
        } else if ("35".equals(itemevent)) { // 35 for p70
            vh.type_icon.setImageResource(com.selnevik.w120plus.R.drawable.de20_live_man);
            vh.other_title.setVisibility(View.GONE);
            vh.other_time.setVisibility(View.GONE);
            vh.time.setVisibility(View.VISIBLE);
            vh.icon.setVisibility(View.VISIBLE);
            vh.his_rl.setBackground(null);
            // For code "35" the badge shows when is_answer is not 1 and, in selection mode, the
            // box is unchecked: with is_answer 0, an unchecked box shows it and a checked box
            // hides it.
            if (isShowCheck) {
                if (vh.videosCheckbox.isChecked()) {
                    vh.hasRead.setVisibility(View.GONE);
                } else {
                    if (is_read == 1) {
                        vh.hasRead.setVisibility(View.GONE);
                    } else {
                        vh.hasRead.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (is_read == 1) {
                    vh.hasRead.setVisibility(View.GONE);
                } else {
                    vh.hasRead.setVisibility(View.VISIBLE);
                }
            }

        } else if ("15".equals(itemevent)) {

            // Alert rows put the title and time on a red background and hide the photo and the
            // normal time.
            vh.type_icon.setImageResource(com.selnevik.w120plus.R.drawable.de20_history_tempering);
            vh.other_time.setText(h);
            vh.other_title.setText(com.selnevik.w120plus.R.string.db20_history_title_temp);
            vh.other_title.setVisibility(View.VISIBLE);
            vh.other_time.setVisibility(View.VISIBLE);
            vh.time.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.his_rl.setBackgroundColor(Color.rgb(0xDA, 0x34, 0x34));
            vh.hasRead.setVisibility(View.GONE);
        } else if ("16".equals(itemevent)) {
            vh.type_icon.setImageResource(com.selnevik.w120plus.R.drawable.de20_history_lowbattery);
            vh.other_time.setText(h);
            vh.other_title.setText(com.selnevik.w120plus.R.string.db20_history_title_low);
            vh.other_title.setVisibility(View.VISIBLE);
            vh.other_time.setVisibility(View.VISIBLE);
            vh.time.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.his_rl.setBackgroundColor(Color.rgb(0xDA, 0x34, 0x34));
            vh.hasRead.setVisibility(View.GONE);
        } else if ("20".equals(itemevent)) { // 20 for p70

            vh.type_icon.setImageResource(com.selnevik.w120plus.R.drawable.de20_history_poweroff);
            vh.other_time.setText(h);
            vh.other_title.setText(com.module.base.R.string.db20_itemevent_power_disconnect);
            vh.other_title.setVisibility(View.VISIBLE);
            vh.other_time.setVisibility(View.VISIBLE);
            vh.time.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.his_rl.setBackgroundColor(Color.rgb(0xDA, 0x34, 0x34));
            vh.hasRead.setVisibility(View.GONE);
        } else if ("21".equals(itemevent)) { // 21 for p70

            vh.type_icon.setImageResource(com.selnevik.w120plus.R.drawable.de20_history_poweron);
            vh.other_time.setText(h);
            vh.other_title.setText(com.module.base.R.string.db20_itemevent_power_connect);
            vh.other_title.setVisibility(View.VISIBLE);
            vh.other_time.setVisibility(View.VISIBLE);
            vh.time.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.his_rl.setBackgroundColor(Color.rgb(0xDA, 0x34, 0x34));
            vh.hasRead.setVisibility(View.GONE);
        } else {
            // Clearing the icon matters because a recycled row may carry another event's icon.
            vh.type_icon.setImageDrawable(null);
            vh.other_title.setVisibility(View.GONE);
            vh.other_time.setVisibility(View.GONE);
            vh.time.setVisibility(View.VISIBLE);
            vh.icon.setVisibility(View.VISIBLE);
            vh.his_rl.setBackground(null);
        }

        // A null URL sets the placeholder directly; otherwise the loader shows the stub until the
        // image arrives. The load also runs for alert rows, whose photo view is hidden.
        String imgpath = bean.getImgUrl();
        if (imgpath != null) {
            ImageLoader.getInstance().displayImage(imgpath, vh.icon, options);
        } else {
            vh.icon.setImageResource(R.drawable.ip116_ic_notificon_pic);
        }

        return contextview;
    }

    /**
     * Replaces the list reference without notifying; the caller must call notifyDataSetChanged.
     */
    public void update(List<DB20HistoryCloudInterfaceBean.RowsBean> listdata) {
        this.alarmList = listdata;
    }

    public void showCheckbox() {
        isShowCheck = true;
    }

    public void hideCheckbox() {
        isShowCheck = false;
    }

    @Override
    public int getCount() {
        return alarmList.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmList.get(position);
    }

    /**
     * The position serves as the id, so ids shift when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
