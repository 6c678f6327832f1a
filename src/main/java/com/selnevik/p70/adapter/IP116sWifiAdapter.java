/*
 * Feeds a list view of Wi-Fi networks, one row per entry with its name, a lock icon for secured
 * networks and a signal icon at one of three strength levels. Rows are recycled through a view
 * holder stored as the row's tag. An entry named "Others" is drawn as a plain row with a localized
 * label and no icons. setData only swaps the list, so the caller must call notifyDataSetChanged
 * for the view to redraw.
 */
package com.selnevik.p70.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.p70.IP116sSSIDInfoSeri;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class IP116sWifiAdapter extends BaseAdapter {
    private List<IP116sSSIDInfoSeri> wifiList = new ArrayList<IP116sSSIDInfoSeri>();

    /**
     * Caches the three child views of a row so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView nameText;

        ImageView signalImage, lockImage;

        public ViewHolder(TextView nameText, ImageView lockImage, ImageView signalImage) {
            super();
            this.nameText = nameText;
            this.signalImage = signalImage;
            this.lockImage = lockImage;
        }

        public TextView getNameText() {
            return nameText;
        }

        public ImageView getLockImage() {
            return lockImage;
        }

        public void setLockImage(ImageView lockImage) {
            this.lockImage = lockImage;
        }

        public void setNameText(TextView nameText) {
            this.nameText = nameText;
        }

        public ImageView getSignalImage() {
            return signalImage;
        }

        public void setSignalImage(ImageView signalImage) {
            this.signalImage = signalImage;
        }

    }

    private Context context;

    /**
     * Keeps the caller's list reference itself, so later changes to that list appear after the
     * next notifyDataSetChanged.
     */
    public IP116sWifiAdapter(Context context, List<IP116sSSIDInfoSeri> wifiList) {
        super();
        this.context = context;
        this.wifiList = wifiList;
    }

    public void setData(List<IP116sSSIDInfoSeri> wifis) {
        this.wifiList = wifis;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int i) {
        return wifiList.get(i);
    }

    /**
     * The id is just the position, so ids do not stay with an entry when the data changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder vh = null;
        // A null view means there is no row to recycle: inflate one, look up its children once and
        // attach the holder as the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ip116s_item_ap_wifi, viewgroup, false);
            TextView nameText = (TextView) view.findViewById(R.id.ip116s_wifi_name_tv);
            ImageView lockImage = (ImageView) view.findViewById(R.id.ip116s_wifi_lock_imagv);
            ImageView signalImage = (ImageView) view.findViewById(R.id.ip116s_wifi_singal_imagv);
            vh = new ViewHolder(nameText, lockImage, signalImage);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        String ssid = wifiList.get(i).getWifiSsid();
        String authMode = wifiList.get(i).getWifiAuthMode();
        int signal = wifiList.get(i).getWifiSingnal();

        vh.nameText.setText(ssid);
        if (!ssid.equals("Others")) {
            // Icons are reset on every bind because a recycled row may have been an "Others" row
            // with them hidden.
            vh.lockImage.setBackgroundResource(R.drawable.ip116s_icon_lock);
            vh.signalImage.setBackgroundResource(R.drawable.ip116s_icon_wifi1);
            vh.signalImage.setVisibility(View.VISIBLE);
            // A null auth mode counts as open, the same as "NONE".
            if (authMode != null && !authMode.equals("NONE"))// 上锁
                vh.lockImage.setVisibility(View.VISIBLE);
            else
                vh.lockImage.setVisibility(View.GONE);

            // Buckets: 0 to 33 gives level 1, 34 to 66 level 2, above 66 level 3. For example 50
            // gives level 2, and a negative value keeps the level 1 icon set just above.
            if (signal >= 0 && signal <= 33)
                vh.signalImage.setBackgroundResource(R.drawable.ip116s_icon_wifi1);
            else if (signal > 33 && signal <= 66)
                vh.signalImage.setBackgroundResource(R.drawable.ip116s_icon_wifi2);
            else if (signal > 66)
                vh.signalImage.setBackgroundResource(R.drawable.ip116s_icon_wifi3);

        } else {
            vh.signalImage.setVisibility(View.GONE);
            vh.lockImage.setVisibility(View.GONE);
            vh.nameText.setText(R.string.w120_set_others);
        }
        return view;
    }

}
