/*
 * Contract for a message that carries an integer action and an untyped data payload.
 */
package com.base.jninative;

public interface Message {

    public void setAction(int action);

    public int getAction();

    public void setData(Object data);

    public Object getData();

}
