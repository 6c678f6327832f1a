package com.selnevik.custom.gridimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that lays out all its rows instead of scrolling, for use inside a scrolling parent.
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context) {
		super(context);
	}
	
	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Let the grid take as much height as its rows need, so all items show inside a scrolling parent
	    int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, View.MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, expandSpec); 
	}


}
