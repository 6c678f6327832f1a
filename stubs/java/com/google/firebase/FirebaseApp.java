// Stand-in for Firebase (FirebaseApp): the push service can't be reached here; this keeps the app's context for the
// other Firebase stand-ins. Every served Firebase build is AndroidX-based, so it can't be used with this support-library app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp instance;
	private final Context context;

	private FirebaseApp(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized FirebaseApp initializeApp(Context context) {
		if (instance == null) {
			instance = new FirebaseApp(context);
		}
		return instance;
	}

	public static synchronized FirebaseApp getInstance() {
		if (instance == null) {
			throw new IllegalStateException("FirebaseApp is not initialized");
		}
		return instance;
	}

	public Context getApplicationContext() {
		return context;
	}
}
