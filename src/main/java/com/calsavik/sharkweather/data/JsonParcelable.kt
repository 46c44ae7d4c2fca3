/*
 * Serializes the whole object to a single JSON string with GsonHolder's Gson, and Creator parses
 * that string back into its class.
 */
package com.calsavik.sharkweather.data

import android.os.Parcel
import android.os.Parcelable
import com.calsavik.sharkweather.net.GsonHolder

/**
 * A model that travels in an Intent as its own JSON, the same form the server sends and SpManager
 * stores, so everything it holds goes along without per-field parcel code. A subclass adds
 * `@JvmField val CREATOR = JsonParcelable.Creator(Its::class.java)` to its companion.
 */
abstract class JsonParcelable : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(GsonHolder.gson!!.toJson(this))
    }

    class Creator<T>(private val type: Class<T>) : Parcelable.Creator<T> {

        /**
         * The target class comes from the Creator, not from the parcel, which holds only the JSON.
         */
        override fun createFromParcel(source: Parcel): T = GsonHolder.gson!!.fromJson(source.readString(), type)

        /**
         * Built by reflection because the array type of T is unknown at compile time.
         */
        @Suppress("UNCHECKED_CAST")
        override fun newArray(size: Int) = java.lang.reflect.Array.newInstance(type, size) as Array<T?>
    }
}
