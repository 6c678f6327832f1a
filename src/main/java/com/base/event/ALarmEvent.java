/*
 * Holds a single boolean flag, set by the constructor and read back through getFlags.
 */
package com.base.event;

public class ALarmEvent {

    private boolean isFlag;

    public ALarmEvent(boolean isFlag){
        this.isFlag = isFlag;
    }

    public boolean getFlags(){
        return isFlag;
    }

}
