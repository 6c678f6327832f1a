/*
 * Mutable holder that pairs an integer action code with an untyped payload; the two default to 0
 * and null until set.
 */
package com.base.jninative;

public class CallbackMessage implements Message {

    private int m_action;
    private Object m_data;

    public void setAction(int action) {
        m_action = action;
    }

    public int getAction() {
        return m_action;
    }

    public void setData(Object data) {
        m_data = data;
    }

    public Object getData() {
        return m_data;
    }

}
