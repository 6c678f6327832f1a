/*
 * Runs the feedback page: a text box plus a Send item that this fragment shows in the activity's
 * title bar. Send builds a JSON body with useremail, the fixed device type "H4 Plus" and the typed
 * message, and posts it to CGI's UDF_IP plus "/uac/feedback". Success opens a result dialog whose
 * OK closes the page; failure is only logged, so the page and its text stay. Leaving by the back
 * arrow or onBack hides Send first, because that view belongs to the activity.
 */
package com.selnevik.w600.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.base.data.CGI;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingFeedbackFragment extends H4BaseFragment implements View.OnClickListener {

	private FragmentTransaction ft;
	private FragmentManager fm;
	
	/**
	 * Lives in the activity's title bar, not in this fragment's layout, so it must be hidden
	 * before leaving or it stays on the next page.
	 */
	private TextView sendText;
	
	private EditText et_feedback_input;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		ft = fm.beginTransaction();
		View root = inflater.inflate(R.layout.aw1_fragment_setting_feedback, null);
		initView(root);
		initActionTitle();
		return root;
	}

	private void initActionTitle() {
		ImageButton btnLeft = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		ImageButton btnRight = (ImageButton) getActivity().findViewById(
				R.id.action_right_right_image);
		TextView mTitleView_left = (TextView) getActivity().findViewById(
				R.id.action_center_title_name);
		mTitleView_left.setVisibility(View.VISIBLE);
		mTitleView_left.setTextColor(getResources().getColor(R.color.white));
		mTitleView_left.setText(R.string.aw1s_others_feedback);
		btnLeft.setImageResource(R.drawable.w020_h_back);
		btnLeft.setColorFilter(getResources().getColor(R.color.white));
		btnRight.setVisibility(View.GONE);
		btnLeft.setOnClickListener(this);
	
		sendText = (TextView) getActivity().findViewById(R.id.action_right_right_text);
		sendText.setOnClickListener(this);
		sendText.setVisibility(View.VISIBLE);
		sendText.setTextColor(getResources().getColor(R.color.white));
		sendText.setText(R.string.Send);
	}

	private void initView(View root) {
		et_feedback_input = (EditText) root.findViewById(R.id.et_feedback_input);
		
	}

	/** Back goes back as the title's back arrow does. */
	@Override
	public boolean onBack() {
		// Goes through onClick so Send is hidden on the way out; returns true without calling the
		// base class.
		onClick(getActivity().findViewById(R.id.action_menuAndback));
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			// Hidden before popping, since the activity keeps this view after the fragment is
			// gone.
			sendText.setVisibility(View.GONE);
			fm.popBackStack();
			break;
		case R.id.action_right_right_text:
			sendFeedback();
			break;
		}
	}

	private void sendFeedback() {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject();

				jsonObj.put("userEmail", useremail);
				jsonObj.put("deviceType", "H4 Plus");
				// Newlines become spaces, so "a\nb" is sent as "a b"; other characters pass
				// through unchanged.
				jsonObj.put("msg", et_feedback_input.getText().toString().replace("\n", " "));
				Log.e("jsonObj", jsonObj.toString());
				ByteArrayEntity httpEntity;
				AsyncHttpClient httpClient;
				// Encoded as UTF-8, which every Java runtime supports, though the checked
				// exception must still be caught.
				httpEntity = new ByteArrayEntity(jsonObj.toString().getBytes("UTF-8"));
				httpEntity.setContentType(new BasicHeader("Content-Type","application/json"));
				httpClient = new AsyncHttpClient();
				httpClient.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
				// The JSON content type is set on the entity and passed again as the content-type
				// argument.
				httpClient.post(MainApplication.mApp, CGI.INSTANCE.getUDF_IP() + "/uac/feedback",httpEntity, "application/json", new JsonHttpResponseHandler() {
					@Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("onSuccess", "statusCode:" + statusCode);
						showResultDialog(R.string.feedback_succ);
					}

					@Override
                    public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// Only logs; no dialog appears and the typed text stays for another try.
						Log.e("onFailure", "statusCode:" + statusCode);
						Log.e("onFailure", "errorResponse:" + errorResponse);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * 显示反馈结果弹窗，确认后返回上一页
	 */
	private void showResultDialog(int resourceId) {
		// Confirming the dialog hides Send and pops back, so the page closes only after the user
		// acknowledges the result; a result confirmed after the page has gone only closes.
		final Dialog resultDialog = new Dialog(mContext, R.style.dialog);
		Window resultWindow = resultDialog.getWindow();
		resultWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		resultWindow.setContentView(R.layout.w120s_dialog_shared_setting);
		// Touching outside can't close it, so the OK button is the only way the page is left after
		// success.
		resultDialog.setCanceledOnTouchOutside(false);
		Button mOk = (Button) resultDialog.findViewById(R.id.btn);
		TextView text = (TextView) resultDialog.findViewById(R.id.text_content);
		text.setText(resourceId);
		mOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(resultDialog != null && resultDialog.isShowing()){
					resultDialog.dismiss();
					if (isResumed()) {
						sendText.setVisibility(View.GONE);
						fm.popBackStack();
					}
				}
			}
		});

		// Shown only after its content and listener are in place.
		resultDialog.show();
	}
}
