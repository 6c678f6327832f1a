package com.cloud.mvp.mode;

/**
 * One comment on an alarm clip in the short form: event e, time stamp t, user u, content c.
 */
public class ParamBean {
    private String e;
    private String t;
    private String u;
    private String c;

    public void setE(String e) {
        this.e = e;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setU(String u) {
        this.u = u;
    }

    public void setC(String c) {
        this.c = c;
    }
}
