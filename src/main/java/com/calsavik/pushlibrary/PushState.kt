/*
 * Process-wide mutable push state: registration id, active push type, and handler per type.
 */
package com.calsavik.pushlibrary

import java.util.LinkedHashMap

object PushState {

    var registrationId: String? = ""
    var pushType = PushManager.PushType.NONE
    var handlers: Map<PushManager.PushType, PushBuilder> = LinkedHashMap()

}
