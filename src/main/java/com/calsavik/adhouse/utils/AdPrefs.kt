/*
 * Caches ad slot ids in memory and persists them in private SharedPreferences, by default the file
 * named by SP_NAME. init must run with a Context first, since every read and write opens the file
 * through it. Each property reads lazily: while its cached value is blank it looks the key up in
 * the file, falling back to a matching AdConfig default, and setting a non-blank value updates the
 * cache and writes it with apply(). The typed helpers wrap editor and reader, and the get helpers
 * turn any failure into an empty, zero or false result.
 */
package com.calsavik.adhouse.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.calsavik.adhouse.AdConfig

object AdPrefs {
    /**
     * Returns the object itself, so AdPrefs.instance and AdPrefs reach the same state.
     */
    val instance get() = this
    /**
     * Before init, clearPrefs and the save helpers throw UninitializedPropertyAccessException,
     * while the get helpers catch it and return their fallback.
     */
    private lateinit var mCtx: Context

    /**
     * Keeps this Context for every later file access until init is called again.
     */
    fun init(context: Context) {
        mCtx = context
    }

    /**
     * A null or empty name selects SP_NAME, so clearPrefs("") clears the default file.
     */
    private fun getPrefs(name: String?): SharedPreferences =
        mCtx.getSharedPreferences(if (TextUtils.isEmpty(name)) SP_NAME else name, Context.MODE_PRIVATE)

    /**
     * Empties the whole file, but the properties keep their cached ids, so they go on returning
     * the old values in this process until set again.
     */
    fun clearPrefs(spName: String) {
        val edit = getPrefs(spName).edit()
        edit.clear()
        edit.apply()
    }

    /**
     * Each save helper opens its own editor and applies straight away, so writing several keys
     * means several apply() calls.
     */
    private fun saveString(tag: String, key: String, value: String) {
        val edit = getPrefs(tag).edit()
        edit?.putString(key, value)
        edit?.apply()
    }

    private fun saveBoolean(tag: String, key: String, value: Boolean) {
        val edit = getPrefs(tag).edit()
        edit?.putBoolean(key, value)
        edit?.apply()
    }

    private fun saveInt(tag: String, key: String, value: Int) {
        val edit = getPrefs(tag).edit()
        edit?.putInt(key, value)
        edit?.apply()
    }

    private fun saveLong(tag: String, key: String, value: Long) {
        val edit = getPrefs(tag).edit()
        edit?.putLong(key, value)
        edit?.apply()
    }

    /**
     * 获取String类型数据
     */
    private fun getString(tag: String, key: String, default: String = ""): String = try {
        // orEmpty turns a null result into "".
        getPrefs(tag)?.getString(key, default).orEmpty()
    } catch (e: Exception) {
        // Any failure, such as a missing init or a key stored with another type, returns ""
        // instead of the caller's default.
        e.printStackTrace()
        ""
    }

    private fun getInt(tag: String, key: String) = try {
        getPrefs(tag)?.getInt(key, 0) ?: 0
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }

    /**
     * A missing key gives default, but a failure gives 0, not default.
     */
    private fun getInt(tag: String, key: String, default: Int): Int = try {
        getPrefs(tag)?.getInt(key, default) ?: 0
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }

    /**
     * Same split as getInt: default for a missing key, 0 on failure.
     */
    private fun getLong(tag: String, key: String, default: Long): Long = try {
        getPrefs(tag)?.getLong(key, default) ?: 0
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }

