package com.selnevik.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.selnevik.w120plus.R;

import java.util.HashMap;

/**
 * ViewPager that remembers the object of each page (setObjectForPosition) so a page's view can
 * be found by position, with an optional fade and outline while paging.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();
	private boolean mFadeEnabled;
	private boolean mOutlineEnabled;
	private int mOutlineColor;

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
		int style = a.getInt(R.styleable.JazzyViewPager_style, 0);
		mEffect = TransitionEffect.values()[Math.min(style, TransitionEffect.values().length - 1)];
		mFadeEnabled = a.getBoolean(R.styleable.JazzyViewPager_mfadeEnabled, false);
		mOutlineEnabled = a.getBoolean(R.styleable.JazzyViewPager_outlineEnabled, false);
		mOutlineColor = a.getColor(R.styleable.JazzyViewPager_outlineColor, 0xFFFFFFFF);
		a.recycle();
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				page.setAlpha(mFadeEnabled ? Math.max(0f, 1f - Math.abs(position)) : 1f);
				if (page instanceof OutlineContainer) {
					((OutlineContainer) page).setOutline(mOutlineEnabled && position != 0, mOutlineColor);
				}
			}
		});
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/** Adapters call this from instantiateItem with the object they return. */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/** The child view that shows the page at position, or null when it is not attached. */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(position);
		PagerAdapter a = getAdapter();
		if (o == null || a == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (a.isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}
}
