/*
 * Pairs a view told of success or an error with a presenter that sends feedback: email, title,
 * content, an about text and up to three bitmaps, each with a presence flag.
 */
package com.login.mvp.contract

import android.graphics.Bitmap
import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface FeedbackContract {

    interface IView: IViewContract {
        fun onSuccess()
        fun onError(errorMsg: String?)
    }

    interface IPresenter: IPresenterContract {
        fun sendFeedBack(mUserEmail: String?, title: String?, content: String?, about: String?, isHavepic1: Boolean?, isHavepic2: Boolean?, isHavepic3: Boolean?, bmp1: Bitmap?, bmp2: Bitmap?, bmp3: Bitmap?)

    }
}
