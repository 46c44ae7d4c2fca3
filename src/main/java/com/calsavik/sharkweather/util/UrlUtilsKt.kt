/*
 * Extracts a file name from the last path segment of a URL.
 */
package com.calsavik.sharkweather.util

/**
 * 处理URL相关扩展
 */

/**
 * 根据url获取文件名
 * 例如 根据url获取图片的文件名
 * "/"后到"?"之前的字符串
 */
fun String.getFileNameFromUrl():String{

    // 首先我们先找到最后一个/
    val index1 = lastIndexOf("/")+1
    // With no "/" the index becomes 0 and the whole string is kept; "x/img.png?w=1&h=2" ends as
    // "img.png" after the "?" cut.
    var name = substring(index1)

    if(name.contains("?")){
        val index2 = name.indexOf("?")
        name = name.substring(0,index2)
    }

    if(name.contains("&")){
        val index2 = name.indexOf("&")
        name = name.substring(0,index2)
    }

    return name
}

@JvmName("getFileNameFromUrlOf")
fun getFileNameFromUrl(url: String): String = url.getFileNameFromUrl()
