/*
 * Bridges Java and the native media, P2P and MQTT libraries: thin wrappers forward to native
 * methods, and the callback methods turn incoming events into EventBus posts and account status
 * updates. A static instance field holds the most recently constructed agent, and getInstance
 * returns it. Rendering state is shared through the static device-to-view map and through
 * mGLSurfaceView, the single view that onVideoCallBack and zoomView redraw. onStartYUVPlay shows
 * the live path: select the view, connect, start the player with this object and CALLBACK, then
 * start live streaming. Decoded snapshots are cached by sequence number in imageCache.
 */
package com.base.jninative;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.ImageView;

import com.base.avplayer.DeviecesGLRenderer;
import com.base.avplayer.GLRenderer;
import com.base.database.Account;
import com.base.database.IP116sSdTime;
import com.base.database.SelnevikManager;
import com.base.event.CallSnapEvent;
import com.base.event.MediaMsgEvent;
import com.base.event.OnConnectCallbackDIB;
import com.base.event.OnDisconnectCallbackDIB;
import com.base.event.OnMessageCallbackDIB;
import com.base.event.P2PstatusEvent;
import com.base.event.PlayBackEvent;
import com.base.event.PlayerEvent;
import com.base.event.PlayerPTSEvent;
import com.base.event.PlayerTimeEvent;
import com.base.event.VideoSizeEvent;
import com.base.utils.EventBusFactory;
import com.base.utils.FGI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/*
JNINativeAgent -- JNI 操作主类
* */
public class NativeAgent
{

    public GLSurfaceView mGLSurfaceView;
    /**
     * Passed to onStartPlayer as a method name and matching onImageFrameCallBack, so renaming that
     * method means changing this string too.
     */
    public static final String CALLBACK = "onImageFrameCallBack";
    /**
     * Every constructor overwrites this, so getInstance returns the latest agent built, not
     * necessarily the first.
     */
    private static NativeAgent instance = null;
    /**
     * Assigned only through setJinNativeCallBack.
     */
    private JinNativeCallBack mNativeCallBack;

