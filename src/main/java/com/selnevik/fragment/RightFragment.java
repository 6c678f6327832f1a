/*
 * Right-hand menu panel with history and settings entries. onCreate takes the MainApplication from
 * the activity, reads its memory cache and registers with the event bus; onDestroy unregisters,
 * pairing the two across the fragment's life. onCreateView inflates the menu, takes the activity's
 * support fragment manager, begins a transaction and finds the two text views. onClick routes by
 * view id.
 */
package com.selnevik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.event.ViewUpdateHeadIconEvent;
import com.base.jninative.MemoryCache;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.w120fragment.W120RecordsFragment;
import com.selnevik.w120fragment.W120SettingFragment;
import com.selnevik.w120plus.R;

public class RightFragment extends Fragment implements View.OnClickListener {
    private View view;
    private FragmentManager ftm;
    private FragmentTransaction ft;
    private TextView historyText, settingText;
    private MemoryCache mMemoryCache;
    private MainApplication mApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached on first onCreate; getActivity() is non-null here because onCreate follows
        // attachment.
        if (mApp == null) {
            mApp = (MainApplication) getActivity().getApplication();
        }
        mMemoryCache = mApp.getMemoryCache();
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not applied.
        view = inflater.inflate(R.layout.selnevik_frag_right_menu, null);
        ftm = getActivity().getSupportFragmentManager();
        ft = ftm.beginTransaction();
        findViews();
        return view;
    }

    public void findViews() {
        historyText = (TextView) view.findViewById(R.id.history_iv);
        settingText = (TextView) view.findViewById(R.id.setting_iv);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handler for ViewUpdateHeadIconEvent on the bus registered in onCreate; it reads the user
     * nickname from the application cache.
     */
    public void onEventMainThread(ViewUpdateHeadIconEvent event) {
        mApp.getCache().getUserNickname();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the bus stops delivering events to this
        // destroyed fragment.
        EventBusFactory.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are used as case labels, which requires them to be compile-time constants in this
        // module.
        switch (v.getId()) {
            case R.id.history_iv:
                new W120RecordsFragment();
                break;
            case R.id.setting_iv:
                // Looks up the account for the cached gid before the settings fragment object is
                // created.
                MainApplication.AccountManager.getAccount(mApp.getCache().getGid());
                new W120SettingFragment();
                break;
        }

    }

}
