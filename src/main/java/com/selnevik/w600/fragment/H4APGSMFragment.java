/*
 * Entry screen for adding a GSM device: it hides the activity's title bar, goes back on the back
 * arrow, and opens the scan screen when the scan image is tapped, once camera permission is held.
 */
package com.selnevik.w600.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.base.database.AccountManager;
import com.selnevik.MainApplication;
import com.selnevik.PermissionUtils;
import com.selnevik.activity.H4NetConfActivity;
import com.selnevik.fragment.CaptureFragment;
import com.selnevik.w120plus.R;

public class H4APGSMFragment extends Fragment {
    private H4NetConfActivity main;
    public  AccountManager acMger;
    private MainApplication mApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.h4_ap_gsm_add_device, null);
        main = (H4NetConfActivity)getActivity();
        if ( mApp == null){
            mApp = (MainApplication)getActivity().getApplication();
        }
        acMger=MainApplication.AccountManager;
        // rl_title belongs to the hosting activity's layout, so it must exist here; hiding it
        // leaves this layout's own title and back arrow.
        RelativeLayout rl=(RelativeLayout)getActivity().findViewById(R.id.rl_title);
        rl.setVisibility(View.GONE);
        ImageView title_back=(ImageView)view.findViewById(R.id.title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        ImageView add_gsm_scan=(ImageView) view.findViewById(R.id.add_gsm_scan);
        add_gsm_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission the tap only asks for it; nothing here reopens the
                // scan after a grant, so the user taps again.
                boolean mIsCameraSuccess = PermissionUtils.isPermissionCamera(getActivity());
                if (!mIsCameraSuccess) {
                    PermissionUtils.onRequestPermissionsCamera(getActivity());
                } else {
                    // CaptureFragment replaces the network setup frame with a fade and a back
                    // stack entry, so back returns to this screen.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    CaptureFragment df=new CaptureFragment();
                    transaction.replace(R.id.frame_root_net_config, df);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
        return view;
    }


}
