/*
 * Copies bundled assets or raw resources into files, writes an OkHttp response body to disk, and
 * opens the system installer for an APK. The copy helpers join targetDir and fileName by plain
 * string concatenation, so targetDir must end with a separator. Each Java-facing wrapper has its
 * own @JvmName because it compiles to the same static signature as the extension it forwards to.
 */
package com.calsavik.sharkweather.util

import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import okhttp3.ResponseBody
import okio.Okio

/**
 * 从assets中复制文件
 */
fun AssetManager.copyAssetToFile(targetDir: String, fileName: String) {
    val dir = File(targetDir)
    if(!dir.exists()){
        dir.mkdirs()
    }
    // No separator is inserted: "/data/x/" plus "a.db" gives "/data/x/a.db", but "/data/x" would
    // give "/data/xa.db".
    val targetFile = File(targetDir + fileName)
    //从assets中复制到相应目录
    val inputStream: InputStream = this.open(fileName)
    // use closes both streams even when the copy throws, and the exception still reaches the
    // caller.
    inputStream.use { FileOutputStream(targetFile).use { out -> it.copyTo(out, 1024) } }
}

/**
 * 判断是否是Apk文件
 * .apk 后缀
 */
fun File.isApkFile(): Boolean {
    if(!exists()){
        return false
    }

    // The suffix test is case-sensitive, so "APP.APK" returns false.
    return if (absolutePath.toString().endsWith(".apk")) {
        true
    } else {
        false
    }

}
/**
 * 从raw中复制文件
 */
fun Context.copyRawResourceToFile(targetDir: String, fileName: String, resId: Int) {
    val dir = File(targetDir)
    if(!dir.exists()){
        dir.mkdirs()
    }
    val targetFile = File(targetDir + fileName)
    //从raw中复制到相应目录
    val inputStream: InputStream= resources.openRawResource(resId)
    inputStream.use { FileOutputStream(targetFile).use { out -> it.copyTo(out, 1024) } }
}

@JvmName("copyRawResourceToFileOf")
fun copyRawResourceToFile(context: Context, targetDir: String, fileName: String, resId: Int) =
    context.copyRawResourceToFile(targetDir, fileName, resId)

/**
 * 将网络完成后返回的content写入本地
 * @param destFile 目标文件的路径
 */
fun ResponseBody.saveResponseBody(destFile: String?): Boolean {
    return try {
        val source = source()
        // A null destFile makes the File constructor throw, and the catch turns that into false.
        val sink = Okio.buffer(Okio.sink(File(destFile)))
        sink.writeAll(source)
        sink.close()
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

/**
 * 删除文件
 */
fun File.deleteFile() {
    if (!exists()) return
    delete()
}

/**
 * 获取文件后缀
 * 取最后一个"."之后的部分，没有则返回空字符串
 */
fun String.getFileExtension(): String {
    var str = ""
    val dotIndex = lastIndexOf(".")
    // The dot must be past index 0, so ".nomedia" yields "" while "a.tar.gz" yields "gz".
    if(dotIndex>0){
        str = substring(dotIndex+1)
    }
    return str
}

/**
 * 安装APK
 */
fun File.installApk(context: Context) {

    if (!exists()||this.name.getFileExtension()!="apk") {
        return
    }
    val intent = Intent(Intent.ACTION_VIEW)
    // Starting an activity from a context that is not an Activity requires a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val contentUri: Uri = FileProvider.getUriForFile(
            context,
            context.packageName + ".fileProvider",
            this
        )
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
    } else {
        intent.setDataAndType(
            Uri.parse("file://" + this.absolutePath),
            "application/vnd.android.package-archive"
        )
    }
    context.startActivity(intent)
}

@JvmName("installApkOf")
fun installApk(file: File, context: Context) = file.installApk(context)
