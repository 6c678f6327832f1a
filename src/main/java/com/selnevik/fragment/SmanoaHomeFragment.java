/*
 * About screen that shows the app version. onCreateView inflates the layout, calls hideActionTitle
 * and hideMainBottom, then initTitleBarLayout, then fills the version text. The title bar setup
 * comes after the hide calls, so its visibility changes are the last applied. Back pops the
 * activity's support back stack.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.w120plus.R;

/**
 * <p>
 * Description: smanos关于主界面
 * </p>
 */
public class SmanoaHomeFragment extends SelnevikBaseFragment  implements View.OnClickListener{

    private View view;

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
        view = inflater.inflate(R.layout.selnevik_abount_home, null);
        hideActionTitle();
        hideMainBottom();
        initTitleBarLayout();
        initView();
        return view;
    }

    private void initView() {
        TextView versionTextView = (TextView) view.findViewById(R.id.selnevik_versionName_tv);
        // Prefixes the string resource, e.g. an app_version of "2.1" shows "V 2.1".
        versionTextView.setText(("V " + getResources().getString(R.string.app_version)));
    }

    /**
     * initTitleBarGone runs first, so the back button and title set VISIBLE below are the final
     * state.
     */
    protected void initTitleBarLayout() {
        initTitleBarGone();
        RelativeLayout titleLayout = (RelativeLayout) getActivity().findViewById(R.id.w120_titlebar);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.w120_title));
        ImageButton back = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
        back.setImageResource(R.drawable.w020_h_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView abTitle = (TextView)getActivity().findViewById(R.id.title_center_text_tile);
        abTitle.setVisibility(View.VISIBLE);
        abTitle.setText(R.string.selnevik_main_left_about);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_image_back:
                onBack();
                break;
        }
        // Runs after the switch for every id, so the base handler also sees the back tap after
        // onBack.
        super.onClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTouchModeAboveNone();
    }

    @Override
    public boolean onBack() {
        // Pops the activity's support back stack, then returns the base class result.
        getActivity().getSupportFragmentManager().popBackStack();
        return super.onBack();
    }
}
