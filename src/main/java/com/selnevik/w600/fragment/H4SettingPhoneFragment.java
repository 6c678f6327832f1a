/*
 * Shows up to five phone numbers for call and SMS notifications and saves edits back. onCreateView
 * shows a blocking progress dialog with a 10-second timeout task, builds the views and asks for
 * the current numbers. The reply comes in as a PhoneNumberEvent, whose JSON fills the fields by id
 * "1" to "5" and closes the dialog. sure() packs the five fields into a JSON array with the same
 * ids, sends it and leaves the screen. The dialog in build and the static timeout task in thread
 * are shared by showBuild, closeDialog, the event handler and onDestroy.
 */
package com.selnevik.w600.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.PhoneNumberEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电话短信通知
 */
public class H4SettingPhoneFragment extends H4BaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    /**
     * Static, so it is shared by every instance; it holds the timeout task started in showBuild,
     * which closeDialog cancels and onDestroy sets back to null.
     */
    public static AsyncTask<Void, Void, Void> thread;
    private View view;
    private FragmentManager fm;
    private ImageButton actionRightEdit;
    private ImageView actionBack;
    private ImageView mDeleteImage;
    private ImageView mEditImage;
    private EditText mHubNameEdit;
    private RelativeLayout mNameRl;
    private RelativeLayout mTitlt_rl;

    //5个EditText
    private EditText phone_number_1, phone_number_2, phone_number_3, phone_number_4, phone_number_5;
    //5个删除的ImageView
    private ImageView number_delete_1,number_delete_2,number_delete_3,number_delete_4,number_delete_5;
    //5个编辑的ImageView
    private ImageView number_edit_1,number_edit_2,number_edit_3,number_edit_4,number_edit_5;


    /**
     * Progress dialog created in showBuild; the reply handler, its cancel button and the 10-second
     * timeout can each dismiss it.
     */
    private Dialog build;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens once per creation and is undone in onDestroy, so a view rebuilt
        // from the back stack still receives PhoneNumberEvent.
        EventBusFactory.getInstance().register(this);

    }

    /**
     * Called on the main thread for each PhoneNumberEvent; phoneMsg must be a JSON object whose
     * GsmPhoneNumberList array holds objects with string fields GsmPhoneNumberId and
     * GsmPhoneNumber. For example,
     * {"GsmPhoneNumberList":[{"GsmPhoneNumberId":"2","GsmPhoneNumber":"555"}]} sets only the
     * second field, and the other four keep their text.
     */
    public void onEventMainThread(PhoneNumberEvent event) {
        String phoneMsg = event.getPhoneMsg();
        JSONArray GsmPhoneNumberList;
        try {
            JSONObject jsonObject = new JSONObject(phoneMsg);
            GsmPhoneNumberList= jsonObject.getJSONArray("GsmPhoneNumberList");
            for (int i=0;i<GsmPhoneNumberList.length();i++){
                JSONObject temp_phone = GsmPhoneNumberList.getJSONObject(i);
                //关键看GsmPhoneNumberId
                String GsmPhoneNumberId = temp_phone.getString("GsmPhoneNumberId");
                String GsmPhoneNumber = temp_phone.getString("GsmPhoneNumber");
                //显示到对应的EditText
                initExitText(GsmPhoneNumberId,GsmPhoneNumber);

            }
        } catch (JSONException e) {
            // Bad JSON or a missing key stops the loop at that entry; fields already filled by
            // earlier entries keep their new text.
            e.printStackTrace();
        }finally {
            // The dialog closes whether or not parsing succeeded, so a bad reply does not leave
            // the waiting screen up until the timeout.
            closeDialog();
        }
    }

    /**
     * 初始化EditText的电话号码
     * @param GsmPhoneNumberId
     * @param GsmPhoneNumber
     */
    private void initExitText(String GsmPhoneNumberId, String GsmPhoneNumber) {
        // Ids outside "1" to "5" match no case and are ignored; if an id repeats, the later entry
        // overwrites the earlier one.
        switch (GsmPhoneNumberId){
            case "1":
                phone_number_1.setText(GsmPhoneNumber);
                break;
            case "2":
                phone_number_2.setText(GsmPhoneNumber);
                break;

            case "3":
                phone_number_3.setText(GsmPhoneNumber);
                break;

            case "4":
                phone_number_4.setText(GsmPhoneNumber);
                break;

            case "5":
                phone_number_5.setText(GsmPhoneNumber);
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog and its timeout start before the request goes out, so the user waits at most
        // about 10 seconds for a reply.
        showBuild(R.string.aw1s_text_waiting);
        fm = getActivity().getSupportFragmentManager();
        view = inflater.inflate(R.layout.aw1_fragment_setting_phone, null);
        // initView must run before sendGetPhoneNum, because the reply handler writes into the five
        // EditText fields that initView assigns.
        initView();
        initActionTitle();
        sendGetPhoneNum();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * These views belong to the activity's shared action bar, not to this fragment's layout, so
     * they are found through getActivity(); clicks on back and on the confirm image both go to
     * onClick here.
     */
    private void initActionTitle() {
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        actionRightEdit.setOnClickListener(this);

        TextView actionname = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        actionname.setVisibility(View.VISIBLE);
        actionname.setTextColor(getResources().getColor(com.module.base.R.color.white));
        actionname.setText(getString(R.string.h4_set_phonenumber));

        actionBack.setImageResource(R.drawable.w020_h_back);
        actionBack.setColorFilter(getResources().getColor(com.module.base.R.color.white));
        actionRightEdit.setImageResource(R.drawable.aw1s_sure);
        actionRightEdit.setVisibility(View.VISIBLE);

        actionBack.setOnClickListener(this);

    }

    /**
     * Only the delete icons get click listeners; the edit icons are shown or hidden by the focus
     * listeners below.
     */
    private void initView() {
        phone_number_1 = (EditText) view.findViewById(R.id.edit_phone_number_1);
        phone_number_2 = (EditText) view.findViewById(R.id.edit_phone_number_2);
        phone_number_3 = (EditText) view.findViewById(R.id.edit_phone_number_3);
        phone_number_4 = (EditText) view.findViewById(R.id.edit_phone_number_4);
        phone_number_5 = (EditText) view.findViewById(R.id.edit_phone_number_5);

        number_delete_1 = (ImageView) view.findViewById(R.id.number_delete_1);
        number_delete_2 = (ImageView) view.findViewById(R.id.number_delete_2);
        number_delete_3 = (ImageView) view.findViewById(R.id.number_delete_3);
        number_delete_4 = (ImageView) view.findViewById(R.id.number_delete_4);
        number_delete_5 = (ImageView) view.findViewById(R.id.number_delete_5);

        number_edit_1 = (ImageView) view.findViewById(R.id.number_edit_1);
        number_edit_2 = (ImageView) view.findViewById(R.id.number_edit_2);
        number_edit_3 = (ImageView) view.findViewById(R.id.number_edit_3);
        number_edit_4 = (ImageView) view.findViewById(R.id.number_edit_4);
        number_edit_5 = (ImageView) view.findViewById(R.id.number_edit_5);


        //初始化imageView事件
        number_delete_1.setOnClickListener(this);
        number_delete_2.setOnClickListener(this);
        number_delete_3.setOnClickListener(this);
        number_delete_4.setOnClickListener(this);
        number_delete_5.setOnClickListener(this);

        //设置电话号码编辑时隐藏编辑图标，显示删除图标
        phone_number_1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    number_edit_1.setVisibility(View.GONE);
                    number_delete_1.setVisibility(View.VISIBLE);
                }else{
                    number_edit_1.setVisibility(View.VISIBLE);
                    number_delete_1.setVisibility(View.GONE);
                }

            }
        });
        phone_number_2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    number_edit_2.setVisibility(View.GONE);
                    number_delete_2.setVisibility(View.VISIBLE);
                }else{
                    number_edit_2.setVisibility(View.VISIBLE);
                    number_delete_2.setVisibility(View.GONE);
                }

            }
        });
        phone_number_3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    number_edit_3.setVisibility(View.GONE);
                    number_delete_3.setVisibility(View.VISIBLE);
                }else{
                    number_edit_3.setVisibility(View.VISIBLE);
                    number_delete_3.setVisibility(View.GONE);
                }
            }
        });
        phone_number_4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    number_edit_4.setVisibility(View.GONE);
                    number_delete_4.setVisibility(View.VISIBLE);
                }else{
                    number_edit_4.setVisibility(View.VISIBLE);
                    number_delete_4.setVisibility(View.GONE);
                }
            }
        });
        phone_number_5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    number_edit_5.setVisibility(View.GONE);
                    number_delete_5.setVisibility(View.VISIBLE);
                }else{
                    number_edit_5.setVisibility(View.VISIBLE);
                    number_delete_5.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onBack(){
        // The back stack is popped first, and then the base class decides the return value.
        fm.popBackStack();
        return super.onBack();//调用onBack()方法
    }

    /**
     * Sends all five numbers and leaves the screen without waiting for a reply. In practice every
     * field passes the check below, so the array always has five entries with ids "1" to "5", and
     * a cleared field is sent as an empty string.
     */
    public boolean sure(){
        //遍历这5个EditText
        JSONArray GsmPhoneNumberList = new JSONArray();
        EditText[] editTexts = new EditText[]{
            phone_number_1, phone_number_2, phone_number_3, phone_number_4, phone_number_5
        };

        // i runs from 1 to 5 so it can serve as the id, and i-1 indexes the array.
        out: for(int i=1;i<6;i++){
            try {
                if(editTexts[i-1].getText()!=null||(!editTexts[i-1].equals(""))){
                    JSONObject one_phone = new JSONObject();

                    // The id is stored as a string to match the string ids read back in
                    // onEventMainThread.
                    one_phone.put("GsmPhoneNumberId",""+i);//String
                    one_phone.put("GsmPhoneNumber", editTexts[i-1].getText().toString().trim());
                    GsmPhoneNumberList.put(one_phone);


                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException stops collecting, and the entries built so far are still sent
                // below.
                break out;
            }

        }

        sendSetPhoneNum(GsmPhoneNumberList);
        fm.popBackStack();
        return super.onBack();//调用onBack()方法
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden through the clicked view's window token before the screen is
        // left.
        switch (view.getId()) {
            case com.module.cloud.R.id.action_menuAndback: //返回
                hideSoftkey(view);
                fm.popBackStack();
                break;
            case com.module.cloud.R.id.action_right_right_image://完成
                hideSoftkey(view);
                sure();
                break;
            case R.id.image_edit:
                // 编辑名称
                mHubNameEdit.setEnabled(true);
                mHubNameEdit.requestFocus();
                mHubNameEdit.setSelection(mHubNameEdit.getText().length());
                mEditImage.setVisibility(view.GONE);
                mDeleteImage.setVisibility(view.VISIBLE);
                break;
            //edit 模式，点击后清空
            case R.id.image_delete:
                mHubNameEdit.setText("");
                break;

            // These clear one field each; the icons are visible only while their field has focus.
            case R.id.number_delete_1:
                phone_number_1.setText("");
                break;
            case R.id.number_delete_2:
                phone_number_2.setText("");
                break;
            case R.id.number_delete_3:
                phone_number_3.setText("");
                break;
            case R.id.number_delete_4:
                phone_number_4.setText("");
                break;
            case R.id.number_delete_5:
                phone_number_5.setText("");
                break;


        }
    }



    @Override
    public void onDestroy() {
        // Unregistering balances the register call in onCreate; the dialog is closed and the
        // static task reference is cleared so it does not outlive this fragment.
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
        closeDialog();
        thread = null;

    }

    /**
     * msgid is a string resource id shown under the spinner. The timeout task sleeps 10000 ms in
     * the background and then dismisses the dialog if it is still up. It starts before build is
     * assigned, but build is set right after, long before onPostExecute can run.
     */
    private void showBuild(int msgid) {

        //增加超时处理
        thread = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (build.isShowing() && build.isShowing()) {
                    build.dismiss();
                    if (thread != null) {
                        thread.cancel(true);
                    }
                }
            }
        }.execute();


        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_progressbar);
        // Touches outside do not dismiss the dialog; only the cancel button, a reply or the
        // timeout close it.
        build.setCanceledOnTouchOutside(false);

        TextView waiting = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
        waiting.setText(msgid);

        ProgressBar bar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        bar.setVisibility(View.VISIBLE);

        TextView tip = (TextView) build.findViewById(R.id.login_wifi_others_bottom);
        tip.setVisibility(View.GONE);

        Button cancel = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    /**
     * Calling this again does nothing once the dialog is gone. cancel(true) interrupts the
     * sleeping task, and a cancelled AsyncTask does not run onPostExecute.
     */
    private void closeDialog() {
        if (build != null && build.isShowing()) {
            build.dismiss();
            if (thread != null) {
                thread.cancel(true);
            }
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    private void hideSoftkey(View v) {
        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
