/*
 * Persists the app's settings and caches in Android SharedPreferences through one process-wide
 * object. Every public accessor goes through private typed get/set helpers, which open a
 * preferences file with getSp and write synchronously with commit. Lists, maps and beans are
 * stored as JSON text made with GsonHolder.gson and parsed back with TypeToken, and several cache
 * readers blank the stored text when it fails to parse. The saved city list shares state with the
 * cached current-city index: any save of the list resets mCurCityIndex, so the next
 * getCurrentCityIndex reloads and clamps it. Inserting or deleting a city posts a CityChangedEvent
 * on RxBus.
 */
package com.calsavik.sharkweather.manager

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.data.CommentData
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.db.bean.HomeTabBean
import com.calsavik.sharkweather.db.bean.NewsRetBean
import com.calsavik.sharkweather.db.bean.WeatherVideoSaveBean
import com.calsavik.sharkweather.event.CityChangedEvent
import com.calsavik.sharkweather.net.GsonHolder
import com.calsavik.sharkweather.util.parseJsonToMap
import java.util.UUID
import kotlin.math.min

object SpManager {


    /**
     * sp名字
     */
    private val SP_NAME = "sharkWeather"

    /**
     * Plain int weights, read through getters that fall back to 0 when the key was never written.
     */
    private val KEY_GDT_WEIGHT = "gdt_weight"
    private val KEY_TT_WEIGHT = "tt_weight"
    private val KEY_GOOGLE_WEIGHT = "google_weight"

    /**
     * Big-native weights, exposed as read/write properties further down.
     */
    private val KEY_GDT_BIG_NATIVE_WEIGHT = "gdt_big_native_weight"
    private val KEY_TT_BIG_NATIVE_WEIGHT = "tt_big_native_weight"
    private val KEY_GOOGLE_BIG_NATIVE_WEIGHT = "google_big_native_weight"

    /**
     * Small-native weights; only the GDT one uses separate get/set functions, and the others are
     * properties.
     */
    private val KEY_GDT_SMALL_NATIVE_WEIGHT = "gdt_small_native_weight"
    private val KEY_TT_SMALL_NATIVE_WEIGHT = "tt_small_native_weight"
    private val KEY_GOOGLE_SMALL_NATIVE_WEIGHT = "google_small_native_weight"

    /**
     * When nothing is stored, getTTIconAd returns its own literal default string instead of an
     * empty string.
     */
    private val KEY_TT_ICON_ID = "tt_icon_id"

    //切换开关
    private val KEY_NATIVE_SWITCH = "native_switch"
    /**
     * Stored as an Int, not a Boolean, so callers decide which values mean on.
     */
    private val KEY_INTERSTITIAL_SWITCH = "interstitial_switch"
    /**
     * Unlike the other keys this one is public and const, so other code can reference the key text
     * directly; NewsAdOpen reads and writes it as an Int defaulting to 0.
     */
    const val KEY_NEW_AD_OPEN="key_new_ad_open"
    //广点通开屏
    private val KEY_GDT_SPLASH_ID = "gdt_splash_id"

    //头条开屏
    private val KEY_TT_SPLASH_ID = "tt_splash_id"

    //谷歌开屏
    private val KEY_GOOGLE_SPLASH_ID = "google_splash_id"

    //信息流广点通
    private val KEY_GDT_NATIVE_ID = "gdt_native_id"

    //信息流头条
    private val KEY_TT_NATIVE_ID = "tt_native_id"

    //谷歌通
    private val KEY_GOOGLE_NATIVE_ID = "google_native_id"

    //插屏广点通
    private val KEY_GDT_INTERSTITIAL_ID = "gdt_interstitial_id"

    //插屏头条
    private val KEY_TT_INTERSTITIAL_ID = "tt_interstitial_id"

    //谷歌
    private val KEY_GOOGLE_INTERSTITIAL_ID = "google_interstitial_id"

    //横幅谷歌
    private val KEY_GOOGLE_BANNER_ID = "google_banner_id"

    //信息流广点通
    private val KEY_GDT_SMALL_NATIVE_ID = "gdt_small_native_id"

    //信息流头条
    private val KEY_TT_SMALL_NATIVE_ID = "tt_small_native_id"
    //信息流广点通
    private val KEY_GDT_NEWS_ID="gdt_news_id"
    
    /**
     * 开屏广告配置项
     */
    private val KEY_SPLASH_JSON = "splash_json"

    /**
     * Holds raw text that callers hand in; nothing here parses or checks it.
     */
    private val KEY_BIG_NATIVE_JSON = "big_native_json"


    /**
     * 小图原生广告配置项
     */
    private val KEY_SMALL_NATIVE_JSON = "small_native_json"


    /**
     * 大图原生广告配置是否修改
     */
    private val KEY_BIG_NATIVE_CHANGE = "big_native_change"


    /**
     * 小图原生广告配置是否修改
     */
    private val KEY_SMALL_NATIVE_CHANGE = "small_native_change"

