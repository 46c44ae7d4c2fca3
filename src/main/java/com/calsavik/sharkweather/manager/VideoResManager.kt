/*
 * Picks the weather background video to play for a city and climate, and extracts a preview frame
 * from a video. getCityWeatherVideoData and getCityDayWeatherVideoFilePath look up the city's
 * province in the database and pick a video URL from the city's video list by climate and by day
 * or night. They map that URL to a cache path grouped by province, climate group and day or night.
 * When that file is absent, permission is missing or a lookup fails, they fall back to
 * getCommonWeatherVideoFilePath, which either copies a bundled raw video into the cache or returns
 * an android.resource URI. getVideoFirstFrameBitmap accepts either kind of path, and for file
 * videos it caches the extracted frame as a JPEG next to the video.
 */
package com.calsavik.sharkweather.manager

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.data.VideoData
import com.calsavik.sharkweather.database.DatabaseManager
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.util.copyRawResourceToFile
import com.calsavik.sharkweather.util.getFileNameFromUrl
import com.calsavik.sharkweather.util.logVerbose
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Holds no fields of its own. Every call works out its answer again from
 * FileManager.instance.cachePath, the database and the filesystem, and may create directories as a
 * side effect.
 */
object VideoResManager {


    /**
     * realVideoFilePath is filled in whenever a city video URL was found, even if that file has
     * not been written yet. It is null only when the common fallback was chosen without any URL.
     */
    data class WeatherVideoData(
        // 用于展示的视频路径，如果没有获取到路由中的视频，则使用默认的视频
        var currentVideoFilePath: String,
        //路由中获取到的视频路径，这个路径不一定有视频存在
        var realVideoFilePath: String?
    )


    // 将天气描述归类为视频存储目录名
    private fun getWeatherStrByClimateStr(climateStr: String?): String? {
        /**
         * Null is handled before the when, so every later contains call runs on a non-null string.
         */
        if (climateStr == null) return ""

        /**
         * The branches are tested in order and the first match wins, so a description that
         * contains several keywords goes to the earliest branch. The result becomes a directory
         * name in the per-province cache path, and getWeatherVideoFileUrlByClimateStr uses the
         * same branch order.
         */
        return when {
            climateStr.contains("") -> ""
            climateStr.contains("") -> ""
            climateStr.contains("") || climateStr.contains("") -> ""
            climateStr.contains("") || climateStr.contains("") -> ""
            else -> ""
        }
    }

    /**
     * Builds both the path to show and the expected path of the downloaded city video. The
     * downloaded video is shown only if it already exists and permissions are granted. Otherwise
     * the common video for the same climate and time of day is shown.
     */
    fun getCityWeatherVideoData(data: LocalCityWeatherData): WeatherVideoData {
        val todayFuture = data.future?.let {
            // The first entry of future is taken as today, so a non-null future must hold at least
            // one entry, and formatText must return non-null for sunrise and sunset.
            val sunrise = DisplayUtils.formatText(it[0].sunrise)!!
            val sunset = DisplayUtils.formatText(it[0].sunset)!!
            sunrise to sunset
        }
        // It counts as night whenever the current time is outside the sunrise–sunset range. When
        // future is null, both bounds passed in are null.
        var isNight =!(DisplayUtils.isInTimeRange(this, todayFuture?.first, todayFuture?.second))
        val climateStr = DisplayUtils.formatText(data.now?.climate)
        val fileUrl = getWeatherVideoFileUrlByClimateStr(data.mf, climateStr, isNight)

        // The city-specific path is used only when the video list is non-empty, the city code is
        // non-zero and a URL matched the climate. Any other case takes the common video, with no
        // real path.
        return if (data.mf != null && data.mf!!.isNotEmpty() && data.citycode != 0L && fileUrl != null) {


            // City, area and province are loaded in a chain, each keyed by a field of the row
            // before it. There is no catch here, so a missing session or row raises an exception
            // to the caller.
            val session = DatabaseManager.daoSession!!
            val city = session.cityDao.load(data.citycode)
            val area =
                 session.areaDao.load(city.areaCode)
            val province = session.provinceDao.load(area.provCode)
            val provinceCode: Long = province.id

            // With province id 11 at night this gives cachePath + "video/11/<climate
            // group>/night/".
            val filePathDir = FileManager.instance.cachePath + "video/" + provinceCode + "/${getWeatherStrByClimateStr(climateStr)}/" +
                    "${if (isNight) "night" else "day"}/"

            // 创建目录
            if (!File(filePathDir).exists()) {
                // mkdirs also creates any missing parent directories, such as the province level.
                File(filePathDir).mkdirs()
            }
            // The same URL always maps to the same cached file name, so the existence check below
            // shows whether it was stored earlier.
            val filePath = filePathDir + getFileNameFromUrl(fileUrl)

            // Even when the file exists, the common video is shown without permissions, but the
            // real path is still reported.
            if(File(filePath).exists()){
                //如果当前真实视频已经存在，当前视频显示真实视频，视频已经下载
                WeatherVideoData(if (DisplayUtils.hasPermissions(SharkApp.instance)) filePath else getCommonWeatherVideoFilePath(climateStr,isNight), filePath)
            }else{
                //如果当前真实视频不存在，当前视频显示公共视频
                WeatherVideoData(getCommonWeatherVideoFilePath(climateStr,isNight), filePath)
            }
        } else {
            // No usable city video URL, so realVideoFilePath stays null.
            WeatherVideoData(getCommonWeatherVideoFilePath(climateStr,isNight), null)
        }
    }