    /**
     * Static, so every agent shares it; keyed by device id and filled by initDevicesABView and
     * initOneABView, with a later view replacing an earlier one for the same device.
     */
    public static  HashMap<String, GLSurfaceView> mGLSurfaceViewHMap = new HashMap<String, GLSurfaceView>();  // 多路渲染Render集合
    public static  HashMap<String, DeviecesGLRenderer> mGLRendererHMap = new HashMap<String, DeviecesGLRenderer>();  // 列表渲染Render集合
    private DeviecesGLRenderer mGLRenderer = null;                               // 单路渲染Render
    /**
     * Keys are snapshot sequence numbers as decimal strings, so seq 7 is stored under "7", the
     * same form DisplayImage expects as its url argument.
     */
    public HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();  // 截图Bitmap集合
    /**
     * One list instance that onPlayBackSdTimeCallBack clears, refills and then passes in each
     * PlayBackEvent it posts.
     */
    private ArrayList<IP116sSdTime> sdTimeList = new ArrayList<IP116sSdTime>();
    public String mDeviceID;
    /**
     * Synchronized only on this getter; callers must hold the lock on this agent while using the
     * returned map.
     */
    public final synchronized HashMap<String, Bitmap> getImgaCacheMap() {
        return this.imageCache;
    }
    public void setJinNativeCallBack( JinNativeCallBack callBack ) {
        mNativeCallBack = callBack;
    }
    public NativeAgent() {
        instance = this;
    }
    public NativeAgent( JinNativeCallBack callBack ) {
        instance = this;
    }
    /**
     * Creates an agent only if no constructor has run yet; there is no synchronization.
     */
    public static NativeAgent getInstance() {
        if (instance == null) {
            instance = new NativeAgent();
        }
        return instance;
    }
    //用于动态设备更新设备
    public Account updateDeviceAccount( String gid){
        // For an unknown gid, the MQTT client under that id is destroyed and null is returned, so
        // callers must check for null.
        Account account = SelnevikManager.getAccountManager().getAccount( gid );
        if ( account == null) {
            destroyMqtt(gid);
            Log.e("destroyMqtt", "gid =  " + gid );
        }
        return account;
    }
    /**
     * Native methods below resolve only after their libraries are loaded, so this must run before
     * any of them; the three are loaded in this fixed order.
     */
    public static void LoadLibraries() {
        System.loadLibrary("QBase");
        System.loadLibrary("webrtc_audio");
        System.loadLibrary("AVPlayer");
    }
    /**
     * Type 0 posts a message event with the payload as text; type 1 marks the account named by
     * clientId as MQTT status 1 and posts a connect event; type 2 posts a disconnect event; other
     * types are ignored. The api field is always an empty string.
     */
    public void onServerMsgCallback( int type , String clientId ,String topic  , byte[] data ) {
        // Decodes the bytes with the platform default charset.
        String _str_msg = new String(data);
        if (type == 0) {
            OnMessageCallbackDIB event = new OnMessageCallbackDIB( clientId,"" ,topic , _str_msg);
            EventBusFactory.getInstance().post(event);
        } else if (type == 1) {
            if ( clientId != null && !clientId.isEmpty() ) {
                Account account = SelnevikManager.getAccountManager().getAccount( clientId );
                if ( account != null ) { account.setMqttStatus( 1 ); }
            }
            OnConnectCallbackDIB event = new OnConnectCallbackDIB( clientId ,""  , 1 );
            EventBusFactory.getInstance().post(event);
        } else if (type == 2) {
            OnDisconnectCallbackDIB event = new OnDisconnectCallbackDIB( clientId,""  );
            EventBusFactory.getInstance().post(event);
        }
    }
    /**
     * For types 20 and 21 the payload text is an account id: after the status event is posted,
     * that account's P2P flag is set to true or false. Type 22 posts only a status event. Every
     * other type, including 10, 11 and 100, posts a MediaMsgEvent with the raw type.
     */
    public void onP2PMsgCallBack(int type, byte[] data) {
        String _str_Msg = new String(data);
        if ( type == 10 ) {
            EventBusFactory.getInstance().post(new MediaMsgEvent(type,_str_Msg));
        } else if (type == 11 ) {
            EventBusFactory.getInstance().post(new MediaMsgEvent(type,_str_Msg));

        } else if (type == 20 ) {  // EVENT_P2P_CONNECTED
            EventBusFactory.getInstance().post(new P2PstatusEvent(20,_str_Msg));
            Account account = SelnevikManager.getAccountManager().getAccount( _str_Msg );
            if ( account != null ) {
                account.setP2PConnect(true);
            }
        } else if (type == 21) {    // EVENT_P2P_DISCONNECT
            EventBusFactory.getInstance().post(new P2PstatusEvent(21,_str_Msg));
            Account account = SelnevikManager.getAccountManager().getAccount(_str_Msg);
            if ( account != null ) {
                account.setP2PConnect(false);
            }
        } else if (type == 22 ) {
            EventBusFactory.getInstance().post(new P2PstatusEvent(22,_str_Msg));
        } else if ( 100 == type ) {
            EventBusFactory.getInstance().post(new MediaMsgEvent(type,_str_Msg));
        } else {
            EventBusFactory.getInstance().post(new MediaMsgEvent(type,_str_Msg));
        }
    }
    /**
     * Type 0 redraws mGLSurfaceView, if set, and posts the time. Type 1 posts the time cast to
     * int, so 4294967297L becomes 1. Type 2 posts the constant 2. Other types post nothing.
     */
    public void onVideoCallBack(int type, long time) {
        if ( 0 == type ) {
            if ( this.mGLSurfaceView != null ) {
                this.mGLSurfaceView.requestRender();
            }
            PlayerTimeEvent event = new PlayerTimeEvent(time);
            EventBusFactory.getInstance().post(event);
        } else if ( 1 == type ) {
            PlayerEvent event = new PlayerEvent((int)time);
            EventBusFactory.getInstance().post(event);
        } else if ( 2 == type ) {
            PlayerEvent event = new PlayerEvent(type);
            EventBusFactory.getInstance().post(event);
        } else if ( 3 == type ) {
            int iconnType = (time < 0 ? -1 : (time == 0 ? 0 : 1));
        }
    }
    public void onVideoYUVWidthHeightCallBack(int type, int w ,int h ,int t) {
        VideoSizeEvent event = new VideoSizeEvent(type,w,h,t);
        EventBusFactory.getInstance().post(event);
    }
    public void onPlaybackCallBack(int pts) {
        PlayerPTSEvent event = new PlayerPTSEvent(pts);
        EventBusFactory.getInstance().post(event);
    }
    /**
     * Reads the first count entries of both arrays, so each array needs at least count elements. A
     * record type of 0 maps to "01" and any other value to "02", so {0, 3} gives "01" then "02".
     */
    public void onPlayBackSdTimeCallBack(int type, int count,int[] time,int[] recodType) {
        sdTimeList.clear();
        for (int i = 0; i < count ; i++) {
            IP116sSdTime sdTime = new IP116sSdTime();
            sdTime.setTime(time[i]);
            if (recodType[i] == 0) {
                sdTime.setRecdType("01");
            } else {
                sdTime.setRecdType("02");
            }
            sdTimeList.add(sdTime);
        }

        PlayBackEvent playEvent = new PlayBackEvent(type,count,sdTimeList);
        EventBusFactory.getInstance().post(playEvent);

    }
    /**
     * Returns early for null data, a len of zero or less, or a negative seq; len is checked only
     * for being positive, and decoding uses data.length.
     */
    public void onMediaImageCallBack(byte[] data, int len, int seq) {
        if (data != null && len > 0) {
            if (seq < 0) {
                return;
            }
        }
        else
        {
            return;
        }

        // decodeByteArray returns null for bytes it cannot decode, and such frames are dropped
        // without being cached or posted.
        Bitmap snapshot = BitmapFactory.decodeByteArray( data, 0, data.length );

        if ( snapshot != null) {

            // Holds the agent's lock, as getImgaCacheMap requires, so that DisplayImage never
            // reads the map during an update.
            synchronized (this) {
                getImgaCacheMap().put("" + seq, snapshot);
            }

            final CallSnapEvent callSnapEvent = new CallSnapEvent(snapshot);
            EventBusFactory.getInstance().post(callSnapEvent);
        }
    }
    /**
     * url is a cache key, meaning a sequence number as a string; a missing key leaves the view
     * unchanged.
     */
    public void DisplayImage( ImageView view, String url ) {
        final Bitmap bitmap;
        synchronized (this) {
            bitmap = getImgaCacheMap().get(url);
        }
        if (bitmap != null ) {
            view.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }
    /**
     * Sets up an OpenGL ES 2.0 view that draws only when requestRender is called, then records it
     * so that onStartYUVPlay and updateGlView can find it. GLSurfaceView needs
     * setEGLContextClientVersion before setRenderer, and setRenderMode after it.
     */
    public void initDevicesABView( String device, GLSurfaceView view ) {
        view.setClickable(false);
        view.setEGLContextClientVersion(2);
        view.setRenderer( new DeviecesGLRenderer( device ) );
        view.setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );
        view.requestRender();
        // 将GLSurfaceView 放进集合中
        NativeAgent.mGLSurfaceViewHMap.put( device , view );
    }
    /**
     * Also makes this view the current redraw target. A null view is still put in the map,
     * replacing any earlier view for that device.
     */
    public void initOneABView( String device, GLSurfaceView view ) {
        this.mGLSurfaceView = view;

        if( null != mGLSurfaceView )
        {
            mGLSurfaceView.setFocusable(true);
            mGLSurfaceView.setLongClickable(true);
            mGLSurfaceView.setEGLContextClientVersion( 2 );
            GLRenderer renderer = new GLRenderer( device );
            mGLSurfaceView.setRenderer( renderer );
            mGLSurfaceView.setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );
            mGLSurfaceView.requestRender();
        }