    /**
     * Read with a default of true, so the option counts as on until setStartMusicOpen(false) is
     * stored.
     */
    private val KEY_START_MUSIC_OPEN = "start_music_open"
    /**
     * 用户协议弹框提示
     */
    private val KEY_USER_AGREEMENT_HINT = "user_agreement_hint"

    /**
     * uuid
     */
    private var KEY_UUID = "uuid"

    /**
     * sp-key-本地城市天气数据
     */
    private var KEY_LOCALCITYWEATHERDATA = "localCityWeatherData"

    /**
     * sp-key-保存的当前城市的position
     */
    private var KEY_CURRENTCITYPOSITION = "currentCityIndex"

    /**
     * sp-key-保存的显示下载视频dialog的上次时间
     */
    private var KEY_SHOW_DOWNLOADVIDEOPERMISSIONDIALOG_LAST_TIME = "showDownloadVideoPermissionDialogLastTime"

    /**
     * Holds a CommentData serialized as JSON by setCommentData.
     */
    private var KEY_COMMENT_DATA="commentData"

    /**
     * One string slot; saveCrashLog replaces the previous log rather than appending to it.
     */
    private var KEY_CRASHLOG = "crashLog"

    /**
     * 缓存主页tabs的key
     */
    private var KEY_CACHE_HOMETABS = "cachedHomeTabsData"

    /**
     * 开关-无图模式
     */
    private var KEY_GRAPHFREEMODEON = "graphfreemodeOn"

    /**
     * Holds whatever Long the caller passes to setBacgroundTime; nothing here stamps the clock
     * itself.
     */
    private val KEY_BACKGROUND_TIME="background_time"

    //定位城市
    private var KEY_LOCATION_CITY="locationcity"
    /**
     * Latitude is kept as text, exactly as set, with an empty string when unset.
     */
    private var KEY_LOCATION_LAT="locationlat"

    /**
     * In-memory copy of the current city index; null means "not loaded yet". getCurrentCityIndex
     * fills it, saveCurrentCityIndex overwrites it, and saveLocalCityWeatherData clears it. It is
     * public, so outside code can also change it.
     */
    var mCurCityIndex: Int? = null

    //综合配置开关
    private var KEY_AD_PARAMS = "KEY_AD_PARAMS"

    /**
     * Boolean flag defaulting to false until setCityCheckLocationCheck stores a value.
     */
    private var KEY_CITY_CHECK_LOCATION_PERMISSION="city_check_location_permission"


    /**
     * Int level read with a default of 2 when never set.
     */
    private var KEY_WEBFONT_SIZE_LEVEL="webFontSizeLevel"

    /**
     * Long timestamp slot for the daily video; 0 when unset.
     */
    private var DailyVideoTime_KEY="DailyVideoTime"

    /**
     * Boolean flag for the daily video, false when unset.
     */
    private var KEY_DAILYVIDEORECORD="dailyvideorecord"

    /**
     * Int position for the weather video, written by setVideoTime and 0 when unset.
     */
    private var KEY_WEATHERVIDEO_BREAKPOINT ="weatherVideoBreakPoint"


    /**
     * Resolves a preferences file by name; an empty name falls back to SP_NAME, so passing "" and
     * passing SP_NAME reach the same file. It needs SharkApp.instance to be ready before any
     * accessor is called.
     */
    private fun getSp(spName:String): SharedPreferences {
        return SharkApp.instance.getSharedPreferences(
            if (TextUtils.isEmpty(spName)) SP_NAME else spName, Context.MODE_PRIVATE
        )
    }

    /**
     * Removes every key in the named file; clearing the default file also drops the UUID, so the
     * next getUUID call generates a new one.
     */
    fun clear(spName: String) {
        val editor = getSp(spName).edit()
        editor.clear()
        editor.commit()
    }

    /**
     * All four setters write with commit, which blocks the calling thread until the file is
     * written; its Boolean result is ignored.
     */
    private fun setStringValue(spName:String,key: String, value: String) {
        val sp = getSp(spName)
        val editor = sp.edit()
        editor.putString(key, value)
        editor.commit()
    }

    private fun setIntValue(spName:String,key: String, value: Int) {
        val sp = getSp(spName)
        val editor = sp.edit()
        editor.putInt(key, value)
        editor.commit()
    }

    private fun setBooleanValue(spName:String,key: String, value: Boolean) {
        val sp = getSp(spName)
        val editor = sp.edit()
        editor.putBoolean(key, value)
        editor.commit()
    }

    private fun setLongValue(spName:String,key: String, value: Long) {
        val sp = getSp(spName)
        val editor = sp.edit()
        editor.putLong(key, value)
        editor.commit()
    }

