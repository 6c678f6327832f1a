/*
 * Shows the page from SystemUtility.getWebUrl() in a WebView created in code, and toggles two
 * views that belong to the host activity. On resume it shows the content frame and hides the login
 * panel; onStop reverses this. The back button and onBack both bring the login panel back and pop
 * the back stack. The WebView is removed and destroyed in onDestroyView.
 */
package com.selnevik.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnevik.OnFragmentBackListener;
import com.selnevik.SystemUtility;
import com.selnevik.w120plus.R;

public class LostMobileFragment extends Fragment implements View.OnClickListener,
		OnFragmentBackListener {

	/**
	 * The inflated root is cast to ViewGroup when the WebView is added and removed, so the layout
	 * root must be a container.
	 */
	private View view;
	private ImageView selnevikIcon;
	private RelativeLayout login_rl, login_rl2;
	private RelativeLayout selnevik_login_rel;
	private WebView webView;
	private FrameLayout login_fl;

	private WebSettings mWebSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_lost_mobile, null);

		initView();

		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		((ImageView) view.findViewById(R.id.back_im)).setOnClickListener(this);
		// These views belong to the host activity, not this fragment, so the host layout must
		// contain content_frame and selnevik_login_rel.
		login_fl = (FrameLayout) this.getActivity().findViewById(
				R.id.content_frame);
		selnevik_login_rel = (RelativeLayout) this.getActivity().findViewById(
				R.id.selnevik_login_rel);
		selnevik_login_rel.setVisibility(View.GONE);
		// Created in code and inserted at index 0, so it is drawn beneath the layout's own
		// children and back_im stays on top.
		webView = new WebView(getActivity());
		((ViewGroup) view).addView(webView, 0);
		mWebSettings = webView.getSettings();
		mWebSettings.setSupportZoom(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setAllowFileAccess(true);
		// JavaScript is enabled for the loaded page, which is why the lint warning is suppressed
		// on this method.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setBlockNetworkImage(false);
		webView.loadUrl(SystemUtility.getWebUrl());
		webView.setWebChromeClient(new WebChromeClient());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The content frame is made visible and the login panel hidden on every resume. onStop hides
		// the frame again and brings the login panel back.
		selnevik_login_rel.setVisibility(View.GONE);
		login_fl.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_im:
			selnevik_login_rel.setVisibility(View.VISIBLE);
			getFragmentManager().popBackStack();
			break;

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		selnevik_login_rel.setVisibility(View.VISIBLE);
		login_fl.setVisibility(View.GONE);
	}

	/**
	 * The WebView is detached from the root before destroy is called, and both happen before the
	 * superclass tears down the view.
	 */
	@Override
	public void onDestroyView() {
		((ViewGroup) view).removeView(webView);
		webView.destroy();
		super.onDestroyView();
	}

	@Override
	public boolean onBack() {
		selnevik_login_rel.setVisibility(View.VISIBLE);
		getFragmentManager().popBackStack();
		return true;
	}

}
