/*
 * Lets the user pick a time zone from a list that narrows as they type. initView builds a
 * TimeZoneAdapter over the zone names from TimeZonesGet, sends each text change to the adapter's
 * filter, and copies a tapped row into the search field. The title bar's back arrow resolves the
 * field's text to a zone ID with TimeZonesGet.getTimeZoneID and pops the back stack. An empty
 * field pops at once, while text that maps to no ID leaves the screen open.
 */
package com.selnevik.db20.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.adapter.TimeZoneAdapter;
import com.selnevik.utils.Log;
import com.selnevik.utils.TimeZonesGet;
import com.selnevik.w120plus.R;

import java.util.TimeZone;

public class DB20TimeZoneFragment extends DB20SettingBaseFragment {
	private View view;  //时区的主对象
	private final static Log LOG = Log.getLog();
	private ListView timeList;    //listView
	/**
	 * Source of both the listed zone names and the name-to-ID lookup done when leaving the screen.
	 */
	private TimeZonesGet timeZones;  
	private EditText autoEditext;
	private FragmentManager ftm;
	private String setTimeZoneUrl="http://timezone-server.example/zoneinfo/";
	private String checktimeZoneUrl="http://timezone-server.example/checkzone?";
	private ImageButton actionok;
	private Button addBtn;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_settimezone, null);
		ftm=getActivity().getSupportFragmentManager();
		showActionTitle();
		initActionTitle();
		hideMainBottom();
		initView();
		return view;
	}
	
	/**
	 * 初始化顶部标题
	 */
	private void initActionTitle() {
		setActionTitle();
		ImageButton action_menu = (ImageButton) getActivity().findViewById(
				R.id.db20_action_menuAndback);
		RelativeLayout db20_action_title_background = (RelativeLayout) getActivity().findViewById(
				R.id.db20_action_title_background);		
		
		action_menu.setImageResource(R.drawable.pt180_ic_left_back);
		TextView db20_action_center_title_name = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
		db20_action_center_title_name.setText(R.string.db20_timezone);
		db20_action_center_title_name.setVisibility(View.VISIBLE);
		action_menu.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.Others_rl);
		rl.setVisibility(View.GONE);
		timeZones=new TimeZonesGet();
		timeList=(ListView) view.findViewById(R.id.listview_time);
		ImageView timeImage=(ImageView) view.findViewById(R.id.imageView1);
		timeImage.setColorFilter(getResources().getColor(R.color.textcolot));
		// Declared final so the click and text listeners below, which outlive this method, can use
		// it.
		final TimeZoneAdapter adapter=new TimeZoneAdapter(getActivity(),timeZones.getTimeZone());
		timeList.setAdapter(adapter);
		autoEditext=(EditText) view.findViewById(R.id.Auto_Editext);
		autoEditext.setOnClickListener(this);
		
		// Focus goes to the search field when the view is built, so typing can start at once.
		autoEditext.setFocusable(true);
		autoEditext.setFocusableInTouchMode(true);
		autoEditext.requestFocus();
		
		timeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int postion, long id) {
				InputMethodManager imm=(InputMethodManager)getActivity().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden first, then the tapped name is copied into the field;
				// setText fires the text watcher, so the list is filtered down to that name.
				imm.hideSoftInputFromWindow(autoEditext.getWindowToken(), 0);
				String timeStr=adapter.getItem(postion);
				autoEditext.setText(timeStr);
			}
		});

		// 按输入内容过滤时区列表
		autoEditext.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String timeStr=autoEditext.getText().toString();
				// Filtering runs on every change and uses the field's whole text, not just the
				// changed range in s.
				adapter.getFilter().filter(autoEditext.getText().toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		InputMethodManager imm=(InputMethodManager)getActivity().
				getSystemService(Context.INPUT_METHOD_SERVICE);
		switch(v.getId()){
		case R.id.Auto_Editext:
			break;
		case R.id.db20_action_menuAndback://点击返回操作
			imm.hideSoftInputFromWindow(autoEditext.getWindowToken(), 0);
			String timeSr=autoEditext.getText().toString();
			// With an empty field there is nothing to apply, so the screen simply pops back.
			if(timeSr==null || timeSr.length()==0){
				ftm.popBackStack();
				break;
			}
			// Text that TimeZonesGet cannot map to an ID returns without popping, which leaves the
			// user on this screen to correct it.
			String tzName=timeZones.getTimeZoneID(timeSr);
			if(tzName==null || tzName.length()==0){
				return;
			}
			imm.hideSoftInputFromWindow(autoEditext.getWindowToken(), 0);
			TimeZone tzDefault = TimeZone.getDefault();
			TimeZone tz = TimeZone.getTimeZone(tzName);
			String rawOffset = tz.getDisplayName(false, TimeZone.SHORT);
			if(rawOffset.contains(":")){
				int n1 = rawOffset.indexOf(":");
				String a = rawOffset.substring(n1-2 , n1);
				String b = rawOffset.substring(n1+1, n1 + 3);
				int timezone1= Integer.valueOf(a) * 3600;
				int timezone2= Integer.valueOf(b) * 60;
				if(rawOffset.contains("-")){
					timezone1= -Integer.valueOf(a) * 3600;
					timezone2= -Integer.valueOf(b) * 60;
				}
				byte[] tz1= tzName.getBytes();
			}
			// Any text that maps to an ID ends here, with a pop back to the previous screen.
			ftm.popBackStack();
			break;
			default:
				break;
		}
	}
}
