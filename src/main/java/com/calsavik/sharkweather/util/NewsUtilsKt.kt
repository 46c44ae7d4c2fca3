/*
 * Decides whether a news item is an in-app advertisement and turns a flat JSON object into a
 * string map.
 */
package com.calsavik.sharkweather.util

import com.calsavik.sharkweather.db.bean.NewsAdListBean
import com.calsavik.sharkweather.db.bean.NewsRetBean
import org.json.JSONObject
import java.util.HashMap

/**
 * 新闻相关工具扩展函数
 * 用于复用新闻分析逻辑
 */

/**
 * 判断 NewsAdListBean 是否为有效的广告新闻
 * 广告新闻需要满足：
 * 1. isAD == 1
 * 2. originalUrl 不是 http 或 https 开头
 */
fun NewsAdListBean.isAdNews(): Boolean {
    // Both conditions must hold: isAD equals 1, and the converted originalUrl does not start with
    // "http", a prefix that also covers https.
    return this.isAD == 1 &&
            !DisplayUtils.convertUrl(this.originalUrl, true).startsWith("http")
}

/**
 * 判断 NewsRetBean.NewsListBean 是否为有效的广告新闻
 * 广告新闻需要满足：
 * 1. isAD == 1
 * 2. originalUrl 不是 http 或 https 开头
 */
fun NewsRetBean.NewsListBean.isAdNews(): Boolean {
    return this.isAD == 1 &&
            !DisplayUtils.convertUrl(this.originalUrl, true).startsWith("http")
}

/**
 * 将 JSON 字符串解析为 Map
 * 
 * @return String 的扩展函数，返回 String 到 String 的 Map，解析失败返回 null
 */
fun String.parseJsonToMap(): Map<String, String>? {
    return try {
        val jsonObj = JSONObject(this)
        val keys = jsonObj.keys()
        val outMap = HashMap<String, String>()
        while (keys.hasNext()) {
            val key = keys.next()
            // getString coerces non-string values, so a number becomes its text. Malformed input
            // throws and yields null, while "{}" yields an empty map.
            val value = jsonObj.getString(key)
            outMap[key] = value
        }
        outMap
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
