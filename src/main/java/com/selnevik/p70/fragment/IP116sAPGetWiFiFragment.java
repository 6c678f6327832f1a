/*
 * Runs a setup screen in which the phone, joined to a device's own access point, asks the device
 * for nearby WiFi networks. The user picks a network from the list or types one in, and the screen
 * sends those credentials to the device. Scan results and a password key arrive through the
 * event-bus onEvent callbacks, are parsed, and reach the list through a Handler. After the
 * credentials are sent, the Handler polls whether the phone has left the access point, then
 * registers the device over HTTPS and waits for an account update showing it online; a timer
 * routes to a failure page instead. The flags countdown, isAdd and isCurrentFrag are shared by the
 * Handler, click listeners and event callbacks, and they gate each of these steps.
 */
package com.selnevik.p70.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.event.GetDeviceList;
import com.base.event.MediaMsgEvent;
import com.base.event.NetworkChangeEvent;
import com.base.event.ViewUpdatePageEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.p70.IP116sNetConfActivity;
import com.selnevik.p70.IP116sSSIDInfoSeri;
import com.selnevik.p70.adapter.IP116sWifiAdapter;
import com.selnevik.utils.Log;
import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also serves as the click listener for the SSID label, the two eye buttons, the
 * list button and the Next button, dispatching on view id.
 */
@SuppressLint( "NewApi" )
public class IP116sAPGetWiFiFragment extends Fragment implements OnClickListener {
    private static final Log LOG = Log.getLog( );
    /**
     * Handler message codes. DEVICE_ONLINE, WIFI_SUCCESS and TIMEOUT end a send attempt, and
     * TIMEOUT_GETWIFI repeats the scan request while the list is empty.
     */
    private static final int DEVICE_ONLINE = 0;
    private static final int WIFI_SUCCESS = 1;
    private static final int TIMEOUT = 2;
    private static final int TIMEOUT_GETWIFI = 10;
    private RelativeLayout ip116s_wifilist_rlt;
    private ProgressBar ip116s_wifilist_pbar;
    private TextView ip116s_process_set_wifi_tv;
    private ImageView ip116s_process_page_imgv;
    private EditText ip116s_process_set_pwd_et;
    private ImageButton ip116_ap_pwd_eye_imgbtn, ip116_ap_pwd_eye_imgbtn2;
    private ListView ip116s_wifilist_lv;
    private Button ip116s_next_btn, btn_get_wifilist;
    private RelativeLayout ip116s_ap_rlt, ip116_pwd_rlt2, ip116_ap_other;
    private FragmentManager ftm;
    private View view;
    /**
     * Shared list backing the adapter. parseAPWiFi clears and refills it, the item click reads it
     * by position, and after any successful parse it holds an "Others" entry.
     */
    private List<IP116sSSIDInfoSeri> mWifiLists = new ArrayList<IP116sSSIDInfoSeri>( );
    private IP116sWifiAdapter wifiAdapter;
    /**
     * Taken from the scan response; used to match the online event and as the id sent when the
     * device is added.
     */
    private String deviceId;
    private ProgressBar ip116_connecting_pbar;
    private EditText ip116s_ssid_et2, ip116s_pwd_et2;
    private TextView ip116s_key_tv2;

    /**
     * Holds the last access point check result: true once the phone was found off the device's
     * network, false otherwise.
     */
    private boolean isstatus = false;
    /**
     * True while the network list panel is shown in place of the password field; the SSID label
     * click flips it.
     */
    private boolean showListView = false;
    /**
     * Guards addDevice so only one add request runs at a time. It is cleared on request failure,
     * on each Next press and on resume during a countdown.
     */
    private boolean isAdd = false;
    /**
     * While true, the next eye tap reveals the password; each tap flips it. isChecked2 does the
     * same for the manual-entry field.
     */
    private boolean isChecked = true;
    private boolean isChecked2 = true;
    /**
     * True when the "Others" item put the screen in manual entry mode; Next then reads the manual
     * SSID and password fields instead of the list selection.
     */
    private boolean isOtherFlags = false;
    /**
     * True between onResume and onStop; the onEvent callbacks ignore everything while it is false.
     */
    private boolean isCurrentFrag = false;

