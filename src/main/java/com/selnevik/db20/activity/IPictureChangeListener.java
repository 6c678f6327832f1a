/*
 * Callback type with a single no-argument hook that reports a picture change.
 */
package com.selnevik.db20.activity;

public interface IPictureChangeListener {
    void onPictureChange();
}