    /**
     * 获取存储天气视频的文件路径，获取到的文件路径可能不存在文件
     */
    fun getWeatherVideoData(): String {
        // Returns a path inside the dailyVideo cache directory, whether or not the file is
        // present. Only the directory is created here.
        val filePath = FileManager.instance.cachePath + "video/dailyVideo"

        // 创建目录
        if (!File(filePath).exists()) {
            File(filePath).mkdirs()
        }

        val videoUrl = "http://media.example/WeatherBroadVideo/001.mp4"
        // The file name comes from a fixed URL, so the returned path changes only if cachePath
        // does.
        val fileName = getFileNameFromUrl(videoUrl)
        val file = File("$filePath/$fileName")
        logVerbose(this, "filePath", "---->$filePath/${fileName}")
        return if (file.exists()) {
            // 如果本地已经存在视频文件，直接返回
            "$filePath/$fileName"
        } else {
            "$filePath/$fileName"
        }
    }

    /**
     * Returns the formatted day or night URL of the first video whose text matches the climate
     * group. It returns null when videos or climateStr is null, when no entry matches, or when the
     * needed URL field is null.
     */
    fun getWeatherVideoFileUrlByClimateStr(
        videos: List<VideoData>?,
        climateStr: String?,
        isNight: Boolean
    ): String? {
        if (videos != null && climateStr != null) {
            // Uses the same branch order as getWeatherStrByClimateStr, so the chosen entry and the
            // cache directory name belong to the same climate group.
            val videoData = when {
                climateStr.contains("") -> videos.firstOrNull { it.text == "" }
                climateStr.contains("") -> videos.firstOrNull { it.text == "" }
                climateStr.contains("") || climateStr.contains("") -> videos.firstOrNull { it.text == "" }
                climateStr.contains("") || climateStr.contains("") -> videos.firstOrNull { it.text == "" }
                else -> videos.firstOrNull { it.text == "" }
            } ?: return null
            // Night takes nv and day takes dv. A missing field on that side returns null, with no
            // fallback to the other side.
            val videoUrl = (if (isNight) videoData.nv else videoData.dv) ?: return null
            return DisplayUtils.formatText(videoUrl)
        }
        return null
    }


    /**
     * Always resolves the daytime variant. Any exception, such as a missing session or database
     * row, is caught and turned into the daytime common video.
     */
    fun getCityDayWeatherVideoFilePath(data:LocalCityWeatherData,climateStr:String?): String{
        try {
            val session = DatabaseManager.daoSession!!
            val city = session.cityDao.load(data.citycode)
            val area =
                session.areaDao.load(city.areaCode)
            val province = session.provinceDao.load(area.provCode)
            val provinceCode: Long = province.id
            val fileUrl = getWeatherVideoFileUrlByClimateStr(data.mf, climateStr, false)
            // Permission is checked before any directory is created, so without permission nothing
            // is written under the province cache path.
            return if (data.mf == null || fileUrl == null|| !DisplayUtils.hasPermissions(SharkApp.instance))  {
                getCommonWeatherVideoFilePath(climateStr,false)
            } else {
                val filePathDir = FileManager.instance.cachePath + "video/" + provinceCode + "/${getWeatherStrByClimateStr(climateStr)}/day/"

                // 创建目录
                if (!File(filePathDir).exists()) {
                    File(filePathDir).mkdirs()
                }
                val filePath = filePathDir + getFileNameFromUrl(fileUrl)
                // Only an already-present file is returned. This method never reports a path that
                // has not been downloaded yet.
                if(File(filePath).exists()){
                    filePath
                }else{
                    getCommonWeatherVideoFilePath(climateStr,false)
                }
            }
        } catch (e: Exception) {
            return getCommonWeatherVideoFilePath(climateStr,false)
        }
    }

