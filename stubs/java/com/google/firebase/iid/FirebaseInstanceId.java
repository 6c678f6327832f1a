// Stand-in for Firebase instance ids: the push service can't be reached here, so the install's token is a random id
// made once and kept in the app's preferences; the task completes at once with it.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
				.getSharedPreferences("firebase_iid_standin", 0);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString("token", token).apply();
		}
		final String result = token;
		return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
			@Override
			public String getToken() {
				return result;
			}
		});
	}
}
