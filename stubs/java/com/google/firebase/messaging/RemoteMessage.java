// Stand-in for Firebase messaging (RemoteMessage): one push, its data keys and values.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Map<String, String> data;

	public RemoteMessage(Map<String, String> data) {
		this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
	}

	public Map<String, String> getData() {
		return data;
	}

	/** Data-only pushes: there is no notification part. */
	public Notification getNotification() {
		return null;
	}

	public static class Notification {
	}
}
