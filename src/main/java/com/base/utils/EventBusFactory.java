/*
 * Wraps EventBus.getDefault() behind one shared instance. register skips a subscriber that is
 * already registered, so a second call is harmless. postDelayed hands the post to the main looper
 * first, so the event is posted from the main thread.
 */
package com.base.utils;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

/**
 * 全局事件总线（EventBus 2.x）：订阅者以 onEvent / onEventMainThread 命名方法接收事件。
 */
public class EventBusFactory {
	private static final EventBusFactory INSTANCE = new EventBusFactory();
	private final EventBus bus = EventBus.getDefault();

	public static EventBusFactory getInstance() {
		return INSTANCE;
	}

	public static void postEvent(Object event) {
		INSTANCE.post(event);
	}

	public void register(Object subscriber) {
		if (!bus.isRegistered(subscriber)) {
			bus.register(subscriber);
		}
	}

	public void unregister(Object subscriber) {
		bus.unregister(subscriber);
	}

	public void post(Object event) {
		bus.post(event);
	}

	/** 延迟 delayMillis 毫秒后在主线程发布事件 */
	public void postDelayed(final Object event, long delayMillis) {
		// A new Handler is made on each call, and the pending post cannot be cancelled through
		// this class.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				bus.post(event);
			}
		}, delayMillis);
	}
}
