/*
 * Carries one Account, reachable both through the public field and through getAccount.
 */
package com.base.event;

import com.base.database.Account;

public class ViewUpdatePageEvent {

    public Account account;

    public ViewUpdatePageEvent(Account account){
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
