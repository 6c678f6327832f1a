// Stand-in for the phone's MediaStore.Images.Media.getBitmap (a Robolectric shadow, listed in robolectric.properties):
// as on a phone, the bitmap decoded from the content the address points to; Robolectric's own answers a new blank
// bitmap for any address.
package com.selnevik.standin.host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowPhoneMediaStore {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
		InputStream input = cr.openInputStream(url);
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		input.close();
		return bitmap;
	}
}
