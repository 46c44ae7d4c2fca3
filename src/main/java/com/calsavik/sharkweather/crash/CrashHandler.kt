/*
 * Installs itself as the process-wide uncaught exception handler and keeps the handler it
 * replaced. On a crash with a throwable, it builds a BugData record from the package name, version
 * name, OS release, device model and stack trace, serializes it with Gson and stores it through
 * SpManager. It then waits two seconds and ends the process with status 1. install must run before
 * any crash for the handler to take effect.
 */
package com.calsavik.sharkweather.crash

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.data.BugData
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.GsonHolder
import com.calsavik.sharkweather.util.logInfo
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.system.exitProcess

/**Crash处理类 用于捕获程序崩溃之前的异常信息
 * */
class CrashHandler : Thread.UncaughtExceptionHandler {

    private var context: Context? = null

    /**
     * Captured in install; it is used only when the throwable is null.
     */
    private var defaultHandler // 系统默认的UncaughtException处理类
            : Thread.UncaughtExceptionHandler? = null


    /** 收集程序崩溃的错误信息  */
    private fun reportCrash(tr: Throwable) {
        // Package info is looked up on the application instance, not on the stored context.
        var pi: PackageInfo? = null
        pi = SharkApp.instance.packageManager.getPackageInfo(
            SharkApp.instance.packageName, PackageManager.GET_ACTIVITIES
        )
        // 包名 版本 手机系统版本号  手机型号  堆栈信息
        if (pi != null) {
            val versionName = pi.versionName
            val sdkInt = Build.VERSION.RELEASE
            val modelName = Build.MODEL
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            // The main trace is written first, then each cause in the chain in turn, all into the
            // same buffer.
            tr.printStackTrace(pw)
            var cause = tr.cause
            while (cause != null) {
                cause.printStackTrace(pw)
                cause = cause.cause
            }
            pw.close()
            val errorMessage = sw.toString()
            val bugData = BugData(SharkApp.instance.packageName,versionName,sdkInt.toString(),modelName,errorMessage)
            val resultText = GsonHolder.gson!!.toJson(bugData)
            SpManager.saveCrashLog(resultText)
        }
    }

    private fun tryReport(ex: Throwable?): Boolean {
        // A null throwable yields false, which sends uncaughtException toward the previous
        // handler.
        if (ex == null) return false

        // Any Exception while collecting or saving is swallowed and true is still returned, so the
        // process exits even when no log was stored.
        try {
            reportCrash(ex)
        } catch (ignored: Exception) {
        }
        return true
    }

    /**安装默认的crash处理器*/
    fun install(context: Context) {
        this.context = context
        // Read before replacing it, otherwise the saved handler would be this object itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread?, ex: Throwable?) {
        // The previous handler is reached only when the throwable is null and one existed. Every
        // non-null throwable goes to the sleep-and-exit branch.
        if (!tryReport(ex) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            // If the user does not have processing, the system default exception handler will handle
            logInfo(this,"aaaa", "message:${ex?.message}" + "\ncause:${ex?.cause}" + "\n${ex?.printStackTrace()}")
            defaultHandler?.uncaughtException(thread, ex) ?: throw NullPointerException()
        } else {
            // Sleep一会后结束程序
            try {
                Thread.sleep(2000)
            } catch (e: InterruptedException) {
            }
            exitProcess(1)
        }
    }
}
