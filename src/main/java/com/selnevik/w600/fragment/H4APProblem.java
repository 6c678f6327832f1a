/*
 * Shows the troubleshooting page of the access-point network setup. onCreateView inflates the
 * layout, wires three clickable views to onClick, and hides the host activity's own title bar,
 * close image and title text. onClick then branches by view id. The slow-problem row switches this
 * page into its tips state in place, the other row opens H4APSuccFragment, and the next button
 * pops the back stack.
 */
package com.selnevik.w600.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.activity.H4NetConfActivity;
import com.selnevik.utils.FragmentTools;
import com.selnevik.w120plus.R;

public class H4APProblem extends Fragment implements View.OnClickListener  {
	
	private View view ;
	
	private H4NetConfActivity main;
	
	private LinearLayout h4_ap_slow_tips_llt;//提示框
	
	private LinearLayout h4_ap_stoply_llt;//其它白色框
	
	private TextView h4_ap_slow_tv;//点击问题立即解决
	private TextView top_title_1;//顶部判断问题1
	private TextView top_title_2;//顶部判断问题2
	
	private Button h4_ap_next_btn;//下一步按钮
	
	private LinearLayout h4_ll_slowly;//点击问题立即解决
	private FragmentManager fm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Taken from the host's support fragment manager before any click can arrive, because the
		// next button leaves the page through this field.
		fm=getActivity().getSupportFragmentManager();
		
		// The cast requires the host to be H4NetConfActivity; any other host throws
		// ClassCastException here.
		main = (H4NetConfActivity)getActivity();
		view = inflater.inflate(R.layout.aw1_frag_ap_problem,null);
		
		initView();
		
		// These views belong to the host activity's layout, not this fragment's, so they are
		// looked up through getActivity(); each must be found or the setVisibility calls below
		// throw NullPointerException.
		ImageView imgbtn  = (ImageView)H4APProblem.this.getActivity().findViewById(R.id.image_aw1_delete_close);
		TextView imgTitle = (TextView)H4APProblem.this.getActivity().findViewById(R.id.text_aw1_netconf_title);
		RelativeLayout rlTitle  = (RelativeLayout) H4APProblem.this.getActivity().findViewById(R.id.rl_title);
		rlTitle.setVisibility(View.GONE);
		imgbtn.setVisibility(View.GONE);
		imgTitle.setVisibility(View.GONE);
		
		return view;
	}
	
	/**
	 * The slow row, the other row and the next button all share this fragment as listener, so
	 * onClick tells them apart only by id.
	 */
	private void initView(){
		h4_ap_slow_tv = (TextView) view.findViewById(R.id.h4_ap_slow_tv);
		top_title_1 = (TextView) view.findViewById(R.id.aw1_title_main);
		top_title_2 = (TextView) view.findViewById(R.id.aw1_title_main2);
		h4_ap_slow_tips_llt = (LinearLayout) view.findViewById(R.id.h4_ap_slow_tips_llt);
		h4_ll_slowly = (LinearLayout) view.findViewById(R.id.h4_ll_slowly);//点击问题立即解决
		h4_ll_slowly.setOnClickListener(this);
		h4_ap_stoply_llt = (LinearLayout) view.findViewById(R.id.h4_ap_stoply_llt);//其它白色框
		h4_ap_stoply_llt.setOnClickListener(this);
		
		h4_ap_next_btn = (Button) view.findViewById(R.id.h4_ap_next_btn);
		h4_ap_next_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.h4_ap_next_btn://下一步，返回第一步
			// Pops one entry off the host's back stack, returning to the page shown before this
			// one.
			fm.popBackStack();//第一步界面
			break;
		case R.id.h4_ap_stoply_llt://其它
			// FragmentTools places a new H4APSuccFragment in the frame_root_net_config container.
			FragmentTools.startFragment(getActivity(), new H4APSuccFragment(), R.id.frame_root_net_config);
			break;
		case R.id.h4_ll_slowly://点击问题立即解决
			// Switches the page to its tips state without a new fragment: the tips box and next
			// button appear, the prompt and other row disappear, the first title is replaced and
			// the second hidden. No shown code switches it back, so from here the next button is
			// the way on.
			h4_ap_next_btn.setVisibility(View.VISIBLE);
			h4_ap_slow_tips_llt.setVisibility(View.VISIBLE);
			h4_ap_slow_tv.setVisibility(View.GONE);
			h4_ap_stoply_llt.setVisibility(View.GONE);
			top_title_1.setText(getString(R.string.ap_fail_trouble_shoot));
			top_title_2.setVisibility(View.GONE);
			break;
		}
		
	}
}
