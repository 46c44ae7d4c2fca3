/*
 * Keeps the application context, name and main-process name in shared static fields that
 * initEnvironment fills. initEnvironment must run before the context getters, which throw
 * IllegalStateException until then, while getApplicationName just returns null.
 */
package com.calsavik.adlib.util

import android.app.ActivityManager
import android.content.Context

class Utilities {
    companion object {

        private var sApplicationContext: Context? = null
        private var sApplicationName: String? = null
        private var sMainProcessName: String? = null
        fun getApplicationContext(): Context? {
            if (sApplicationContext == null) {
                throw IllegalStateException("library is used before initialize!")
            }
            return sApplicationContext
        }
        fun getApplicationName(): String? {
            return sApplicationName
        }
        fun getSystemService(name: String): Any? {
            if (sApplicationContext == null) {
                throw IllegalStateException("library is used before initialize!")
            }
            return (sApplicationContext as Context).getSystemService(name)
        }
        /**
         * 初始化环境
         */
        fun initEnvironment(ctx: Context, name: String, mainProcessName: String) {
            sApplicationContext = ctx
            sApplicationName = name
            sMainProcessName = mainProcessName
        }

        fun isRunningService(context: Context, name: String): Boolean {
            try{
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Only the first 100 running services are searched, so a match beyond them is
                // missed and false is returned.
                val runningList  = manager.getRunningServices(100)
                runningList.forEach {
                    // The service's full class name must equal name exactly.
                    if (it.service.className.equals(name)) {
                        return true
                    }
                }
            } catch (ex :Exception) {
            }
            return false
        }

    }
}
