// Stand-in for Firebase messaging (FirebaseMessagingService): a plain Service whose onMessageReceived/onNewToken the
// app overrides; with no push service here, a push reaches it only when a caller hands one in.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
