/*
 * Notifies the caller that a timed spinner ran out before close() was called.
 */
package com.base.utils;

public interface SelnevikDialogCallback {
     void timeOut();
}
