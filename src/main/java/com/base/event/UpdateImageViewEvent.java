/*
 * Pairs an ImageView reference with a file path string; only getters exist, so both stay as the
 * constructor set them.
 */
package com.base.event;

import android.widget.ImageView;

public class UpdateImageViewEvent {

    private ImageView mImageView;
    private String mFilePath;

    public UpdateImageViewEvent(ImageView imageView,String filePath){
        this.mImageView = imageView;
        this.mFilePath = filePath;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public String getFilePath() {
        return mFilePath;
    }
}
