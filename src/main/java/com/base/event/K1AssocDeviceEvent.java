/*
 * Declares no members, so an instance carries no data beyond its type.
 */
package com.base.event;

public class K1AssocDeviceEvent {

}
