/*
 * Shows and edits a device's accessory list. Detectors and remotes are requested page by page,
 * kept in two lists, and merged with header rows into the one list the adapter draws. Replies come
 * through the event bus to onEvent, which parses the JSON by cmd and updates mDetectorList and
 * mControlList; once past the isCheck test, its finally block rebuilds mDetectorControlList on the
 * UI thread. Rows let the user rename an accessory (typed names wait in nameMap, keyed by merged
 * position, until saveName sends them), change a detector's zone or a remote's SOS switch through
 * popups, or delete it; the title bar adds one. Each request that waits for a reply shows the
 * build dialog and starts the shared 15 second timeout task, and closeDialog ends both.
 */
package com.selnevik.w120fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.base.database.AccesssoryBean;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.SystemUtility;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.fastlistview.FastListView.FreshOrLoadListener;
import com.selnevik.custom.view.SelectAcControlPopupWindow;
import com.selnevik.custom.view.SelectAccessoryPopupWindow;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the title bar's back and add buttons, and FreshOrLoadListener for
 * FastListView's pull to refresh and load more.
 */
public class W120SettingAccessoryFragment extends SelnevikBaseFragment implements OnClickListener, FreshOrLoadListener {
    private FastListView fastListview;
    private FragmentManager fm;
    private MyDetectorAdpter myDetectorAdapter;
    private View view;
    private LinearLayout emptyView;

    /**
     * Remotes as parsed from replies, with no header row. With D detectors, the remote at index k
     * sits at merged position k + D + 2, or at k + 1 when D is 0.
     */
    private List<AccesssoryBean> mControlList = new ArrayList<AccesssoryBean>();
    /**
     * Detectors as parsed from replies, with no header row. A detector's merged position is its
     * index here plus 1.
     */
    private List<AccesssoryBean> mDetectorList = new ArrayList<AccesssoryBean>();
    /**
     * What the adapter shows, replaced only inside the UI runnable in onEvent. It holds a header
     * of sensor type 100 and then the detectors, followed by a header of type 101 and then the
     * remotes; a group with no items gets no header. With 3 detectors and 2 remotes: header 0,
     * detectors 1-3, header 4, remotes 5-6.
     */
    private List<AccesssoryBean> mDetectorControlList = new ArrayList<AccesssoryBean>();

    /**
     * Merged position of the row whose delete is pending. The 2004 reply reads it to choose which
     * source list loses an item and which nameMap keys shift.
     */
    private int delIndex;

    /**
     * True between onResume and onStop. While it is false, onEvent drops replies without merging,
     * though it still advances flag.
     */
    private boolean isCheck;

    private boolean isDelDector = false;
    private boolean isDelControl = false;
    private boolean isChangedDector = false;
    private boolean isChangedControl = false;

    private ImageView actionBack;
    private ImageButton actionRightEdit;
    /**
     * Replaced on each zone tap after the old one is dismissed; dectorItemsOnClick dismisses it
     * when an option is picked.
     */
    private SelectAccessoryPopupWindow zoneWindow;
    private SelectAcControlPopupWindow sosWindow;

    private RelativeLayout mTitlt_rl;

    /**
     * Merged positions of the rows whose popup is open; the popup listeners read them after the
     * user picks an option.
     */
    private int controlIndex;
    private int dectorIndex;

    /**
     * The dialog currently shown for a wait or a notice. showBuild and SharedSettingDialog each
     * replace it, and closeDialog and the timeout task act on whichever one is current.
     */
    private Dialog build;
    /**
     * Static, so a timeout task started by any instance stops a new one from starting until it
     * ends or is cancelled. onNeedFresh also skips its request while this is set.
     */
    public static AsyncTask<Void, Void, Void> thread;
    private RelativeLayout titlebarRl;

    /**
     * Read from the arguments in onCreateView. When true, adding and zone or SOS changes show a
     * notice dialog instead of sending a request.
     */
    private boolean isShared = false;

    /**
     * Page of the next detector request. The first load asks for page 0, a refresh starts at 1,
     * and each reply whose finish is not "1" moves it on by one.
     */
    private int detectorsPage = 0;
    private int controlsPage = 1;
    /**
     * Set by the last remote page, an add reply or a delete reply. The UI step in onEvent shows
     * the empty hint only when this is set, and clears it after a flag == 2 pass.
     */
    private boolean isFinishFlag = false;
    /**
     * Names typed but not yet sent, keyed by merged position. getView shows them over the bean
     * name and saveName sends them. mapRemovePosition shifts the keys after a delete, and
     * initView, freshData and every add reply clear the map.
     */
    private Map<Integer, String> nameMap = new HashMap<Integer, String>();

