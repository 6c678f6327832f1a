/*
 * Holds a reference to one ImageView, returned as-is by getK1HomeView.
 */
package com.base.event;

import android.widget.ImageView;

public class K1HomeSensorEvent {

    private ImageView image;

    public K1HomeSensorEvent(ImageView image){
        this.image = image;
    }

    public ImageView getK1HomeView(){
        return image;
    }
}