        // 将GLSurfaceView 放进集合中
        NativeAgent.mGLSurfaceViewHMap.put( device , mGLSurfaceView);

    }
    /**
     * An unknown device id sets the target to null, and onVideoCallBack and zoomView then skip
     * redrawing.
     */
    public void updateGlView( String deviceId ) {
        this.mGLSurfaceView = mGLSurfaceViewHMap.get( deviceId );
    }
    /**
     * 开启实时播放
     */
    public void onStartYUVPlay( String deviceId ) {
        // The view is selected first so that onVideoCallBack redraws the right surface. onConnect
        // initialises the player and connects, and only after that are the player and live
        // streaming started.
        this.mGLSurfaceView = mGLSurfaceViewHMap.get( deviceId );
        this.onConnect( deviceId ,0 );
        this.onStartPlayer(false , this, CALLBACK,0);
        avStartLive();
    }
    /**
     * 同步获取当前每路的ImageView 截图
     */
    public void onStartImagePlay( String deviceId ) {
        //建立连接
        onConnect(deviceId , 0 );
        //开启实时渲染层回调
        onStartPlayer(true ,this , CALLBACK,0);
        //开启实时播放
        avStartLive();
    }

    public void StepViewGlRender(String deviceId, float dx, float dy, float scale ) {
        stepGlRender(deviceId ,dx,dy,scale );
    }
    /**
     * 每个摄像头分配一个 deviceId 渲染层  实现不同层的渲染需求
     */
    public void InitDeviceView( String deviceId , int nIs180, int camera_pixel) {
        // Model code: DB30 gives 3, Pt180H gives 1, and everything else gives 0, P70 included. The
        // DB20 check then overrides to 2, so a device that matches both DB30 and DB20 ends with 2.
        int model = 0;
        if ( FGI.INSTANCE.isDB30Device( deviceId ) ) {
            model = 3;
        } else if ( FGI.INSTANCE.isPt180HDevice( deviceId ) ) {
            model = 1;
        }
        else if (FGI.INSTANCE.isP70Device(deviceId)) {
        }
        model = FGI.INSTANCE.isDB20Device(deviceId) ? 2 : model;
        initGlRender( deviceId, model ,nIs180,camera_pixel);
    }
    /**
     * A null user returns without connecting. The defaults are model 1 and codec flag 0, unlike
     * InitDeviceView, whose default model is 0. DB30 sets 3 and 2, Pt180H keeps the defaults, P70
     * sets 0 and 0, and DB20 then overrides to 2 and 0.
     */
    public void onConnect(String User,int iport ){
        if( null == User ) {
            return ;
        }
        // Embeds the device id in a fixed path template, which is passed to avConnect as its attr
        // argument.
        String URL = "00s/01/x/300/" + User +"/post/111";

        this.initPlayer();
        int defaulth264 = 0;
        int model = 1;
        if ( FGI.INSTANCE.isDB30Device( User ) ) {
            model = 3;
            defaulth264 = 2;
        }else if ( FGI.INSTANCE.isPt180HDevice( User ) ) {

        } else if (FGI.INSTANCE.isP70Device(User)) {
            model = 0;
            defaulth264 = 0;
        }
        if(FGI.INSTANCE.isDB20Device(User)) {
            model = 2;
            defaulth264 = 0;
        }
        // initPlayer has already run above, so each connect reinitialises the player first.
        this.avConnect( User , URL,model, defaulth264 ,iport);
    }
    /**
     * 开启 ImageView 并未为直接返回 byte[] 在 onVideoCallBack中并返回type =0
     */
    public void startPlayer() {
        // Starts the player in non-image mode, then starts live streaming.
        this.startPlay();
        avStartLive();
    }
    /**
     * 开启
     */
    public void startPlay() {
        this.onStartPlayer(false , this ,CALLBACK,0);
    }
    /**
     * deviceId: 设备ID
     * po_StateTime: 开始时间
     * po_EndTime: 结束时间
     */
    public void startPlayBack( String deviceId ,int ntype, int po_StateTime, int po_EndTime ) {
        // The player starts before playback is requested. ntype becomes avStartPlayback's
        // playbackScale argument, and the int times are widened to long.
        this.startPlay();
        this.avStartPlayback(ntype, deviceId, po_StateTime, po_EndTime);
    }
    /**
     * filePathSD : SD卡文件夹
     * fileName ：文件名
     */
    public void startSave( String filePathSD,String fileName) {
        // Creates the folder and any missing parents, then records MP4 to folder/fileName.
        File file = new File(filePathSD);
        if(!file.exists()){
            file.mkdirs();
        }
        this.onStartRecordMP4(filePathSD + "/" + fileName);
    }
    /**
     * filePathSD : SD卡文件夹
     * fileName ：文件名
     */
    public void snapshot( String filePathSD ,String fileName) {
        // Same folder handling as startSave, but writes a single snapshot to the joined path.
        File file = new File(filePathSD);
        if(!file.exists()){
            file.mkdirs();
        }
        this.onSnapshot( filePathSD + "/" + fileName );
    }
    public void startAudioIn() {
        this.onStartAudio();
    }
    public void stopAudioIn() {
        this.onStopAudio();
    }
    public void setAudioMute(int sMute) {
        this.onAudioMute( sMute );
    }
    /**
     *
     * AV 全部断开
     *
     */
    public void stopPlayer() {
        // Stops the AV session before the player, whereas stopPlayerOnly never calls avStop.
        avStop();
        onStopPlayer();
    }
    /**
     *
     * Player 全部断开
     *
     */
    public void stopPlayerOnly() {
        onStopPlayer();
    }

    /**
     * Zoom goes to static GLRenderer state rather than to any one device's renderer, and only the
     * current view is redrawn.
     */
    public void zoomView(float scale , float x, float y ) {
        GLRenderer.zoom( scale , x ,y );
        if ( this.mGLSurfaceView != null ) {
            this.mGLSurfaceView.requestRender();
        }
    }

    /**
     * Forwards to the static native init; whichVer arrives there as lcdType.
     */
    public void InitView(int screenWidth, int screenHeight, int whichVer) {
        init(screenWidth, screenHeight, whichVer);
    }
    public void StepView(float disX, float disY, float scale) {
        step( disX, disY, scale );
    }

    /**
     * Forwards the ssid as avAddLocalDevice's userName argument.
     */
    public void FindDevice(String ssid) {
        avAddLocalDevice(ssid);
    }
    public void ScanLocalDevice() {
        avScanLocalDevice();
    }
    public void getWifiAndSetTimeZone(String user, String pass) {
        avGetWifiAndSetTimeZone(user,pass);
    }
    public void sendWiFiSet(int operation, String ssid, String password,String authMode,String userAccount) {
        avSetWifi(operation,ssid,password,authMode,userAccount);
    };

    /**
     * Native registration of callbacks, forwarded without any arguments.
     */
    public void NativeSetCallBack() {
        setCallBack();
    }
    /**
     * These MQTT wrappers forward directly to static natives keyed by client id, the same key that
     * updateDeviceAccount passes to destroyMqtt.
     */
    public void NativeAddMqttClientDIB(final String id, final String url,int port, final String user, final String pass, final String msgId , final String topic) {
        addMqttClient(id,url,port,user,pass,msgId,topic);
    }
    public void NativeSubscribeTopicDIB(String clientID,String topic ) {
        onMqttSubTopic(clientID,topic);
    }
    public void NativeRemoveMqttDIB(String clientID,String topic) {
        onMqttUnSubTopic(clientID,topic);
    }
    public void NativeDestroyMqttDIB(String clientID) {
        destroyMqtt(clientID);
    }
    public void NativePublishMessage(String clientID,String topic ,String data ) {
        onMqttPublishMsg(clientID,topic ,data);
    }
    /**
     * utcSec is passed through unchanged as a long.
     */
    public void onGetPasswdFetch(String userAccount,long utcSec ) {
        avGetPasswdFetch(userAccount ,utcSec);
    }
    public void stopSave(){
        onStopRecordMP4();
    }
    public void onSnapshot() {
        avSnapshot();
    }
    public void onAnswer(int nIrid) {
        avAnswer( nIrid );
    }

    public void onDisConnect(){
        avDisConnect();
    }

    public static native void initNative();
    public native void setCallBack();

    // Frame callback invoked by name from native code; frames are not processed here
    public int onImageFrameCallBack(int type, byte[] yBuf, int len, int w , int h  ,long time,int  seq, int t) {
        // JNI finds a method by its name and signature, so this parameter list must not change; it
        // always returns 0.
        return 0;
    }

    // TcpSokect -->
    public native int creatTcpSocket(final String ip, final int port );
    /**
     * The TCP and UDP socket natives return int status codes, and no wrapper here checks them.
     */
    public native int closeTcpSockt();

    public native int sendTcpMsg(final String msg, int len );

    //upd ->
    public native int closeUdpSockt();
    public native int creatUdpSocket(final String ip, final int port );
    public native int startUdpRecv();

    // Player --
    public static native void init( final int viwWidth, final int viwHeight ,final int lcdType );
    /**
     * Called by InitDeviceView with the model code worked out there, 0 to 3.
     */
    public static native void initGlRender( final String deviceId,int model, int nIs180,int camera_pixel);
    public static native void onSendP2pMsg( final String msgLength );
    public native void initPlayer();
    /**
     * Every call here passes this agent and CALLBACK; isImage is true only from onStartImagePlay.
     */
    public static native int onStartPlayer( boolean isImage,Object obj, final String method ,int nPffset);
    public static native int onStopPlayer();
    public static native void step( final float disX, final float disY,final float scale );
    public static native void stepGlRender( final String deviceId, final float disX, final float disY,final float scale );

    // AV -->
    public native int avInit(final String User,final int iport ,final String password ,final int Model );
    /**
     * Called only by onConnect, after initPlayer, with the model and codec flag chosen there.
     */
    public native int avConnect( String clientID , String attr,int model ,int defaultCH264,int iport);
    public static native int avStartLive();
    /**
     * Takes long times, while startPlayBack supplies int values.
     */
    public static native void avStartPlayback( int playbackScale,String deviceId,long po_StateTime,long po_EndTime );
    public static native int avAddLocalDevice( final String userName );
    public static native int avScanLocalDevice();
    public static native int avNotificationHistory(int op,int SDorFlash,int streamType);
    public static native int avSendPTZ(int uiChannel ,int ptzAction ,int ptzSpeed ,int opParams);
    public static native int avGetPlaybackTimeRange(int channelIndex);
    public static native int avStop();
    public static native void avStopAllInstance();
    public static native int avAnswer(final int nAnswer);
    public static native int avDisConnect();
    public static native int avGetWifiAndSetTimeZone( String userName,String pass);
    public static native int avSetWifi(int operation,String ssid,String password,String authMode ,String userAccount);
    public static native int avScanWifi();
    public static native int avSnapshot();
    public static native int avTimeZone( String tmeZone );
    public static native int avPausePlayback();
    public static native int avResumePlayback();
    public static native int avMountSet( int nIndex );
    public static native int avPlaybackQuick( int nFastSpeed );
    /**
     * Takes the device id and a long time.
     */
    public static native void avSeekPlayback( String deviceId , long time );
    public static native int avGetPasswdFetch( String userAccount ,long utcSec );
    // Player -->
    public native int onStartRecordMP4( final String path );
    public native int onStopRecordMP4();
    public native int onStartAudio();
    public native int onStopAudio();
    public native int onSnapshot(final String path );
    public native int onAudioMute( final int mute);

    /**
     * MQTT natives are static and keyed by client id; destroyMqtt is also reached from
     * updateDeviceAccount and NativeDestroyMqttDIB.
     */
    public static native int addMqttClient(String clientID,String host,int port , String user , String pass, String msgId ,String topic);
    public static native int destroyMqtt( final String deviceId );
    /**
     * Has no Java wrapper here, so callers invoke it directly.
     */
    public static native int destroyAllMqtt();
    public static native int reconnectMqtt( final String API );
    public static native int disconnectMqtt( final String API );
    public static native int onMqttUnSubTopic( final String API ,  final String topic );
    public static native int onMqttSubTopic( final String API , final  String topic );
    public static native int onMqttPublishMsg( final String API , final String topic, final String msg );
}
