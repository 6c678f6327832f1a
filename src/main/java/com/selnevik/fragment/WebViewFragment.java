/*
 * Shows a web page titled from the fragment's arguments, read under the keys "URL" and "title".
 * onCreateView reads both, configures the title bar and WebView, hides the bottom bar and shows a
 * loading dialog. The dialog is closed when a page starts loading or when back is pressed. Back
 * pops this fragment's manager's back stack.
 */
package com.selnevik.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.utils.SelnevikDialog;
import com.selnevik.w120plus.R;

/**
 *
 * 功能描述:webview 加载网页
 * 
 */
public class WebViewFragment extends SelnevikBaseFragment {
	/**
	 * Both come from the arguments in onCreateView; a null URL skips all WebView setup.
	 */
	private String URL,title;
	private View view;
	private FragmentManager fm;
	private ImageView actionbarLeftTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getActivity().getSupportFragmentManager();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_web, null);
		// getArguments() must be non-null, so the fragment has to be created with a Bundle; a
		// missing key yields null.
		URL=getArguments().getString("URL");
		title = getArguments().getString("title");
		initActionTitle();
		hideMainBottom();
		// Shown before loading starts; onPageStarted or onBack closes it.
		SelnevikDialog.showUploading.show(10 * 1000);
		return view;
	}

	@Override
	public boolean onBack() {
		// Closing here covers leaving before any page has started loading.
		SelnevikDialog.showUploading.close();
		getFragmentManager().popBackStack();
		return super.onBack();
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}

	private void initActionTitle() {
		initTitleBarGone();
		RelativeLayout titleLayout = (RelativeLayout) getActivity().findViewById(R.id.w120_titlebar);
		titleLayout.setBackgroundColor(getResources().getColor(R.color.w120_title));
		ImageButton leftBack = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
		leftBack.setImageResource(R.drawable.w020_h_back);
		leftBack.setVisibility(View.VISIBLE);
		leftBack.setOnClickListener(this);
		TextView web_title = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
		web_title.setVisibility(View.VISIBLE);
		web_title.setText(title);
		// Without a URL the title bar is still set but the WebView stays blank.
		if (URL != null) {
			WebView webview = (WebView) view.findViewById(R.id.webview_frag);
			WebSettings webSettings = webview.getSettings();
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true); // 设置可以支持缩放 

			/**
			 * 屏幕自适应
			 */
			webview.loadUrl(URL);
			// Wide viewport plus overview mode lay the page out at its viewport width and zoom out
			// to fit the screen.
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			// Setting a WebViewClient keeps link navigation inside this WebView instead of handing
			// it to another app.
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError er) {
					// the default implementation cancels the load on certificate errors
					super.onReceivedSslError(view, handler, er);
				}
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// Fires on every page start, including redirects and later navigations, so the
					// dialog closes when loading begins, not when it finishes.
					SelnevikDialog.showUploading.close();
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_image_back:
			onBack();
			break;
		// Taps on help_rl are accepted but do nothing.
		case R.id.help_rl:

			break;

		default:
			break;
		}
	}
}
