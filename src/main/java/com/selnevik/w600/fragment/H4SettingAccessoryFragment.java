/*
 * Shows and edits a device's accessories: sensors, controllers and RFID cards appear in one
 * swipeable list under three section headers, where rows can be renamed, deleted, switched to
 * another zone or SOS mode, or added. onCreateView clears the association lists in k1MgerSensor
 * and sends the inherited device and card requests. Replies arrive as ResponseMessageEvent through
 * EventBus and are routed by substring to a parse method. Each parser fills k1MgerSensor's lists,
 * mRFIDCardList and mDeviceNameMap, then posts message 1, and the handler rebuilds
 * mDetectorControlList and redraws. Renames are kept in memory and sent only in onBack; a wait
 * dialog with a shared 15-second AsyncTask timer covers add and delete requests.
 */
package com.selnevik.w600.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.CM;
import com.base.database.K1DeviceListCache;
import com.base.database.K1ManagerSensor;
import com.base.database.K1Sensor;
import com.base.database.SelnevikManager;
import com.base.event.K1HsensorEvent;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.custom.pulltorefresh.SqqPullToRefreshView;
import com.selnevik.custom.view.BaseSwipListAdapter;
import com.selnevik.custom.view.SwipeMenu;
import com.selnevik.custom.view.SwipeMenuCreator;
import com.selnevik.custom.view.SwipeMenuItem;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.w120plus.R;
import com.selnevik.w600.view.W600AcControlPopupWindow;
import com.selnevik.w600.view.W600SelectAccessoryPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the activity's title-bar back and add buttons; onClick tells them apart by
 * view id.
 */
public class H4SettingAccessoryFragment extends H4BaseFragment implements OnClickListener {
    private static final Log LOG = Log.getLog();
    private View fragmentView;
    private RelativeLayout noDevice_rlt;
    private ImageButton actionRightEdit;
    private ImageView actionBack;
    private RelativeLayout mTitlt_rl;
    private SwipeMenuListView detectorALLListView;
    private SqqPullToRefreshView refreshListView;
    private W600AcControlPopupWindow sosWindow;
    private W600SelectAccessoryPopupWindow zoneWindow;
    private MyDetectorAdpter myDetectorAdapter;
    private FragmentManager fm;
    private FragmentTransaction ft;

    /**
     * Reassigned from k1MgerSensor's getters each time message 1 is handled or a Del_Device reply
     * is parsed, so these two fields point at whatever lists the manager returns at that moment.
     */
    private List<K1DeviceListCache> mDetectorList = new ArrayList<>();
    private List<K1DeviceListCache> mControlList = new ArrayList<>();
    /**
     * Owned by this fragment: filled only by parseRFIDCardListMsg and trimmed only by
     * parseRfidCardDeleteMsg, then copied into mDetectorControlList by the handler.
     */
    private List<K1DeviceListCache> mRFIDCardList = new ArrayList<>();
    /**
     * Layout: a "-1" header, the sensors, a "-2" header, the controllers, a "-3" header, then the
     * cards. Each header is added even when its section is empty, so the list never has fewer than
     * 3 rows; with 2 sensors, 0 controllers and 1 card it holds 6.
     */
    private List<K1DeviceListCache> mDetectorControlList = new ArrayList<>();//整合后的传感器、控制器和RFID标签的集合（含标题项）
    /**
     * Read from the "isShared" argument; when true, every add or mode tap opens the shared-setting
     * notice instead of sending a request.
     */
    private boolean isShared = false;
    private K1ManagerSensor k1MgerSensor;
    /**
     * Names as last received from the server, keyed by DevId or CardId. onBack compares each row's
     * edited name with this map to decide which renames to send; entries are added or overwritten
     * but never removed here.
     */
    private Map<String, DeviceNameBean> mDeviceNameMap = new HashMap<>();
    /**
     * Set when the RFID header's add icon opens H4AddRfidCardFragment; onResume uses it to fetch
     * the card list again once, then clears it.
     */
    private boolean isStartAddRfidCard = false;
    /**
     * True from onResume until onStop. The handler always rebuilds mDetectorControlList, but it
     * redraws the adapter and closes the uploading dialog only while this is true.
     */
    private boolean isShowFemt = false;
    /**
     * Set to true when the user cancels the add wait dialog or the 15-second timer fires, so a
     * later "Failed" add reply does not open a second timeout dialog; reset to false each time an
     * add starts.
     */
    private boolean isAddCancel = false;
    /**
     * Holds the current wait dialog or shared-setting notice; closeDialog, the timer and the
     * handler dismiss whatever it points at.
     */
    private Dialog build;
    /**
     * Holds the add-result dialog; showAddResult dismisses the previous one before creating
     * another.
     */
    private Dialog build2;
    /**
     * Set just before a popup opens; the popup's click listeners use these positions to find the
     * row in mDetectorControlList.
     */
    private int dectorIndex;    //当前选中传感器的下标
    private int controlIndex;   //当前选中控制器的下标

    /**
     * Static, so one 15-second timer exists across every instance; showResultThread returns early
     * while it is non-null. closeDialog, onStop, the handler, showAddResult and the timer's own
     * onPostExecute set it back to null.
     */
    public static AsyncTask<Void, Void, Void> thread;

    /**
     * Registers with the event bus here and unregisters in onDestroy, so replies are parsed for
     * the whole fragment lifetime, also while the view is stopped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
        acMger = MainApplication.AccountManager;
        k1MgerSensor = SelnevikManager.getK1ManagerSensor(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A single transaction is begun per view creation; it is committed only when the RFID
        // header's add icon is tapped.
        fm = getActivity().getSupportFragmentManager();
        ft = fm.beginTransaction();
        if (getArguments() != null) {
            isShared = getArguments().getBoolean("isShared");
        }
        // The view must be inflated before initView, which looks up every list widget in
        // fragmentView.
        fragmentView = inflater.inflate(R.layout.aw1_fragment_setting_accessory, null);
        initView();
        // The three association lists are cleared before the requests go out, so rows from an
        // earlier visit cannot appear before the first reply is parsed.
        k1MgerSensor.K1AssocListclear();
        k1MgerSensor.K1AssocSensorListclear();
        k1MgerSensor.K1AssocCtrlListclear();
        initActionTitle();
        // The uploading dialog stays up until the handler closes it, which happens only while
        // isShowFemt is true.
        SelnevikDialog.showUploading.show(10000);
        // Both requests are sent together; each reply triggers its own rebuild, so the list may
        // redraw twice.
        sendGetAllDevices();
        sendGetAllRFID();
        return fragmentView;
    }

    /**
     * 标题栏
     */
    private void initActionTitle() {
        ((RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt)).setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
        // The back button and title belong to the activity's action bar, not to fragmentView, so
        // they are looked up through getActivity().
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        actionRightEdit.setOnClickListener(this);

        TextView tag = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        tag.setVisibility(View.VISIBLE);
        tag.setTextColor(getResources().getColor(com.module.base.R.color.white));
        tag.setText(R.string.w120_set_accessory);
        actionBack.setImageResource(R.drawable.w020_h_back);
        actionBack.setColorFilter(getResources().getColor(com.module.base.R.color.white));

        actionRightEdit.setImageResource(R.drawable.aw1s_add01);
        // The title-bar add button is hidden; adding starts from the section header icons,
        // although onClick still handles this id.
        actionRightEdit.setVisibility(View.GONE);

        actionBack.setOnClickListener(this);
    }

