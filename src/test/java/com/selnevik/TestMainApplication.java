package com.selnevik;

import com.base.data.CGI;
import com.base.data.CM;
import com.base.database.SelnevikManager;
import com.selnevik.standin.StandIns;

import java.lang.reflect.Field;

/**
 * The application as tests and the start command run it: the stand-ins' settings are in place before
 * MainApplication.onCreate reads them. Robolectric picks this class for MainApplication by its name, once per test;
 * the app's process-wide singletons are emptied first, as a new process would have them.
 */
public class TestMainApplication extends MainApplication {
	@Override
	public void onCreate() {
		CM.Companion.setMCache(null);
		CGI.INSTANCE.setUAC_IP(null);
		CGI.INSTANCE.setPSB_IP(null);
		CGI.INSTANCE.setUAC_TOKEN(null);
		CGI.INSTANCE.setLOGIN_TOKEN(null);
		for (Field f : SelnevikManager.class.getDeclaredFields()) {
			try {
				f.setAccessible(true);
				f.set(null, null);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		StandIns.configure(this);
		super.onCreate();
	}
}
