/*
 * Keeps ad settings in SharedPreferences. setServerAdStr stores the raw server string, decodes it
 * with getEncryptedString and Gson into AdRetData, and saves its data field as the local ad JSON.
 * getAdData reads that JSON back and returns an AdData only while its qid is 4 and uses remain,
 * saving the lowered count on each call. A count of -1 means unlimited, so a server count of 0 is
 * stored as -1. Every helper defaults to the file named by SP_NAME and writes synchronously with
 * commit.
 */
package com.calsavik.adlib.sp

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import com.google.gson.JsonSyntaxException
import com.calsavik.adlib.data.AdData
import com.calsavik.adlib.data.AdRetData
import com.calsavik.adlib.net.AdGsonUtil
import com.calsavik.adlib.net.getEncryptedString

/**
 * 存储
 * */
class AdSp(var context: Context) {
    private val SP_NAME = "zjAdLib"
    private val AD_SERVER_STR = "serverAdStr"

    private val AD_LOCAL_STR = "localAdStr"

    fun clear(spName: String? = null) {
        val editor = getSp(spName).edit()
        editor.clear()
        editor.commit()
    }

    /**
     * If the read throws, for example because the key holds another type, this returns false
     * rather than defaultValue.
     */
    private fun getBooleanValue(spName: String? = null, key: String, defaultValue: Boolean = false): Boolean {
        var retValue = false
        try {
            retValue = getSp(spName).getBoolean(key, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return retValue
    }

    private fun getIntValue(spName: String? = null, key: String): Int {
        var retValue = 0
        try {
            retValue = getSp(spName).getInt(key, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return retValue
    }

    //读取本地广告数据
    private fun getLocalAdStr() = getStringValue(key = AD_LOCAL_STR)

    private fun getLongValue(spName: String? = null, key: String): Long {
        var retValue: Long = 0
        try {
            retValue = getSp(spName).getLong(key, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return retValue
    }

    //读取服务器广告数据
    private fun getServerAdStr() = getStringValue(key = AD_SERVER_STR)

    /**
     * A null or empty spName falls back to SP_NAME, so all default-argument callers share one
     * file.
     */
    private fun getSp(spName: String? = null): SharedPreferences {
        return  context.getSharedPreferences(if (TextUtils.isEmpty(spName)) SP_NAME else spName, Context.MODE_PRIVATE)
    }

    /**
     * Any read failure gives an empty string, which getAdData and setServerAdStr treat as no
     * stored data.
     */
    private fun getStringValue(spName: String? = null, key: String): String {
        var retValue = ""
        try {
            retValue = getSp(spName).getString(key, "")!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return retValue
    }

    private fun setValue(spName: String? = null, key: String, value: String) {
        val editor = getSp(spName).edit()
        editor.putString(key, value)
        editor.commit()
    }

    private fun setValue(spName: String? = null, key: String, value: Boolean) {
        val editor = getSp(spName).edit()
        editor.putBoolean(key, value)
        editor.commit()
    }

    private fun setValue(spName: String? = null, key: String, value: Int) {
        val editor = getSp(spName).edit()
        editor.putInt(key, value)
        editor.commit()
    }

    private fun setValue(spName: String? = null, key: String, value: Long) {
        val editor = getSp(spName).edit()
        editor.putLong(key, value)
        editor.commit()
    }

    fun getAdData(): AdData? {
        val localAdStr = getLocalAdStr()
        if (localAdStr.isEmpty()) {
            return null
        }
        var localData: AdData? = null
        try {
            // Malformed JSON or a null mGson leaves localData null, so the qid check fails and
            // null is returned.
            localData = AdGsonUtil.mGson?.fromJson(localAdStr, AdData::class.java)
        } catch (e: JsonSyntaxException) {
        }
        //1.判断广告qid、
        if (localData?.qid == 4) {
            //2.判断次数、
            if (localData.count > 0 || localData.count == -1) {
                //3.自减
                if (localData.count > 0) {
                    localData.count--
                }
                // Saving before returning makes the lower count persist; with -1 the same JSON is
                // written back.
                setLocalAdStr(AdGsonUtil.mGson!!.toJson(localData) )

                return localData
            }
        }
        return null
    }

    fun setLocalAdStr(str: String) {
        setValue(key = AD_LOCAL_STR, value = str)
    }

    fun setServerAdStr(str: String) {
        // When the server sends the same string again, decoding is skipped, so a local count
        // already used up is not reset.
        if (getServerAdStr() != str) {
            setValue(key = AD_SERVER_STR, value = str)
            try {
                // Only the decoded form is parsed; the raw string stays stored for the equality
                // check above.
                val serverData = AdGsonUtil.mGson?.fromJson(getEncryptedString(str), AdRetData::class.java)
                if (serverData?.data!=null) {
                    //count为0时改为-1
                    if (serverData.data?.count == 0) {
                        serverData.data?.count = -1
                    }
                    setLocalAdStr(AdGsonUtil.mGson!!.toJson(serverData.data))
                    return
                }
            } catch (e: JsonSyntaxException) {
                //解析失败时清空
                e.printStackTrace()
                // The recursive call empties the stored server string, so the same bad payload is
                // decoded again next time instead of being skipped by the equality check.
                setServerAdStr("")
            }
            // Reached when parsing fails or the response has no data, so no older ad stays
            // available.
            setLocalAdStr("")
        }
    }


}