    /**
     * Bound to the looper of the thread that creates the fragment; it runs the refresh and load
     * steps 1 second late.
     */
    private Handler mHandler = new Handler();

    // 获取正确的数据的标志,防止主线程重复刷新
    private int flag = 0;

    /**
     * Runs when a zone option is picked: it stores the zone as the row's acType (24 hour 0, normal
     * 1, home 2, delay 3), sends the change unless shared, and redraws.
     */
    private OnClickListener dectorItemsOnClick = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // 隐藏弹出窗口
            zoneWindow.dismiss();

            switch (view.getId()) {
            case R.id.rl_hour_zone:
                mDetectorControlList.get(dectorIndex).setmAcType(0);
                break;
            case R.id.rl_normal_zone:
                mDetectorControlList.get(dectorIndex).setmAcType(1);
                break;
            case R.id.rl_home_zone:
                mDetectorControlList.get(dectorIndex).setmAcType(2);
                break;
            case R.id.rl_delay_zone:
                mDetectorControlList.get(dectorIndex).setmAcType(3);
                break;
            default:
                break;
            }
            isChangedDector = true;
            if (!isShared) {
                // The merge copies references, so the bean changed above is the same object held
                // in mDetectorList, and the alter request at dectorIndex - 1 carries the new type.
                sendSetAW1AlterAccessory(mDetectorList, true, dectorIndex - 1);
            }
            myDetectorAdapter.notifyDataSetChanged();
        }

    };

    /**
     * Runs when an SOS option is picked. On stores 1 and off stores 0, matching the soson and
     * sosoff icons that getView chooses.
     */
    private OnClickListener controlItemsOnClick = new OnClickListener() {

        @Override
        public void onClick(View view) {

            // 隐藏弹出窗口
            sosWindow.dismiss();

            switch (view.getId()) {
            case R.id.rl_sos_on:
                mDetectorControlList.get(controlIndex).setmAcType(1);
                break;
            case R.id.rl_sos_off:
                mDetectorControlList.get(controlIndex).setmAcType(0);
                break;
            default:
                break;
            }
            isChangedControl = true;
            if (!isShared) {
                // Converts the merged position to an mControlList index. With no detectors only
                // the remote header comes first, so subtract 1. Otherwise subtract both headers
                // and every detector: 2 detectors and position 5 give 5 - 2 - 2 = 1.
                if (mDetectorList.size() == 0) {
                    sendSetAW1AlterAccessory(mControlList, false, controlIndex - 1);
                } else {
                    sendSetAW1AlterAccessory(mControlList, false, controlIndex - 2 - mDetectorList.size());
                }
            }
            myDetectorAdapter.notifyDataSetChanged();
        }

    };

    /**
     * Registers for ResponseMessageEvent delivery to onEvent; onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Shows the wait dialog and starts the 15 second timeout before asking for detector page
        // 0. A reply closes the dialog through onEvent, or the timeout replaces it with a notice.
        showBuild(R.string.aw1s_text_waiting);
        // 子线程查询等待时间
        showResultThread();

        fm = getActivity().getSupportFragmentManager();

        if (getArguments() != null) {
            isShared = getArguments().getBoolean("isShared");
        }
        sendGetAW1AccessorySensor(detectorsPage);
        // Inflated without a parent, so the layout root's own layout parameters are not applied;
        // initView then sets the list height itself.
        view = inflater.inflate(R.layout.w120_fragment_setting_accessory, null);
        hideActionTitle();
        // Must run before initView, which reads titlebarRl's measured height; titlebarRl is only
        // assigned here.
        initTitleBarLayout();
        initView();
        return view;
    }

    /**
     * Sets up the activity's shared title bar. The back arrow and the add icon both route to this
     * fragment's onClick.
     */
    protected void initTitleBarLayout() {
        // init titlebar

        this.initTitleBarGone();

        // init title bar
        titlebarRl = (RelativeLayout) getActivity().findViewById(R.id.w120_titlebar);
        titlebarRl.setBackgroundColor(getResources().getColor(R.color.w120_title));
        // init back title left
        ImageButton header_left = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
        header_left.setImageResource(R.drawable.w020_h_back);
        header_left.setVisibility(View.VISIBLE);
        header_left.setOnClickListener(this);

        // init center title
        TextView center_white_title = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
        center_white_title.setVisibility(View.VISIBLE);
        center_white_title.setText(R.string.w120_set_accessory);

        // init title right
        ImageButton rightButton = (ImageButton) getActivity().findViewById(R.id.title_right_image);
        rightButton.setImageResource(R.drawable.w020_h_add02);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

    }

    private void initView() {
        nameMap.clear();
        fastListview = (FastListView) view.findViewById(R.id.aw1_setaccessory_listview);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        // 获取状态栏高度
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The list height is the screen height minus the status bar (the top of the visible frame)
        // and the title bar. For example, 1920 - 63 - 144 = 1713 pixels.
        int height = screenHeight - frame.top - titlebarRl.getMeasuredHeight();
        // 设置FastListView的高度
        LayoutParams params = fastListview.getLayoutParams();
        params.height = height;
        fastListview.setLayoutParams(params);

        emptyView = (LinearLayout) view.findViewById(R.id.hint_ll);
        emptyView.setVisibility(View.GONE);
        myDetectorAdapter = new MyDetectorAdpter();
        fastListview.setAdapter(myDetectorAdapter);
        fastListview.setSupportSwipe(false);
        fastListview.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Returns false, so the long press is not consumed.
                return false;
            }
        });
        fastListview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Pull to refresh and load more call back into onNeedFresh and onNeedLoad.
        fastListview.setFreshOrLoadListener(this);
    }

    /**
     * Writes every typed name in nameMap into its bean and sends one alter request per name,
     * picking the detector or remote list by merged position. It runs when a name field loses
     * focus, on a zone or SOS tap, and on back. It leaves nameMap as it is.
     */
    private void saveName() {
        if (mDetectorControlList != null && mDetectorControlList.size() != 0) {
            for (Integer i : nameMap.keySet()) {
                // Keys must be valid merged positions, because get throws
                // IndexOutOfBoundsException for any other key.
                AccesssoryBean bean = mDetectorControlList.get(i.intValue());
                // Pauses 20 ms per name on the calling thread, which is the UI thread for every
                // shown caller, so the requests go out spaced apart.
                SystemClock.sleep(20);
                bean.setmAcName(nameMap.get(i));
                // A position above the detector count is a remote. With 3 detectors, position 6
                // maps to remote index 6 - 3 - 2 = 1, and position 2 maps to detector index 2 - 1
                // = 1.
                if (i.intValue() > mDetectorList.size()) {
                    if (mDetectorList.size() == 0) {
                        sendSetAW1AlterAccessory(mControlList, false, i.intValue() - 1);
                    } else {
                        sendSetAW1AlterAccessory(mControlList, false, i.intValue() - mDetectorList.size() - 2);
                    }
                } else {
                    sendSetAW1AlterAccessory(mDetectorList, true, i.intValue() - 1);
                }
                // Writes back the same bean object, so the order and size of the list do not
                // change.
                mDetectorControlList.set(i.intValue(), bean);
            }
        }
        myDetectorAdapter.notifyDataSetChanged();
    }

    /**
     * Adapts mDetectorControlList. It draws a title row for sensor types 100 and 101 and an
     * editable accessory row for every other bean.
     */
    class MyDetectorAdpter extends BaseAdapter {

        protected int mposition = -1;

        @Override
        public int getCount() {
            return mDetectorControlList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDetectorControlList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Maps the detector header to 1, the remote header to 2 and accessories to 0; a position
         * outside the list also gives 1.
         */
        @Override
        public int getItemViewType(int position) {
            if (mDetectorControlList == null || mDetectorControlList.size() <= position) {
                return 1;
            }
            AccesssoryBean bean = mDetectorControlList.get(position);
            int type = bean.getmSenosrType();
            if (type == 100) {// 探测器title类型
                return 1;
            } else if (type == 101) {// 遥控器title类型
                return 2;
            } else {
                return 0;
            }
        }

        /**
         * Every listener is installed again on each bind with the current position captured,
         * because a recycled row still carries the listeners of the row it showed before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.w120_set_access_itme, null);
                viewHolder = new ViewHolder();

                viewHolder.custom_rl_title = (LinearLayout) convertView.findViewById(R.id.custom_rl_title);
                viewHolder.del = (LinearLayout) convertView.findViewById(R.id.aw1_setaccess_del);
                viewHolder.del_btn = (ImageView) convertView.findViewById(R.id.aw1_btn_del);
                viewHolder.title = (TextView) convertView.findViewById(R.id.detector_tv);

                viewHolder.custom = (LinearLayout) convertView.findViewById(R.id.custom_rl);
                viewHolder.ac_name_ed = (EditText) convertView.findViewById(R.id.ac_name);
                viewHolder.ac_name_edImage = (ImageView) convertView.findViewById(R.id.ac_delete);
                viewHolder.type_rl = (RelativeLayout) convertView.findViewById(R.id.type_rl);
                viewHolder.ac_type = (ImageView) convertView.findViewById(R.id.type_iv);
                viewHolder.ac_sos = (ImageView) convertView.findViewById(R.id.type_sos);
                viewHolder.ac_sos.setVisibility(View.GONE);
                convertView.setTag(viewHolder);
            }
            // Each touch listener passes the touched position to FastListView and returns false,
            // so the touch still reaches the view's normal handling.
            convertView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fastListview.setPosition(position);
                    return false;
                }
            });

            // Header rows hide the editable part and return early, skipping the name, icon and
            // listener setup below.
            AccesssoryBean bean = mDetectorControlList.get(position);
            int type = bean.getmSenosrType();
            if (type == 100) {// 探测器title类型
                viewHolder.custom.setVisibility(View.GONE);
                viewHolder.custom_rl_title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(R.string.aw1_set_accessory_detector);
                viewHolder.del.setVisibility(View.GONE);
                return convertView;
            } else if (type == 101) {// 遥控器title类型
                viewHolder.custom.setVisibility(View.GONE);
                viewHolder.custom_rl_title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(R.string.aw1_set_accessory_control);
                viewHolder.del.setVisibility(View.GONE);
                return convertView;
            } else {
                viewHolder.del.setVisibility(View.VISIBLE);
                viewHolder.custom.setVisibility(View.VISIBLE);
                viewHolder.custom_rl_title.setVisibility(View.GONE);
            }

            mDetectorControlList.get(position).getmPid();

            String name = mDetectorControlList.get(position).getmAcName();
            // An unsent typed name takes priority over the stored name, so a recycled row shows
            // what the user typed.
            String nameItem = nameMap.get(position);
            if (!TextUtils.isEmpty(nameItem)) {
                name = nameItem;
            }

            final int type2 = mDetectorControlList.get(position).getmAcType(); // 0:24小时类型，1 正常 2 回家 3 延时
            final int sensorType = mDetectorControlList.get(position).getmSenosrType(); // 0:探测器，1:遥控;

            viewHolder.ac_name_ed.removeTextChangedListener(viewHolder.nameWatcher);
            viewHolder.ac_name_ed.setText(name);

            // Remotes (sensor type 1) show the SOS icon: on for acType 1, off for any other value.
            // Detectors (type 0) show the zone icon, and an acType outside 0-3 leaves the image
            // that was set before.
            if (sensorType == 1) {
                viewHolder.ac_type.setVisibility(View.GONE);
                viewHolder.ac_sos.setVisibility(View.VISIBLE);
                if (type2 == 1) {
                    viewHolder.ac_sos.setImageResource(R.drawable.w120plus_s_soson);
                } else {
                    viewHolder.ac_sos.setImageResource(R.drawable.w120plus_s_sosoff);
                }
            } else if (sensorType == 0) {
                viewHolder.ac_sos.setVisibility(View.GONE);
                viewHolder.ac_type.setVisibility(View.VISIBLE);
                switch (type2) {
                case 0:
                    viewHolder.ac_type.setImageResource(R.drawable.w120plus_s_24zone);
                    break;
                case 1:
                    viewHolder.ac_type.setImageResource(R.drawable.w120plus_s_normalzone);
                    break;
                case 2:
                    viewHolder.ac_type.setImageResource(R.drawable.w120plus_s_homezone);
                    break;
                case 3:
                    viewHolder.ac_type.setImageResource(R.drawable.w120plus_s_delayzone);
                    break;
                default:
                    break;
                }
            }
            viewHolder.ac_name_ed.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fastListview.setPosition(position);
                    return false;
                }
            });

            final ViewHolder viewHolder2 = viewHolder;
            // Gaining focus shows the clear icon. Losing focus sends every pending name through
            // saveName and hides the icon.
            viewHolder.ac_name_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        viewHolder2.ac_name_edImage.setImageResource(R.drawable.w020_l_delete02);
                        viewHolder2.ac_name_edImage.setVisibility(View.VISIBLE);
                    } else {
                        saveName();
                        viewHolder2.ac_name_edImage.setVisibility(View.GONE);
                    }
                }

            });
            viewHolder.ac_name_edImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cleared text passes through the watcher, so nameMap gets an empty string
                    // for this position; on the next bind getView shows the bean's name, since an
                    // empty entry is ignored.
                    viewHolder2.ac_name_ed.setText("");
                }
            });

            viewHolder2.type_rl.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fastListview.setPosition(position);
                    return false;
                }

            });

            viewHolder2.ac_type.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fastListview.setPosition(position);
                    return false;
                }

            });

            // The recycled EditText keeps one watcher, for this position; the last bind's was removed
            // before the setText above, so only typed names reach nameMap.
            viewHolder.nameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    SystemUtility.limitEditTextSize(viewHolder2.ac_name_ed);
                    // Keyed by the position captured at this bind, not by the bean's pid.
                    nameMap.put(position, viewHolder2.ac_name_ed.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            viewHolder.ac_name_ed.addTextChangedListener(viewHolder.nameWatcher);

            viewHolder2.del_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // delIndex is set here and again in delAcc; the 2004 reply reads it.
                    delIndex = position;
                    delAcc(position);
                }
            });

            final View rowView = convertView;
            // Moving focus to the row container makes the name field lose focus, which runs
            // saveName through the focus listener above. The keyboard is hidden only for the Done
            // action, and returning false keeps the default handling.
            viewHolder.ac_name_ed.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    viewHolder2.custom.setFocusable(true);
                    viewHolder2.custom.setFocusableInTouchMode(true);
                    viewHolder2.custom.requestFocus();
                    viewHolder2.custom.findFocus();
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(rowView.getWindowToken(), 0);
                    }

                    viewHolder2.ac_name_edImage.setVisibility(View.GONE);
                    return false;
                }
            });
            // Captured at bind time. When it is 0, a tap saves names and does nothing else;
            // replies with no modify field set it to 1.
            final int modify = mDetectorControlList.get(position).getmModify();
            viewHolder2.type_rl.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveName();
                    if (modify == 0) {
                        return;
                    }
                    if (isShared) {
                        SharedSettingDialog();
                    } else {
                        // The sensor type is read again from the list at tap time, while type2,
                        // the bound acType, is passed to the popup.
                        if (mDetectorControlList.get(position).getmSenosrType() == 0) {
                            dectorIndex = position;
                            // 实例化SelectPicPopupWindow
                            if (zoneWindow != null) {
                                zoneWindow.dismiss();
                            }
                            // The popup is anchored to a view the activity finds by id, at the
                            // bottom center of the window.
                            zoneWindow = new SelectAccessoryPopupWindow(getActivity(), dectorItemsOnClick, type2);
                            // 显示窗口
                            // 设置layout在PopupWindow中显示的位置
                            zoneWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                        } else {
                            controlIndex = position;
                            // 实例化SelectPicPopupWindow
                            if (sosWindow != null) {
                                sosWindow.dismiss();
                            }
                            sosWindow = new SelectAcControlPopupWindow(getActivity(), controlItemsOnClick, type2);
                            // 显示窗口
                            // 设置layout在PopupWindow中显示的位置
                            sosWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }
                }

            });
            return convertView;
        }

        /**
         * Views of one row, stored in the row's tag. nameWatcher holds the watcher added last, so
         * the next bind can remove it.
         */
        class ViewHolder {

            private LinearLayout del;
            private ImageView del_btn;
            private TextView title;
            private LinearLayout custom;
            private LinearLayout custom_rl_title;
            private EditText ac_name_ed;
            private TextWatcher nameWatcher;
            private RelativeLayout type_rl;
            private ImageView ac_type;
            private ImageView ac_sos;
            public ImageView ac_name_edImage;

            /**
             * Sets the zone icon directly; getView sets it from acType on its own.
             */
            public void refreshModeImage(int resId) {
                ac_type.setImageResource(resId);
            }

        }
    }

    /**
     * After 1 second, restarts paging at detector page 1 unless a timeout task is running, then
     * empties the source lists and nameMap through freshData. The rows on screen stay until the
     * next reply's merge rebuilds them.
     */
    @Override
    public void onNeedFresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                detectorsPage = 1;
                if (thread == null) {
                    sendGetAW1AccessorySensor(detectorsPage);
                }
                freshData();
            }
        }, 1000);
    }

    @Override
    public void onNeedLoad() {
        // After 1 second it only tells the list that loading is done; no further page is requested
        // here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                load_data();
            }
        }, 1000);
    }

    public void freshData() {
        nameMap.clear();
        mDetectorList.clear();
        mControlList.clear();
        fastListview.noticeFreshDone(true, false);
    }

    public void load_data() {

        fastListview.noticeLoadDone(true, false);
    }

    /**
     * Handles each ResponseMessageEvent on the bus. cmd 1004 is a page of detectors or remotes,
     * 2003 is an add result, 2004 a delete result and 2005 a modify result. After the isCheck
     * test, the finally block rebuilds the shown list for any cmd, even after a JSON error.
     */
    public void onEvent(ResponseMessageEvent event) {
        // Across replies flag cycles 1, 2, 1, 2, and the cmds 2003, 2004 and 2005 force it to 2.
        // The UI step closes the wait dialog and updates the empty hint only when flag is 2 at the
        // moment it runs.
        flag++;
        if (flag == 3) {
            flag = 1;
        }
        if (!isCheck) {
            return;
        }
        String jsonString = event.getMsg();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int cmd = jsonObject.getInt("cmd");
            Log.e("acc", "cmd:" + cmd);
            // A missing cmd or msg throws JSONException, which jumps to the catch and then to the
            // merge.
            JSONObject msg = (JSONObject) jsonObject.get("msg");
            Log.e("", msg.toString());

            switch (cmd) {
            case 1004: // aw1获取配件数据信息查询
                String partsNum = msg.getString("parts_num");
                String devType = msg.getString("dev_type");
                String finish = msg.getString("finish");

                // An empty parts_num ends this page without asking for the next one, but the list
                // is still merged.
                if (TextUtils.equals(partsNum, "")) {
                    break;
                }
                if (TextUtils.equals(devType, "sensor")) {
                    String parts_data = msg.getString("parts_data");
                    JSONArray jsonArray = new JSONArray(parts_data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        int pid = item.getInt("pid");
                        int attr = item.getInt("attr");
                        String name = item.getString("name");
                        int name_changed = item.getInt("name_changed");
                        int modify = 1;
                        if (item.has("modify")) {
                            modify = item.getInt("modify");
                        }
                        // A pid already in the list is skipped, so a page delivered twice adds
                        // nothing.
                        boolean hasObject = false;
                        for (int j = 0; j < mDetectorList.size(); j++) {
                            if (pid == mDetectorList.get(j).getmPid()) {
                                hasObject = true;
                            }
                        }
                        if (!hasObject) {
                            // The fourth argument 0 marks a detector, matching the sensor type
                            // tested in getView.
                            mDetectorList.add(new AccesssoryBean(pid, name, attr, 0, name_changed, modify));
                        }
                    }
                    // Any finish value other than "1" requests the next page. After the last
                    // detector page, remote paging starts again at page 1.
                    if (!TextUtils.equals(finish, "1")) {
                        detectorsPage++;
                        sendGetAW1AccessorySensor(detectorsPage);
                    } else {
                        controlsPage = 1;
                        sendGetAW1AccessoryControl(controlsPage);
                    }
                }
                if (TextUtils.equals(devType, "remote")) {
                    String parts_data = msg.getString("parts_data");
                    JSONArray jsonArray = new JSONArray(parts_data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        int pid = item.getInt("pid");
                        // Remotes keep their SOS switch (sos_sw) where detectors keep attr, and
                        // they get sensor type 1.
                        int attr = item.getInt("sos_sw");
                        String name = item.getString("name");
                        int name_changed = item.getInt("name_changed");
                        int modify = 1;
                        if (item.has("modify")) {
                            modify = item.getInt("modify");
                        }
                        boolean hasObject = false;
                        for (int j = 0; j < mControlList.size(); j++) {
                            if (pid == mControlList.get(j).getmPid()) {
                                hasObject = true;
                            }
                        }
                        if (!hasObject) {
                            mControlList.add(new AccesssoryBean(pid, name, attr, 1, name_changed, modify));
                        }
                    }
                    // The last remote page marks loading as finished, so an empty result can show
                    // the hint.
                    if (!TextUtils.equals(finish, "1")) {
                        controlsPage++;
                        sendGetAW1AccessoryControl(controlsPage);
                    } else {
                        isFinishFlag = true;
                    }
                }

                break;
            case 2004:// 删除配件返回
                flag = 2;
                String result = msg.getString("result");
                if (TextUtils.equals(result, "success")) {
                    // nameMap is written on the UI thread (the name watcher), so its keys are
                    // shifted there too.
                    final int removed = delIndex;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mapRemovePosition(removed);
                        }
                    });
                    // delIndex is a merged position, converted as in controlItemsOnClick. With 2
                    // detectors, position 4 is remote 0 and position 2 is detector 1.
                    if (delIndex > mDetectorList.size()) {
                        if (mDetectorList.size() > 0) {
                            mControlList.remove(delIndex - 2 - mDetectorList.size());
                        } else {
                            mControlList.remove(delIndex - 1);
                        }
                    } else {
                        mDetectorList.remove(delIndex - 1);
                    }
                    // The merged row goes when the finally block below rebuilds the adapter's list
                    // on the UI thread.
                }
                isFinishFlag = true;
                break;
            case 2003:// 添加配件返回
                flag = 2;
                // Every add reply throws away pending typed names without sending them.
                if (nameMap != null) {
                    nameMap.clear();
                }
                String res = msg.getString("result");
                if (TextUtils.equals(res, "success")) {
                    // remote 1 puts the new part in mControlList with its sos_sw; any other value
                    // puts it in mDetectorList with attr. A missing remote field counts as 0.
                    int rmote = 0;
                    if (msg.has("remote")) {
                        rmote = msg.getInt("remote");
                    }
                    String new_part = msg.getString("new_part");
                    JSONObject newPart = new JSONObject(new_part);
                    if (rmote == 1) {
                        int pid = newPart.getInt("pid");
                        String name = newPart.getString("name");
                        int attr = newPart.getInt("sos_sw");
                        int name_changed = newPart.getInt("name_changed");
                        int modify = 1;
                        if (newPart.has("modify")) {
                            modify = newPart.getInt("modify");
                        }
                        mControlList.add(new AccesssoryBean(pid, name, attr, 1, name_changed, modify));
                    } else {
                        int pid = newPart.getInt("pid");
                        String name = newPart.getString("name");
                        int attr = newPart.getInt("attr");
                        int name_changed = newPart.getInt("name_changed");
                        int modify = 1;
                        if (newPart.has("modify")) {
                            modify = newPart.getInt("modify");
                        }
                        mDetectorList.add(new AccesssoryBean(pid, name, attr, 0, name_changed, modify));
                    }
                    // The result dialog is shown through runOnUiThread, like every other view
                    // change in this method.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAddResult(R.string.aw1s_text_accessory_succ);
                        }
                    });
                } else if (TextUtils.equals(res, "repeat")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAddResult(R.string.aw1s_text_accessory_repeat);
                        }
                    });
                }
                isFinishFlag = true;
                break;
            case 2005:// 修改配件返回
                // Only sets flag, so the UI step closes the wait dialog. The new name or type was
                // already stored in the bean before the request went out.
                flag = 2;
                break;
            default:
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Builds the new merged list here and hands it over whole, so the adapter's list
            // changes only inside the posted runnable.
            final List<AccesssoryBean> merged = new ArrayList<AccesssoryBean>();
            int detectorSize = mDetectorList.size();
            int controlSize = mControlList.size();
            if (detectorSize > 0) {
                // Loop index 0 adds the header. With 3 detectors the loop runs 4 times, adding the
                // header and then detectors 0-2.
                for (int i = 0; i < detectorSize + 1; i++) {
                    if (i == 0) {
                        // Header beans have pid 0 and sensor type 100 for detectors or 101 for
                        // remotes.
                        merged.add(new AccesssoryBean(0, "", 0, 100, 0, 1));
                    } else {
                        merged.add(mDetectorList.get(i - 1));
                    }
                }
            }
            if (controlSize > 0) {
                for (int i = 0; i < mControlList.size() + 1; i++) {
                    if (i == 0) {
                        merged.add(new AccesssoryBean(0, "", 0, 101, 0, 1));
                    } else {
                        merged.add(mControlList.get(i - 1));
                    }
                }
            }
            // getActivity() must be non-null here. The runnable reads flag and isFinishFlag when
            // it runs, not when it is posted.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDetectorControlList.clear();
                    mDetectorControlList.addAll(merged);
                    myDetectorAdapter.notifyDataSetChanged();
                    if (flag == 2) {
                        closeDialog();
                        myDetectorAdapter.notifyDataSetChanged();
                        // The empty hint replaces the list only when loading has finished and
                        // there are no rows at all.
                        if (isFinishFlag && mDetectorControlList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            fastListview.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            fastListview.setVisibility(View.VISIBLE);
                        }
                        isFinishFlag = false;
                    }
                }
            });
        }
    }

    /**
     * 
     * 描述： 提示操作结果信息
     */
    private void showAddResult(int resString) {
        // Builds a new one-button notice each call. Touching outside does not close it; its button
        // dismisses it.
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.w120s_dialog_shared_setting);
        dialog.setCanceledOnTouchOutside(false);
        TextView content = (TextView) dialog.findViewById(R.id.text_content);
        content.setText(resString);

        Button btn = (Button) dialog.findViewById(R.id.btn);
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Starts the single shared timeout: the background step sleeps 15 seconds, then on the UI
     * thread a still-showing build dialog is replaced by the timeout notice. It returns at once if
     * a task is already running, so a wait begun 10 seconds after another times out 5 seconds
     * later.
     */
    private void showResultThread() {
        if (thread != null) {
            return;
        }
        thread = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(15000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // build may have been replaced by a later dialog by now; this checks whichever one
                // is current.
                if (build.isShowing()) {
                    if (build.isShowing()) {
                        build.dismiss();
                        showAddResult(R.string.w120_chaoshi);
                        if (thread != null) {
                            thread.cancel(true);
                            thread = null;
                        }
                    }
                }
                // Clearing the field lets the next wait start a new timeout.
                thread = null;
            }
        }.execute();

    }

    /**
     * Sensor type codes as stored in the beans: 0 for detectors and 1 for remotes. The header rows
     * use 100 and 101 instead.
     */
    public class TYPE {
        public static final int SENSOR = 0;
        public static final int CTRL = 1;
    }

    @Override
    public void onResume() {
        isCheck = true;
        super.onResume();
    }

    /**
     * Converts dp to pixels at the current density and truncates the result: 10 dp at density
     * 2.625 gives 26 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Back saves pending names before leaving. Add either shows the shared notice, or sends the
     * add request and waits for the 2003 reply or the timeout.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_image_back:
            saveName();
            fm.popBackStack();
            break;
        case R.id.title_right_image:// 添加
            if (isShared) {
                SharedSettingDialog();
            } else {
                sendSetAW1AddAccessory();
                // 简单的等待动画
                showBuild(R.string.aw1s_text_trigger_acc);
                // 子线程查询等待时间
                showResultThread();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Replaces build with a new progress dialog showing the given message. Its cancel button calls
     * closeDialog, which also stops the timeout.
     */
    private void showBuild(int resString) {
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.w120s_dialog_progressbar);
        build.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
        textView.setText(resString);
        ProgressBar progressBar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        progressBar.setVisibility(View.VISIBLE);

        Button build_bnt = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        build_bnt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    /**
     * Shows the wait dialog, then sends the delete by pid. The local row is removed, and the
     * pending names' positions fixed, only when a "success" reply arrives.
     */
    private void delAcc(int position) {
        showBuild(R.string.aw1s_text_waiting);
        // 子线程查询等待时间
        showResultThread();
        delIndex = position;
        // pid names the accessory in the request, while delIndex keeps the merged position for the
        // reply.
        int pid = mDetectorControlList.get(position).getmPid();
        myDetectorAdapter.notifyDataSetChanged();
        sendSetAW1DelAccessory(pid);
    }

    /**
     * Drops the deleted row's name and moves every later key down by one, so each name stays with
     * its row. {2:a, 5:b, 7:c} with p = 5 becomes {2:a, 6:c}.
     */
    private void mapRemovePosition(int p) {
        if (nameMap.containsKey(p)) {
            nameMap.remove(p);
        }
        // A new map is built because changing keys while iterating over nameMap's key set would
        // break the iteration.
        HashMap<Integer, String> temp = new HashMap<Integer, String>();
        for (Object key : nameMap.keySet()) {
            int ket = (Integer) key;
            String value = nameMap.get(key);
            if (ket > p) {
                temp.put(ket - 1, value);
            } else {
                temp.put(ket, value);
            }
        }
        nameMap.clear();
        nameMap.putAll(temp);
    }

    @Override
    public void onStop() {
        // Replies that arrive after this point are ignored until onResume sets isCheck again.
        isCheck = false;
        super.onStop();
    }

    /**
     * Acts only when the current build is showing: it dismisses the dialog and cancels and clears
     * the timeout task. Otherwise the task keeps running.
     */
    private void closeDialog() {
        if (build != null && build.isShowing()) {
            build.dismiss();
            if (thread != null) {
                thread.cancel(true);
                thread = null;
            }
        }
    }

    /**
     * Puts the notice in build, so its button goes through closeDialog, which also cancels a
     * pending timeout if one is running.
     */
    private void SharedSettingDialog() {
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.w120s_dialog_shared_setting);
        build.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) build.findViewById(R.id.text_content);
        textView.setText(R.string.aw1s_text_accessory_shared);
        Button build_bnt = (Button) build.findViewById(R.id.btn);
        build_bnt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    /**
     * Saves pending names and pops the back stack itself; returning true reports the back press as
     * handled.
     */
    @Override
    public boolean onBack() {
        saveName();
        fm.popBackStack();
        return true;
    }
}