    /**
     * 初始化列表控件
     */
    private void initView() {
        noDevice_rlt = (RelativeLayout) fragmentView.findViewById(R.id.no_device_rl);
        noDevice_rlt.setVisibility(View.GONE);
        // The adapter is attached before any data arrives; it reads mDetectorControlList directly,
        // so it shows nothing until the handler first fills that list.
        detectorALLListView = (SwipeMenuListView) fragmentView.findViewById(R.id.swipeMenuListView);
        myDetectorAdapter = new MyDetectorAdpter();
        detectorALLListView.setAdapter(myDetectorAdapter);
        refreshListView = (SqqPullToRefreshView) fragmentView.findViewById(R.id.pull_to_refresh);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // Every swipeable row gets one red delete item 60 dp wide; dp2px(60) uses the int
            // overload, so at density 2.0 the width is 120 px. Being the only item, it is index 0
            // in onMenuItemClick.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.red)));
                // set item width
                deleteItem.setWidth(dp2px(60));
                // set a icon
                deleteItem.setIcon(R.drawable.aw1s_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        detectorALLListView.setMenuCreator(creator);
        // Headers cannot be swiped (getSwipEnableByPosition), so position always names an item row
        // that has at least one node.
        detectorALLListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // parseRFIDCardListMsg gives every card a single node with FTCode -1;
                        // accessory nodes carry the server's FTCode, which decides which delete
                        // request is sent.
                        int ftCode = mDetectorControlList.get(position).getmDevNodeslist().get(0).getFTCode();
                        if (ftCode == -1) {//删除的是RFID标签
                            delRfidCard(position);
                        } else {//删除的是配件
                            delAcc(position);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // set SwipeListener
        detectorALLListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            // Swipe start and end need no handling; the delete action runs only from
            // onMenuItemClick.
            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // A pull sends both requests again. The spinner is stopped after 2000 ms whether or not
        // replies came, and the handler also stops it when a rebuild runs while the fragment is
        // shown.
        refreshListView.setOnRefreshListener(new SqqPullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendGetAllDevices();
                sendGetAllRFID();
                refreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView.setRefreshing(false);
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onResume() {
        // After returning from the add-card screen only the card list is fetched again;
        // accessories keep what was already loaded.
        if (isStartAddRfidCard) {//如果刚才去过一次添加RFID标签界面，现在从那边回来，则再刷新一次
            sendGetAllRFID();
            isStartAddRfidCard = false;
        }
        isShowFemt = true;
        super.onResume();
    }

    @Override
    public boolean onBack() {
        // The keyboard is hidden first so it does not stay open over the previous screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fragmentView.getWindowToken(), 0);
        // Renames are sent only here. For each item row, node 0's current name (written by the
        // row's TextWatcher) is compared with the name in mDeviceNameMap, and a request is sent
        // only if they differ; e.g. "Door" edited to "Front door" sends one rename, while
        // untouched rows send nothing.
        if (mDetectorControlList != null && mDetectorControlList.size() != 0) {
            for (int i = 0; i < mDetectorControlList.size(); i++) {
                // GID is stored as a string; headers hold "-1", "-2" or "-3", cards "0" and
                // accessories the server's GID, and Integer.valueOf parses it.
                int tag = Integer.valueOf(mDetectorControlList.get(i).getmGid());
                if (tag != -1 && tag != -2 && tag != -3) {
                    if (!mDetectorControlList.get(i).getmDevNodeslist().get(0).getUserName().equals(mDeviceNameMap.get(mDetectorControlList.get(i).getmDeviceId()).getmDeviceName())) {
                        // sensorTypeID is -1 only for cards, as set in parseRFIDCardListMsg; all
                        // other entries take an FTCode from their device nodes.
                        if (mDeviceNameMap.get(mDetectorControlList.get(i).getmDeviceId()).getSensorTypeID() == -1) {//RFID卡名称有改变
                            sendRfidCardName(mDeviceNameMap.get(mDetectorControlList.get(i).getmDeviceId()).getmDeviceID(), mDetectorControlList.get(i).getmDevNodeslist().get(0).getUserName());
                        } else {
                            sendSetDeviceName(mDetectorControlList.get(i));
                        }
                    }
                }
            }
        }
        // The back stack is popped before the base class handles back, so this screen is left even
        // if no renames were sent.
        fm.popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        // Only the two title-bar ids are handled; any other view reaching this listener is
        // ignored.
        int res = v.getId();
        if (res == com.module.cloud.R.id.action_menuAndback) {
            onBack();
        } else if (res == com.module.cloud.R.id.action_right_right_image) {//点击添加配件
            if (isShared) {
                SharedSettingDialog();
            } else {
                // The add request is sent first, then the wait dialog and timer start. isAddCancel
                // is reset last so a timeout or cancel from an earlier attempt does not suppress
                // this attempt's "Failed" reply.
                sendAddDevice();
                showBuild(R.string.aw1s_text_trigger_acc);
                showResultThread();
                isAddCancel = false;//开始添加新设备，重置用户取消标志为false,用户接收服务器回传add_device时用到
            }
        }
    }

    /**
     * 开始计时，15s后等待框仍在显示，则提示超时
     */
    private void showResultThread() {
        // Returning early means a second request made within the window does not restart the 15
        // seconds; it ends when the first timer fires.
        if (thread != null) return;
        thread = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // cancel(true) interrupts this sleep; the exception is swallowed, and because
                    // the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute,
                    // so the timeout branch does not run.
                    Thread.sleep(15000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The timeout applies only if the wait dialog is still up after 15 s; if a reply
                // already dismissed it, the timer just clears itself.
                if (build != null && build.isShowing()) {
                    build.dismiss();
                    // Marked as cancelled so that a later "Failed" add reply does not open a
                    // second timeout dialog on top of this one.
                    isAddCancel = true;
                    showAddResult(getString(R.string.w120_chaoshi));
                    if (thread != null) {
                        thread.cancel(true);
                        thread = null;
                    }
                }
                thread = null;
            }
        }.execute();
    }

    /**
     * Each call creates a new full-screen dialog and stores it in build, replacing the previous
     * reference. Tapping outside does not close it; only the cancel button, the timer, the handler
     * or showAddResult do.
     */
    private void showBuild(int msg) {
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_progressbar);
        build.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) (build.findViewById(com.module.wdb80.R.id.login_wifi_others));
        textView.setText(msg);
        ProgressBar progressBar = build.findViewById(R.id.step3_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        Button button = build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        // Cancel closes the dialog and stops the timer, asks the device to stop learning, and
        // marks the add as cancelled so a "Failed" reply stays silent.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
                sendExitLearnDevice();
                isAddCancel = true;//用户取消学习设备，置标志为true,用户接收服务器回传add_device时用到
            }
        });
    }

    //删除dectorControlList中指定position处的rfid标签
    private void delRfidCard(int position) {
        // Unlike delAcc, the row is not removed here; it disappears only when the DEL_RFID_CARDS
        // reply removes the card from mRFIDCardList and the handler rebuilds.
        showBuild(R.string.aw1s_text_waiting);
        showResultThread();
        // The request is an array with one object, e.g. [{"CardId":"12"}] for a card whose id is
        // "12".
        JSONObject object = new JSONObject();
        try {
            object.put("CardId", mDetectorControlList.get(position).getmDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(object);
        sendDeleteRFIDCard(array);
    }

    /**
     * 设置RFID 名称
     *
     * @param deviceID   deviceID
     * @param deviceName 名称
     */
    private void sendRfidCardName(String deviceID, String deviceName) {
        // Sent as [{"CardId":id,"NickName":name}]; the reply comes back as UPDATE_RFID_CARDS and
        // is handled by parseRFIDCardListMsg.
        JSONObject object = new JSONObject();
        try {
            object.put("CardId", deviceID);
            object.put("NickName", deviceName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(object);
        sendSetRFIDCardName(array);
    }

    /**
     * 删除设备
     *
     * @param position 配件控制器在dectorControlList中的下标
     */
    private void delAcc(int position) {
        // The row leaves mDetectorControlList at once, before the server answers; the Del_Device
        // reply then removes it from the manager lists, and the rebuild shows the server's view.
        showBuild(R.string.aw1s_text_waiting);
        showResultThread();
        String uid = mDetectorControlList.get(position).getmDeviceId();
        sendDeleteDevice(uid);
        mDetectorControlList.remove(position);
        myDetectorAdapter.notifyDataSetChanged();
    }

    /**
     * 配件控制器重命名
     */
    public void sendSetDeviceName(K1DeviceListCache device) {
        // A rename takes two requests: a node update carrying node 0's UUID and UserName, then
        // sendSetDevName with the DevId and the same name.
        JSONObject object = new JSONObject();
        try {
            object.put("UUID", device.getmDevNodeslist().get(0).getUid());
            object.put("UserName", device.getmDevNodeslist().get(0).getUserName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray arry = new JSONArray();
        arry.put(object);
        this.sendSetUpdateNodes(arry);

        this.sendSetDevName(device.getmDeviceId(), device.getmDevNodeslist().get(0).getUserName());
    }

    /**
     * Stopping cancels the timer and drops every queued handler message, including delayed
     * rebuilds; the list is rebuilt again on the next reply, refresh or result-dialog
     * confirmation.
     */
    @Override
    public void onStop() {
        super.onStop();
        isShowFemt = false;
        if (thread != null) {
            thread.cancel(true);
            thread = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 关闭dialog
     */
    private void closeDialog() {
        // The timer is cancelled only when a dialog is actually showing; if build was already
        // dismissed the timer is left as it is.
        if (build != null && build.isShowing()) {
            build.dismiss();
            if (thread != null) {
                thread.cancel(true);
                thread = null;
            }
        }
    }

    /**
     * Reuses build, so closeDialog and any handler rebuild can dismiss it; no timer is started for
     * this notice.
     */
    private void SharedSettingDialog() {
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_shared_setting);
        build.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) build.findViewById(R.id.text_content);
        textView.setText(R.string.aw1s_text_accessory_shared);
        Button button = build.findViewById(R.id.btn);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });
    }

    /**
     * 消息回调
     *
     * @param result
     */
    public void onEventMainThread(final ResponseMessageEvent result) {
        // The first matching substring wins, so the order of these checks matters when a message
        // contains more than one key. The reply's deviceId is passed only to the device-list
        // parser.
        final String msg = result.getMsg();
        String deviceId = result.getDeviceId();
        Log.e("aaaaa:", "" + msg);
        if (msg.contains("DevicesList")) {
            parseDevicesListMsg(deviceId, msg);//获取设备详情信息
        } else if (msg.contains("Del_Device")) {
            parseDevicesDeleteMsg(msg); //配件控制器删除
        } else if (msg.contains("add_device")) {
            parseAddDeviceMsg(msg);//添加设备
        } else if (msg.contains("UPDATE_RFID_CARDS")) {//RFID 名称更新
            parseRFIDCardListMsg(msg);
        } else if (msg.contains("GET_RFID_CARDS")) {//获取RFID列表
            parseRFIDCardListMsg(msg);
        } else if (msg.contains("DEL_RFID_CARDS")) {//删除RFID
            parseRfidCardDeleteMsg(msg);
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment, so rebuilds run on
     * that thread together with the adapter's calls.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only code; parsers post it immediately or with a 500 or 1000 ms
            // delay after updating their lists.
            if (msg.what == 1) {
                /**
                 * step1.获取 传感器
                 * step2.获取 控制器
                 * step3.获取RFID
                 * step4.刷新
                 */
                //step 1
                mDetectorControlList.clear();
                // The manager's lists are sorted in place by node 0's name before being copied, so
                // each section appears in name order.
                mDetectorList = k1MgerSensor.getK1AssocSensorlList();
                Collections.sort(mDetectorList, comparator);

                //step2
                mControlList = k1MgerSensor.getK1AssocCtrlList();
                Collections.sort(mControlList, comparator);

                //step3
                int detectorsize = mDetectorList.size();
                int controlsize = mControlList.size();
                int rfidcardsize = mRFIDCardList.size();
                // Each section gets its header whether or not it has entries, so the add icon on
                // the header stays reachable for an empty section.
                if (detectorsize > 0) {//config sensor first
                    K1DeviceListCache detectorKey = new K1DeviceListCache();
                    detectorKey.setmGid("-1");//GID = -1为传感器标识；
                    mDetectorControlList.add(detectorKey);
                    for (int i = 0; i < detectorsize; i++) {
                        mDetectorControlList.add(mDetectorList.get(i));
                    }
                } else {
                    K1DeviceListCache detectorKey = new K1DeviceListCache();
                    detectorKey.setmGid("-1");
                    mDetectorControlList.add(detectorKey);
                }
                if (controlsize > 0) {//config control second
                    K1DeviceListCache controlKey = new K1DeviceListCache();
                    controlKey.setmGid("-2");
                    mDetectorControlList.add(controlKey);
                    for (int i = 0; i < mControlList.size(); i++) {
                        mDetectorControlList.add(mControlList.get(i));
                    }
                } else {
                    K1DeviceListCache controlKey = new K1DeviceListCache();
                    controlKey.setmGid("-2");
                    mDetectorControlList.add(controlKey);
                }
                if (rfidcardsize > 0) {//config RFID third
                    K1DeviceListCache rfidcardKey = new K1DeviceListCache();
                    rfidcardKey.setmGid("-3");
                    mDetectorControlList.add(rfidcardKey);
                    for (int i = 0; i < mRFIDCardList.size(); i++) {
                        mDetectorControlList.add(mRFIDCardList.get(i));
                    }
                } else {
                    K1DeviceListCache rfidcardKey = new K1DeviceListCache();
                    rfidcardKey.setmGid("-3");
                    mDetectorControlList.add(rfidcardKey);
                }

                // Any rebuild closes the current wait or shared-setting dialog and stops the
                // timer, so a delete's wait dialog ends when its reply's rebuild runs.
                if (build != null && build.isShowing()) {
                    LOG.e("------>>>>>>doit~~~~~~~~~~~");
                    build.dismiss();
                    if (thread != null) {
                        thread.cancel(true);
                        thread = null;
                    }
                }
                // The empty-state panel is hidden on every rebuild, since at least the three
                // headers are always listed.
                noDevice_rlt.setVisibility(View.GONE);
                if (isShowFemt) {
                    myDetectorAdapter.notifyDataSetChanged();
                    refreshListView.setRefreshing(false);
                    SelnevikDialog.showUploading.close();
                }
            }
        }
    };

    /**
     * 解析设备列表信息 更新到本地
     *
     * @param uid 设备Id
     * @param msg 设备返回消息
     */
    public void parseDevicesListMsg(String uid, String msg) {
        // A reply is JSON whose "message" object holds a "response" string, itself JSON with
        // "action", "DevicesList" and, for get_all_devices, "page_flag". A page flagged "1" clears
        // both manager lists before adding, and a page flagged "0" schedules the rebuild; e.g.
        // pages "1" then "0" give one fresh list, shown 1000 ms after the last page.
        try {
            JSONObject jsonObject = new JSONObject(msg);
            JSONObject message = jsonObject.getJSONObject("message");
            String response = message.getString("response");
            JSONObject j = new JSONObject(response);
            String action = j.getString("action");
            String pageFlag = "";
            // For any other action pageFlag stays "", so devices are added but no rebuild is
            // scheduled unless the list is empty.
            if (action.equals("get_all_devices")) {
                JSONObject k = new JSONObject(response);
                pageFlag = k.getString("page_flag");
                if (pageFlag.equals("1")) {
                    k1MgerSensor.K1AssocSensorListclear();
                    k1MgerSensor.K1AssocCtrlListclear();
                }
            } else if (action.equals("Add_Device")) {//添加设备成功后服务器返回给手机的消息
            }
            JSONObject jSsub = new JSONObject(response);
            JSONArray jsonArray = jSsub.getJSONArray("DevicesList");
            int len = jsonArray.length();
            //恢复出厂设置或移除所有设备时，返回空列表
            if (len == 0) {
                // An empty DevicesList, under any action, clears the K1 manager and both
                // association lists, posts K1HsensorEvent and rebuilds at once without waiting.
                SelnevikManager.getK1Manager(getActivity()).clear();
                k1MgerSensor.K1AssocSensorListclear();
                k1MgerSensor.K1AssocCtrlListclear();
                EventBusFactory.getInstance().post(new K1HsensorEvent());
                handler.sendEmptyMessage(1);
                return;
            }
            for (int i = 0; i < len; i++) {
                // Each device is parsed inside its own try, so one malformed entry is skipped
                // without losing the rest of the page.
                try {
                String ss = jsonArray.getString(i);
                JSONObject json = new JSONObject(ss);
                @SuppressWarnings("unchecked")
                Iterator<String> iteratora = json.keys();
                DeviceNameBean deviceNameBean = new DeviceNameBean();
                K1DeviceListCache k1D = new K1DeviceListCache();
                while (iteratora.hasNext()) {
                    String keya = iteratora.next().toString();
                    // Android's org.json getString turns nested arrays and objects into their JSON
                    // text, which is why NodesList and the attribute entries below are parsed
                    // again from valuea.
                    String valuea = json.getString(keya);
                    if (keya == null)
                        keya = "";
                    if (valuea == null)
                        valuea = "";
                    if (keya.equals("DevId")) {
                        k1D.setmDeviceId(valuea);
                        deviceNameBean.setmDeviceID(valuea);
                    } else if (keya.equals("DevName")) {
                        k1D.setmDevName(valuea);
                    } else if (keya.equals("RF")) {
                        k1D.setmDevType(valuea);
                    } else if (keya.equals("NoticeFlag")) {
                        k1D.setmNoticeFlag(valuea);
                    } else if (keya.equals("OFFLine")) {
                        k1D.setmStatus(valuea);
                    } else if (keya.equals("GID")) {
                        k1D.setmGid(valuea);
                    } else if (keya.equals("newNick")) {
                        k1D.setmNewNick(valuea);
                    } else if (keya.equals("NodesList")) {
                        // Each node becomes a K1Sensor. FTCode is read as an int, and all other
                        // fields are read as trimmed strings.
                        JSONArray ja = new JSONArray(valuea);
                        int lena = ja.length();
                        List<K1Sensor> listSub = new ArrayList<>();
                        if (lena != 0) {
                            for (int index = 0; index < lena; index++) {
                                String nodeJson = ja.getString(index);
                                JSONObject jsona = new JSONObject(nodeJson);
                                Iterator<String> iteratorsub = jsona.keys();
                                K1Sensor k1x = new K1Sensor(mApp);
                                while (iteratorsub.hasNext()) {
                                    String keysub = iteratorsub.next().toString();
                                    String valuesub = jsona.getString(keysub).trim();
                                    if (keysub == null)
                                        keysub = "";
                                    if (valuesub == null)
                                        valuesub = "";
                                    if (keysub.equals("RF")) {
                                        k1x.setRfType(valuesub);
                                    } else if (keysub.equals("FTCode")) {
                                        // With several nodes, deviceNameBean keeps the FTCode,
                                        // UUID and name of the last node, while listing, sorting
                                        // and renaming use node 0.
                                        int nodeFtCode = jsona.getInt(keysub);
                                        k1x.setFTCode(nodeFtCode);
                                        deviceNameBean.setSensorTypeID(nodeFtCode);
                                    } else if (keysub.equals("UUID")) {
                                        deviceNameBean.setmDeviceUID(valuesub);
                                        k1x.setUid(valuesub);
                                    } else if (keysub.equals("FuncType")) {
                                        k1x.setFuncType(valuesub);
                                    } else if (keysub.equals("Value")) {
                                        k1x.setValue(valuesub);
                                    } else if (keysub.equals("Alarm24H")) {
                                        k1x.setAlarm24H(valuesub);
                                    } else if (keysub.equals("Unit")) {
                                        k1x.setUnit(valuesub);
                                    } else if (keysub.equals("ModeEnableList")) {
                                        k1x.setModeEnableList(valuesub);
                                    } else if (keysub.equals("DisableSOS")) {
                                        k1x.setDisableSOS(valuesub);
                                    } else if (keysub.equals("Chime")) {
                                        k1x.setChime(valuesub);
                                    } else if (keysub.equals("AlarmDelayEnable")) {
                                        k1x.setAlarmDelay(valuesub);
                                    } else if (keysub.equals("newNick")) {
                                        k1x.setNewNick(valuesub);
                                    } else if (keysub.equals("UserName")) {
                                        k1x.setUserName(valuesub);
                                        deviceNameBean.setmDeviceName(valuesub);
                                    } else if (keysub.equals("Update")) {
                                        k1x.setUpdate(valuesub);
                                    }
                                }
                                listSub.add(k1x);
                                // Nodes whose FuncType is "OD" are mirrored into the shared
                                // SDDevNodes list: with Value "1" and DisableSOS "1" the node
                                // replaces the entry with the same UUID or is appended; otherwise
                                // entries with that UUID are removed.
                                if (k1x.getFuncType().equals("OD")) {
                                    List<K1Sensor> SDDevNodes = CM.Companion.getMMemoryCache().SDDevNodes;
                                    if (k1x.getValue() != null && k1x.getValue().equals("1") && k1x.getDisableSOS().equals("1")) {
                                        boolean isExists = false;
                                        for (int i1 = 0; i1 < SDDevNodes.size(); i1++) {
                                            if (SDDevNodes.get(i1).getUid().equals(k1x.getUid())) {
                                                SDDevNodes.set(i1, k1x);
                                                isExists = true;
                                            }
                                        }
                                        if (!isExists) {
                                            SDDevNodes.add(k1x);
                                        }
                                    } else {
                                        for (int i1 = 0; i1 < SDDevNodes.size(); i1++) {
                                            if (SDDevNodes.get(i1).getUid().equals(k1x.getUid())) {
                                                SDDevNodes.remove(i1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        k1D.setmDevNodeslist(listSub);
                    } else if (keya.equals("Signal")) {
                        // Attribute entries are objects with an AttrValue; those that can be
                        // changed also carry an AttrID, stored next to the value.
                        JSONObject jsonso = new JSONObject(valuea);
                        k1D.setmSignal(jsonso.getString("AttrValue"));
                    } else if (keya.equals("Battery")) { //电池寿命
                        JSONObject jsonso = new JSONObject(valuea);
                        k1D.setmBattery(jsonso.getString("AttrValue"));
                    } else if (keya.equals("SoundTime")) {
                        JSONObject jsonso = new JSONObject(valuea);
                        k1D.setmSoundTime(jsonso.getString("AttrValue"));
                        k1D.setmSoundTimeID(jsonso.getString("AttrID"));
                    } else if (keya.equals("Sensitivity")) {
                        JSONObject jsonso = new JSONObject(valuea);
                        k1D.setmSensitivity(jsonso.getString("AttrValue"));
                        k1D.setmSensitivityID(jsonso.getString("AttrID"));
                    } else if (keya.equals("IndicateBell")) {
                        JSONObject jsonso = new JSONObject(valuea);
                        k1D.setmIndicateBell(jsonso.getString("AttrValue"));
                        k1D.setmIndicateBellID(jsonso.getString("AttrID"));
                    } else if (keya.equals("LED")) {
                        JSONObject jsonso = new JSONObject(valuea);
                        k1D.setmLed(jsonso.getString("AttrValue"));
                        k1D.setmLedID(jsonso.getString("AttrID"));
                    } else if (keya.equals("Volume")) {
                        JSONObject jsonso = new JSONObject(valuea);
                        k1D.setmVolume(jsonso.getString("AttrValue"));
                        k1D.setmVolumeID(jsonso.getString("AttrID"));
                    }
                }
                // An FTCode from 1 to 35 is a sensor and 73 is a controller. Devices with any
                // other code are not listed, but their names still go into mDeviceNameMap. A
                // device whose NodesList is empty or missing is given code 0.
                List<K1Sensor> devNodes = k1D.getmDevNodeslist();
                int ftCode = (devNodes == null || devNodes.isEmpty()) ? 0 : devNodes.get(0).getFTCode();
                if (ftCode > 0 && ftCode < 36) {//传感器
                    k1MgerSensor.addAssocSensor(k1D);
                } else if (ftCode == 73)//控制器
                    k1MgerSensor.addAssocStrl(k1D);
                // The name map is filled even for devices not listed, so onBack can still find a
                // name for any DevId parsed here.
                mDeviceNameMap.put(deviceNameBean.getmDeviceID(), deviceNameBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The display order comes from the handler, which sorts the lists it takes from the
            // manager again before copying them.
            Collections.sort(mDetectorList, comparator);
            Collections.sort(mControlList, comparator);
            // Only the last page, flagged "0", schedules a rebuild, 1000 ms later; earlier pages
            // only add entries.
            if (pageFlag.equals("0"))
                handler.sendEmptyMessageDelayed(1, 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析RFID 列表
     *
     * @param msg
     */
    public void parseRFIDCardListMsg(String msg) {
        // Same envelope as the device list, with the cards under "RFIDCardsList". An empty array
        // clears all cards and rebuilds at once, whatever the action.
        try {
            JSONObject responseObject = new JSONObject(msg);
            JSONObject message = responseObject.getJSONObject("message");
            String response = message.getString("response");
            JSONObject rfidJsonObject = new JSONObject(response);
            String action = rfidJsonObject.getString("action");
            JSONObject resultJsonObject = new JSONObject(response);
            JSONArray RFIDCardsList = resultJsonObject.getJSONArray("RFIDCardsList");
            int len = RFIDCardsList.length();
            if (len == 0) {
                mRFIDCardList.clear();
                handler.sendEmptyMessage(1);
                return;
            }
            // A GET_RFID_CARDS reply replaces the whole list; any other action, such as the
            // UPDATE_RFID_CARDS reply to a rename, appends the received cards to those already
            // held.
            if (action != null && action.equals("GET_RFID_CARDS")) //重新获取RFID卡列表时，清除原来的列表
                mRFIDCardList.clear();
            for (int i = 0; i < len; i++) {
                String ss = RFIDCardsList.getString(i);
                JSONObject j = new JSONObject(ss);
                Iterator<String> iterator = j.keys();
                DeviceNameBean deviceNameBean = new DeviceNameBean();
                K1DeviceListCache k1D = new K1DeviceListCache();
                K1Sensor k1Sensor = new K1Sensor(mApp);
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    String value = j.getString(key);
                    if (key == null)
                        key = "";
                    if (value == null)
                        value = "";
                    if (key.equals("CardId")) {
                        k1D.setmDeviceId(value);
                        deviceNameBean.setmDeviceID(value);
                    } else if (key.equals("NickName")) {
                        deviceNameBean.setmDeviceName(value);
                        k1Sensor.setUserName(value);
                    } else if (key.equals("ReaderMask")) {
                        k1D.setmDevType(value);
                    }
                }
                // Cards are stored in the same K1DeviceListCache shape as accessories: GID "0" and
                // one node holding the NickName and FTCode -1. The adapter, the delete route and
                // onBack rely on these markers.
                k1D.setmGid("0");   //GID = 0,为RFID
                deviceNameBean.setSensorTypeID(-1); //RFID的sensorTypeID = -1
                k1Sensor.setFTCode(-1);//RFID的FtCode 为-1
                List<K1Sensor> k1SensorList = new ArrayList<>();
                k1SensorList.add(k1Sensor);
                k1D.setmDevNodeslist(k1SensorList);
                mDeviceNameMap.put(deviceNameBean.getmDeviceID(), deviceNameBean);
                mRFIDCardList.add(k1D);
            }
            // Sorted by node 0's name, then a rebuild is scheduled 500 ms later.
            Collections.sort(mRFIDCardList, comparator);
            handler.sendEmptyMessageDelayed(1, 500);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除设备
     *
     * @param msg 返回数据
     */
    public void parseDevicesDeleteMsg(String msg) {
        try {
            JSONObject j = new JSONObject(msg);
            JSONObject message = j.getJSONObject("message");
            String response = message.getString("response");
            JSONObject jSsub = new JSONObject(response);
            String action = jSsub.getString("action");
            // Only Del_Device replies are handled; the DevId names the device to remove from both
            // association lists.
            if (action.equals("Del_Device")) {
                String delID = jSsub.getString("DevId");
                if (delID != null) {
                    // The lists are fetched from the manager again so removals act on its current
                    // lists, not on older references held in these fields.
                    mDetectorList = k1MgerSensor.getK1AssocSensorlList();
                    mControlList = k1MgerSensor.getK1AssocCtrlList();
                    for (int i = 0; i < mDetectorList.size(); i++) {
                        if (mDetectorList.get(i).getmDeviceId().equals(delID)) {
                            mDetectorList.remove(i);
                        }
                    }
                    for (int i = 0; i < mControlList.size(); i++) {
                        if (mControlList.get(i).getmDeviceId().equals(delID)) {
                            mControlList.remove(i);
                        }
                    }
                }
                // Rebuilds at once, which also closes the delete wait dialog and stops the timer.
                handler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除RFID Card
     *
     * @param msg
     */
    public void parseRfidCardDeleteMsg(String msg) {
        try {
            JSONObject responseObject = new JSONObject(msg);
            JSONObject message = responseObject.getJSONObject("message");
            String response = message.getString("response");
            JSONObject responseJsonObject = new JSONObject(response);
            String action = responseJsonObject.getString("action");
            if (action.equals("DEL_RFID_CARDS")) {
                JSONObject resultJsonObject = new JSONObject(response);
                JSONArray RFIDCardsList = resultJsonObject.getJSONArray("RFIDCardsList");
                int len = RFIDCardsList.length();
                // An empty result still triggers an immediate rebuild, which closes the wait
                // dialog opened by delRfidCard.
                if (len == 0) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                // Every CardId in the reply is removed from mRFIDCardList; its entry in
                // mDeviceNameMap is kept.
                for (int i = 0; i < len; i++) {
                    String ss = RFIDCardsList.getString(i);
                    JSONObject j = new JSONObject(ss);
                    String CardId = j.getString("CardId");
                    if (CardId == null)
                        CardId = "";
                    if (CardId != null && CardId.length() != 0) {
                        for (int i2 = 0; i2 < mRFIDCardList.size(); i2++) {
                            if (mRFIDCardList.get(i2).getmDeviceId().equals(CardId)) {
                                mRFIDCardList.remove(i2);
                            }
                        }
                    }
                }
                // After removals the rebuild runs 500 ms later, like a card list fetch.
                handler.sendEmptyMessageDelayed(1, 500);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设备添加明细返回
     *
     * @param msg
     */
    public void parseAddDeviceMsg(String msg) {
        // The reply's "result" picks the dialog: ALL_Finish shows success, Failed shows a timeout
        // unless isAddCancel is set, ADD_DEVICE_REPEAT and ADD_DEVICE_OVER_COUNT show their own
        // messages. Any other result opens nothing, and the wait dialog stays.
        try {
            JSONObject j = new JSONObject(msg);
            JSONObject message = j.getJSONObject("message");
            String response = message.getString("response");
            JSONObject jresult = new JSONObject(response);
            String result = jresult.getString("result");
            if (result.equals("ALL_Finish")) {//学习设备完成
                showAddResult(getString(R.string.aw1s_text_accessory_succ));
            }
            if (result.equals("Failed")) {//学习设备超时。
                if (!isAddCancel)
                    showAddResult(getString(R.string.w120_chaoshi));//用户没有取消学习设备操作而导致的结果
            }
            if (result.equals("ADD_DEVICE_REPEAT")) {
                showAddResult(getString(R.string.aw1s_text_accessory_repeat));
            }
            if (result.equals("ADD_DEVICE_OVER_COUNT")) {
                showAddResult(getString(R.string.itemevent_fail));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加配件结果弹窗
     *
     * @param msg
     */
    private void showAddResult(String msg) {
        // Closes the wait dialog and stops the timer first, so the result cannot be followed by a
        // timeout; any earlier result dialog is dismissed before the new one opens.
        if (build != null)
            build.dismiss();
        if (thread != null) {
            thread.cancel(true);
            thread = null;
        }
        if (build2 != null)
            build2.dismiss();
        build2 = new Dialog(mContext, R.style.dialog);
        build2.show();
        Window window = build2.getWindow();
        window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_shared_setting);
        build2.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) build2.findViewById(R.id.text_content);
        textView.setText(msg);
        Button button = build2.findViewById(R.id.btn);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming rebuilds the list from whatever the manager lists and mRFIDCardList
                // hold at that moment.
                handler.sendEmptyMessage(1);
                build2.dismiss();
            }
        });
    }

    /**
     * 配件列表适配器
     */
    class MyDetectorAdpter extends BaseSwipListAdapter {
        /**
         * Every row reads mDetectorControlList by position, so the list must be rebuilt or changed
         * before notifyDataSetChanged is called.
         */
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

        @Override
        public int getItemViewType(int position) {
            // Header rows (GID -1, -2, -3) return TYPE.CTRL (1) and all other rows return
            // TYPE.SENSOR (0); both values must stay below getViewTypeCount, which is 2.
            int gid = Integer.valueOf(mDetectorControlList.get(position).getmGid());
            if (gid == -1 || gid == -2 || gid == -3)
                return TYPE.CTRL;//标题
            return TYPE.SENSOR;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View item, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled views keep their ViewHolder in the tag; new views inflate
            // aw1_set_access_itme and store the holder before use.
            if (item != null) {
                viewHolder = (ViewHolder) item.getTag();
            } else {
                final ViewHolder holder = new ViewHolder();
                item = LayoutInflater.from(getActivity()).inflate(R.layout.aw1_set_access_itme, null);
                holder.custom_rl_title = (LinearLayout) item.findViewById(R.id.custom_rl_title);
                holder.del = (LinearLayout) item.findViewById(R.id.aw1_setaccess_del);
                holder.del_btn = (ImageView) item.findViewById(R.id.aw1_btn_del);
                holder.title = (TextView) item.findViewById(R.id.detector_tv);
                holder.custom = (LinearLayout) item.findViewById(R.id.custom_rl);
                holder.ac_name_ed = (EditText) item.findViewById(R.id.ac_name);
                holder.type_rl = (RelativeLayout) item.findViewById(R.id.type_rl);
                holder.ac_type = (ImageView) item.findViewById(R.id.type_iv);
                holder.add_control_icon = (ImageView) item.findViewById(R.id.add_control);//label icon
                holder.name_del_rl = (ImageView) item.findViewById(R.id.accesstory_delete);
                item.setTag(holder);
            }
            viewHolder = (ViewHolder) item.getTag();
            final ViewHolder finalHolder1 = (ViewHolder) item.getTag();
            // A GID above 0 is an accessory, 0 is an RFID card, and -1, -2 and -3 are headers.
            final int rowGid = Integer.valueOf(mDetectorControlList.get(position).getmGid());//GID>0 配件 ，GID = 0,RFID标签 ,GID = -1,-2,-3都是标题
            // Captured so the editor action can hide the keyboard using this row's window token.
            final View finalView = item;
            // Every row gets this listener. Tapping it on the sensor or controller header starts
            // the same add flow as the title-bar button; on the RFID header it opens
            // H4AddRfidCardFragment. Item rows match no case.
            viewHolder.add_control_icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (rowGid) {
                        case -1://TYPE_DETECTOR_HEAD
                        case -2://TYPE_CONTROL_HEAD
                            if (isShared)
                                SharedSettingDialog();
                            else {
                                sendAddDevice();
                                showBuild(R.string.aw1s_text_trigger_acc);
                                showResultThread();
                                isAddCancel = false;
                            }
                            break;
                        case -3:
                            // Uses the transaction begun in onCreateView and adds it to the back
                            // stack, so back returns here; isStartAddRfidCard then makes onResume
                            // fetch cards again.
                            H4AddRfidCardFragment fragment = new H4AddRfidCardFragment();
                            ft.replace(R.id.content_frame, fragment);
                            ft.addToBackStack(null);
                            ft.commit();
                            isStartAddRfidCard = true;
                            break;
                    }
                }
            });

            // On headers the title takes focus when tapped, which takes focus from any name field
            // and hides that field's clear icon through its focus listener.
            if (rowGid == -1 || rowGid == -2 || rowGid == -3) {//标题
                finalHolder1.custom_rl_title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalHolder1.custom_rl_title.setFocusable(true);
                        finalHolder1.custom_rl_title.setFocusableInTouchMode(true);
                        finalHolder1.custom_rl_title.requestFocus();
                        finalHolder1.custom_rl_title.findFocus();
                    }
                });
                finalHolder1.del.setVisibility(View.GONE);
            } else
                finalHolder1.del.setVisibility(View.VISIBLE);
            // Each header hides the item part, shows its title and section text, and hides the
            // delete area whether or not the list is shared.
            if (rowGid == -1) {
                viewHolder.custom.setVisibility(View.GONE);
                viewHolder.custom_rl_title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(com.selnevik.w120plus.R.string.aw1_set_accessory_detector);
                if (isShared) {
                    finalHolder1.del.setVisibility(View.GONE);
                } else
                    finalHolder1.del.setVisibility(View.GONE);
            } else if (rowGid == -2) {
                viewHolder.custom.setVisibility(View.GONE);
                viewHolder.custom_rl_title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(com.selnevik.w120plus.R.string.aw1_set_accessory_control);
                if (isShared) {
                    finalHolder1.del.setVisibility(View.GONE);
                } else {
                    finalHolder1.del.setVisibility(View.GONE);
                }
            } else if (rowGid == -3) {
                viewHolder.custom.setVisibility(View.GONE);
                viewHolder.custom_rl_title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(com.selnevik.w120plus.R.string.aw1_set_accessory_rfid_tags);
                if (isShared) {
                    finalHolder1.del.setVisibility(View.GONE);
                } else {
                    finalHolder1.del.setVisibility(View.GONE);
                }
            } else {
                // Item rows, both accessories and cards, show the name editor and hide the header
                // part.
                finalHolder1.del.setVisibility(View.VISIBLE);
                viewHolder.custom.setVisibility(View.VISIBLE);
                viewHolder.custom_rl_title.setVisibility(View.GONE);
                String name = mDetectorControlList.get(position).getmDevNodeslist().get(0).getUserName();
                // The holder remembers whose row it shows; the TextWatcher compares it with the
                // current DevId before writing.
                finalHolder1.deviceID = mDetectorControlList.get(position).getmDeviceId();
                int ftCode = mDetectorControlList.get(position).getmDevNodeslist().get(0).getFTCode();
                String nickname = mDetectorControlList.get(position).getmNewNick();
                // For devices still named by default (newNick "0"), the English words in the
                // stored name are replaced for display only, e.g. "Detector 2" shows as the
                // aw1_set_accessory_detector text followed by " 2".
                if (nickname != null && nickname.equals("0")) {//是初始默认命名的名字 则做语言适配（中文模式下显示中文，英文模式下显示英文）
                    if (ftCode > 0 && ftCode < 36) {//传感器
                        name = name.replaceAll("Detector", getString(R.string.aw1_set_accessory_detector));
                    } else {//控制器
                        name = name.replaceAll("Remote Control", getString(R.string.aw1_set_accessory_control));
                    }
                }
                // The old watcher is removed before setText and the new one is added after it, so
                // neither the text of the recycled view nor the localized default name is written
                // into the model and later sent as a rename.
                if (finalHolder1.nameWatcher != null)
                    viewHolder.ac_name_ed.removeTextChangedListener(finalHolder1.nameWatcher);
                viewHolder.ac_name_ed.setText(name);
                // Sensors show a zone icon from node 0's ModeEnableList: 0, 1, 3 and 17 each map
                // to one image, and any other value sets no image.
                if (ftCode > 0 && ftCode < 36) {//传感器 显示module类型
                    finalHolder1.type_rl.setVisibility(View.VISIBLE);
                    int type = Integer.valueOf(mDetectorControlList.get(position).getmDevNodeslist().get(0).getModeEnableList());
                    switch (type) {
                        case 0://DEFENSE_AREA_HOME
                            finalHolder1.ac_type.setImageResource(R.drawable.aw1s_homezone);
                            break;
                        case 1://NORMAL_AREA
                            finalHolder1.ac_type.setImageResource(R.drawable.aw1s_normalzone);
                            break;
                        case 3://DEFENSE_AREA_HOUR
                            finalHolder1.ac_type.setImageResource(R.drawable.aw1s_24zone);
                            break;
                        case 17:
                            finalHolder1.ac_type.setImageResource(R.drawable.aw1s_delayzone);
                            break;
                    }
                } else if (ftCode > 36) {
                    finalHolder1.type_rl.setVisibility(View.VISIBLE);
                    int type = Integer.valueOf(mDetectorControlList.get(position).getmDevNodeslist().get(0).getDisableSOS());
                    if (type == 0)
                        finalHolder1.ac_type.setImageResource(R.drawable.h4plus_s_soson);
                    else
                        finalHolder1.ac_type.setImageResource(R.drawable.h4plus_s_sosoff);
                } else if (ftCode == -1) {
                    finalHolder1.type_rl.setVisibility(View.GONE);
                }
                final ViewHolder finalHolder = viewHolder;
                // The watcher from an earlier bind is removed before the text is set, and this one
                // is kept in the holder. The deviceID check writes only into the row now shown at
                // this position.
                finalHolder1.nameWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String str = arg0.toString();
                        // Each edit writes the text into node 0's UserName only while position is
                        // in range and still holds the device this row was bound to; onBack later
                        // compares it with mDeviceNameMap and sends the change.
                        if (str != null && position < mDetectorControlList.size()) {
                            if (mDetectorControlList.get(position).getmDevNodeslist() != null
                                    && mDetectorControlList.get(position).getmDevNodeslist().get(0) != null
                                    && finalHolder1.deviceID.equals(mDetectorControlList.get(position).getmDeviceId()))
                                mDetectorControlList.get(position).getmDevNodeslist().get(0).setUserName(str);
                        }
                    }
                };
                viewHolder.ac_name_ed.addTextChangedListener(finalHolder1.nameWatcher);
                // Clearing goes through setText, so the watcher stores an empty name in the model
                // as well.
                finalHolder.name_del_rl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalHolder1.ac_name_ed.setText("");
                    }
                });
                // The clear icon is visible only while the name field has focus.
                viewHolder.ac_name_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            finalHolder.name_del_rl.setVisibility(View.VISIBLE);
                        } else {
                            finalHolder.name_del_rl.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                // On Done, focus moves to the row container, the keyboard closes and the clear
                // icon is hidden; returning false lets the editor's default handling run as well.
                viewHolder.ac_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            finalHolder1.custom.setFocusable(true);
                            finalHolder1.custom.setFocusableInTouchMode(true);
                            finalHolder1.custom.requestFocus();
                            finalHolder1.custom.findFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(finalView.getWindowToken(), 0);
                            finalHolder.name_del_rl.setVisibility(View.GONE);
                        }
                        return false;
                    }
                });
                // Tapping the type area opens a chooser. Shared lists show the notice; nodes with
                // Alarm24H "1" ignore the tap; sensors open the zone popup and FTCode 73 opens the
                // SOS popup.
                finalHolder1.type_rl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isShared) {
                            SharedSettingDialog();
                        } else {
                            String alarm = mDetectorControlList.get(position).getmDevNodeslist().get(0).getAlarm24H();
                            if (alarm != null && alarm.equals("1")) {
                                return;
                            }
                            int ftCode = mDetectorControlList.get(position).getmDevNodeslist().get(0).getFTCode();
                            if (ftCode > 0 && ftCode < 36) {//传感器 显示module类型
                                dectorIndex = position;
                                // Each popup is created once, on first use, and then reused;
                                // updateSelectIndex marks the node's current value before it is
                                // shown.
                                if (zoneWindow == null) {
                                    zoneWindow = new W600SelectAccessoryPopupWindow(getActivity(), dectorItemsOnClick);
                                }
                                zoneWindow.updateSelectIndex(mDetectorControlList.get(position).getmDevNodeslist().get(0).getModeEnableList(), getActivity());
                                zoneWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                //显示窗口
                                zoneWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), // 设置layout在PopupWindow中显示的位置
                                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置整个popupwindow的绝对位置，横向和纵向
                            } else if (ftCode == 73) {//选择控制器
                                controlIndex = position;
                                if (sosWindow == null) {
                                    sosWindow = new W600AcControlPopupWindow(getActivity(), controlItemsOnClick);
                                }
                                sosWindow.updateSelectIndex(mDetectorControlList.get(position).getmDevNodeslist().get(0).getDisableSOS(), getActivity());
                                sosWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                //显示窗口
                                sosWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01) // 设置layout在PopupWindow中显示的位置
                                        , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置整个popupwindow的绝对位置，横向和纵向
                            }
                        }
                    }
                });

            }
            return item;
        }

        @Override
        public boolean getSwipEnableByPosition(int position) {
            // Headers cannot be swiped, which keeps the delete item away from rows that have no
            // device nodes.
            int tag = Integer.valueOf(mDetectorControlList.get(position).getmGid());
            if (tag == -1 || tag == -2 || tag == -3)
                return false;

            return true;
        }

        class ViewHolder {
            private RelativeLayout type_rl;
            private LinearLayout custom, del;
            private LinearLayout custom_rl_title;
            private EditText ac_name_ed;
            private ImageView ac_type, del_btn, name_del_rl;
            private ImageView add_control_icon;
            private TextView title;
            /**
             * deviceID and nameWatcher belong to the recycled view and are replaced each time a
             * new item is bound.
             */
            private String deviceID;
            private TextWatcher nameWatcher;
        }
    }

    /**
     * The server's view of one device or card: its id, name, UUID and type, as parsed. onBack
     * treats mDeviceName as the last saved name.
     */
    public class DeviceNameBean {
        private String mDeviceID;
        private String mDeviceName;
        private String mDeviceUID; //设备UID
        /**
         * For accessories this is the FTCode of the last node parsed; for cards it is -1.
         */
        private int sensorTypeID; //传感器类型（FTCode），RFID为-1

        public String getmDeviceUID() {
            return mDeviceUID;
        }

        public void setmDeviceUID(String mDeviceUID) {
            this.mDeviceUID = mDeviceUID;
        }

        public String getmDeviceName() {
            return mDeviceName;
        }

        public void setmDeviceName(String mDeviceName) {
            this.mDeviceName = mDeviceName;
        }

        public String getmDeviceID() {
            return mDeviceID;
        }

        public void setmDeviceID(String mDeviceID) {
            this.mDeviceID = mDeviceID;
        }

        public int getSensorTypeID() {
            return sensorTypeID;
        }

        public void setSensorTypeID(int sensorTypeID) {
            this.sensorTypeID = sensorTypeID;
        }
    }

    /**
     * View-type ids returned by getItemViewType.
     */
    public class TYPE {
        public static final int SENSOR = 0;
        public static final int CTRL = 1;
    }

    /**
     * 模式选择点击事件
     */
    private View.OnClickListener dectorItemsOnClick = new View.OnClickListener() {
        // The chosen row id maps to a mode string "0", "1", "3" or "17", the same values the icon
        // switch draws, and any other id keeps "0". The model is updated first, then
        // {"UUID":uid,"modeEnableList":mode} is sent and the row redrawn.
        @Override
        public void onClick(View v) {
            zoneWindow.dismiss();
            String zoneMode = "0";
            switch (v.getId()) {
                case R.id.rl_home_zone:
                    zoneMode = "0";
                    break;
                case R.id.rl_normal_zone:
                    zoneMode = "1";
                    break;
                case R.id.rl_hour_zone:
                    zoneMode = "3";
                    break;
                case R.id.rl_delay_zone:
                    zoneMode = "17";
                    break;
            }
            // dectorIndex was set when the popup opened; the row is updated in place so the new
            // icon shows without waiting for a reply.
            mDetectorControlList.get(dectorIndex).getmDevNodeslist().get(0).setModeEnableList(zoneMode);
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("UUID", mDetectorControlList.get(dectorIndex).getmDevNodeslist().get(0).getUid());
                jsonObj.put("modeEnableList", zoneMode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jsnarry = new JSONArray();
            jsnarry.put(jsonObj);
            sendSetUpdateNodes(jsnarry);
            myDetectorAdapter.notifyDataSetChanged();
        }
    };

    /**
     * SOS on maps to "0" and off to "1", which matches the icon rule in getView; the node is
     * updated, {"UUID":uid,"DisableSOS":value} is sent and the list redrawn.
     */
    private View.OnClickListener controlItemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sosWindow.dismiss();
            String sos = "0";
            switch (v.getId()) {
                case R.id.rl_sos_on:
                    sos = "0";
                    break;
                case R.id.rl_sos_off:
                    sos = "1";
                    break;
            }
            mDetectorControlList.get(controlIndex).getmDevNodeslist().get(0).setDisableSOS(sos);
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("UUID", mDetectorControlList.get(controlIndex).getmDevNodeslist().get(0).getUid());
                jsonObj.put("DisableSOS", sos);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jsnarry = new JSONArray();
            jsnarry.put(jsonObj);
            sendSetUpdateNodes(jsnarry);
            myDetectorAdapter.notifyDataSetChanged();
        }
    };

    // dp转换px
    private int dp2px(int dpValue) {
        // Uses the platform conversion: 60 dp at density 2.0 returns 120 px, and a fractional
        // result is truncated by the int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                getResources().getDisplayMetrics());
    }

    // dp转换px
    private int dp2px(float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 7 dp at density 1.5 is 10.5,
        // plus 0.5 gives 11.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // 按所有子项的高度重新计算ListView的高度
    public static void setListViewHeightBasedOnChildren(SwipeMenuListView listView, ListAdapter adapter) {
        // Sizes the list to show every row: each row view is built with no recycled view and
        // measured with measure(0, 0), and the heights are summed. Three rows of 120 px give a
        // height of 360; dividers and padding are not added.
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * Orders rows by node 0's UserName using String.compareTo, which compares character codes, so
     * uppercase names come before lowercase ones: "Zone" sorts before "door".
     */
    Comparator<K1DeviceListCache> comparator = new Comparator<K1DeviceListCache>() {
        @Override
        public int compare(K1DeviceListCache k1, K1DeviceListCache k2) {
            return k1.getmDevNodeslist().get(0).getUserName().compareTo(k2.getmDevNodeslist().get(0).getUserName());
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering here matches the registration in onCreate, so no more replies are parsed
        // once the fragment is destroyed.
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }
}
