/*
 * Builds the server endpoint strings the app requests, by joining a base address held on CGI with
 * slash-separated path segments such as a customer id, package name, user email, a token and a
 * Unix timestamp in seconds. Base addresses, tokens and device values are shared mutable fields on
 * CGI, and this object reads and fills them rather than keeping its own copies. Most builders
 * first call checkMuacIP_AMToKen, which fills UAC_IP, UAC_TOKEN and PSB_IP from the CM.mCache
 * values while those fields are still null. initApiAmUrl has to run before AM_userReg_URL is read,
 * and it also sets the LOCAL_IP, APP_VERSION and UUID values that later builders embed. Segments
 * go in exactly as given, with no encoding, so a value that contains '/' adds extra path segments.
 */
package com.base.data

import android.content.Context
import android.os.Build
import com.base.utils.FGI
import com.base.utils.FakeX509TrustManager
import com.base.utils.Log

/**
 * Singleton URL factory. Apart from AM_userReg_URL, every value it uses is read from or written to
 * CGI, so results depend on what was stored there earlier.
 */
object APIURL {


    private val LOG = Log.log


    //登陆
    val Cloud_login_URL : String get() = CGI.CLOUD_IP + "/login"

    //清除告警
    val Cloud_alermDel_URL : String get() = CGI.CLOUD_IP + "/alerm/del"

    //获取告警事件列表
    val Cloud_alermEventList_URL : String get() = CGI.CLOUD_IP + "/alerm/event/list"

    //（小情景）Alarm setting 时候保存设置。并且下发
    val Cloud_alermSetInfo_URL : String get() = CGI.CLOUD_IP + "/alerm/set/info"

    //注册
     var AM_userReg_URL : String = "https:://xxx"

    //初始化注册地址：缓存的reach地址为空，或默认REACH_IP不含https时，使用默认REACH_IP
    fun initApiAmUrl(cxt: Context) {
        // Gives null when CM.mCache itself is null, because of the safe call, as well as when the
        // cached field is unset.
        val amReachNewIP = CM.mCache?.amReachNewIP
        val reachIP = if (amReachNewIP.isNullOrBlank() || !CGI.REACH_IP.contains("https://")) CGI.REACH_IP else amReachNewIP
        // These three assignments are side effects that other builders rely on: AM_userLogin_URL
        // embeds APP_VERSION and UUID, and AM_psbRemoveSub embeds UUID.
        CGI.LOCAL_IP = FGI.GetHostIp(cxt)
        CGI.APP_VERSION = FGI.getAppVersion(cxt)
        CGI.UUID = FGI.getMyUUID(cxt)
        // Milliseconds divided by 1000 with integer division, so 1234567 ms becomes the segment
        // 1234.
        val time = System.currentTimeMillis() / 1000
        // Overwrites the stored registration URL. Until this runs, AM_userReg_URL holds its
        // initial literal. The result has the shape
        // reach/uib/GET/userReg/customer/package/android/uuid/ip/ts.
        AM_userReg_URL = reachIP +
                "/uib/GET/userReg/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/android/" +
                CGI.UUID +
                "/" +
                CGI.LOCAL_IP +
                "/" +
                time
    }

    //uac - SET - userLogin
    fun AM_userLogin_URL(mUserEmail: String): String {
        FakeX509TrustManager.allowAllSSL()
        // Makes sure UAC_IP is filled before it is read as the base. This endpoint authenticates
        // with LOGIN_TOKEN, not UAC_TOKEN.
        checkMuacIP_AMToKen()
        val time = System.currentTimeMillis() / 1000
        // The "//" after the email leaves an empty path segment before the app version. The tail
        // carries APP_TYPE, language and APP_NAME after the timestamp.
        return CGI.UAC_IP +

                "/uac/SET/userLogin/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                mUserEmail +
                "//" +
                CGI.APP_VERSION +
                "/" +
                CGI.UUID +
                "/" +
                CGI.LOGIN_TOKEN +
                "/" +
                time +
                "/" +
                CGI.APP_TYPE+
                "/" +
                CGI.language+
                "/"+
                CGI.APP_NAME
    }

