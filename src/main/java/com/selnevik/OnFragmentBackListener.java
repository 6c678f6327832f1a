package com.selnevik;

/**
 * Fragment 返回事件回调（与 com.base.interfaces.OnFragmentBackListener 为同一接口）。
 */
public interface OnFragmentBackListener extends com.base.interfaces.OnFragmentBackListener {
}
