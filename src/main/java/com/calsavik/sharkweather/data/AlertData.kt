/*
 * Alert model that travels as JSON through JsonParcelable, with CREATOR rebuilding it from a
 * parcel.
 */
package com.calsavik.sharkweather.data

/** A weather alert; level is 4 digits, the alert type then its colour (e.g. "0902"). */
data class AlertData(var level: String = "", var description: String? = null, var pubtime: String? = null) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = Creator(AlertData::class.java)
    }
}