    //uac - GET - listDevice
    //  /uac/GET/listDevice/<dcid>/<cid>/<email>/<auth>/<ts>
    fun AM_listDevice_URL(email:String): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // AM_DCID_CUSTOMERID and AM_PACKAGE_NAME fill the dcid and cid positions of the pattern
        // above, and UAC_TOKEN fills auth.
        return CGI.UAC_IP +
                "/uac/GET/listDevice/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "/" +
                CGI.UAC_TOKEN +
                "/" +
               time
    }

    //PSB setDcInfo_URL获取配网小情景相关信息
    fun PSB_setDcInfo_URL(): String {
        FakeX509TrustManager.allowAllSSL()
        checkMuacIP_AMToKen()
        // Uses PSB_IP as the base rather than UAC_IP, and it has no parameters, only a trailing
        // slash.
        return CGI.PSB_IP + "/psb/setDcInfo/"
    }

    /**
     * Fills each field only while it is null. A non-null value, even an empty string, is kept, so
     * a later change in the cache is not picked up unless the field is reset to null. If the cache
     * also has no value, the field stays null and the string concatenation in the callers yields
     * the text "null" at the front.
     */
    fun checkMuacIP_AMToKen() {
        if (CGI.UAC_IP == null) {
            // The safe call leaves UAC_IP null when CM.mCache is null.
            CGI.UAC_IP = CM.mCache?.aMuacIP
        }
        if (CGI.UAC_TOKEN == null) {
            // Fills the token used as the auth segment by most uac builders. The login,
            // registration and logout builders use LOGIN_TOKEN instead.
            CGI.UAC_TOKEN = CM.mCache?.amToken
        }

        if (CGI.PSB_IP == null) {
            // Only PSB_setDcInfo_URL reads PSB_IP as a base. The psb paths further down are built
            // on UAC_IP.
            CGI.PSB_IP = CM.mCache?.aMpsbIP
        }
    }

    //uac - GET - getUserPhoto 获取用户头像
    //  /uac/GET/getUserPhoto/<dcid>/<cid>/<email>/<role>/<auth>/<ts> role添加
    fun AM_getUserPhoto_URL(email:String): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // The fixed "/admin/" segment fills the role position of the pattern above.
        return CGI.UAC_IP +
                "/uac/GET/getUserPhoto/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "/admin/" +
                CGI.UAC_TOKEN +
                "/" +
                time
    }


    //uac - GET - getUserInfo 获取用户信息
    //  /uac/GET/getUserInfo/<dcid>/<cid>/<email>/<role>/<auth>/<ts>
    fun AM_getUserInfo_URL(email:String): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // The "//" leaves the role position empty, unlike AM_getUserPhoto_URL, which sends
        // "admin".
        return CGI.UAC_IP +
                "/uac/GET/getUserInfo/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "//" +
                CGI.UAC_TOKEN +
                "/" +
                time
    }


    //登录时的隐私政策
    //uac -privacy
    fun AM_setPrivacy_URL(email: String):String{
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        // Has no customer id and no timestamp. The segments run email, APP_NAME, then UAC_TOKEN.
        return CGI.UAC_IP +
                "/uac/setPrivacy/" +
                email +
                "/"+
                CGI.APP_NAME +
                "/"+
                CGI.UAC_TOKEN
    }

    /***************************************注册的接口********************************************/
    //重新发送注册邮件
    //  /uac/SET/uResendAct/<dcid>/<cid>/<email>/<auth>/<ts>/<mt>
    fun AM_sendResendAct_URL(email:String): String {
        // This builder does not call checkMuacIP_AMToKen, so UAC_IP must already have been set by
        // an earlier builder or elsewhere.
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Authenticates with LOGIN_TOKEN and appends APP_TYPE and language after the timestamp,
        // matching the mt position in the pattern.
        return CGI.UAC_IP +
                "/uac/SET/uResendAct/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "/" +
                CGI.LOGIN_TOKEN +
                "/" +
                time +
                "/" +
                CGI.APP_TYPE+
                "/" +
                CGI.language
    }


    //重新发送重置密码邮件
    // /uac/SET/resetPw/<dcid>/<cid> <email> <auth> <ts>
    fun AM_sendResetPw_URL(email:String): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Same segment layout as AM_sendResendAct_URL, with only the action name changed to
        // resetPw.
        return CGI.UAC_IP +
                "/uac/SET/resetPw/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "/" +
                CGI.LOGIN_TOKEN +
                "/" +
                time +
                "/" +
                CGI.APP_TYPE+
                "/" +
                CGI.language
    }


    //注册中心路径
    //      /uac/SET/uCreateAcc/<dcid>/<cid>/<email>/<ip>/<cc>/<token>/<ts>
    fun AM_sendCreateAcc_URL(email:String,code:String,cxt: Context): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // The host IP is read again through FGI.GetHostIp at call time rather than taken from
        // CGI.LOCAL_IP. The verification code sits between the IP and LOGIN_TOKEN.
        return CGI.UAC_IP +
                "/uac/SET/uCreateAcc/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "/" +
               FGI.GetHostIp(cxt) +
                "/" +
                code +
                "/" +

                CGI.LOGIN_TOKEN +
                "/" +
                time
    }

    // /uac/SET/checkVerifyCode/<dcid>/<cid>/<email>/<mt>/<auth>/<ts>
    //验证邮箱code的接口
    fun AM_sendCheckVerifyCode_URL(email:String,code:String): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // The code goes directly after the email, followed by LOGIN_TOKEN and the timestamp.
        return CGI.UAC_IP +
                "/uac/SET/checkVerifyCode/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "/" +
                code+

                "/" +
                CGI.LOGIN_TOKEN +
                "/" +
                time
    }

    // /uac/SET/setPw/<dcid> <cid> <email> <passwd> <auth> <ts>
    fun AM_sendSetPassword_URL(email:String,pwd:String): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // The second argument is placed as its own segment between the email and LOGIN_TOKEN.
        return CGI.UAC_IP +
                "/uac/SET/setPw/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "/" +
                pwd +
                "/" +
                CGI.LOGIN_TOKEN +
                "/" +
                time
    }

    //  手机端注册完，更新信息    userStatusInfo
    //  /uac/SET/userStatusInfo/<dcid>/<cid>/<email>/<auth>/<uname>/<uTEL>/<note>/<sd>/<sver>/<om>/<mid>/<mver>/<mt>/<ts>
    fun AM_sendUserStatusInfo_URL(email:String,pwd:String,userName:String): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // The "//" leaves an empty segment after the email. The fixed literals, the platform name,
        // Build.VERSION.SDK (the API level as a string), language and Build.MODEL follow. The bare
        // null is appended as the four characters "null".
        return CGI.UAC_IP +
                "/uac/SET/userStatusInfo/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "//" +
                userName +
                "/" +
                "1234567890" +
                "/" +
                "a123456" +
                "/" +
                "android" +
                "/" +
                Build.VERSION.SDK +
                "/" +
                CGI.language+
                "/" +
                Build.MODEL+
                "/" +
                null+
                "/" +
                CGI.LOGIN_TOKEN +
                "/" +
                time
    }

                /***************************************修改个人信息的接口********************************************/

    //修改用户头像的接口