    /**
     * 使用公共默认的视频文件，没有权限时也是用此视频
     * @param climateStr String?
     * @return String
     */
    private fun getCommonWeatherVideoFilePath(climateStr: String?,isNight:Boolean = false): String{

        //获取不到权限或者获取不到天气视频时，使用常规的天气视频，手机内部视频文件路径
        val rawResId = when {
            // Each branch picks a day or night raw resource id. The apply block runs with that id
            // as this, and with permission it returns from the whole function with a cache file
            // path, copying the resource there first if it is missing. Without permission the
            // block returns nothing, so the id becomes rawResId and is turned into a resource URI
            // at the end.
            climateStr == null ->{
                 if (isNight) {
                     R.raw.common_sunny_night
                 } else {
                     R.raw.common_sunny_day
                 }.apply {
                    // The check only decides whether a cache copy is returned or the packaged
                    // resource is referenced directly.
                    if (DisplayUtils.hasPermissions(SharkApp.instance)) {
                        val filePathDir =
                            FileManager.instance.cachePath + "video/common/sunny/${if(!isNight)  "day/" else "night/"}"
                        val fileName = if (isNight) "" else ""
                        val rawFilePath = filePathDir + fileName
                        if (File(rawFilePath).exists()) {
                            // 公共视频文件已存在，直接返回
                                return filePathDir + fileName
                        } else {
                            // 创建目录
                            if (!File(filePathDir).exists()) {
                                // mkdir creates only the last level, so the video/common/<group>
                                // parent must already exist for this to create the folder.
                                File(filePathDir).mkdir()
                            }

                            SharkApp.instance.let {
                                // Inside apply, this is the raw resource id, so the chosen day or
                                // night video is the one copied.
                                copyRawResourceToFile(
                                    it,
                                    filePathDir,
                                    fileName,
                                    this
                                )
                            }
                            // The target path is returned right after the copy call, without
                            // checking the file again.
                            return filePathDir + fileName
                        }
                    }
                }
            }

            // Same pattern as above, with the snow resources. The cache file name matches the raw
            // resource's name.
            climateStr.contains("") -> {
                if (isNight) {
                    R.raw.common_snow_night
                } else {
                    R.raw.common_snow_day
                }.apply {
                    if (DisplayUtils.hasPermissions(SharkApp.instance)) {
                        val filePathDir =
                            FileManager.instance.cachePath + "video/common/snow/${if(!isNight)  "day/" else "night/"}"
                        val fileName = if (isNight) "common_snow_night.mp4" else "common_snow_day.mp4"
                        val rawFilePath = filePathDir + fileName
                        return if (File(rawFilePath).exists()) {
                            // 公共视频文件已存在，直接返回
                             filePathDir + fileName
                        } else {
                            // 创建目录
                            if (!File(filePathDir).exists()) {
                                File(filePathDir).mkdir()
                            }

                            SharkApp.instance?.let {
                                copyRawResourceToFile(
                                    it,
                                    filePathDir,
                                    fileName,
                                    this
                                )
                            }
                            filePathDir + fileName
                        }
                    }
                }
            }

            // Rain resources, same copy-or-URI flow.
            climateStr.contains("") -> {
                if (isNight) {
                    R.raw.common_rain_night
                } else {
                    R.raw.common_rain_day
                }.apply {
                    if (DisplayUtils.hasPermissions(SharkApp.instance)) {
                        val filePathDir =
                            FileManager.instance.cachePath + "video/common/rain/${if(!isNight)  "day/" else "night/"}"
                        val fileName = if (isNight) "common_rain_night.mp4" else "common_rain_day.mp4"
                        val rawFilePath = filePathDir + fileName
                        return if (File(rawFilePath).exists()) {
                            // 公共视频文件已存在，直接返回
                             filePathDir + fileName
                        } else {
                            // 创建目录
                            if (!File(filePathDir).exists()) {
                                File(filePathDir).mkdir()
                            }

                            SharkApp.instance?.let {
                                copyRawResourceToFile(
                                    it,
                                    filePathDir,
                                    fileName,
                                    this
                                )
                            }
                            filePathDir + fileName
                        }
                    }
                }
            }

            // Either keyword selects the foggy resources.
            climateStr.contains("") || climateStr.contains("") -> {
                if (isNight) {
                    R.raw.common_foggy_night
                } else {
                    R.raw.common_foggy_day
                }.apply {
                    if (DisplayUtils.hasPermissions(SharkApp.instance)) {
                        val filePathDir =
                            FileManager.instance.cachePath + "video/common/foggy/${if(!isNight)  "day/" else "night/"}"
                        val fileName = if (isNight) "common_foggy_night.mp4" else "common_foggy_day.mp4"
                        val rawFilePath = filePathDir + fileName
                        return if (File(rawFilePath).exists()) {
                            // 公共视频文件已存在，直接返回
                             filePathDir + fileName
                        } else {
                            // 创建目录
                            if (!File(filePathDir).exists()) {
                                File(filePathDir).mkdir()
                            }

                            SharkApp.instance?.let {
                                copyRawResourceToFile(
                                    it,
                                    filePathDir,
                                    fileName,
                                    this
                                )
                            }
                            filePathDir + fileName
                        }
                    }
                }
            }

            // Either keyword selects the overcast resources.
            climateStr.contains("") || climateStr.contains("") -> {
                if (isNight) {
                    R.raw.common_overcast_night
                } else {
                    R.raw.common_overcast_day
                }.apply {
                    if (DisplayUtils.hasPermissions(SharkApp.instance)) {
                        val filePathDir =
                            FileManager.instance.cachePath + "video/common/overcast/${if(!isNight)  "day/" else "night/"}"
                        val fileName = if (isNight) "common_overcast_night.mp4" else "common_overcast_day.mp4"
                        val rawFilePath = filePathDir + fileName
                        return if (File(rawFilePath).exists()) {
                            // 公共视频文件已存在，直接返回
                             filePathDir + fileName
                        } else {
                            // 创建目录
                            if (!File(filePathDir).exists()) {
                                File(filePathDir).mkdir()
                            }

                            SharkApp.instance?.let {
                                copyRawResourceToFile(
                                    it,
                                    filePathDir,
                                    fileName,
                                    this
                                )
                            }
                            filePathDir + fileName
                        }
                    }
                }
            }

            else -> {
                // Any climate not matched above uses the sunny resources, the same ones used for a
                // null climate.
                if (isNight) {
                    R.raw.common_sunny_night
                } else {
                    R.raw.common_sunny_day
                }.apply {
                    if (DisplayUtils.hasPermissions(SharkApp.instance)) {
                        val filePathDir =
                            FileManager.instance.cachePath + "video/common/sunny/${if(!isNight)  "day/" else "night/"}"
                        val fileName = if (isNight) "" else ""
                        val rawFilePath = filePathDir + fileName
                        return if (File(rawFilePath).exists()) {
                            // 公共视频文件已存在，直接返回
                            filePathDir + fileName
                        } else {
                            // 创建目录
                            if (!File(filePathDir).exists()) {
                                File(filePathDir).mkdir()
                            }
                            // Here SharkApp.instance is passed directly instead of through let, as
                            // the other branches do.
                            copyRawResourceToFile(
                                SharkApp.instance,
                                filePathDir,
                                fileName,
                                this
                            )
                            filePathDir + fileName
                        }
                    }
                }
            }
        }
        return "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${SharkApp.instance.packageName}/$rawResId"
    }

