/*
 * Declares a single callback that receives two strings, dayTime and text.
 */
package com.selnevik.custom.view;

public interface IGroupTimeCallback {
    public abstract void onBirthCallBack(String dayTime,String text);
}
