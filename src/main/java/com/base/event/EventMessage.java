/*
 * Has no members at all, so an instance carries nothing but its type.
 */
package com.base.event;

public class EventMessage {

}
