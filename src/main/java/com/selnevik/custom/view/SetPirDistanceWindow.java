package com.selnevik.custom.view;

import android.widget.PopupWindow;

/**
 * The motion distance popup (low / medium / high) of IP116sMotionSeneorFragment, which holds one
 * and closes it from its click listener but never opens it.
 */
public class SetPirDistanceWindow extends PopupWindow {
}
