/*
 * Carries one public boolean connection flag, read directly as a field with no getter.
 */
package com.base.event;

public class NetworkChangeEvent {
    public boolean isConnected;

    public NetworkChangeEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
