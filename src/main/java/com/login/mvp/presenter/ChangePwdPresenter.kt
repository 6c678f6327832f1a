/*
 * Sends a password change as a JSON POST and reports the outcome to the view. Both passwords are
 * URL-encoded before they go into the body, and UserInfoResp.Deserializer parses the reply.
 */
package com.login.mvp.presenter

import com.base.data.APIURL
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.mvpbase.model.UserInfoResp
import com.base.utils.Log
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.belrazo.mvp.contract.ChangePwdContract
import java.net.URLEncoder
import org.json.JSONObject

class ChangePwdPresenter: BaseRxLifePresenter<ChangePwdContract.IView>(), ChangePwdContract.IPresenter {

    companion object {
        private val LOG = Log.log
    }
    override fun sendChangePassword(mUserEmail: String, oldPwd: String, newPwd: String) {
        // URL-encoding turns, for example, "a b&c" into "a+b%26c", and that encoded text is what
        // is placed in the JSON.
        var oldPws = URLEncoder.encode(oldPwd, "UTF-8")
        var newPws = URLEncoder.encode(newPwd, "UTF-8")

        var json2 = JSONObject()
        json2.put("userEmail",mUserEmail )
        json2.put("oldPw",oldPws )
        json2.put("newPw",newPws )

        (APIURL.AM_sendChangePassword_URL()
            .httpPost()
            .jsonBody( json2.toString(), Charsets.UTF_8)
            .responseObject(UserInfoResp.Deserializer()){ request, response, result ->
                val (resp, err) = result
                val stateCode = response.statusCode.toString()
                // Success needs both no error and status 200; an error-free reply with another
                // status reaches neither view callback.
                if (err == null) {//接口请求成功
                    if(stateCode == "200"){//修改密码成功
                        mvpView.onSuccess()
                    }
                } else {//接口请求失败
                    // The view gets the status code as text, such as "401", rather than the error
                    // itself.
                    mvpView.onError(stateCode)
                }
            })
    }
}
