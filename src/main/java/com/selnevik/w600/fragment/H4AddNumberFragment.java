/*
 * Page for entering a phone number. onCreateView inflates the layout, binds the add button and
 * number field, and restyles the host's action bar with a white title and back icon. The add
 * button wraps the typed number in a JSON object with call and SMS enable flags set to "0" and
 * hands it to the inherited sendAddNumber. It then pops the back stack, as the back icon and
 * onBack also do.
 */
package com.selnevik.w600.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.w120plus.R;

import org.json.JSONException;
import org.json.JSONObject;

public class H4AddNumberFragment extends H4BaseFragment implements
		View.OnClickListener {
	
	private View view;
	
	private FragmentTransaction ft;
	
	/**
	 * Host activity's support fragment manager; onBack and the add button leave this page through
	 * it.
	 */
	private FragmentManager ftm;
	
	private Button addNumberBtn;
	
	private EditText addNumber_edit; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.selnevik_fragment_add_number, null);
        
        initView();
        
        initActionTitle();
        
        
        return view;
    }

    @Override
    public void onResume() {
    	
        super.onResume();
    }


    private void initActionTitle() {
        final ImageButton imgBackbutton = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        final ImageButton imgRightbutton = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        imgRightbutton.setOnClickListener(this);
        
        TextView titleTv = (TextView)getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);

          
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setTextColor(getResources().getColor(com.module.base.R.color.white));
        titleTv.setText(R.string.selnevik_add_number);
        
        imgBackbutton.setImageResource(R.drawable.w020_h_back);
        imgBackbutton.setColorFilter(this.getResources().getColor(com.module.base.R.color.white));
        // The right button gets an icon and this fragment as listener, yet is hidden on the next
        // line.
        imgRightbutton.setImageResource(R.drawable.aw1s_sure);
        imgRightbutton.setVisibility(View.GONE);
        // The back icon is routed to onClick, which calls onBack, so it pops the back stack before
        // the base class handles back.
        imgBackbutton.setOnClickListener(this);
    }
    
    private void initView(){
    	ftm = getActivity().getSupportFragmentManager();
    	ft = ftm.beginTransaction();
    	
    	addNumberBtn = (Button) view.findViewById(R.id.send_add_number_btn);
    	addNumberBtn.setOnClickListener(this);
    	
    	addNumber_edit = (EditText) view.findViewById(R.id.add_phone_number);
    	
    }

    
    @Override
    public boolean onBack() {
    	ftm.popBackStack();
    	
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.module.cloud.R.id.action_menuAndback:
            	onBack();
            	
                break;
                
            case R.id.send_add_number_btn:
            	String addNumber = addNumber_edit.getText().toString();
            	
            	// An empty field does nothing, with no request and no page change; text of only
            	// spaces passes this check.
            	if(addNumber == null || addNumber.length() == 0){
            		return;
            	}
            	JSONObject jsObject = new JSONObject();
            	try {
					// Both enable flags go out as the string "0", next to the number exactly as
					// typed.
					jsObject .put("GsmPhoneCallEnable", "0");
					jsObject.put("GsmPhoneSmsEnable", "0");
					jsObject.put("GsmPhoneNumber", addNumber);
					
					// Called inside the try, so nothing is sent if building the object throws.
					sendAddNumber(jsObject);
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
            	
            	// The page is popped as soon as the request is handed off, without waiting for any
            	// reply.
            	ftm.popBackStack();
            	
            	break;
            	
            default:
        		break;
        }
    }

}
