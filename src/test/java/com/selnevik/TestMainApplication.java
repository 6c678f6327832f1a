package com.selnevik;

import com.base.data.CGI;
import com.base.data.CM;
import com.base.jninative.MemoryCache;
import com.cloud.CDM;
import com.cloud.mvp.mode.DMCloud;
import com.base.database.SelnevikManager;
import com.selnevik.standin.StandIns;

import de.greenrobot.event.EventBus;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The application as tests and the start command run it: the stand-ins' settings are in place before
 * MainApplication.onCreate reads them. Robolectric picks this class for MainApplication by its name, once per test;
 * the app's process-wide singletons are emptied first, as a new process would have them.
 */
public class TestMainApplication extends MainApplication {
	@Override
	public void onCreate() {
		CM.Companion.setMCache(null);
		MemoryCache.getInstance().clearMemoryCache(); // the native store of a new process is empty
		DMCloud.INSTANCE.getCloudAccountList().clear(); // and so are the cloud screens' device lists
		CDM.INSTANCE.getCloudDeviceList().clear();
		CDM.INSTANCE.getCloudNoPlanList().clear();
		CGI.INSTANCE.setUAC_IP(null);
		CGI.INSTANCE.setPSB_IP(null);
		CGI.INSTANCE.setUAC_TOKEN(null);
		CGI.INSTANCE.setLOGIN_TOKEN(null);
		try {
			for (Field f : SelnevikManager.class.getDeclaredFields()) {
				f.setAccessible(true);
				f.set(null, null);
			}
			// the event bus of a new process has no subscribers (an earlier test's screens and services would answer)
			for (String name : new String[]{"subscriptionsByEventType", "typesBySubscriber", "stickyEvents"}) {
				Field f = EventBus.class.getDeclaredField(name);
				f.setAccessible(true);
				((Map<?, ?>) f.get(EventBus.getDefault())).clear();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		StandIns.configure(this);
		// A phone's storage is mounted: what the app saves goes to Robolectric's own folders, not the file system's root.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
