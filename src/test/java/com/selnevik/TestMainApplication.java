package com.selnevik;

import com.base.data.CGI;
import com.base.data.CM;
import com.selnevik.standin.StandIns;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The application as tests and the start command run it: the stand-ins' settings are in place before
 * MainApplication.onCreate reads them. Robolectric picks this class for MainApplication by its name.
 */
public class TestMainApplication extends MainApplication {
	@Override
	public void onCreate() {
		StandIns.configure(this);
		// Each test is a new process for the app: the preferences cache is made again for this application and no
		// session token is left from an earlier test.
		CM.Companion.setMCache(null);
		CGI.INSTANCE.setUAC_TOKEN(null);
		// Robolectric's media player knows no sound by itself: every source plays as a one-second clip.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		super.onCreate();
	}
}
