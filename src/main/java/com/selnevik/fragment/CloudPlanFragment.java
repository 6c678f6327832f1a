/*
 * Lists the cloud service's plans in a ListView backed by PlanAdapter; getPlanList posts for the
 * first page of ten to the plan-list URL. The plans list is shared by the request callback and the
 * adapter. The callback replaces the list's contents with the response's "rows" array and notifies
 * the adapter, which shows each plan's "name" and "description". Back reopens the side menu
 * through showToggle.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.CloudAPIURL;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnevik.SystemUtility;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Left menu "Cloud Plan": the plans the cloud service offers (its plan list). Back opens the menu
 * again.
 */
public class CloudPlanFragment extends SelnevikBaseFragment {
	private final List<JSONObject> plans = new ArrayList<JSONObject>();
	private PlanAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.selnevik_frag_cloud_plan, null);
		initTitleBarGone();
		ImageButton back = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
		back.setImageResource(R.drawable.w020_h_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.selnevik_cloud_plan);
		adapter = new PlanAdapter();
		((ListView) view.findViewById(R.id.cloud_plan_lv)).setAdapter(adapter);
		// The request starts as soon as the view exists; the adapter is created first because the
		// callback calls notifyDataSetChanged on it.
		getPlanList();
		return view;
	}

	private void getPlanList() {
		RequestParams params = new RequestParams();
		params.put("pageNumber", "1");
		params.put("pageSize", "10");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.post(CloudAPIURL.INSTANCE.getCloud_planList_URL(), params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A response without a "rows" array empties the list, and three entries in rows
				// give three items. No failure handler is overridden, so a failed request leaves
				// the list as it was.
				JSONArray rows = response.optJSONArray("rows");
				plans.clear();
				for (int i = 0; rows != null && i < rows.length(); i++) {
					plans.add(rows.optJSONObject(i));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_image_back) {
			onBack();
		}
	}

	@Override
	public boolean onBack() {
		showToggle();
		return super.onBack();
	}

	class PlanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return plans.size();
		}

		@Override
		public Object getItem(int position) {
			return plans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows reuse convertView when the list supplies one. A missing "name" or
				// "description" shows as empty text, since optString defaults to "".
				convertView = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			JSONObject plan = plans.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(plan.optString("name"));
			((TextView) convertView.findViewById(android.R.id.text2)).setText(plan.optString("description"));
			return convertView;
		}
	}
}