    private String email;
    /**
     * Armed by Next and cleared when the device is seen online. WIFI_SUCCESS, TIMEOUT and the
     * event callbacks do nothing while it is false, so stale queued messages have no effect after
     * completion.
     */
    private boolean countdown = false;
    /**
     * Set from the tapped list item, from the security popup in manual mode, or forced to "NONE"
     * for an empty password.
     */
    protected String authMode;
    /**
     * Chosen in the security popup; it stays null until an option is tapped.
     */
    protected String securityType;
    protected PopupWindow popupWindow;
    /**
     * Key from the passwd reply, with slashes turned into underscores. addDevice appends it to the
     * auth flag when it is non-empty.
     */
    private String passwd_key;
    private static final int TIMEOUT_CHECK = 11;
    private static final int UPDATE_WIFI_ADAPTER = 12;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Registration lives from onCreate to onDestroy, so events can arrive while the fragment
        // is stopped; isCurrentFrag filters those out.
        EventBusFactory.getInstance( ).register( this );
        passwd_key = null;
        // Account name used both for the password fetch request and in the add-device URL.
        email = MainApplication.mApp.getCache( ).getUsername( );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Keeps the screen awake during setup; onDestroy clears the flag.
        getActivity( ).getWindow( ).addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        ftm = getActivity( ).getSupportFragmentManager( );
        view = inflater.inflate( R.layout.ip116s_frag_process_set_wifi, null );
        initFindById( );
        // Reset on each new view so the first tap on either eye button takes the reveal branch.
        isChecked = true;
        isChecked2 = true;

        // The list field outlives the view, so polling starts only when no scan has been parsed
        // yet. TIMEOUT_GETWIFI then re-sends the request every 6 s until the list fills.
        if( mWifiLists.size( ) == 0 ) {
            handler.sendEmptyMessageDelayed( TIMEOUT_GETWIFI, 6000 );
        }

