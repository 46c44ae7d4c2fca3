// Stand-in for vivo push's UPSNotificationMessage: a clicked notification (none arrive in the stand-in).
package com.vivo.push.model;

/**
 * Has no fields or getters, unlike vivo's class.
 */
public class UPSNotificationMessage {
}
