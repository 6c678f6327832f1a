/*
 * A Serializable holder for a device identity message: a command code, sequence number, time,
 * model, uid and an int result code rst, together with a list of W120SSIDInfoSeri network entries.
 * Every accessor reads or writes the public field directly.
 */
package com.selnevik.w120.object;

import java.io.Serializable;
import java.util.List;

public class W120GetdeviceUIDSeri implements Serializable {

    private static final long serialVersionUID = -4497974976204599250L;
    public int cmd;
    public int seq;
    public String time;
    public String model;
    public String uid;
    public int rst;
    /**
     * The list is stored and returned as the same reference with no copy, and it is null until it
     * is set.
     */
    public List<W120SSIDInfoSeri> SsidInfolist;

    public List<W120SSIDInfoSeri> getSsid_Info() {
        return SsidInfolist;
    }

    public void setSsid_Info(List<W120SSIDInfoSeri> ssid_Info) {
        this.SsidInfolist = ssid_Info;
    }


    public int get_cmd() {
        return cmd;
    }

    public void set_cmd(int cmd) {
        this.cmd = cmd;
    }

    public int get_seq() {
        return seq;
    }

    public void set_seq(int seq) {
        this.seq = seq;
    }

    public String get_time() {
        return time;
    }

    public void set_time(String time) {
        this.time = time;
    }

    public String get_model() {
        return model;
    }

    public void set_model(String model) {
        this.model = model;
    }

    public String get_uid() {
        return uid;
    }

    public void set_uid(String uid) {
        this.uid = uid;
    }

    public int get_rst() {
        return rst;
    }

    public void set_rst(int rst) {
        this.rst = rst;
    }
}
