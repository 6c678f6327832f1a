/*
 * Carries no data; its only member is an explicit no-argument constructor.
 */
package com.base.event;

public class DeviceListEvent {
    public DeviceListEvent(){}

}