        return view;
    }

    private void initFindById() {
        ip116s_wifilist_rlt = (RelativeLayout) view.findViewById( R.id.ip116s_wifilist_rlt );
        ip116s_wifilist_pbar = (ProgressBar) view.findViewById( R.id.ip116s_wifilist_pbar );
        ip116_connecting_pbar = (ProgressBar) view.findViewById( R.id.ip116_connecting_pbar );
        ip116s_process_page_imgv = (ImageView) view.findViewById( R.id.ip116s_process_page_imgv );
        ip116s_process_set_wifi_tv = (TextView) view.findViewById( R.id.ip116s_process_set_wifi_tv );
        ip116s_process_set_pwd_et = (EditText) view.findViewById( R.id.ip116s_process_set_pwd_et );
        ip116_ap_pwd_eye_imgbtn = (ImageButton) view.findViewById( R.id.ip116_ap_pwd_eye_imgbtn );
        ip116_ap_other = (RelativeLayout) view.findViewById( R.id.ip116_ap_other );
        ip116s_ap_rlt = (RelativeLayout) view.findViewById( R.id.ip116s_ap_rlt );
        ip116_pwd_rlt2 = (RelativeLayout) view.findViewById( R.id.ip116_pwd_rlt2 );
        ip116s_wifilist_lv = (ListView) view.findViewById( R.id.ip116s_wifilist_lv );
        ip116s_next_btn = (Button) view.findViewById( R.id.ip116s_next_btn );
        btn_get_wifilist = (Button) view.findViewById( R.id.btn_get_wifilist );
        ip116s_process_set_wifi_tv.setOnClickListener( this );
        ip116_ap_pwd_eye_imgbtn.setOnClickListener( this );
        btn_get_wifilist.setOnClickListener( this );
        ip116s_next_btn.setOnClickListener( this );

        // The adapter wraps the same list object that parseAPWiFi fills; UPDATE_WIFI_ADAPTER
        // replaces the adapter once results arrive.
        wifiAdapter = new IP116sWifiAdapter( getActivity( ), mWifiLists );
        ip116s_wifilist_lv.setAdapter( wifiAdapter );
        // The screen starts in list mode with the manual entry panel hidden.
        ip116_ap_other.setVisibility( View.GONE );
        ip116s_ap_rlt.setVisibility( View.VISIBLE );

        ip116s_ssid_et2 = (EditText) view.findViewById( R.id.ip116s_process_set_ssid_et2 );
        ip116s_pwd_et2 = (EditText) view.findViewById( R.id.ip116s_process_set_pwd_et2 );
        ip116s_key_tv2 = (TextView) view.findViewById( R.id.ip116s_process_set_key_tv2 );
        ip116_ap_pwd_eye_imgbtn2 = (ImageButton) view.findViewById( R.id.ip116_ap_pwd_eye_imgbtn2 );
        ip116_ap_pwd_eye_imgbtn2.setOnClickListener( this );

        ip116s_key_tv2.setOnClickListener( this );

        // Popup content inflated once; every popup built from the security label reuses this same
        // view.
        final View contxtView = LayoutInflater.from( getActivity( ) ).inflate( R.layout.selnevik_wifi_others_list, null );
        // 开放的。wep、wpa、wpa2
        TextView open_tv = (TextView) contxtView.findViewById( R.id.opne_tv );
        TextView wep_tv = (TextView) contxtView.findViewById( R.id.wep_tv );
        TextView wpa2_tv = (TextView) contxtView.findViewById( R.id.wpa2_tv );
        TextView wpa_tv = (TextView) contxtView.findViewById( R.id.wpa_tv );
        // Each security option stores securityType, shows its label, and shows the password row
        // (hidden only for OPEN) before dismissing the popup.
        open_tv.setOnClickListener( new OnClickListener( ) {

            @Override
            public void onClick( View v ) {
                securityType = "OPEN";
                ip116s_key_tv2.setText( getString( R.string.wifi_none ) );
                ip116_pwd_rlt2.setVisibility( android.view.View.GONE );
                popupWindow.dismiss( );
            }
        } );
        wep_tv.setOnClickListener( new OnClickListener( ) {

            @Override
            public void onClick( View v ) {
                securityType = "WEP";
                ip116s_key_tv2.setText( getString( R.string.wifi_wep ) );
                ip116_pwd_rlt2.setVisibility( android.view.View.VISIBLE );
                popupWindow.dismiss( );
            }
        } );
        wpa_tv.setOnClickListener( new OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                securityType = "WPA";
                ip116s_key_tv2.setText( getString( R.string.wifi_wpa ) );
                ip116_pwd_rlt2.setVisibility( android.view.View.VISIBLE );
                popupWindow.dismiss( );
            }
        } );
        wpa2_tv.setOnClickListener( new OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                securityType = "WPA2";
                ip116s_key_tv2.setText( getString( R.string.wifi_wpa2 ) );
                ip116_pwd_rlt2.setVisibility( android.view.View.VISIBLE );
                popupWindow.dismiss( );
            }
        } );

        ip116s_key_tv2.setOnClickListener( new OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                // A new focusable popup is built on each tap, as wide as the security label, and
                // dropped down directly under it.
                popupWindow = new PopupWindow( contxtView, ip116s_key_tv2.getWidth( ), WindowManager.LayoutParams.WRAP_CONTENT, true );
                popupWindow.setTouchable( true );
                popupWindow.showAsDropDown( ip116s_key_tv2, 0, 0 );
            }
        } );

        ip116s_wifilist_lv.setOnItemClickListener( new OnItemClickListener( ) {
            @Override
            public void onItemClick( AdapterView<?> parent, View itemView, int position, long id ) {
                // The "Others" item switches to manual entry. Any other item fills the SSID label,
                // hides the list and shows the password field.
                IP116sSSIDInfoSeri s = mWifiLists.get( position );
                // For the "Others" item this is the empty string; in manual mode Next then
                // replaces it from securityType or the label.
                authMode = mWifiLists.get( position ).getWifiAuthMode( );
                String ssid = s.getWifiSsid( );
                // ssid is never null here, because parseAPWiFi adds only entries that have an
                // SSID.
                if( ssid.equals( "Others" ) ) {
                    ip116_ap_other.setVisibility( View.VISIBLE );
                    ip116s_ap_rlt.setVisibility( View.GONE );
                    ip116_pwd_rlt2.setVisibility( View.VISIBLE );
                    isOtherFlags = true;
                } else {
                    ip116s_process_set_wifi_tv.setText( ssid );
                    ip116s_wifilist_rlt.setVisibility( View.GONE );
                    ip116s_process_set_pwd_et.setVisibility( View.VISIBLE );
                    showListView = false;
                    isOtherFlags = false;
                }
            }
        } );
    }

    @SuppressLint( "HandlerLeak" )
    private Handler handler = new Handler( ) {
        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage( msg );
            switch( msg.what ) {
                case DEVICE_ONLINE:
                    // Clearing every pending message here also cancels the TIMEOUT and any queued
                    // checks before the switch to the success page.
                    handler.removeCallbacksAndMessages( null );
                    countdown = false;
                    ip116_connecting_pbar.setVisibility( View.GONE );
                    ip116s_next_btn.setVisibility( View.VISIBLE );
                    // The host is expected to be IP116sNetConfActivity; getActivity is null once
                    // the fragment is detached, hence the check.
                    IP116sNetConfActivity activity = (IP116sNetConfActivity) getActivity( );
                    android.util.Log.i( "at", "" + activity );
                    android.util.Log.i( "FragmentTags", "IP116sAPSuccessfullyFragment" );
                    if( activity != null ) {
                        activity.switchFrag( "IP116sAPSuccessfullyFragment" );
                    }
                    break;
                case WIFI_SUCCESS:
                    // WIFI_SUCCESS can be queued by both the SSID poll and a network event, so the
                    // extra copies are dropped. addDevice also refuses to run twice through isAdd.
                    if( !countdown ) {
                        return;
                    }
                    handler.removeMessages( WIFI_SUCCESS );
                    addDevice( deviceId );
                    break;
                case TIMEOUT:
                    // The pending success and online messages are dropped so the failure page is
                    // not followed by a success switch.
                    if( !countdown )
                        return;
                    handler.removeMessages( TIMEOUT );
                    handler.removeMessages( WIFI_SUCCESS );
                    handler.removeMessages( DEVICE_ONLINE );
                    ip116_connecting_pbar.setVisibility( View.GONE );
                    ip116s_next_btn.setVisibility( View.VISIBLE );
                    IP116sNetConfActivity netConfActivity = (IP116sNetConfActivity) getActivity( );
                    if( netConfActivity != null ) {
                        netConfActivity.switchFrag( "IP116sAPFailedFragment" );
                    }
                    break;
                // The next poll is scheduled before the request, so requests repeat every 6 s
                // until a parse makes the list non-empty. The device also receives the phone's
                // time zone id.
                case TIMEOUT_GETWIFI: {
                    if( mWifiLists.size( ) == 0 ) {
                        LOG.e( "get wifi List........................" );
                        handler.sendEmptyMessageDelayed( TIMEOUT_GETWIFI, 6000 );
                        TimeZone tz = TimeZone.getDefault( );
                        String timezoneid = tz.getID( );
                        NativeAgent.getInstance( ).getWifiAndSetTimeZone( "device_ap_all", timezoneid );
                    }
                }
                    break;
                case TIMEOUT_CHECK: {
                    // A false result means the phone is off the device's access point, so success
                    // is signalled at once. Otherwise the check repeats every 5 s. Example: Next
                    // at 0 s gives checks at 20, 25, 30 s and so on until the phone leaves or the
                    // 70 s TIMEOUT fires.
                    boolean is_wifi = CheckCurrentSSID( );
                    if( !is_wifi ) {
                        isstatus = true;
                        handler.removeMessages( TIMEOUT_CHECK );
                        handler.sendEmptyMessage( WIFI_SUCCESS );
                    } else {
                        isstatus = false;
                        handler.sendEmptyMessageDelayed( TIMEOUT_CHECK, 5000 );
                    }
                }
                    break;
                case UPDATE_WIFI_ADAPTER: {
                    // The adapter is rebuilt over the refilled list. The password fetch is then
                    // requested with the current time in whole seconds, and its reply arrives as a
                    // MediaMsgEvent containing "passwd".
                    wifiAdapter = new IP116sWifiAdapter( getActivity( ), mWifiLists );
                    ip116s_wifilist_lv.setAdapter( wifiAdapter );
                    ip116s_wifilist_lv.setVisibility( View.VISIBLE );
                    ip116s_wifilist_pbar.setVisibility( View.GONE );
                    NativeAgent.getInstance( ).onGetPasswdFetch( email, System.currentTimeMillis( ) / 1000 );
                }
                    break;
            }
        }
    };

    @Override
    public void onClick( View v ) {
        switch( v.getId( ) ) {
            // Returns from manual entry to list mode and hides the manual password row.
            case R.id.btn_get_wifilist:
                ip116_ap_other.setVisibility( View.GONE );
                ip116s_ap_rlt.setVisibility( View.VISIBLE );
                ip116_pwd_rlt2.setVisibility( View.GONE );
                isOtherFlags = false;
                break;

            case R.id.ip116_ap_pwd_eye_imgbtn:
                String pwd = ip116s_process_set_pwd_et.getText( ).toString( );
                // With an empty field the tap does nothing, so the visibility state and the icon
                // stay in step.
                if( pwd == null || pwd.length( ) == 0 )
                    return;
                if( isChecked ) {
                    // The cursor is moved back to the end of the text after each input type
                    // change.
                    ip116s_process_set_pwd_et.setInputType( InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT );
                    ip116_ap_pwd_eye_imgbtn.setImageResource( R.drawable.selnevik_eye_show );
                    ip116s_process_set_pwd_et.setSelection( ip116s_process_set_pwd_et.getText( ).toString( ).length( ) );
                } else {
                    ip116s_process_set_pwd_et.setInputType( InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT );
                    ip116_ap_pwd_eye_imgbtn.setImageResource( R.drawable.selnevik_eye_hide );
                    ip116s_process_set_pwd_et.setSelection( ip116s_process_set_pwd_et.getText( ).toString( ).length( ) );
                }
                isChecked = !isChecked;
                break;

            case R.id.ip116_ap_pwd_eye_imgbtn2:
                String pwd2 = ip116s_pwd_et2.getText( ).toString( );
                if( pwd2 == null || pwd2.length( ) == 0 )
                    return;
                if( isChecked2 ) {
                    ip116s_pwd_et2.setInputType( InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT );
                    ip116_ap_pwd_eye_imgbtn2.setImageResource( R.drawable.selnevik_eye_show );
                    ip116s_pwd_et2.setSelection( ip116s_pwd_et2.getText( ).toString( ).length( ) );
                } else {
                    ip116s_pwd_et2.setInputType( InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT );
                    ip116_ap_pwd_eye_imgbtn2.setImageResource( R.drawable.selnevik_eye_hide );
                    ip116s_pwd_et2.setSelection( ip116s_pwd_et2.getText( ).toString( ).length( ) );
                }
                isChecked2 = !isChecked2;
                break;

            case R.id.ip116s_process_set_wifi_tv:
                // The first tap opens the list panel. With no results yet it shows the progress
                // bar and requests a scan immediately instead of waiting for the next poll.
                if( !showListView ) {
                    ip116s_wifilist_rlt.setVisibility( View.VISIBLE );
                    ip116s_process_set_pwd_et.setVisibility( View.GONE );
                    if( mWifiLists.size( ) > 0 ) {
                        ip116s_wifilist_lv.setVisibility( View.VISIBLE );
                        ip116s_wifilist_pbar.setVisibility( View.GONE );
                    } else {
                        ip116s_wifilist_lv.setVisibility( View.GONE );
                        ip116s_wifilist_pbar.setVisibility( View.VISIBLE );
                        TimeZone tz = TimeZone.getDefault( );
                        String timezoneid = tz.getID( );
                        NativeAgent.getInstance( ).getWifiAndSetTimeZone( "device_ap_all", timezoneid );
                    }
                    showListView = true;
                } else {
                    ip116s_wifilist_rlt.setVisibility( View.GONE );
                    ip116s_process_set_pwd_et.setVisibility( View.VISIBLE );
                    showListView = false;
                }
                break;
            case R.id.ip116s_next_btn:
                String ssid = null;
                String password = null;
                if( isOtherFlags ) {
                    ssid = ip116s_ssid_et2.getText( ).toString( );
                    password = ip116s_pwd_et2.getText( ).toString( );
                    // In manual mode the auth mode is the securityType value set by the popup items. The
                    // label text is used only when nothing has been picked.
                    authMode = securityType != null ? securityType : ip116s_key_tv2.getText( ).toString( );
                } else {
                    ssid = ip116s_process_set_wifi_tv.getText( ).toString( );
                    password = ip116s_process_set_pwd_et.getText( ).toString( );
                }

                // Without an SSID nothing is sent and no timers start.
                if( ssid == null || ssid.equals( "" ) )
                    return;
                // An empty password forces auth mode "NONE" whatever was selected. Example:
                // choosing a WPA2 network with a blank field sends "NONE" and "".
                if( password == null || password.equals( "" ) ) {
                    authMode = "NONE";
                    password = "";
                }
                String username = MainApplication.mApp.getCache( ).getUsername( );
                // Arming countdown lets the Handler act on the coming timers, and clearing isAdd
                // allows a fresh add request.
                countdown = true;
                isAdd = false;
                NativeAgent.getInstance( ).sendWiFiSet( 0, ssid, password, authMode, username );
                // The failure timer runs 70 s from the send and only DEVICE_ONLINE removes it. If
                // the add succeeds but no online event arrives within that time, the failure page
                // still appears.
                handler.sendEmptyMessageDelayed( TIMEOUT, 70000 );
                handler.sendEmptyMessageDelayed( TIMEOUT_CHECK, 20000 );
                // updata UI
                ip116_connecting_pbar.setVisibility( View.VISIBLE );
                ip116s_next_btn.setVisibility( View.GONE );
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isCurrentFrag = true;
        // onStop removed every pending message. A send still in progress is re-armed here with
        // shorter timers: a check in 5 s and a failure in 40 s.
        if( countdown ) {
            isAdd = false;
            handler.sendEmptyMessageDelayed( TIMEOUT_CHECK, 5000 );
            handler.sendEmptyMessageDelayed( TIMEOUT, 40000 );
        }
    }

    public void onEvent( MediaMsgEvent event ) {
        if( !isCurrentFrag )
            return;
        String msg = event.getMsg( );
        // Messages are told apart by substring. The scan reply contains "scan_result_array"; any
        // other message containing "passwd" is read as the key reply.
        if( msg.contains( "scan_result_array" ) ) {
            parseAPWiFi( msg );
        } else if( msg.contains( "passwd" ) ) {
            try {
                // The reply is nested JSON: "message" holds a JSON string whose "response" holds
                // another JSON string carrying "passwd". A missing field lands in the catch and
                // leaves passwd_key as it was.
                JSONObject obj = new JSONObject( msg );
                String message = obj.getString( "message" );
                JSONObject obj2 = new JSONObject( message );
                String response = obj2.getString( "response" );
                JSONObject obj3 = new JSONObject( response );
                passwd_key = obj3.getString( "passwd" );
                if( null != passwd_key ) {
                    passwd_key = passwd_key.replaceAll( "/", "_" );
                }
            } catch( JSONException e ) {
                e.printStackTrace( );
            }
        }
    }

    /**
     * Parses a scan reply of the same nested shape as the passwd reply. The innermost object
     * carries device_id, which is stored here and in the app cache, and scan_result_array, whose
     * elements are JSON strings of objects with ssid, rssi and auth_mode. Any JSONException leaves
     * the list as far as it got and skips the view update.
     */
    public void parseAPWiFi( String msg ) {
        try {
            JSONObject obj = new JSONObject( msg );
            String message = obj.getString( "message" );
            JSONObject obj2 = new JSONObject( message );
            String response = obj2.getString( "response" );
            JSONObject obj3 = new JSONObject( response );
            deviceId = obj3.getString( "device_id" );
            MainApplication.mApp.getCache( ).setIP116DeviceId( deviceId );
            String scanResultArray = obj3.getString( "scan_result_array" );
            final JSONArray jsonArray = new JSONArray( scanResultArray );
            // The list is cleared before refilling, so each reply replaces the previous scan
            // instead of adding to it.
            mWifiLists.clear( );
            for( int j = 0, n = jsonArray.length( ); j < n; j++ ) {
                String js = jsonArray.getString( j );
                JSONObject obj4 = new JSONObject( js );
                Iterator<?> iterator = obj4.keys( );
                IP116sSSIDInfoSeri sSSIDInfoSeri = new IP116sSSIDInfoSeri( );
                while( iterator.hasNext( ) ) {
                    String key = iterator.next( ).toString( );
                    // Empty values are skipped, so an entry with an empty ssid keeps a null SSID
                    // and is dropped below.
                    String value = obj4.getString( key );
                    if( key.equals( "ssid" ) ) {
                        if( null != value && value.length( ) != 0 )
                            sSSIDInfoSeri.setWifiSsid( value );
                    } else if( key.equals( "rssi" ) ) {
                        if( null != value && value.length( ) != 0 )
                            sSSIDInfoSeri.setWifiSingnal( Integer.valueOf( value ) );
                    } else if( key.equals( "auth_mode" ) ) {
                        if( null != value && value.length( ) != 0 )
                            sSSIDInfoSeri.setWifiAuthMode( value );
                    }
                }
                if( sSSIDInfoSeri.getWifiSsid( ) != null ) {
                    mWifiLists.add( sSSIDInfoSeri );
                }
            }
            // 手动输入
            IP116sSSIDInfoSeri sSSIDInfo = new IP116sSSIDInfoSeri( );
            sSSIDInfo.setWifiSsid( "Others" );
            // The manual entry is sorted by a signal of 0. Example: with rssi values -40 and -70
            // the order after sorting is Others, -40, -70, because the comparator puts larger
            // numbers first.
            sSSIDInfo.setWifiSingnal( 0 );
            sSSIDInfo.setWifiAuthMode( "" );
            mWifiLists.add( sSSIDInfo );
            // The list always holds at least the "Others" entry at this point.
            if( mWifiLists.size( ) > 0 ) {
                // Sorting puts stronger signals first. Equal signals compare as equal.
                sortAccountList( mWifiLists );
                // A reply that arrives after detach updates only the list, not the views.
                if( getActivity( ) == null )
                    return;
                // The adapter and view changes are posted to the Handler instead of being done in
                // this callback.
                handler.sendEmptyMessage( UPDATE_WIFI_ADAPTER );
            }
        } catch( JSONException e ) {
            e.printStackTrace( );
        }
    }

    /**
     * A network change while a send is in progress counts as success only when the phone is
     * connected and no longer on the device's access point. WIFI_SUCCESS then fires after 1 s.
     */
    public void onEvent( NetworkChangeEvent event ) {
        if( !isCurrentFrag )
            return;
        if( !countdown ) {
            return;
        }
        if( event.isConnected ) {
            boolean isAPConnected = CheckCurrentSSID( );
            if( !isAPConnected ) {
                isstatus = true;
                handler.sendEmptyMessageDelayed( WIFI_SUCCESS, 1000 );
            } else {
                isstatus = false;
            }
        } else {
            isstatus = false;
        }
    }

    /**
     * Orders entries by signal, largest first. Collections.sort is stable, so entries with equal
     * signal keep their order from the reply.
     */
    public synchronized void sortAccountList( List<IP116sSSIDInfoSeri> list ) {
        if( null != list && list.size( ) > 0 ) {
            Collections.sort( list, new Comparator<IP116sSSIDInfoSeri>( ) {
                @Override
                public int compare( IP116sSSIDInfoSeri object1, IP116sSSIDInfoSeri object2 ) {
                    if( object1.getWifiSingnal( ) < object2.getWifiSingnal( ) ) {
                        return 1;
                    } else if( object1.getWifiSingnal( ) > object2.getWifiSingnal( ) ) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            } );
        }
    }

    /**
     * Fires success only for the device from the scan reply, and only when the account reports
     * online == 1 and auth == 0. Clearing countdown makes the Handler ignore any TIMEOUT or
     * WIFI_SUCCESS still queued.
     */
    public void onEvent( ViewUpdatePageEvent event ) {
        if( !isCurrentFrag )
            return;
        if( !countdown ) {
            return;
        }
        String gid = event.getAccount( ).getGid( );
        int auth = event.getAccount( ).getAuth( );
        if( null == deviceId || deviceId.length( ) == 0 )
            return;
        if( gid.equals( deviceId ) && event.getAccount( ).getOnline( ) == 1 && auth == 0 ) {
            handler.sendEmptyMessageDelayed( DEVICE_ONLINE, 500 );
            countdown = false;
        }
    }

    /**
     * Registers the device with the account once per attempt; isAdd blocks re-entry until a
     * failure or a new send.
     */
    private void addDevice( String deviceId ) {
        if( isAdd ) {
            return;
        }
        isAdd = true;
        NativeAgent.destroyMqtt( deviceId );
        TimeZone tz = TimeZone.getDefault( );
        String timezoneid = tz.getID( );
        // Slashes in the time zone id become dashes for the URL. Example: "Europe/Oslo" becomes
        // "Europe-Oslo".
        timezoneid = timezoneid.replace( "/", "-" );
        String authflag = SystemUtility.AM_AUTH_ADMIN;
        // With a fetched key the flag becomes the admin constant, a colon and the key; otherwise
        // it is the constant alone.
        if( ( passwd_key != null ) && !passwd_key.isEmpty( ) ) {
            authflag = authflag + ":" + passwd_key;
        }
        final String addDeviceUrl = SystemUtility.addDevice2( email, deviceId, timezoneid, authflag, "", "", "" );
        MySSLSocketFactory sslFactory = SystemUtility.getMySSLSocketFactory( );
        AsyncHttpClient client = new AsyncHttpClient( );
        client.setSSLSocketFactory( sslFactory );
        client.get( addDeviceUrl, new AsyncHttpResponseHandler( ) {
            // Success only refreshes the device list and sets the activity's flag. Moving to the
            // success page still waits for the online event.
            public void onSuccess( int statusCode, org.apache.http.Header[] headers, byte[] response ) {
                handler.removeMessages( WIFI_SUCCESS );
                IP116sNetConfActivity.is_AP_ADD_OK = true;
                String password = MainApplication.mApp.getCache( ).getPassword( );
                EventBusFactory.postEvent( new GetDeviceList( getActivity( ), email, password ) );
                return;
            }

            public void onFailure( int statusCode, org.apache.http.Header[] headers, byte[] errorResponse, Throwable e ) {
                // Clearing isAdd lets a later WIFI_SUCCESS retry the request. A failure with no
                // body ends here.
                isAdd = false;
                if( errorResponse == null ) {
                    return;
                }
                String response = new String( errorResponse );
                try {
                    // The error body's status is read and logged; no branch changes state.
                    JSONObject obj = new JSONObject( response );
                    String status = obj.getString( "status" );
                    LOG.i( "Push getDeviceList1" + status );
                    if( null == status || status.length( ) == 0 )
                        return;
                    else if( status.equals( "468" ) ) {
                    } else {
                    }
                } catch( JSONException e2 ) {
                    e2.printStackTrace( );
                }
            };
        } );
    }

    @Override
    public void onStop( ) {
        super.onStop( );
        isCurrentFrag = false;
        // Stopping cancels the scan polling, the checks and the timers. onResume restarts only the
        // countdown timers, not the scan polling.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy( ) {
        // The keep-screen-on flag is cleared before super.onDestroy, while the activity reference
        // is still reachable.
        getActivity( ).getWindow( ).clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        super.onDestroy( );
        EventBusFactory.getInstance( ).unregister( this );
    }

    /**
     * Returns true while the phone is still on the device's access point. The first path needs a
     * connected active network and WiFi enabled. In any other case, including an exception, the
     * result comes from CheckCurrentSsidAndroid9.
     */
    private boolean CheckCurrentSSID() {
        try {
            WifiManager wifi_service = (WifiManager) getActivity( ).getApplicationContext( ).getSystemService( Context.WIFI_SERVICE );
            boolean isNetworkAvailable = isNetworkAvailable( );
            boolean wifiEnabled = wifi_service.isWifiEnabled( );
            WifiInfo wifiinfo = null;
            String currentSSID = null;

            if( isNetworkAvailable && wifiEnabled ) {
                wifiinfo = wifi_service.getConnectionInfo( );
                currentSSID = wifiinfo.getSSID( );
                if( null != currentSSID ) {
                    currentSSID = currentSSID.replace( '"', ' ' );
                    currentSSID = currentSSID.trim( );
                    // The phone counts as still on the device's own access point only when the
                    // cleaned SSID starts with the prefix tested here. Quotes become spaces and
                    // the ends are trimmed, so a value like "\"selnevik P70-1\"" becomes selnevik
                    // P70-1 and matches at index 0.
                    if( currentSSID.indexOf( "selnevik P70" ) == 0 ) {
                        return true;
                    }
                }
            }
        } catch( Exception e ) {
        }
        return CheckCurrentSsidAndroid9();
    }

    /**
     * Finds the current SSID by matching the connection's network id among the configured
     * networks. Any exception leaves an empty name, which fails the prefix test and returns false.
     */
    private boolean CheckCurrentSsidAndroid9() {
        String currentSSID = "";
        try {
            final WifiManager mWifiManager = (WifiManager) MainActivity.context
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager != null ){
                final int netId = mWifiManager.getConnectionInfo().getNetworkId();
                for(WifiConfiguration wifiConfig : mWifiManager.getConfiguredNetworks()) {
                    if(wifiConfig.networkId == netId) {
                        currentSSID = wifiConfig.SSID;
                        LOG.e("AAAAA ssid===" + currentSSID);
                    }
                }
            }
        } catch( Exception e) {
        }
        if( null != currentSSID ) {
            currentSSID = currentSSID.replace( '"', ' ' );
            currentSSID = currentSSID.trim( );
            if( currentSSID.indexOf( "selnevik P70" ) == 0 ) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when an active network exists and reports connected. Any exception gives false.
     */
    private boolean isNetworkAvailable( ) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) getActivity( ).getSystemService( Context.CONNECTIVITY_SERVICE );
            NetworkInfo info = connectivity.getActiveNetworkInfo( );
            if( info != null ) {
                if( info.isConnected( ) ) {
                    return true;
                }
            }
        } catch( Exception e ) {
            return false;
        }
        return false;
    }

    public void onEvent( EventMessage event ) {

    }

}
