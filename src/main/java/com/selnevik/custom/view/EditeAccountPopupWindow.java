/*
 * Shows a full-screen confirmation popup for deleting an account, with the account name underlined
 * and delete and cancel buttons. Delete sends an asynchronous GET built by SystemUtility.delAcc2,
 * with a dcsn header derived from the password. Both success and failure responses go to
 * responseMsg. responseMsg reads the JSON status: "200" sets isDel and tells the fragment through
 * onBirthCallBack, while any other status shows a failure message. isDel is also reported to the
 * fragment when the user closes the popup by tapping above its panel.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.EditeAccountFragment2;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.w120plus.R;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditeAccountPopupWindow extends PopupWindow{
    
    WheelView YearMonthWheel = null;
    private EditeAccountFragment2 mediteAccountFragment;
    private View mMenuView;
    View mDecorView = null;

    boolean mStart = false;
    private TextView email_textView;
    private LinearLayout del_tips;
    private View delete,cancel;
    private Context context;
    /**
     * True only after the server answers with status 200; reported to the fragment from
     * responseMsg and on a tap above the panel.
     */
    private boolean isDel = false;

    public EditeAccountPopupWindow(final Context context,EditeAccountFragment2 mediteAccountFragment,String account,final String pwd){
        super(context);  
        this.mediteAccountFragment=mediteAccountFragment;
        this.context = context;
        isDel = false;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.selnevik_dialog_delaccount, null);
        delete = mMenuView.findViewById(R.id.delete);
        cancel = mMenuView.findViewById(R.id.cancel);
        email_textView = (TextView) mMenuView.findViewById(R.id.email_textView);
        del_tips = (LinearLayout) mMenuView.findViewById(R.id.del_tips);
        final String email_text = account;
        email_textView.setText(email_text);
        email_textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        del_tips.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                EditeAccountPopupWindow.this.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                sendDelAccount(email_text,pwd);
                // The request is asynchronous, so this reset runs before any answer arrives;
                // responseMsg sets isDel to true later if the delete succeeds.
                isDel = false;
            }
        });
        // 设置弹出窗口的View
        this.setContentView(mMenuView);
        // 设置弹出窗口的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗口的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗口可点击
        this.setFocusable(true);
        // 设置弹出窗口动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗口的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Top of the panel inside the full-screen content view; because the window matches
                // the parent size, touches above the panel land on this view.
                int height = mMenuView.findViewById(com.module.view.R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release above the panel closes the popup and reports the current isDel;
                    // every touch is consumed by returning true.
                    if (y < height) {
                        dismiss();
                        EditeAccountPopupWindow.this.mediteAccountFragment.onBirthCallBack(isDel);
                    }
                }
                return true;
            }
        });
 
    }

    /**
     * Creates a new client for each request with the SSL socket factory from SystemUtility; the
     * dcsn header comes from pwd through SystemUtility.getCheckType.
     */
    private void sendDelAccount(String mEmail,String pwd) {
        String url = SystemUtility.delAcc2(mEmail,pwd);
        AsyncHttpClient client = new AsyncHttpClient(); 
        MySSLSocketFactory sslFactory = SystemUtility.getMySSLSocketFactory();
        String dcsn=SystemUtility.getCheckType(pwd);
        client.addHeader("dcsn", dcsn);
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(sslFactory);
                client.get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        String result = new String(bytes);
                        responseMsg(result);
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        // A failure without a body passes an empty string, which the JSONObject
                        // constructor rejects, so responseMsg shows the generic failure message.
                        if(null != bytes){
                            String result = new String(bytes);
                            responseMsg(result);
                        } else {
                            responseMsg("");
                        }
                    }
                });
    }
    
    /**
     * Closes the shared uploading dialog first, then handles the answer. On status 200 the
     * fragment gets isDel true; on another status, for example "500", the text from
     * SystemUtility.getFailType for that status is shown. In both cases the popup is dismissed,
     * while a body that is not JSON only shows the generic message and leaves the popup open.
     */
    private void responseMsg(String result) {
        Log.e("result", "-------result++" + result);
        SelnevikDialog.showUploading.close();
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            String status = null;
            // Scans the keys for "status"; if the key is absent, the fallback below calls
            // getString, which throws JSONException and leads to the generic failure message.
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                
                if (key.equals("status")) {
                    status = json.getString(key);
                }
            }
            if(status==null){
                JSONObject jsonObject= new JSONObject(result);
                status = jsonObject.getString("status");
            }
            if (status.equals("200")) {
                isDel = true;
                mediteAccountFragment.onBirthCallBack(isDel);
            } else {
                SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
            }
            dismiss();
        } catch (JSONException e) {
            SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
        }
    }
    
}
