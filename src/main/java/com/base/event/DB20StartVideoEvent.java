/*
 * Carries one int status, set by the constructor; no setter exists, so it stays as given.
 */
package com.base.event;

public class DB20StartVideoEvent {

    private int status;
    public DB20StartVideoEvent(int status){
        this.status = status;
    }

    public int getStatus(){
        return status;
    }
}
