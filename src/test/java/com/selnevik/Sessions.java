package com.selnevik;

import com.base.data.APIURL;
import com.base.data.CGI;
import com.base.data.CM;
import com.base.data.Cache;
import com.selnevik.standin.cloud.CloudServer;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/** The state a manual login leaves behind: the uac token it was given, as the app caches it. */
public final class Sessions {
	private Sessions() {
	}

	static void signedIn(MainApplication app, CloudServer cloud, String email, String password) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL(cloud.baseUrl() + "/uac/SET/userLogin/00s/01/"
				+ "com.skyline.homeguard/" + email + "//1.0/x/null/0/dc/en/homeguardOne").openConnection();
		c.setRequestProperty("dcsn", password);
		cache(app.getCache(), email, password, token(c));
	}

	/** Signed in over the app's own login URL in this process: cached as above, and the token in use for uac calls. */
	public static String loggedIn(String email, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(APIURL.INSTANCE.AM_userLogin_URL(email)).openConnection();
		c.setRequestProperty("dcsn", URLEncoder.encode(password, "UTF-8"));
		String token = token(c);
		cache(CM.Companion.getMCache(), email, password, token);
		CGI.INSTANCE.setUAC_TOKEN(token);
		return token;
	}

	private static String token(HttpURLConnection login) throws Exception {
		return new JSONObject(new Scanner(login.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("token");
	}

	private static void cache(Cache cache, String email, String password, String token) {
		cache.setUsername(email);
		cache.setPassword(password);
		cache.setAMToken(token);
	}
}