    /**
     * Default for a missing key, false on failure.
     */
    private fun getBoolean(tag: String, key: String, default: Boolean = false): Boolean = try {
        getPrefs(tag)?.getBoolean(key, default) ?: false
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    /**
     * The backing field is an in-memory cache: the getter fills it from the file only while it is
     * blank, using AdConfig.instance.nativeSlotId when no id is stored. The setter ignores blank
     * ids, so an id can't be cleared this way, and otherwise caches and persists it. Example: with
     * nothing stored and nativeSlotId "n1", a read gives "n1" (cached, not written); setting "s2"
     * then stores it and later reads give "s2". Every property below repeats this with its own key
     * and AdConfig default.
     */
    var gtInfoFlowSmall: String = ""
        get() {
            // When both the stored value and the default are blank, the field stays blank, so
            // every read goes back to the file.
            if (field.isBlank()) field =
                getString(SP_NAME, KEY_GT_INFO_FLOW_SMALL, AdConfig.instance.nativeSlotId)
            return field
        }
        set(id) {
            if (id.isBlank()) return
            field = id
            // The cache changes before the asynchronous apply, so reads in this process see the
            // new id at once.
            saveString(SP_NAME, KEY_GT_INFO_FLOW_SMALL, id)
        }

    var gtInfoFlowBig: String = ""
        get() {
            if (field.isBlank()) field =
                getString(SP_NAME, KEY_GT_INFO_FLOW_BIG, AdConfig.instance.interstitialSlotId)
            return field
        }
        set(id) {
            if (id.isBlank()) return
            field = id
            saveString(SP_NAME, KEY_GT_INFO_FLOW_BIG, id)
        }

    var gtInfoFlowMul: String = ""
        get() {
            if (field.isBlank()) field =
                getString(SP_NAME, KEY_GT_INFO_FLOW_MUL, AdConfig.instance.rewardSlotId)
            return field
        }
        set(id) {
            if (id.isBlank()) return
            field = id
            saveString(SP_NAME, KEY_GT_INFO_FLOW_MUL, id)
        }

    var ttInfoFlowSmall: String = ""
        get() {
            if (field.isBlank()) field =
                getString(SP_NAME, KEY_TT_INFO_FLOW_SMALL, AdConfig.instance.toutiaoSlotA)
            return field
        }
        set(id) {
            if (id.isBlank()) return
            field = id
            saveString(SP_NAME, KEY_TT_INFO_FLOW_SMALL, id)
        }

    var ttInfoFlowBig: String = ""
        get() {
            if (field.isBlank()) field =
                getString(SP_NAME, KEY_TT_INFO_FLOW_BIG, AdConfig.instance.toutiaoSlotB)
            return field
        }
        set(id) {
            if (id.isBlank()) return
            field = id
            saveString(SP_NAME, KEY_TT_INFO_FLOW_BIG, id)
        }

    var ttInfoFlowMul: String = ""
        get() {
            if (field.isBlank()) field =
                getString(SP_NAME, KEY_TT_INFO_FLOW_MUL, AdConfig.instance.toutiaoSlotC)
            return field
        }
        set(id) {
            if (id.isBlank()) return
            field = id
            saveString(SP_NAME, KEY_TT_INFO_FLOW_MUL, id)
        }

    var ttInfoFlowVideo: String = ""
        get() {
            if (field.isBlank()) field =
                getString(SP_NAME, KEY_TT_INFO_FLOW_VIDEO, AdConfig.instance.toutiaoSlotD)
            return field
        }
        set(id) {
            if (id.isBlank()) return
            field = id
            saveString(SP_NAME, KEY_TT_INFO_FLOW_VIDEO, id)
        }

    var bdInfoFlowSmall: String = ""
        get() {
            if (field.isBlank()) field =
                getString(SP_NAME, KEY_BD_INFO_FLOW_SMALL, AdConfig.instance.adSlotId1)
            return field
        }
        set(id) {
            if (id.isBlank()) return
            field = id
            saveString(SP_NAME, KEY_BD_INFO_FLOW_SMALL, id)
        }

    var bdInfoFlowBig: String = ""
        get() {
            if (field.isBlank()) field =
                getString(SP_NAME, KEY_BD_INFO_FLOW_BIG, AdConfig.instance.adSlotId2)
            return field
        }
        set(id) {
            if (id.isBlank()) return
            field = id
            saveString(SP_NAME, KEY_BD_INFO_FLOW_BIG, id)
        }

    var bdInfoFlowMul: String = ""
        get() {
            if (field.isBlank()) field =
                getString(SP_NAME, KEY_BD_INFO_FLOW_MUL, AdConfig.instance.adSlotId3)
            return field
        }
        set(id) {
            if (id.isBlank()) return
            field = id
            saveString(SP_NAME, KEY_BD_INFO_FLOW_MUL, id)
        }

    /**
     * Unlike the other bd properties, this default comes from AdConfig.instance.admobTestId.
     */
    var bdInfoFlowVideo: String = ""
        get() {
            if (field.isBlank()) field =
                getString(SP_NAME, KEY_BD_INFO_FLOW_VIDEO, AdConfig.instance.admobTestId)
            return field
        }
        set(id) {
            if (id.isBlank()) return
            field = id
            saveString(SP_NAME, KEY_BD_INFO_FLOW_VIDEO, id)
        }

    var amInfoFlowSmall: String = ""
        get() {
            if (field.isBlank()) field =
                getString(SP_NAME, KEY_AM_INFO_FLOW_SMALL, AdConfig.instance.admobSlotId)
            return field
        }
        set(id) {
            if (id.isBlank()) return
            field = id
            saveString(SP_NAME, KEY_AM_INFO_FLOW_SMALL, id)
        }

    var amInfoFlowBig: String = ""
        get() {
            if (field.isBlank()) field =
                getString(SP_NAME, KEY_AM_INFO_FLOW_BIG, AdConfig.instance.admobBannerId)
            return field
        }
        set(id) {
            if (id.isBlank()) return
            field = id
            saveString(SP_NAME, KEY_AM_INFO_FLOW_BIG, id)
        }

    /**
     * The file and key names the properties above read and write.
     */
    private const val SP_NAME = "adHouse"
    private const val KEY_GT_INFO_FLOW_SMALL = "gt_info_flow_small"
    private const val KEY_GT_INFO_FLOW_BIG = "gt_info_flow_big"
    private const val KEY_GT_INFO_FLOW_MUL = "gt_info_flow_mul"
    private const val KEY_TT_INFO_FLOW_SMALL = "tt_info_flow_small"
    private const val KEY_TT_INFO_FLOW_BIG = "tt_info_flow_big"
    private const val KEY_TT_INFO_FLOW_MUL = "tt_info_flow_mul"
    private const val KEY_TT_INFO_FLOW_VIDEO = "tt_info_flow_video"
    private const val KEY_BD_INFO_FLOW_SMALL = "bd_info_flow_small"
    private const val KEY_BD_INFO_FLOW_BIG = "bd_info_flow_big"
    private const val KEY_BD_INFO_FLOW_MUL = "bd_info_flow_mul"
    private const val KEY_BD_INFO_FLOW_VIDEO = "bd_info_flow_video"
    private const val KEY_AM_INFO_FLOW_SMALL = "am_info_flow_small"
    private const val KEY_AM_INFO_FLOW_BIG = "am_info_flow_big"
}
