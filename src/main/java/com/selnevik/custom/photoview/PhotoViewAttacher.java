package com.selnevik.custom.photoview;

import android.widget.ImageView;

/**
 * Zoom and tap handling of a PhotoView (uk.co.senab.photoview, 1.2.4); its listener types,
 * such as OnPhotoTapListener, are reached through this name.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
