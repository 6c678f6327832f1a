package com.view.jcview

/**
 * What a history row's player reports to its screen: share of the row's video (the remote url and
 * the local file it is saved as), and the row selection for deleting.
 */
interface onCallBack {
    fun onShareVideo(url: String, fileVideoUrl: String)
    fun onCheckDelItem()
    fun onCheckSelectItem()
    fun onCancelAllSel()
    fun onSelectAll()
}