//    ./uac/SET/userStatusInfo/<dcid>/<cid>/<email>/<auth>/<uname>/<uTEL>/<note>/<sd>/<sver>/<om>/<mid>/<mver>/<mt>/<ts>
    fun AM_setUserPhoto_URL(email:String,pwd:String,userName:String): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Same path and layout as AM_sendUserStatusInfo_URL, except that the literal "note"
        // replaces Build.MODEL and UAC_TOKEN replaces LOGIN_TOKEN.
        return CGI.UAC_IP +
                "/uac/SET/userStatusInfo/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "//" +
                userName +
                "/" +
                "1234567890" +
                "/" +
                "a123456" +
                "/" +
                "android" +
                "/" +
                Build.VERSION.SDK +
                "/" +
                CGI.language+
                "/" +
                "note"+
                "/" +
                null+
                "/" +
                CGI.UAC_TOKEN +
                "/" +
                time
    }

    //登出账号
    fun AM_userLogOut_URL(email:String,pwd:String,cxt: Context): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Like AM_sendCreateAcc_URL, it looks up the host IP at call time and signs with
        // LOGIN_TOKEN.
        return CGI.UAC_IP +
                "/uac/SET/logout/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "/" +
                FGI.GetHostIp(cxt)+
                "/" +
                CGI.LOGIN_TOKEN +
                "/" +
                time
    }

                /***************************************邮件通知修改接口********************************************/
    //获取邮件推送列表信息
    fun AM_sendPsbInfo_URL(email:String,deviceID:String): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // A psb path built on UAC_IP, not PSB_IP. It has no customer id, and a fixed "android"
        // platform segment follows the package name.
        return CGI.UAC_IP +
                "/psb/getPsbInfo/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                "android" +
                "/" +
                email+
                "/" +
                deviceID+
                "/" +
                CGI.UAC_TOKEN+
                "/" +
                time
    }

    //掉线报警
    fun AM_getLostPhoneCode_URL(): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        // A fixed path with no per-user segments, so any user data has to travel outside the URL.
        return CGI.UAC_IP +
                "/uac/lostcode"
    }
    fun AM_sendLostPhone_URL(): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        // A fixed path on the same base as AM_getLostPhoneCode_URL.
        return CGI.UAC_IP +
            "/uac/lostphone"
    }

    /***************************************Profile接口********************************************/
    //修改用户名字的接口
    fun AM_setUserName_URL(email:String,pwd:String,userName:String): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Identical to AM_setUserPhoto_URL except that it signs with LOGIN_TOKEN. It is also
        // identical to AM_sendUserStatusInfo_URL except that "note" stands where Build.MODEL does
        // there.
        return CGI.UAC_IP +
                "/uac/SET/userStatusInfo/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "//" +
                userName +
                "/" +
                "1234567890" +
                "/" +
                "a123456" +
                "/" +
                "android" +
                "/" +
                Build.VERSION.SDK +
                "/" +
                CGI.language+
                "/" +
                "note" +
                "/" +
                null+
                "/" +
                CGI.LOGIN_TOKEN +
                "/" +
                time
    }

    /***************************************修改密码内部页面********************************************/
    //修改密码
    //uac - changePw
    fun AM_sendChangePassword_URL(): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        // Returns only the base plus "/uac/changePw/". Any parameters have to be supplied by the
        // caller outside this string.
        return CGI.UAC_IP +
                "/uac/changePw/"
    }

    /***************************************feedback内页*******************************/
    //提交反馈
    fun AM_sendFeedBack_URL(): String {
        val reachNewIP = CM.mCache?.amReachNewIP.takeUnless { it.isNullOrBlank() } ?: CGI.REACH_IP
        FakeX509TrustManager.allowAllSSL()
        return reachNewIP +
            "/uac/feedback"
    }


    /***************************账号注销*************************************/
    //uac - SET - /uac/SET/delAcc/<dcid>/<cid>/<email>/<auth>/<ts>
    fun AM_deleteAccount_URL(email:String,pwd:String): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // The "//" leaves an empty segment between the email and UAC_TOKEN. APP_TYPE and language
        // follow the timestamp.
        return CGI.UAC_IP +
                "/uac/SET/delAcc/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "//" +
                CGI.UAC_TOKEN +
                "/" +
                time +
                "/" +
                CGI.APP_TYPE+
                "/" +
                CGI.language
    }

    //uac - SET - addDevice
    fun AM_addDevice_URL(email:String,gid:String,TimeZoneId:String,auth:String,date:String,Time:String,week:String): String {
        // The parameter Time and the local time differ only in case. Time is a caller value placed
        // after date, and time is the Unix seconds placed last.
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Segment order after the email: product model id, gid, auth, date, Time, week,
        // TimeZoneId, UAC_TOKEN, timestamp.
        val resultTem =  CGI.UAC_IP +

                "/uac/SET/addDevice/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "/" +
                CGI.AM_PRODUCTID_MODELID_NEW+
                "/" +
                gid +
                "/" +
                auth+
                "/" +
                date+
                "/" +
                Time+
                "/" +
                week+
                "/" +
                TimeZoneId+
                "/" +
                CGI.UAC_TOKEN+
                "/" +
                time
        return resultTem
    }

    //  /psb/pushEmailCode/<platform>/<email>/<uDeviceID>/<pushEmail>/<token>/<mt>/<ts>
    fun AM_SendPushEmailCode(userEmail:String,pushEmail:String,deviceID:String): String{
        // Calls only checkMuacIP_AMToKen before building. APP_TYPE sits before the timestamp,
        // matching the mt and ts order in the pattern.
        checkMuacIP_AMToKen()
        val time = System.currentTimeMillis() / 1000
        return CGI.UAC_IP +
                "/psb/pushEmailCode/android/" +
                userEmail +
                "/" +
                deviceID +
                "/" +
                pushEmail +
                "/" +
                CGI.UAC_TOKEN +
                "/" +
                CGI.APP_TYPE +
                "/" +
                time

    }





    //  /psb/pushEmailAdd/<platform>/<email>/<uDeviceID>/<pushEmail>/<mt>/<token>
    fun AM_SendAddPushEmail(userEmail:String,pushEmail:String,deviceID:String,emailCode:String): String{
        checkMuacIP_AMToKen()
        val time = System.currentTimeMillis() / 1000
        // The segments run userEmail, deviceID, pushEmail, emailCode, then UAC_TOKEN, and the path
        // ends at the token.
        return CGI.UAC_IP +
                "/psb/pushEmailAdd/android/" +
                userEmail +
                "/" +
                deviceID +
                "/" +
                pushEmail +
                "/" +
                emailCode +
                "/" +
                CGI.UAC_TOKEN

    }





    /************************************share内页接口*********************************************/
    //  1) 列表显示已分享用户信息
    //  /uac/GET/shareList/<dcid>/<cid>/<email>/<auth>/<ts>
    fun AM_Share_GetShareAlias_URL(email:String): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Same five-position layout as AM_listDevice_URL, with shareList as the action.
        return CGI.UAC_IP +
                "/uac/GET/shareList/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "/" +
                CGI.UAC_TOKEN+
                "/" +
                time
    }




    //  2) 修改用户信息接口名字
    // /uac/SET/setShareAlias/<dcid>/<cid>/<email>/<gid>/<alias>/<auth>/<ts>
    fun AM_Share_SetShareUserName_URL(email:String,gid:String,alias:String): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // gid identifies the shared entry and alias is its new name. Both are inserted raw between
        // the email and UAC_TOKEN.
        return CGI.UAC_IP +
                "/uac/SET/setShareAlias/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "/" +
                gid +
                "/" +
                alias+
                "/" +
                CGI.UAC_TOKEN+
                "/" +
                time
    }


    //    3) 分享时添加分享设备信息
    fun AM_Share_SetShareAddDevice_URL(email:String,gid:String,auth:String,date:String,Time:String,week:String): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Built like AM_addDevice_URL but with no time zone argument. The "//" after week leaves
        // an empty segment where TimeZoneId would be, so both builders produce the same number of
        // segments.
        return CGI.UAC_IP +
                "/uac/SET/addDevice/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "/" +
                CGI.AM_PRODUCTID_MODELID_NEW+
                "/" +
                gid +
                "/" +
                auth+
                "/" +
                date+
                "/" +
                Time+
                "/" +
                week+
                "//" +
                CGI.UAC_TOKEN+
                "/" +
                time

    }


    //更新设备信息
    fun AM_SetDevInfo():String{
        checkMuacIP_AMToKen()
        // A bare endpoint on UAC_IP with a trailing slash and no per-call segments.
        return CGI.UAC_IP+
                "/uac/setDevInfo/"
    }

    //发送邀请
    fun AM_UserInvite():String{
        checkMuacIP_AMToKen()
        // A bare endpoint, like AM_SetDevInfo, with no timestamp or token in the path.
        return CGI.UAC_IP+
                "/uac/invite/"
    }

    fun AM_SetPsbInfo():String{
        checkMuacIP_AMToKen()
        // Although the path is under psb, the base is UAC_IP, not PSB_IP.
        return CGI.UAC_IP+
                "/psb/setPsbInfo/"
    }

    //设置邮件选择
    fun AM_SetEmailSelect():String {
        checkMuacIP_AMToKen()
        // A bare psb endpoint on UAC_IP. Any selection data has to be sent outside the URL.
        return CGI.UAC_IP +
                "/psb/setEmailSelect/"
    }

    //检测升级接口
    //ota - GET -    ota/GET/fwInfo/<dcid>/<prod>/<fwver>/<UID>/android/<mt>
    fun AM_getNewfwInfo(deviceID: String,version:String): String {
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000

        // The OTA path sits on the UAC_IP base. The firmware version comes before the device id,
        // followed by a fixed platform segment and the timestamp. No token is included.
        return CGI.UAC_IP +
                "/ota/GET/fwInfo/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PRODUCTID_MODELID_NEW +
                "/" +
                version +
                "/" +
                deviceID+
                "/"+
                "android"+
                "/" +
                time
    }


    //删除邮箱
    fun AM_delPushEmail(userEmail:String,deviceID:String,pushEmail:String): String{
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // The path ends at UAC_TOKEN with no timestamp segment, the same layout as
        // AM_SendAddPushEmail without the code.
        return CGI.UAC_IP +
                "/psb/pushEmailDel/android/" +
                userEmail +
                "/" +
                deviceID +
                "/" +
                pushEmail +
                "/" +
                CGI.UAC_TOKEN

    }

    //主账号移除设备
    fun AM_delDevice(email:String,gid: String): String{
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // gid is placed between the email and UAC_TOKEN, following the customer id and package
        // name like the other uac SET builders.
        return CGI.UAC_IP +
                "/uac/SET/delDevice/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "/" +
                gid +
                "/" +
                CGI.UAC_TOKEN+
                "/" +
                time
    }

    //移除设备
    fun AM_psbRemoveSub(deviceID: String): String{
        checkMuacIP_AMToKen()
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Uses CGI.APP_PACKAGE_NAME rather than AM_PACKAGE_NAME, and the UUID stored by
        // initApiAmUrl. Two fixed literal segments end the path after the timestamp.
        return CGI.UAC_IP +
                "/psb/POST/removeSub/" +
                deviceID +
                "/" +
                CGI.APP_PACKAGE_NAME +
                "/" +
                CGI.UUID+
                "/" +
                CGI.APP_TYPE+
                "/"+
                "android"+
                "/" +
                time+
                "/30"+
                "/0"


    }
    //用户激活
    fun AM_UserActivation(email:String): String{
        checkMuacIP_AMToKen()
        val time = System.currentTimeMillis() / 1000
        // Calls checkMuacIP_AMToKen but not allowAllSSL, and uses the same five-position layout as
        // AM_listDevice_URL.
        return CGI.UAC_IP +
                "/uac/GET/userActivation/" +
                CGI.AM_DCID_CUSTOMERID +
                "/" +
                CGI.AM_PACKAGE_NAME +
                "/" +
                email +
                "/" +
                CGI.UAC_TOKEN+
                "/" +
                time
    }

}
