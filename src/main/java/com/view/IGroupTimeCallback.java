package com.view;

/**
 * com.selnevik.custom.view.IGroupTimeCallback under the name the Kotlin screens use.
 */
public interface IGroupTimeCallback extends com.selnevik.custom.view.IGroupTimeCallback {
}