    /**
     * With inSampleSize 8, a 1920x1080 frame comes back as 240x135. The scale is applied only when
     * decoding, never to the stored JPEG.
     */
    fun getVideoFirstFrameBitmap(videoFilePath: String, inSampleSize: Int = 8): Bitmap? {
        val videoFile: File? = File(videoFilePath)
        // Resource URIs have no folder to cache into. The frame is encoded to JPEG in memory and
        // decoded again so that inSampleSize can apply, which repeats on every call.
        if (videoFilePath.startsWith("${ContentResolver.SCHEME_ANDROID_RESOURCE}://")) {
            val mmr = MediaMetadataRetriever()
            mmr.setDataSource(SharkApp.instance, Uri.parse(videoFilePath))
            // frameAtTime returns null if no frame can be read, and the method then returns null.
            val bitmap = mmr.frameAtTime ?: return null
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val options = BitmapFactory.Options()
            options.inSampleSize = inSampleSize
            return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size(), options)
        }

        // The cached frame sits beside the video, so ".../day/abc.mp4" maps to ".../day/abc.jpg".
        val bitmapFile = File("${videoFile?.parentFile}/${videoFile?.nameWithoutExtension}.jpg")
        // 使用缓存的图片
        if (bitmapFile.exists()) {
            // A cached frame is decoded directly, with no MediaMetadataRetriever involved.
            val options = BitmapFactory.Options()
            options.inSampleSize = inSampleSize
            return BitmapFactory.decodeFile(bitmapFile.absolutePath, options)
        }

        var bitmap: Bitmap? = null
        val mmr = MediaMetadataRetriever()

        // File paths go through the String overload, unlike the Uri-based resource branch above.
        mmr.setDataSource(videoFilePath)
        val frameBitmap = mmr.frameAtTime ?: return null
        try {
            // The full-size frame is written at quality 100 so later calls can reuse it. Only the
            // bitmap returned now is downsampled.
            bitmapFile.createNewFile()
            val out = FileOutputStream(bitmapFile)
            frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
            val options = BitmapFactory.Options()
            options.inSampleSize = inSampleSize
            bitmap = BitmapFactory.decodeFile(bitmapFile.absolutePath, options)
        } catch (e: IOException) {
            // On an IOException while writing or reading the cache file, bitmap stays null and
            // null is returned.
            e.printStackTrace()
        }
        return bitmap
    }
}
