package com.base.event;

import android.content.Context;

/**
 * Asks PushMsgService to reload the account's device list; holds the context, email and password given.
 */
public class GetDeviceList {
    private Context context;
    private String email;
    private String password;

    public GetDeviceList(Context context, String email, String password) {
        this.context = context;
        this.email = email;
        this.password = password;
    }
}
