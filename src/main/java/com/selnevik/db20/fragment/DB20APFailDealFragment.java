/*
 * Shows a troubleshooting screen with a flashing green-light animation and two clickable light
 * images. Each image opens a full-screen dialog built from the same layout. The green one offers a
 * retry that empties the back stack, resets DB20APGuideFragment's static AP and isSetAp, and opens
 * a new guide fragment. The gray one confirms and opens DB20SetWifiSuccessfullyFragment. Only one
 * dialog is tracked in build; it is dismissed before another opens and when the view is destroyed.
 * The animation restarts on each onResume.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.w120plus.R;

public class DB20APFailDealFragment extends Fragment implements View.OnClickListener {
    private View view;
    private Dialog build;
    /**
     * The activity's fragment manager, not a child one, so transactions replace the activity's
     * ip116s_ap_wifi_content container.
     */
    private FragmentManager ftm;
    private ImageView green_flash_iv;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.db20_ap_wifi_fail_deal, null);
        ftm = getActivity().getSupportFragmentManager();
        
        initViews();
        return view;
    }

    private void initViews() {
        //绿色灯闪烁的动画
        green_flash_iv = (ImageView) view.findViewById(R.id.db20_wifi_deal_green_flash);
        //绿色灯闪烁和黑色灯不亮的点击事件
        view.findViewById(R.id.db20_wifi_deal_green_iv).setOnClickListener(this);
        view.findViewById(R.id.db20_wifi_deal_gray_iv).setOnClickListener(this);
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        startAnim();
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a dialog from outliving the window it was shown over.
        if (build != null) {
            build.dismiss();
            build = null;
        }
        super.onDestroyView();
    }

    private void startAnim() {
        // The cast requires the layout to give this image an AnimationDrawable; any other drawable
        // throws ClassCastException.
        AnimationDrawable drawable = (AnimationDrawable) green_flash_iv.getDrawable();
        drawable.start();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.db20_wifi_deal_gray_iv) {//黑色灯不亮
            showBlackBuild();
        } else if (id == R.id.db20_wifi_deal_green_iv) {//绿色灯闪烁
            showGreenFlashBuild();
        }
    }

    private void showGreenFlashBuild() {
        // The old dialog is dismissed before its reference is replaced, so it is not left on
        // screen untracked.
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The views looked up below exist only after setContentView, so these lookups must follow
        // it.
        window.setContentView(R.layout.db20_format_dialog);
        Button quit_cancle = (Button) build
                .findViewById(R.id.custom_dialog_cancel_1);
        Button quit_ok = (Button) build
                .findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build
                .findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build
                .findViewById(R.id.dialog_tv);
        TextView dialog_detail = (TextView) build
                .findViewById(R.id.dialog_detail);
        prv_warning.setText(R.string.Reminder);
        dialog_tv.setText(R.string.db20_wifi_deal_green_describe);
        // Only this dialog reveals the detail text; the other one leaves it at the layout's
        // default visibility.
        dialog_detail.setVisibility(View.VISIBLE);
        quit_ok.setText(R.string.db20_wifi_retry);
        quit_cancle.setText(com.module.view.R.string.selnevik_cancle);

        quit_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        quit_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                // Each call queues one pop. They run in order before the commit below, so the new
                // guide fragment ends up as the only back-stack entry.
                int backStackEntryCount = ftm.getBackStackEntryCount();
                for (int i = 0; i < backStackEntryCount; i++) {
                    ftm.popBackStack();
                }
                DB20APGuideFragment fragment = new DB20APGuideFragment();
                // These static fields outlive fragment instances, so they are reset to 0 and false
                // before the new guide fragment starts.
                DB20APGuideFragment.AP=0;
                DB20APGuideFragment.isSetAp=false;
                FragmentTransaction transaction = ftm.beginTransaction();
                transaction.replace(R.id.ip116s_ap_wifi_content, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Adding the transaction to the back stack lets Back reverse this replace.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }
    private void showBlackBuild() {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.db20_format_dialog);
        Button quit_cancle = (Button) build
                .findViewById(R.id.custom_dialog_cancel_1);
        Button quit_ok = (Button) build
                .findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build
                .findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build
                .findViewById(R.id.dialog_tv);
        prv_warning.setText(R.string.Reminder);
        dialog_tv.setText(R.string.db20_wifi_deal_black_describe);
        quit_ok.setText(R.string.OK);
        quit_cancle.setText(com.module.view.R.string.selnevik_cancle);

        quit_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        quit_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the retry path, the back stack is kept, so the success screen is stacked
                // on top of this one.
                build.dismiss();
                //跳转到设置完成网络界面
                DB20SetWifiSuccessfullyFragment fragment = new DB20SetWifiSuccessfullyFragment();
                FragmentTransaction transaction = ftm.beginTransaction();
                transaction.replace(R.id.ip116s_ap_wifi_content, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }
}
