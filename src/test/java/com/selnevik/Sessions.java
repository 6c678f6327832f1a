package com.selnevik;

import com.selnevik.standin.cloud.CloudServer;

import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/** The state a manual login leaves behind: the uac token it was given, as the app caches it. */
final class Sessions {
	private Sessions() {
	}

	static void signedIn(MainApplication app, CloudServer cloud, String email, String password) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL(cloud.baseUrl() + "/uac/SET/userLogin/00s/01/"
				+ "com.skyline.homeguard/" + email + "//1.0/x/null/0/dc/en/homeguardOne").openConnection();
		c.setRequestProperty("dcsn", password);
		String token = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next())
				.getString("token");
		app.getCache().setUsername(email);
		app.getCache().setPassword(password);
		app.getCache().setAMToken(token);
	}
}
