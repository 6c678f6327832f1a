/*
 * Robolectric tests of the custom views the screens share: the wheel time picker, the switch
 * button, the pull-to-refresh list and the swipe-menu list, each inside a real layout or popup.
 * Touch input is built by hand: touch() dispatches one MotionEvent stamped with the time field,
 * and drag() advances that field between moves so each gesture has a realistic speed. settle()
 * idles the main looper for three seconds so scrolls, animations and posted work finish before the
 * assertions.
 */
package com.selnevik.custom.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.w120plus.R;
import com.view.IGroupTimeCallback;
import com.view.SetGroupTimeWheelPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the shared views that the screens rely on, through the layouts and popups that use them. */
@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {

	/**
	 * A single clock is shared by every event in a test; it starts at the current uptime and only
	 * moves forward.
	 */
	private long time = SystemClock.uptimeMillis();

	private void touch(View v, int action, float x, float y) {
		// Down time and event time are both the current clock, with no meta keys held.
		MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A slow drag that stops before it is let go, so nothing flings. */
	private void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		// Ten equal steps 50 ms apart: a drag from y 400 to y 100 moves 30 px per step.
		for (int i = 1; i <= 10; i++) {
			time += 50;
			touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		// A last move at the same point 400 ms later, then the release 400 ms after that, so the
		// measured speed at release is near zero.
		time += 400;
		touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		time += 400;
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	private static void settle() {
		// idleFor advances the paused main looper's clock by three seconds and runs everything due
		// within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private static Activity screen(int layout) {
		// setup() takes the activity through create, start and resume, so its content is attached
		// to a window.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(layout);
		settle();
		return activity;
	}

	@Test
	public void wheelReportsTheHourScrolledTo() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] chosen = new String[2];
		SetGroupTimeWheelPopupWindow popup = new SetGroupTimeWheelPopupWindow(activity, new IGroupTimeCallback() {
			@Override
			public void onBirthCallBack(String hour, String minute) {
				chosen[0] = hour;
				chosen[1] = minute;
			}
		}, 5, 10);
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		settle();
		WheelView hours = popup.getContentView().findViewById(R.id.format_day);
		final List<Integer> reported = new ArrayList<Integer>();
		hours.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
				reported.add(position);
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
			}
		});
		// Drags are measured in rows of this height, so the expected positions do not depend on
		// pixel sizes.
		int row = hours.getSelectedView().getHeight();

		// Dragging from four rows down to one row moves the content up three rows: 5 + 3 = 8.
		drag(hours, 10, 4 * row, 10, row); // three rows up: 05 -> 08
		settle();
		assertEquals(8, hours.getSelectedItemPosition());
		assertEquals("one report, for the item it stopped on", "[8]", reported.toString());

		// A drag of 39 rows down would go far below item 0; the wheel stops at its first item
		// instead of wrapping round.
		drag(hours, 10, row, 10, 40 * row); // past the top: no cycle, so it stops at 00
		settle();
		assertEquals(0, hours.getSelectedItemPosition());

		// From 0, two rows up lands on 2, which the submit button reports padded to two digits as
		// "02", while the minute stays "10".
		drag(hours, 10, 2 * row, 10, 0);
		settle();
		popup.getContentView().findViewById(R.id.sd_device_submit).performClick();
		assertEquals("02", chosen[0]);
		assertEquals("10", chosen[1]);
	}

	@Test
	public void switchReportsEachChangeOnce() {
		Activity activity = screen(R.layout.db20_frag_general);
		SwitchButton sb = activity.findViewById(R.id.db20_general_tampering_sb);
		final List<Boolean> heard = new ArrayList<Boolean>();
		sb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				heard.add(isChecked);
			}
		});
		sb.performClick();
		// Setting the value the switch already holds raises no callback, so the list records only
		// the two clicks.
		sb.setChecked(true); // already on: nothing to report
		sb.performClick();
		assertEquals("[true, false]", heard.toString());
		assertFalse(sb.isChecked());
	}

	@Test
	public void pullToRefreshCallsItsListenerWithTheEndPulled() {
		Activity activity = screen(R.layout.w120_records_fragment);
		final PullToRefreshListView ptr = activity.findViewById(R.id.PullToRefresh_lv);
		ListView list = ptr.getRefreshableView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 40; i++) {
			rows.add("record " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		settle();
		final List<Integer> types = new ArrayList<Integer>();
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				types.add(ptr.getRefreshType());
			}
		});

		// A 10 px pull is too short to start a refresh.
		drag(ptr, 50, 20, 50, 30); // too short to refresh
		settle();
		assertTrue(types.isEmpty());

		drag(ptr, 50, 20, 50, 420); // at the top, pulled down: reload
		assertEquals("[1]", types.toString());
		assertTrue(ptr.isRefreshing());
		drag(ptr, 50, 20, 50, 420); // no second call while refreshing
		ptr.onRefreshComplete();
		settle();

		// Jumps to the last row so the list sits at its end before the upward pull.
		list.setSelection(rows.size() - 1);
		settle();
		int h = ptr.getHeight();
		// Pulls from 20 px above the bottom edge up by 400 px; the top pull reported type 1 and
		// this end pull must report 2.
		drag(ptr, 50, h - 20, 50, h - 420); // at the end, pulled up: next page
		assertEquals("[1, 2]", types.toString());
	}

	@Test
	public void swipeMenuItemClickReachesItsListenerWithTheRow() {
		Activity activity = screen(R.layout.db20_frag_albumpicture);
		SwipeMenuListView list = activity.findViewById(R.id.db20_swipeMenuListView);
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				for (int i = 0; i < 2; i++) {
					SwipeMenuItem item = new SwipeMenuItem(menu.getContext());
					// Two items of 68 px make the menu 136 px wide, which is the scroll the open
					// row must reach.
					item.setWidth(68);
					item.setIcon(R.drawable.de20_history_whitedelete);
					menu.addMenuItem(item);
				}
			}
		});
		final List<String> clicks = new ArrayList<String>();
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicks.add(position + ":" + index);
			}
		});
		final List<String> swipes = new ArrayList<String>();
		list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				swipes.add("start " + position);
			}

			@Override
			public void onSwipeEnd(int position) {
				swipes.add("end " + position);
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a.jpg", "b.jpg", "c.jpg" }));
		settle();

		ViewGroup row = (ViewGroup) list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		// A 120 px leftward drag on row 1 leaves the row open at the full 136 px of the menu, not
		// at the distance dragged.
		drag(list, 250, y, 130, y);
		settle();
		assertEquals("[start 1, end 1]", swipes.toString());
		assertEquals("the menu stands open", 136, row.getScrollX());

		((ViewGroup) row.getChildAt(1)).getChildAt(1).performClick();
		settle();
		// Row child 1 is the menu and its child 1 is the second item, so the click reports
		// position 1 and index 1.
		assertEquals("[1:1]", clicks.toString());
		assertEquals("the row closes after the click", 0, row.getScrollX());
	}
}
