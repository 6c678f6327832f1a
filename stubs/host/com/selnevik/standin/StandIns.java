// Points the app at the stand-ins for a run or a test: the vendor-cloud stand-in (-Dstandin.cloud=<base URL>, else a
// CloudServer started in this JVM) becomes every server base the app reads (the CACHE preferences SAVED_REACHNEWIP,
// SAVED_AMUAC, SAVED_AMPSBIP, and CGI's REACH_IP, CLOUD_IP and the help PDFs' HELP_IP, HELP_P70_IP), so no request leaves this machine.
package com.selnevik.standin;

import android.content.Context;

import com.base.data.CGI;
import com.selnevik.standin.cloud.CloudServer;

public final class StandIns {
	private static CloudServer cloud;

	private StandIns() {
	}

	/** The cloud stand-in started in this JVM, or null when -Dstandin.cloud names one outside it. */
	public static synchronized CloudServer cloud() {
		if (cloud == null && System.getProperty("standin.cloud") == null) {
			cloud = CloudServer.start(0);
		}
		return cloud;
	}

	public static synchronized String cloudUrl() {
		CloudServer server = cloud();
		return server != null ? server.baseUrl() : System.getProperty("standin.cloud");
	}

	/** Writes the settings before the app reads them (before MainApplication.onCreate). */
	public static void configure(Context context) {
		String base = cloudUrl();
		context.getSharedPreferences("CACHE", Context.MODE_PRIVATE).edit()
				.putString("SAVED_REACHNEWIP", base)
				.putString("SAVED_AMUAC", base)
				.putString("SAVED_AMPSBIP", base)
				.commit();
		CGI.INSTANCE.setREACH_IP(base);
		CGI.INSTANCE.setCLOUD_IP(base);
		CGI.INSTANCE.setHELP_IP(base);
		CGI.INSTANCE.setHELP_P70_IP(base);
	}
}
