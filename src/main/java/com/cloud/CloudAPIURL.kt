package com.cloud

import com.base.data.CGI

/**
 * Addresses of the cloud-service API used by com.cloud and com.belrazo. Every address is the
 * base CGI.CLOUD_IP (a setting; runs point it at the local stand-in server) followed by a path
 * in the style of APIURL's Cloud_* addresses.
 */
object CloudAPIURL {

    // plan catalogue and prices
    val cloud_planList_URL: String get() = CGI.CLOUD_IP + "/plan/list"
    val cloud_planPrice_URL: String get() = CGI.CLOUD_IP + "/plan/price"

    // devices with their plans, and the clip upload switch
    val cloud_cloudList_URL: String get() = CGI.CLOUD_IP + "/cloud/list"
    val cloud_alermCloudSwitch_URL: String get() = CGI.CLOUD_IP + "/alerm/cloud/switch"

    // alarm events, bookmarks and comments
    val cloud_alermFlowPageList_URL: String get() = CGI.CLOUD_IP + "/alerm/flow/page/list"
    val cloud_alermDel_URL: String get() = CGI.CLOUD_IP + "/alerm/del"
    val cloud_alermVideoBookmark_URL: String get() = CGI.CLOUD_IP + "/alerm/video/bookmark"
    val cloud_alermVideoCommentsAdd_URL: String get() = CGI.CLOUD_IP + "/alerm/video/comments/add"
    val cloud_alermVideoCommentsList_URL: String get() = CGI.CLOUD_IP + "/alerm/video/comments/list"

    // emergency phone numbers
    val cloud_userTelephone_URL: String get() = CGI.CLOUD_IP + "/user/telephone"
    val cloud_userTelephoneAppupdate_URL: String get() = CGI.CLOUD_IP + "/user/telephone/appupdate"

    // orders and payment
    val cloud_postPay_URL: String get() = CGI.CLOUD_IP + "/post/pay"
    val cloud_pastPayPaypalReturn_URL: String get() = CGI.CLOUD_IP + "/past/pay/paypal/return"
    val cloud_orderScheduleActive_URL: String get() = CGI.CLOUD_IP + "/order/schedule/active"
    val cloud_orderAppList_URL: String get() = CGI.CLOUD_IP + "/order/app/list"
    val cloud_orderAppDel_URL: String get() = CGI.CLOUD_IP + "/order/app/del"
    val cloud_billingplan_URL: String get() = CGI.CLOUD_IP + "/billingplan"
}
