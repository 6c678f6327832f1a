// Stand-in for the device SDK's native key/value store behind com.base.jninative.MemoryCache (a Robolectric shadow of
// its native methods): keys and values kept in memory, as the app writes and reads them back.
package com.selnevik.standin.nativeagent;

import com.base.jninative.MemoryCache;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MemoryCache.class)
public class ShadowMemoryCache {
	private static final Map<String, String> store = new ConcurrentHashMap<String, String>();

	@Implementation
	protected static void native_set(String key, String value) {
		if (value == null) {
			store.remove(key);
		} else {
			store.put(key, value);
		}
	}

	@Implementation
	protected static String native_get(String key) {
		return store.get(key);
	}

	@Implementation
	protected static double native_get_double(String key) {
		return number(store.get(key));
	}

	@Implementation
	protected static boolean native_get_boolean(String key) {
		String value = store.get(key);
		return value != null && (value.trim().equals("1") || Boolean.parseBoolean(value.trim()));
	}

	@Implementation
	protected static int native_get_int(String key) {
		return (int) number(store.get(key));
	}

	/** Like the native atof: a missing or non-numeric value reads as 0. */
	private static double number(String value) {
		try {
			return value == null ? 0 : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Implementation
	protected static String[] native_get_keys() {
		return store.keySet().toArray(new String[0]);
	}

	@Implementation
	protected static void native_erase(String key) {
		store.remove(key);
	}

	@Implementation
	protected static void native_clear() {
		store.clear();
	}
}
