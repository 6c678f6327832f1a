/*
 * A Serializable holder for a device configuration message: a command code and sequence number,
 * device account user and password, a Wi-Fi SSID with its key, an auth mode string and an int
 * password type, plus app, language, time and user strings. The fields are public and are also
 * reachable through plain getters and setters that do no validation or conversion. The credentials
 * and the network key are kept as plain String fields, so any object that serializes this class
 * carries them as well.
 */
package com.selnevik.w120.object;

import java.io.Serializable;

public class Aw1ConfigDeviceSeri implements Serializable {

    /**
     * A fixed serialVersionUID keeps data serialized by other builds readable as long as the field
     * set stays compatible.
     */
    private static final long serialVersionUID = -140831006240102914L;
    public String auth_mode;
    public int cmd;
    public int seq;
    public String dev_user;
    public String dev_pw;
    public String ssid;
    public String key;
    public int pw_type;
    public String app;
    public String lan;
    public String time;
    public String user;

    public String getAuth_mode() {
        return auth_mode;
    }

    public void setAuth_mode(String auth_mode) {
        this.auth_mode = auth_mode;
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

    public String get_dev_user() {
        return dev_user;
    }

    public void set_dev_user(String dev_user) {
        this.dev_user = dev_user;
    }

    public String get_dev_pw() {
        return dev_pw;
    }

    public void set_dev_pw(String dev_pw) {
        this.dev_pw = dev_pw;
    }

    public String get_ssid() {
        return ssid;
    }

    public void set_ssid(String ssid) {
        this.ssid = ssid;
    }

    public String get_key() {
        return key;
    }

    public void set_key(String key) {
        this.key = key;
    }

    public int get_pw_type() {
        return pw_type;
    }

    public void set_pw_type(int pw_type) {
        this.pw_type = pw_type;
    }

    public String get_app() {
        return app;
    }

    public void set_app(String app) {
        this.app = app;
    }

    public String get_lan() {
        return lan;
    }

    public void set_lan(String lan) {
        this.lan = lan;
    }

    public String get_time() {
        return time;
    }

    public void set_time(String time) {
        this.time = time;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }


}
