/*
 * Event with no payload, posted after a successful cloud login has cached the token.
 */
package com.base.event

class CloudTokenEvent