    /**
     * If reading throws, for example when the key was stored with another type, the stack trace is
     * printed and false is returned, not the supplied default.
     */
    private fun getBooleanValue(spName:String,key: String, default: Boolean = false): Boolean {
        var value: Boolean = false
        try {
            value = getSp(spName).getBoolean(key, default)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }


    /**
     * Same pattern as getBooleanValue: on an exception the result is 0, whatever default was
     * passed.
     */
    private fun getLongValue(spName:String,key: String, default: Long = 0L): Long {
        var value: Long = 0
        try {
            value = getSp(spName).getLong(key, default)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    /**
     * On an exception the result is 0 regardless of default; on success an unset key yields
     * default.
     */
    private fun getIntValue(spName:String,key: String, default: Int = 0): Int {
        var value: Int = 0
        try {
            value = getSp(spName).getInt(key, default)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    /**
     * A null from getString and any exception both become the empty string.
     */
    private fun getStringValue(spName:String,key: String, default: String = ""): String {
        var value: String = ""
        try {
            value = getSp(spName).getString(key, default) ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    /**
     * Int property over KEY_NEW_AD_OPEN, defaulting to 0 when never set.
     */
    var NewsAdOpen: Int
        get() = getIntValue(SP_NAME, KEY_NEW_AD_OPEN)
        set(isOpen) = setIntValue(SP_NAME, KEY_NEW_AD_OPEN,isOpen)

    private fun setUUID(uuid: String) {
        setStringValue(SP_NAME,KEY_UUID, uuid)
    }
    /**
     * Creates a random UUID on first use, stores it, then reads it back. Later calls return the
     * same value until the default file is cleared.
     */
    fun getUUID(): String {
        if(getStringValue(SP_NAME,KEY_UUID).isEmpty()){
            val uuid=UUID.randomUUID().toString()
            setUUID(uuid)
        }
        return getStringValue(SP_NAME,KEY_UUID)
    }


    /**
     * The three JSON setters and getters store text as given and return "" when unset.
     */
    fun setSplashJson(splashJson: String) {
        setStringValue(SP_NAME,KEY_SPLASH_JSON, splashJson)
    }

    fun getSplashJson(): String {
        return getStringValue(SP_NAME,KEY_SPLASH_JSON)
    }

    fun setBigNativeJson(splashJson: String) {
        setStringValue(SP_NAME,KEY_BIG_NATIVE_JSON, splashJson)
    }

    fun getBigNativeJson(): String {
        return getStringValue(SP_NAME,KEY_BIG_NATIVE_JSON)
    }

    fun setSmallNativeJson(splashJson: String) {
        setStringValue(SP_NAME,KEY_SMALL_NATIVE_JSON, splashJson)
    }

    fun getSmallNativeJson(): String {
        return getStringValue(SP_NAME,KEY_SMALL_NATIVE_JSON)
    }

    /**
     * 插入或更新本地城市天气数据，insertWhenFindNull为true时列表中没有则插入
     */
    @Synchronized
    fun insertOrUpdateData(data: LocalCityWeatherData, insertWhenFindNull: Boolean = true) {
        // Reads the whole list, changes it in memory and writes all of it back; @Synchronized
        // keeps concurrent inserts from overwriting each other's read-modify-write.
        val localCityWeatherDataList = getLocalCityWeatherData()
        // A non-null location marks the located city, which this method keeps at index 0.
        if (data.location != null) {
            //定位城市在首位
            if (localCityWeatherDataList.any { it.location != null }) {
                // Replaces element 0, relying on the located entry always being first; no event is
                // posted for an update.
                localCityWeatherDataList[0] = data
            } else if (insertWhenFindNull) {
                // First located city goes to the front, and listeners hear CityChangedEvent(false,
                // data).
                localCityWeatherDataList.add(0, data)
                RxBus.post(CityChangedEvent(false, data))
            }
        } else if (data.location == null) {
            // Non-located cities are matched by citycode. If the only entry with that code is a
            // located one, the loop finds no slot, nothing is replaced, and because the any check
            // was true nothing is inserted either.
            if (localCityWeatherDataList.any { it.citycode == data.citycode }) {
                for (i in 0 until localCityWeatherDataList.size) {
                    // Example: list [L(located, 101), B(101)] with data code 101 and no location
                    // gives i=0 skipped (location set), i=1 replaced by data.
                    if (localCityWeatherDataList[i].citycode == data.citycode && localCityWeatherDataList[i].location == null) {
                        localCityWeatherDataList[i] = data
                        break
                    }
                }
            } else if (insertWhenFindNull) {
                // New manual cities go to the end, so the located entry stays at index 0. Example:
                // [L, B] plus code 202 gives [L, B, data], and an event is posted.
                localCityWeatherDataList.add(data)
                RxBus.post(CityChangedEvent(false, data))
            }
        }
        // Saved even when nothing changed, which still resets mCurCityIndex.
        saveLocalCityWeatherData(localCityWeatherDataList)
    }

    /**
     * 删除本地城市天气数据
     */
    fun deleteLocalCityData(data: LocalCityWeatherData) {
        // A located data removes every located entry; otherwise only non-located entries with the
        // same citycode are removed. The event is posted with true even when nothing matched.
        val localCityWeatherDataList = getLocalCityWeatherData()
        if (data.location != null) {
            localCityWeatherDataList.removeAll(localCityWeatherDataList.filter { it.location != null })
        } else {
            localCityWeatherDataList.removeAll(localCityWeatherDataList.filter { it.citycode == data.citycode && it.location == null })
        }
        saveLocalCityWeatherData(localCityWeatherDataList)
        RxBus.post(CityChangedEvent(true, data))
    }


    /**
     * 设置本地天气数据储存
     */
    @Synchronized
    private fun saveLocalCityWeatherData(localCityData: List<LocalCityWeatherData>) {
        // Any list change may shift positions, so the cached index is dropped and the next
        // getCurrentCityIndex rereads and clamps it.
        mCurCityIndex = null
        // The whole list is serialized on every save; there is no per-entry update.
        val json = GsonHolder.gson?.toJson(localCityData).toString()
        setStringValue(SP_NAME,KEY_LOCALCITYWEATHERDATA, json)
    }

    /**
     * 获取本地天气数据列表
     */
    fun getLocalCityWeatherData(): MutableList<LocalCityWeatherData> {
        // An unset key yields a new empty mutable list that callers can fill and save.
        val jsonData = getStringValue(SP_NAME,KEY_LOCALCITYWEATHERDATA)
        if (jsonData.isEmpty()) return mutableListOf()

        //反序列化时，把List指定成元素是LocalCityWeatherData类型的
        val type = object : TypeToken<List<LocalCityWeatherData>>() {

        }.type
        // Gson builds an ArrayList for a List type token, so the cast to MutableList holds and
        // insert/delete can edit the result in place.
        return GsonHolder.gson?.fromJson<List<LocalCityWeatherData>>(jsonData, type) as MutableList<LocalCityWeatherData>//转化成list
    }

    /**
     * Text properties over the location keys; reads return "" when unset.
     */
    var locationLat: String
        get() = getStringValue(SP_NAME,KEY_LOCATION_LAT)
        set(lat) = setStringValue(SP_NAME,KEY_LOCATION_LAT, lat)

    var locationCity: String
        get() = getStringValue(SP_NAME,KEY_LOCATION_CITY)
        set(city) = setStringValue(SP_NAME,KEY_LOCATION_CITY, city)

    /**
     * Weight getters return 0 when unset.
     */
    fun getTTWeight(): Int = getIntValue(SP_NAME,KEY_TT_WEIGHT)

    fun getGDTWeight(): Int = getIntValue(SP_NAME,KEY_GDT_WEIGHT)

    fun getGoogleWeight(): Int = getIntValue(SP_NAME,KEY_GOOGLE_WEIGHT)

    /**
     * Property form of a weight: reading calls getIntValue and assigning calls setIntValue with
     * commit.
     */
    var TTBigNativeWeight: Int
        get() = getIntValue(SP_NAME,KEY_TT_BIG_NATIVE_WEIGHT)
        set(weight) = setIntValue(SP_NAME,KEY_TT_BIG_NATIVE_WEIGHT, weight)

    var GDTBigNativeWeight: Int
        get() = getIntValue(SP_NAME,KEY_GDT_BIG_NATIVE_WEIGHT)
        set(weight) = setIntValue(SP_NAME,KEY_GDT_BIG_NATIVE_WEIGHT, weight)

    var GoogleBigNativeWeight: Int
        get() = getIntValue(SP_NAME,KEY_GOOGLE_BIG_NATIVE_WEIGHT)
        set(weight) = setIntValue(SP_NAME,KEY_GOOGLE_BIG_NATIVE_WEIGHT, weight)

    var TTSmallNativeWeight: Int
        get() = getIntValue(SP_NAME,KEY_TT_SMALL_NATIVE_WEIGHT)
        set(weight) = setIntValue(SP_NAME,KEY_TT_SMALL_NATIVE_WEIGHT, weight)

    fun getGDTSmallNativeWeight(): Int = getIntValue(SP_NAME,KEY_GDT_SMALL_NATIVE_WEIGHT)

    var GoogleSmallNativeWeight: Int
        get() = getIntValue(SP_NAME,KEY_GOOGLE_SMALL_NATIVE_WEIGHT)
        set(weight) = setIntValue(SP_NAME,KEY_GOOGLE_SMALL_NATIVE_WEIGHT, weight)

    /**
     * The literal third argument is returned only while nothing is stored under the key.
     */
    fun getTTIconAd(): String = getStringValue(SP_NAME,KEY_TT_ICON_ID,"TT_ICON_AD_ID")

    fun getNativeSwitch(): Int = getIntValue(SP_NAME,KEY_NATIVE_SWITCH)

    fun getInterstitialSwitch(): Int = getIntValue(SP_NAME,KEY_INTERSTITIAL_SWITCH)

    fun getGDTSplashAd(): String = getStringValue(SP_NAME,KEY_GDT_SPLASH_ID,"GDT_SPLASH_AD_ID")

    fun getTTSplashAd(): String = getStringValue(SP_NAME,KEY_TT_SPLASH_ID,"TT_SPLASH_AD_ID")

    fun getGoogleSplashAd(): String = getStringValue(SP_NAME,KEY_GOOGLE_SPLASH_ID,"GOOGLE_SPLASH_AD_UNIT_ID")

    fun setGDTNewsAd(id: String) = setStringValue(SP_NAME,KEY_GDT_NEWS_ID,id)

    fun getGDTNewsAd(): String = getStringValue(SP_NAME,KEY_GDT_NEWS_ID,"GDT_NEWS_AD_ID")

    fun getGDTNativeAd(): String = getStringValue(SP_NAME,KEY_GDT_NATIVE_ID,"GDT_NATIVE_AD_ID")

    fun getTTNativeAd(): String =
 getStringValue(SP_NAME,KEY_TT_NATIVE_ID,"TT_NATIVE_AD_ID")

    fun getGoogleNativeAd(): String = getStringValue(SP_NAME,KEY_GOOGLE_NATIVE_ID,"GOOGLE_NATIVE_AD_UNIT_ID")

    /**
     * Has no default, so it returns "" until set, unlike the splash and native getters above.
     */
    fun getGoogleInterstitialAd(): String = getStringValue(SP_NAME,KEY_GOOGLE_INTERSTITIAL_ID)

    fun setGoogleBannerAd(id: String) = setStringValue(SP_NAME,KEY_GOOGLE_BANNER_ID, id)

    fun getGoogleBannerAd(): String = getStringValue(SP_NAME,KEY_GOOGLE_BANNER_ID,"GOOGLE_BANNER_AD_UNIT_ID")

    /**
     * Returns "" until set.
     */
    fun getTTInterstitialAd(): String = getStringValue(SP_NAME,KEY_TT_INTERSTITIAL_ID)

    /**
     * Returns "" until set.
     */
    fun getGDTInterstitialAd(): String = getStringValue(SP_NAME,KEY_GDT_INTERSTITIAL_ID)

    /**
     * Returns "" until set, while its TT counterpart has a literal default.
     */
    fun getGDTSmallNativeAd(): String = getStringValue(SP_NAME,KEY_GDT_SMALL_NATIVE_ID)

    fun getTTSmallNativeAd(): String = getStringValue(SP_NAME,KEY_TT_SMALL_NATIVE_ID,"TT_SMALL_NATIVE_AD_ID")


    fun setTTIconAd(id: String) = setStringValue(SP_NAME,KEY_TT_ICON_ID, id)

    fun setNativeSwitch(nativeSwitch: Int) = setIntValue(SP_NAME,KEY_NATIVE_SWITCH, nativeSwitch)

    fun setInterstitialSwitch(interstitialSwitch: Int) = setIntValue(SP_NAME,KEY_INTERSTITIAL_SWITCH, interstitialSwitch)

    fun setGDTSplashAd(id: String) = setStringValue(SP_NAME,KEY_GDT_SPLASH_ID, id)

    fun setTTSplashAd(id: String) = setStringValue(SP_NAME,KEY_TT_SPLASH_ID, id)

    fun setGoogleSplashAd(id: String) = setStringValue(SP_NAME,KEY_GOOGLE_SPLASH_ID, id)

    fun setGDTNativeAd(id: String) = setStringValue(SP_NAME,KEY_GDT_NATIVE_ID, id)

    fun setTTNativeAd(id: String) = setStringValue(SP_NAME,KEY_TT_NATIVE_ID, id)

    fun setGoogleNativeAd(id: String) = setStringValue(SP_NAME,KEY_GOOGLE_NATIVE_ID, id)

    fun setGDTInterstitialAd(id: String) = setStringValue(SP_NAME,KEY_GDT_INTERSTITIAL_ID, id)

    fun setTTInterstitialAd(id: String) = setStringValue(SP_NAME,KEY_TT_INTERSTITIAL_ID, id)

    fun setGoogleInterstitialAd(id: String) = setStringValue(SP_NAME,KEY_GOOGLE_INTERSTITIAL_ID, id)

    fun setGDTSmallNativeAd(id: String) = setStringValue(SP_NAME,KEY_GDT_SMALL_NATIVE_ID, id)

    fun setTTSmallNativeAd(id: String) = setStringValue(SP_NAME,KEY_TT_SMALL_NATIVE_ID, id)

    fun setGDTWeight(gdtWeight: Int) = setIntValue(SP_NAME,KEY_GDT_WEIGHT, gdtWeight)

    fun setTTWeight(ttWeight: Int) = setIntValue(SP_NAME,KEY_TT_WEIGHT, ttWeight)

    fun setGoogleWeight(googleWeight: Int) = setIntValue(SP_NAME,KEY_GOOGLE_WEIGHT, googleWeight)

    fun setGDTSmallNativeWeight(gdtWeight: Int) = setIntValue(SP_NAME,KEY_GDT_SMALL_NATIVE_WEIGHT, gdtWeight)

    /**
     * Defaults to true, so the big-native config counts as changed until setBigNativeChange(false)
     * is stored.
     */
    fun getBigNativeChange(): Boolean = getBooleanValue(SP_NAME,KEY_BIG_NATIVE_CHANGE,true)

    /**
     * Defaults to true in the same way as getBigNativeChange.
     */
    fun getSmallNativeChange(): Boolean =
        getBooleanValue(SP_NAME,KEY_SMALL_NATIVE_CHANGE,true)

    fun setBigNativeChange(isChange: Boolean) = setBooleanValue(SP_NAME,KEY_BIG_NATIVE_CHANGE, isChange)

    fun setSmallNativeChange(isChange: Boolean) =
        setBooleanValue(SP_NAME,KEY_SMALL_NATIVE_CHANGE, isChange)

    fun getStartMusicOpen(): Boolean =
        getBooleanValue(SP_NAME,KEY_START_MUSIC_OPEN,true)

    fun setStartMusicOpen(isOpen: Boolean) =
            setBooleanValue(SP_NAME,KEY_START_MUSIC_OPEN, isOpen)

    /**
     * Defaults to false, so the hint reads as not yet recorded until setUserAgreement(true).
     */
    fun getUserAgreementHint(): Boolean =
        getBooleanValue(SP_NAME,KEY_USER_AGREEMENT_HINT)

    fun setUserAgreement(isFirst: Boolean) =
        setBooleanValue(SP_NAME,KEY_USER_AGREEMENT_HINT, isFirst)

    /**
     * Loads the stored index only when no cached value exists and caps it at max. Example: stored
     * 5 with max 3 gives 3, cached. Later calls return the cache even if max changes, until a list
     * save resets it. The cap applies only from above, and an unset key gives 0.
     */
    fun getCurrentCityIndex(max: Int): Int {
        if (mCurCityIndex == null)
            mCurCityIndex = getIntValue(SP_NAME,KEY_CURRENTCITYPOSITION).let {
                min(it, max)
            }
        return mCurCityIndex ?: 0
    }

    /**
     * Writes the cache and the file together so the two agree without a reload; no clamping is
     * applied.
     */
    fun saveCurrentCityIndex(index: Int) {
        mCurCityIndex = index
        setIntValue(SP_NAME,KEY_CURRENTCITYPOSITION, index)
    }

    /**
     * Returns 0 when never stamped.
     */
    fun getShowDownloadVideoPermissionDialogTime() =
        getLongValue(SP_NAME,KEY_SHOW_DOWNLOADVIDEOPERMISSIONDIALOG_LAST_TIME)

    /**
     * Stamps the current wall-clock time in milliseconds.
     */
    fun resetShowDownloadVideoPermissionDialogTime() {
        setLongValue(SP_NAME,
            KEY_SHOW_DOWNLOADVIDEOPERMISSIONDIALOG_LAST_TIME,
            System.currentTimeMillis()
        )
    }

    fun setBacgroundTime(time:Long) {
        setLongValue(SP_NAME,
            KEY_BACKGROUND_TIME,
            time
        )
    }

    /**
     * Returns 0 when never set.
     */
    fun getBacgroundTime(): Long {
        return getLongValue(SP_NAME,KEY_BACKGROUND_TIME)
    }

    /**
     * Returns null when nothing is stored or the JSON is malformed; only JsonSyntaxException is
     * caught, so other parse errors propagate.
     */
    fun getCommentData():CommentData?{
        val commentDataList = getStringValue(SP_NAME,KEY_COMMENT_DATA)
        if (commentDataList.isEmpty()) return null
        try {
            return GsonHolder.gson?.fromJson(commentDataList, CommentData::class.java )
        }catch (e:JsonSyntaxException){

        }
       return null
    }

    /**
     * Uses gson!!, so it throws if GsonHolder.gson is null instead of skipping the write.
     */
    fun setCommentData(commentData:CommentData){
        val json = GsonHolder.gson!!.toJson(commentData).toString()
        setStringValue(SP_NAME,KEY_COMMENT_DATA, json)
    }

    /**
     * 设置不需要再显示评论的内容
     */
    fun setCommentDataDoNotNeedShow(){
        // When nothing is stored, nothing is written; otherwise the bean is reloaded, flagged and
        // saved back whole.
        val data = getCommentData()
        data?.apply {
            needShow = false
            setCommentData(this)
        }
    }

    /**
     * Returns "" when no log was saved.
     */
    fun getCrashLog(): String {
        return getStringValue(SP_NAME,KEY_CRASHLOG)
    }

    fun saveCrashLog(log: String) {
        setStringValue(SP_NAME,KEY_CRASHLOG, log)
    }


    /**
     * The literal list of 13 tabs is the default used only while the key has never been written.
     */
    fun getCacheHomeTabsDatas(): List<HomeTabBean>? {
        val jsonString =getStringValue(SP_NAME,KEY_CACHE_HOMETABS,""" [
    {
      "Id": 2,
      "NameEN": "toutiao",
      "NameCN": "头条",
      "Sequence": 1
    },
    {
      "Id": 4,
      "NameEN": "yule",
      "NameCN": "娱乐",
      "Sequence": 2
    },
    {
      "Id": 7,
      "NameEN": "shehui",
      "NameCN": "社会",
      "Sequence": 3
    },
    {
      "Id": 18,
      "NameEN": "tiyu",
      "NameCN": "体育",
      "Sequence": 4
    },
    {
      "Id": 19,
      "NameEN": "caijing",
      "NameCN": "财经",
      "Sequence": 5
    },
    {
      "Id": 21,
      "NameEN": "keji",
      "NameCN": "科技",
      "Sequence": 6
    },
    {
      "Id": 26,
      "NameEN": "qiche",
      "NameCN": "汽车",
      "Sequence": 7
    },
    {
      "Id": 20,
      "NameEN": "xiaohua",
      "NameCN": "笑话",
      "Sequence": 8
    },
    {
      "Id": 22,
      "NameEN": "junshi",
      "NameCN": "军事",
      "Sequence": 9
    },
    {
      "Id": 23,
      "NameEN": "guoji",
      "NameCN": "国际",
      "Sequence": 10
    },
    {
      "Id": 24,
      "NameEN": "guonei",
      "NameCN": "国内",
      "Sequence": 11
    },
    {
      "Id": 25,
      "NameEN": "shishang",
      "NameCN": "时尚",
      "Sequence": 12
    },
    {
      "Id": 27,
      "NameEN": "youxi",
      "NameCN": "游戏",
      "Sequence": 13
    }
  ]""")
        // Reached only after "" was explicitly saved, such as by the reset below, because a stored
        // empty string overrides the default list.
        if (jsonString.isEmpty()) return null
        var homeTabs:List<HomeTabBean>?=null
        try {
            val type = object : TypeToken<List<HomeTabBean>>() {}.type
            // Parses to a list of HomeTabBean; a JsonSyntaxException jumps to the reset.
            homeTabs = GsonHolder.gson?.fromJson<List<HomeTabBean>>(jsonString,type) as List<HomeTabBean>
        }catch (e:JsonSyntaxException){
            // Blanks the bad text so it is not parsed again; from then on this method returns
            // null, not the default list, until new tabs are saved.
            saveHomeTabsData("")
            return null
        }
        return homeTabs
    }

    fun saveHomeTabsData(string: String) {
        setStringValue(SP_NAME,KEY_CACHE_HOMETABS, string)
    }

    fun isGraphFreeModeOn():Boolean{
        return  getBooleanValue(SP_NAME,KEY_GRAPHFREEMODEON,false)
    }

    fun setGraphFreeModeOn(on:Boolean){
        setBooleanValue(SP_NAME,KEY_GRAPHFREEMODEON,on)
    }

    /**
     * Per-category keys are cateName plus a suffix, for example "tiyu" gives "tiyuidx", all in the
     * default file, so category names must not form another existing key.
     */
    fun setCurrentCateIdx(cateName: String,index:Int){
        setIntValue(SP_NAME,"${cateName}idx",index)
    }

    fun getCurrentCateIdx(cateName: String):Int{
        return getIntValue(SP_NAME,"${cateName}idx")
    }

    fun setCurrentCatePassback(cateName: String,passback:String){
        setStringValue(SP_NAME,"${cateName}passback",passback)
    }

    fun getCurrentCatePassback(cateName: String):String{
       // Returns "" when the category has no passback.
       return  getStringValue(SP_NAME,"${cateName}passback","")
    }


    fun setCurrentCatesStartAndrNewkey(cateName: String,key:String){
        setStringValue(SP_NAME,"${cateName}startandnewkey",key)
    }

    fun getCurrentCatesStartAndrNewkey(cateName: String):String{
        return getStringValue(SP_NAME,"${cateName}startandnewkey")

    }

    fun setCurrentCateIntervel(cateName: String,intervel:Int){
        setIntValue(SP_NAME,"${cateName}intervel",intervel)
    }

    /**
     * Returns 1200000 when the category has no stored value.
     */
    fun getCurrentCateIntervel(cateName: String):Int{
        return  getIntValue(SP_NAME,"${cateName}intervel",1200000)
    }

    fun setCurrentCateFullIntervel(cateName: String,fullintervel:Int){
        setIntValue(SP_NAME,"${cateName}fullintervel",fullintervel)
    }

    fun getCurrentCateFullIntervel(cateName: String):Int{
       // Returns 3600000 when unset.
       return getIntValue(SP_NAME,"${cateName}fullintervel",3600000)
    }

    fun setCurrentCateLoadmoreIndex(cateName: String,index:Int){
        setIntValue(SP_NAME,"${cateName}loadmoreindex",index)
    }

    fun getCurrentCateLoadmoreIndex(cateName: String):Int{
       // Returns 2 when unset.
       return getIntValue(SP_NAME,"${cateName}loadmoreindex",2)
    }

    fun setCurrentCatePullIndex(cateName: String,index:Int){
        setIntValue(SP_NAME,"${cateName}pullindex",index)
    }

    fun getCurrentCatePullIndex(cateName: String):Int{
        // Returns -1 when unset, which is distinct from any stored zero.
        return getIntValue(SP_NAME,"${cateName}pullindex",-1)
    }

    fun setCurrentTime(cateName: String,time: Long){
        setLongValue(SP_NAME,"${cateName}time",time)
    }

    /**
     * Returns 0 when the category was never stamped.
     */
    fun getCurrentTime(cateName: String): Long {
        return getLongValue(SP_NAME,"${cateName}time")
    }

    fun saveHomeNewsAdDatas(string: String,cateid:String) {

        // Ad caches are stored under "ad" followed by cateid, separate from the news cache for the
        // same id.
        setStringValue(SP_NAME,"ad" + cateid, string)

    }

    /**
     * Returns null for an unset key; malformed JSON is blanked via saveHomeNewsAdDatas("") and
     * null is returned.
     */
    fun getCacheHomeNewsAdDatas(cateid: String): NewsRetBean? {
        val jsonString =getStringValue(SP_NAME, "ad" + cateid)
        if (jsonString.isEmpty()) return null
        var newsRetBean: NewsRetBean? = null
        try {
            newsRetBean = GsonHolder.gson?.fromJson(jsonString, NewsRetBean::class.java) as NewsRetBean
        } catch (e: JsonSyntaxException) {
            saveHomeNewsAdDatas("", cateid)
            return null
        }
        return newsRetBean
    }

    fun saveHomeNewsDatas(string: String,cateid:String) {

        // Uses the bare cateid as the key, the same scheme as saveWeatherVideoDatas, so the two
        // caches share one key space.
        setStringValue(SP_NAME,cateid, string)

    }

    /**
     * Same flow as the ad cache: empty gives null, and a parse failure blanks the key and gives
     * null.
     */
    fun getCacheHomeNewsDatas(cateid: String): NewsRetBean? {
        val jsonString = getStringValue(SP_NAME, cateid)
        if (jsonString.isEmpty()) return null
        var newsRetBean: NewsRetBean? = null
        try {
            newsRetBean = GsonHolder.gson?.fromJson(jsonString, NewsRetBean::class.java) as NewsRetBean
        } catch (e: JsonSyntaxException) {
            saveHomeNewsDatas("", cateid)
            return null
        }
        return newsRetBean
    }

    fun saveWeatherVideoDatas(string: String,cateid:String) {

        // Writes under the bare cateid, so an id also used for news overwrites that cached text.
        setStringValue(SP_NAME,cateid, string)

    }

    /**
     * Empty gives null; malformed JSON is blanked and null is returned.
     */
    fun getCacheWeatherVideoDatas(cateid: String): WeatherVideoSaveBean? {
        val jsonString = getStringValue(SP_NAME, cateid)
        if (jsonString.isEmpty()) return null
        var weatherVideoSaveBean: WeatherVideoSaveBean? = null
        try {
            weatherVideoSaveBean = GsonHolder.gson?.fromJson(jsonString,
                WeatherVideoSaveBean::class.java) as WeatherVideoSaveBean
        } catch (e: JsonSyntaxException) {
            saveWeatherVideoDatas("", cateid)
            return null
        }
        return weatherVideoSaveBean
    }

    fun setAdParams(adParams:Map<String,String>){
        // Uses gson!!, so it throws if GsonHolder.gson is null.
        val json = GsonHolder.gson!!.toJson(adParams).toString()
        setStringValue(SP_NAME,KEY_AD_PARAMS, json)
    }

    /**
     * An unset key gives null; otherwise parsing is left to parseJsonToMap.
     */
    fun getAdParams():Map<String,String>?{
       val data = getStringValue(SP_NAME,KEY_AD_PARAMS)
        if (data.isEmpty()) return null
        return data.parseJsonToMap()
    }

    fun getCityCheckLocationCheck():Boolean{
        return getBooleanValue(SP_NAME,KEY_CITY_CHECK_LOCATION_PERMISSION)
    }

    fun setCityCheckLocationCheck(isCheck:Boolean){
        setBooleanValue(SP_NAME,KEY_CITY_CHECK_LOCATION_PERMISSION,isCheck)
    }

    fun getWebFontSizeLevel(): Int {
        // Returns 2 when no level was saved.
        return getIntValue(SP_NAME,KEY_WEBFONT_SIZE_LEVEL,2)
    }

    fun setWebFontSizeLevel(level:Int){
        setIntValue(SP_NAME,KEY_WEBFONT_SIZE_LEVEL,level)
    }

    fun setDailyVideoTime(currentTime: Long) {
        // Stores the caller's timestamp; 0 is returned when unset.
        setLongValue(SP_NAME,DailyVideoTime_KEY,currentTime)
    }

    fun getDailyVideoTime():Long{
        return getLongValue(SP_NAME, DailyVideoTime_KEY)
    }

    fun getDailyVideoIsRecord():Boolean{
        return  getBooleanValue(SP_NAME,KEY_DAILYVIDEORECORD)
    }

    fun setDailyVideoRecord(isWatch:Boolean){
        setBooleanValue(SP_NAME,KEY_DAILYVIDEORECORD,isWatch)
    }

    fun setVideoTime(t:Int){
        setIntValue(SP_NAME,KEY_WEATHERVIDEO_BREAKPOINT,t)
    }

    /**
     * Returns 0 when no position was saved.
     */
    fun getVideoTime():Int{
        return getIntValue(SP_NAME,KEY_WEATHERVIDEO_BREAKPOINT)
    }

    fun setCompoundVedioData(data:String){
       // Uses its own preferences file named like the key, so clear(SP_NAME) leaves this value in
       // place and only clear("CompoundVedioData") removes it.
       setStringValue("CompoundVedioData","CompoundVedioData",data)
    }

    fun getCompoundVedioData():String{
        // Returns "" when nothing is stored in that separate file.
        return getStringValue("CompoundVedioData","CompoundVedioData")
    }
}
