package com.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * com.selnevik.custom.view.SwitchButton under the name the Kotlin screens use; its listener
 * type is named here too, as Kotlin does not see nested types through a subclass.
 */
public class SwitchButton extends com.selnevik.custom.view.SwitchButton {

	public interface OnCheckedChangeListener extends com.selnevik.custom.view.SwitchButton.OnCheckedChangeListener {
	}

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
