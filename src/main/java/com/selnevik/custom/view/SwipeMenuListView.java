/*
 * Wraps the caller's adapter so that each row becomes a SwipeLayout. The row's own view is child 0
 * and a bar of ImageView buttons, built once per wrapper from the creator's SwipeMenu, is child 1.
 * The wrapper records the position it shows now, and both the swipe callbacks and the button
 * clicks report that position. A shared row listener tracks the last row that began to swipe and
 * closes the previous one, so one row stays open. Swiping can be turned off for the whole list or,
 * through BaseSwipListAdapter, for each position.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.view.SwipeLayout;

/**
 * ListView whose rows slide left to show a menu built by the SwipeMenuCreator. A tap on a menu
 * button tells the OnMenuItemClickListener the row's position and the button's index, then
 * closes the row. One row is open at a time.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnSwipeListener mOnSwipeListener;
	private boolean mCanSwipe = true;
	/**
	 * The last row whose swipe started; it is closed when another row starts or swiping is turned
	 * off.
	 */
	private SwipeLayout mOpenRow;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mOnSwipeListener = listener;
	}

	public void setCanSwipe(boolean canSwipe) {
		mCanSwipe = canSwipe;
		if (!canSwipe && mOpenRow != null) {
			mOpenRow.close(true);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The caller's adapter is always wrapped; null clears the list.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	private final SwipeLayout.OnSwipeStateListener mRowListener = new SwipeLayout.OnSwipeStateListener() {
		@Override
		public void onSwipeStart(SwipeLayout row) {
			// Closing the earlier row before recording the new one keeps only one row open.
			if (mOpenRow != null && mOpenRow != row) {
				mOpenRow.close(true);
			}
			mOpenRow = row;
			if (mOnSwipeListener != null) {
				// The cast holds because this listener is attached only to Row wrappers in
				// getView.
				mOnSwipeListener.onSwipeStart(((Row) row).position);
			}
		}

		@Override
		public void onSwipeEnd(SwipeLayout row) {
			if (mOnSwipeListener != null) {
				mOnSwipeListener.onSwipeEnd(((Row) row).position);
			}
		}
	};

	/** A wrapped row: the caller's row, its menu, and the position it shows now. */
	private static class Row extends SwipeLayout {
		int position;
		SwipeMenu menu;

		Row(Context context) {
			super(context);
		}
	}

	/** Wraps each row of the caller's adapter in a SwipeLayout with the row's menu. */
	private class MenuAdapter implements ListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The list recycles only views this adapter returned, all of which are Row wrappers,
			// so convertView is either null or a Row.
			Row layout = (Row) convertView;
			if (layout == null) {
				// A new wrapper asks the caller for a fresh row. The menu is created once here and
				// not rebuilt on reuse, so the creator's output cannot vary by position.
				View content = mAdapter.getView(position, null, parent);
				layout = new Row(getContext());
				layout.addView(content);
				layout.menu = new SwipeMenu(getContext());
				if (mMenuCreator != null) {
					mMenuCreator.create(layout.menu);
				}
				// The order matters: the content must be child 0, which the reuse branch and
				// setTag rely on, and the menu must be child 1.
				layout.addView(menuView(layout));
				layout.setOnSwipeStateListener(mRowListener);
				layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				// A recycled wrapper may have been left open at another position, so it is closed
				// at once, with no animation.
				layout.close(false);
				View content = mAdapter.getView(position, layout.getChildAt(0), parent);
				// If the caller built a new view instead of reusing the old one, it replaces child
				// 0 and the menu stays.
				if (content != layout.getChildAt(0)) {
					layout.removeViewAt(0);
					layout.addView(content, 0);
				}
			}
			// Set on each bind, so clicks and swipe callbacks report the row's current position.
			layout.position = position;
			// The row's holder stays reachable through the wrapper, as it was on the plain row.
			layout.setTag(layout.getChildAt(0).getTag());
			// Swiping needs both the list-wide switch and, when the adapter supports it, the
			// position's own switch.
			boolean enabled = mCanSwipe;
			if (mAdapter instanceof BaseSwipListAdapter) {
				enabled &= ((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position);
			}
			layout.setSwipeEnabled(enabled);
			return layout;
		}

		private View menuView(final Row row) {
			LinearLayout bar = new LinearLayout(getContext());
			bar.setOrientation(LinearLayout.HORIZONTAL);
			// The loop index becomes the index reported for a click, in the order the items were
			// added.
			for (int i = 0; i < row.menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = row.menu.getMenuItems().get(i);
				ImageView button = new ImageView(getContext());
				button.setBackground(item.getBackground());
				if (item.getIcon() != 0) {
					button.setImageResource(item.getIcon());
				}
				button.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnMenuItemClickListener != null) {
							mOnMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
						}
						// The row closes after each menu tap, whether or not a listener is set.
						row.close(true);
					}
				});
				bar.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			return bar;
		}

		// A recycled wrapper holds a row of the same type, so the caller's adapter gets back
		// only rows it made for that type.
		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers register on the caller's adapter, so its change notifications reach the
			// list directly.
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			// The count, items, ids and enabled state all pass straight through, so positions
			// match the caller's adapter.
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
