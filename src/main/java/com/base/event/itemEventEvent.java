/*
 * Wraps one int item event value, fixed at construction with no setter.
 */
package com.base.event;

public class itemEventEvent {

    private int itemEvent;

    public itemEventEvent(int itemEvent){
        this.itemEvent = itemEvent;
    }

    public int getItemEvent(){
        return itemEvent;
    }
}
