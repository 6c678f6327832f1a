package com.selnevik.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The time zone names in one plain row each; its filter keeps the names that start with the typed
 * text.
 */
public class TimeZoneAdapter extends ArrayAdapter<String> {

	public TimeZoneAdapter(Context context, List<String> timeZones) {
		super(context, android.R.layout.simple_list_item_1, timeZones);
	}
}
