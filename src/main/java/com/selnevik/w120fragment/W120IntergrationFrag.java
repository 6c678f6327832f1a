/*
 * Lets the user choose which ipc accounts (gid starting "0103", or DB20 per SystemUtility) are
 * linked to each device account (gid starting "0101"), then posts the whole linking table to the
 * server. onCreateView reads the cached credentials and the account list, splits the accounts into
 * the two lists, and builds a ViewPager with one page per device above a ListView of every ipc.
 * The checked set interIpcList is shared by the page listener, the list adapter and the submit
 * step. Switching pages swaps in the set that map holds for that page's gid. The title bar's check
 * button merges the current page's set into map and sends every non-empty entry as JSON.
 */
package com.selnevik.w120fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.CGI;
import com.base.database.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;
import com.selnevik.w120plus.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the back and confirm buttons of the activity's title bar,
 * wired up in initTitleBarLayout, report their clicks here.
 */
public class W120IntergrationFrag extends SelnevikBaseFragment implements View.OnClickListener{

    private View view;
    /**
     * Device accounts in account-list order; index i matches page i of vp and entry i of viewList.
     */
    private List<Account> deviceList;
    private FragmentManager fm;
    private ViewPager vp;
    private List<View> viewList;
    private View viewItem;
    private ListView ipcLv;
    private IpcAdapter ipcAdapter;
    /**
     * Accounts shown as list rows: gid starting "0103" or recognised as DB20.
     */
    private List<Account> ipcList;
    private String getInfoUrl = CGI.INSTANCE.getUDF_IP() + "/uac/getUDF/";
    /**
     * Counted alongside deviceList; it sets how many pages initView builds and guards
     * initIpcListWithFirstPager.
     */
    private int deviceCount = 0;
    private int ipcCount = 0;
    private String setInfoUrl = CGI.INSTANCE.getUDF_IP() + "/uac/setUDF/";
    /**
     * Gids checked for the current page. After a page switch it is the same set object stored in
     * map for that gid, so checkbox taps write straight into that map entry. A page without an
     * entry gets a fresh set, which reaches map only through sendInterInfo.
     */
    private HashSet<String> interIpcList = new HashSet<String>();
    /**
     * Index of the page on screen, used to pick the device gid when switching pages and when
     * submitting; starts at 0, matching the pager's first page.
     */
    private int currentIndex = 0;
    /**
     * True between onResume and onStop; the HTTP callbacks read it so they only show a toast while
     * the screen is showing.
     */
    private boolean isFrag = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.w120_fragment_integration, null);
        fm = getActivity().getSupportFragmentManager();
        hideActionTitle();
        hideMainBottom();
        initTitleBarLayout();
        useremail = mApp.getCache().getUsername();
        userpwd = mApp.getCache().getPassword();
        // checkDeviceCount must run after this because it reads accountsList, and initView after
        // that because it needs deviceCount and both lists.
        accountsList = MainApplication.AccountManager.getAccountList();
        //设备和ipc需要分开存放
        checkDeviceCount();
        initView();
        return view;
    }

    protected void initTitleBarLayout() {
        // The title bar views belong to the activity, not to this fragment's layout, so they are
        // looked up through getActivity() and their listeners point back to this fragment.
        initTitleBarGone();
        // 设置整个titlebar的背景
        ((RelativeLayout) getActivity().findViewById(R.id.w120_titlebar))
                .setBackgroundColor(getResources().getColor(R.color.w120_title));
        // 配置返回的按钮
        ImageButton btn_back = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
        btn_back.setImageResource(R.drawable.w020_h_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        //配置title文字
        TextView txt_title = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(R.string.Integration);


        //配置对号按钮
        ImageButton btn_sure = (ImageButton) getActivity().findViewById(R.id.title_right_image);
        btn_sure.setImageResource(R.drawable.w020_h_sure);
        btn_sure.setVisibility(View.VISIBLE);
        btn_sure.setOnClickListener(this);
    }

    /**
     * Splits accounts by gid, for example "0101..." goes to deviceList, "0103..." to ipcList, a
     * DB20 gid to ipcList, and any other gid is left out of both lists.
     */
    private void checkDeviceCount() {
        deviceList = new ArrayList<Account>();
        ipcList = new ArrayList<Account>();
        for(int i = 0;i < accountsList.size(); i++){
            Account account = accountsList.get(i);
            String gid = account.getGid();
            if(gid.startsWith("0101")){
                deviceCount++;
                deviceList.add(account);
            }else if(gid.startsWith("0103")){
                if(!TextUtils.isEmpty(gid)) {
                    ipcList.add(account);
                }
            }else if(SystemUtility.isDB20Device(gid)){
                if(!TextUtils.isEmpty(gid)) {
                    ipcList.add(account);
                }
            }
        }

    }

    /**
     * 初始化viewpagger和listview
     */
    private void initView(){
        vp = (ViewPager) view.findViewById(R.id.vp);

        //1、初始化viewList,并为每个设备创建一个页面
        viewList = new ArrayList<View>();

        // Every device page is inflated up front and kept in viewList; pagerAdapter only attaches
        // them and fills in the device name.
        for(int i = 0; i < deviceCount; i++){
            viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.w120_fragment_integration_view1, null);
            viewList.add(viewItem);
        }

        // pagerAdapter is set by a field initializer, so it already exists when this runs.
        vp.setAdapter(pagerAdapter);

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {   //arg0 代表被选中
                // For example, swiping to page 2 reads deviceList.get(2)'s gid; with no map entry
                // for it, every row is shown unchecked.
                currentIndex = arg0;
                String GID = deviceList.get(currentIndex).getGid();
                if(map.get(GID) == null){                    //代表GID下面的ipc全都为null,此时的设备不曾存在整合表里面
                    ipcAdapter.setInterIpcList(new HashSet <String>());
                }else{                                            //代表GID设备存在于整合好的表里面
                    ipcAdapter.setInterIpcList(map.get(GID));
                }
                // Redraws the rows so their checkboxes match the set just swapped in.
                ipcAdapter.notifyDataSetChanged();
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        //创建Listview
        ipcLv = (ListView) view.findViewById(R.id.lv_ipc);
        ipcAdapter = new IpcAdapter();
        View emptyView = view.findViewById(R.id.text_no_ipc);
        // The empty view shows in place of the list when ipcList has no entries.
        ipcLv.setEmptyView(emptyView);
        ipcLv.setAdapter(ipcAdapter);

        //初始化界面后显示在第一个设备上面整合ipc的情况
        initIpcListWithFirstPager();

    }

    /**
     * 初始化界面后显示在第一个设备上面整合ipc的情况
     */
    private void initIpcListWithFirstPager() {
        // With no device there is no page, and deviceList.get(0) would throw.
        if (deviceCount == 0) return;
        String GID = deviceList.get(currentIndex).getGid();
        if (map.get(GID) == null) {                    //代表GID下面的ipc全都为null,此时的设备不曾存在整合表里面
            ipcAdapter.setInterIpcList(new HashSet<String>());
        } else {                                            //代表GID设备存在于整合好的表里面
            ipcAdapter.setInterIpcList(map.get(GID));
        }
        ipcAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.title_left_image_back:
                // Leaves without posting anything to the server.
                fm.popBackStack();
                break;
            case R.id.title_right_image:
                sendInterInfo();
                break;

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        isFrag = true;
    }
    @Override
    public void onStop() {
        super.onStop();
        isFrag = false;
    }
    @Override
    public boolean onBack() {
        // Handles the system back the same way as the title bar's back button.
        fm.popBackStack();
        return true;
    }

    /**
     * One row per ipcList entry; each row's checkbox reflects whether that gid is in interIpcList.
     */
    class IpcAdapter extends BaseAdapter{

        public void setDeviceID(String deviceid){

        }

        //设定选中的IPC;
        public void setInterIpcList(HashSet <String> interIpcSet){
            // Stores the reference, not a copy, so later checkbox taps change the caller's set.
            interIpcList = interIpcSet;
        }

        @Override
        public int getCount() {
            return ipcList.size();
        }

        @Override
        public Object getItem(int position) {
            return ipcList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Lookups happen only when a row view is first inflated; recycled rows reuse the views
            // cached in the tag.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.w120_item_integration_ipc, null);
                holder.ipc_conn = (ImageView) convertView.findViewById(R.id.intergration_connect_icon);
                holder.ipcImage = (ImageView) convertView.findViewById(R.id.imageView);
                holder.ipcName = (TextView) convertView.findViewById(R.id.text_ipcname);
                holder.ipcName.setText(ipcList.get(position).getNickName());                        //初始化ipc名称；
                holder.ipcCheck = (CheckBox) convertView.findViewById(R.id.checkbox_ipcstatus);
                holder.shadow_rl = (RelativeLayout)convertView.findViewById(R.id.shadow_rl);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // An account whose getAuth() is 0 shows no connection icon.
            if(ipcList.get(position).getAuth() == 0){
                holder.ipc_conn.setVisibility(View.GONE);
            }else{
                holder.ipc_conn.setVisibility(View.VISIBLE);
            }

            //为checkbox设置checklistener
            holder.ipcCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateIpcCheck(holder.ipcCheck.isChecked(),position);
                }
            });

            //检查gid是否在选中的列表里;
            String gid = ipcList.get(position).getGid();

            // Linear scan that ends checked only if gid is in the set. For example, with {"A","B"}
            // and gid "B", a pass over "A" sets false, then "B" sets true and breaks. Iteration
            // order does not change the outcome.
            if(interIpcList.size() > 0){                           //如果当前的选中的interIpcList的size>0,说明该设备下面整合一些ipc;
                Iterator <String> iter = interIpcList.iterator();
                while(iter.hasNext()){
                    String ipcgid = iter.next();
                    if(TextUtils.equals(ipcgid,gid)){
                        holder.ipcCheck.setChecked(true);
                        break;
                    }else{
                        holder.ipcCheck.setChecked(false);
                    }
                }
            }else{
                holder.ipcCheck.setChecked(false);
            }

            String name = ipcList.get(position).getNickName();
            // P70 and DB20 rows get their own icon, and a default name when the account has no
            // nickname.
            if(SystemUtility.isP70Device(gid)){
                holder.ipcImage.setImageResource(R.drawable.ic_cloud_p70);
                if (name == null) {
                    holder.ipcName.setText(R.string.selnevik_main_add_device_p70);
                }else{
                    holder.ipcName.setText(name);
                }
            }else if(SystemUtility.isDB20Device(gid)){
                holder.ipcImage.setImageResource(R.drawable.db20_ic_devicelist);
                if(name == null) {
                    holder.ipcName.setText(R.string.db20_name);
                }else{
                    holder.ipcName.setText(name);
                }
            }

            // Any online value other than 1 counts as offline: image alpha 0.6, shadow overlay
            // shown, muted text at alpha 0.3. Both branches set all four properties so a recycled
            // row never keeps the previous row's look.
            if (MainApplication.AccountManager.getAccount(gid).getOnline() != 1) {
                holder.ipcImage.setAlpha(0.6f); // 设置灰度图片
                holder.shadow_rl.setVisibility(View.VISIBLE);
                holder.ipcName.setTextColor(getResources().getColor(R.color.w120_fb_text));
                holder.ipcName.setAlpha(0.3f);
            } else {
                holder.ipcImage.setAlpha(1f); // 设置正常图片
                holder.shadow_rl.setVisibility(View.GONE);
                holder.ipcName.setTextColor(getResources().getColor(R.color.w120_text_reveive));
                holder.ipcName.setAlpha(1f);
            }

            return convertView;
        }

        class ViewHolder{
            ImageView ipcImage;
            TextView ipcName;
            CheckBox ipcCheck;
            ImageView ipc_conn;
            RelativeLayout shadow_rl;
        }

        /**
         * Adds or removes the row's gid in the shared set. The set holds each gid at most once, so
         * a repeated tap with the same state changes nothing.
         */
        protected void updateIpcCheck(boolean ischeck,int position){
            if(ischeck){
                if(!interIpcList.contains(ipcList.get(position).getGid())) {
                    interIpcList.add(ipcList.get(position).getGid());
                }
            }else{
                if(interIpcList.contains(ipcList.get(position).getGid())){
                    interIpcList.remove(ipcList.get(position).getGid());
                }
            }
        }
    }

    /**
     * Pages come pre-built from viewList. instantiateItem returns the page view itself, which is
     * why isViewFromObject can compare by identity.
     */
    PagerAdapter pagerAdapter = new PagerAdapter(){
        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position){
            container.addView(viewList.get(position));
            TextView deviceName = (TextView) viewList.get(position).findViewById(R.id.text_device);
            // deviceList and viewList share indexes, so position gives both the page and its
            // device name.
            deviceName.setText(deviceList.get(position).getNickName());
            return viewList.get(position);
        }
    };

    /**
     * 把整合信息提交到服务器
     */
    private void sendInterInfo() {

        try {
            // Credentials travel in the request body next to the data object.
            JSONObject jsonObj = new JSONObject().put("userEmail", useremail).put("password",userpwd);
            // Nothing to submit without a device; this also keeps deviceList.get(currentIndex)
            // from throwing below.
            if(deviceList.size() == 0) return;
            if(map.containsKey(deviceList.get(currentIndex))){
                map.remove(deviceList.get(currentIndex));               //移除当前对着的设备原有的整合
            }
            // An empty selection adds nothing to map for the current device.
            if(interIpcList.size() != 0) {
                map.put(deviceList.get(currentIndex).getGid(), interIpcList);
            }

            // For example, map {"0101X": {"0103A","0103B"}} becomes "data": {"0101X":
            // ["0103A","0103B"]}; array order follows the HashSet's iteration order.
            JSONObject jsonObjectIpc = new JSONObject();
            Iterator <String> it = map.keySet().iterator();
            while(it.hasNext()){
                String GID = it.next();
                JSONArray array = new JSONArray() ;
                Iterator<String> ipcGids = map.get(GID).iterator();
                while(ipcGids.hasNext()){
                    array.put(ipcGids.next());
                }
                // A gid whose set is empty is left out of data entirely.
                if(array.length() == 0) continue;                   //跳过没有整合ipc的gid，继续循环
                jsonObjectIpc.put(GID,array);
            }

            jsonObj.put("data", jsonObjectIpc);
            // The body is sent as UTF-8 bytes; getBytes with a charset name is what can throw the
            // UnsupportedEncodingException caught below.
            ByteArrayEntity entity = new ByteArrayEntity(jsonObj.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            Log.e("-----", "--jsonObj---" + jsonObjectIpc);
            AsyncHttpClient client = new AsyncHttpClient();
            // The HTTPS socket factory comes from SystemUtility rather than the client's default.
            client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
            client.post(MainApplication.mApp, setInfoUrl, entity, "application/json",
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if(isFrag) {
                                ToastUtil.showToast(getString(com.module.base.R.string.baseToast_success));
                            }
                            // The screen is popped on success and on failure alike; only the toast
                            // text differs.
                            fm.popBackStack();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            if(isFrag) {
                                ToastUtil.showToast(getString(R.string.lost_phone_fail));
                            }
                            fm.popBackStack();
                        }
                    });
        } catch (JSONException e) {
            // If the JSON cannot be built or encoded, no request is sent and the screen stays
            // open.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
}
