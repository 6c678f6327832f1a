package com.selnevik;

import com.selnevik.standin.StandIns;

/**
 * The application as tests and the start command run it: the stand-ins' settings are in place before
 * MainApplication.onCreate reads them. Robolectric picks this class for MainApplication by its name.
 */
public class TestMainApplication extends MainApplication {
	@Override
	public void onCreate() {
		StandIns.configure(this);
		super.onCreate();
	}
}
