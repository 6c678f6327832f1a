/*
 * Declares an empty interface, so implementers have no members to provide.
 */
package com.base.mvpbase.contract

interface IViewContract {
}
