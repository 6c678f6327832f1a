/*
 * Event carrying one Account, given at construction and replaceable later because the field is
 * var.
 */
package com.base.event

import com.base.database.Account

class OnlineEvent {
    var account: Account

    constructor(account: Account){
        this.account = account
    }
}
