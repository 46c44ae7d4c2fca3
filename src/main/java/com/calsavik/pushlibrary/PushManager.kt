/*
 * Starts one vendor's push registration at a time. Each init method replaces PushState.handlers
 * with a single-entry map holding that vendor's PushBuilder, then registers with the vendor SDK.
 * getPushBuilder returns that one entry, so the last init called wins. Only the Huawei path
 * fetches its token here; the other vendors report through their own receivers and callbacks.
 */
package com.calsavik.pushlibrary

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.calsavik.pushlibrary.channel.huawei.HuaweiPushServiceImpl
import com.calsavik.pushlibrary.channel.oppo.OppoPushCallback
import com.calsavik.pushlibrary.channel.oppo.OppoPushService
import com.calsavik.pushlibrary.channel.vivo.VivoPushActionListener
import com.calsavik.pushlibrary.channel.vivo.VivoPushServiceImpl
import com.calsavik.pushlibrary.channel.xiaomi.XiaoMiPushServiceImpl
import com.heytap.msp.push.HeytapPushManager
import com.huawei.hms.aaid.HmsInstanceId
import com.vivo.push.PushClient
import com.xiaomi.mipush.sdk.MiPushClient
import kotlin.concurrent.thread

/**
 * Starts one vendor push channel and keeps its PushBuilder in [PushState.handlers]; the token comes
 * back through the channel's tokenListener, or waits in PushState until one is set.
 */
object PushManager {

    /** The channel a token came from; its name is what the server is told. */
    enum class PushType { NONE, UM, MI, OPPO, VIVO, HUAWEI }

    /** The builder of the started vendor channel, or null when none was started. */
    fun getPushBuilder(): PushBuilder? = PushState.handlers.values.firstOrNull()

    /** The HMS app id comes from the meta-data com.huawei.hms.client.appid ("appid=..."). */
    fun initHuaweiPush(context: Context) {
        // The handler is stored before the token request starts. A listener set through
        // getPushBuilder() while getToken is still running is therefore the one the token reaches.
        val service = HuaweiPushServiceImpl(context)
        PushState.handlers = mapOf(PushType.HUAWEI to service)
        // A failed lookup or a missing entry gives null. The prefix is stripped, so "appid=123"
        // becomes "123".
        val appId = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("com.huawei.hms.client.appid")?.replace("appid=", "")
        } catch (e: Exception) {
            null
        }
        // getToken blocks, so it runs off the main thread; the token is handed on on the main thread.
        thread {
            val token = HmsInstanceId.getInstance(context).getToken(appId, "HCM")
            // If no listener is set yet, the token and its type wait in PushState for a later
            // setTokenListener to deliver them.
            Handler(Looper.getMainLooper()).post {
                if (service.tokenListener != null) {
                    service.tokenListener?.onToken(token, PushType.HUAWEI)
                } else {
                    PushState.registrationId = token
                    PushState.pushType = PushType.HUAWEI
                }
            }
        }
    }

    /** The register result reaches XiaoMiiCoreReceiver. */
    fun initXiaomiPush(context: Context, appId: String, appKey: String) {
        PushState.handlers = mapOf(PushType.MI to XiaoMiPushServiceImpl(context))
        MiPushClient.registerPush(context, appId, appKey)
    }

    fun initOppoPush(context: Context, appKey: String, appSecret: String) {
        PushState.handlers = mapOf(PushType.OPPO to OppoPushService(context))
        HeytapPushManager.register(context, appKey, appSecret, OppoPushCallback())
    }

    /** The vivo client reads its app id and api key from the manifest meta-data itself. */
    fun initVivoPush(context: Context, apiKey: String, appId: String) {
        // initialize runs before turnOnPush on the same client instance. The result of switching
        // push on goes to VivoPushActionListener.
        PushState.handlers = mapOf(PushType.VIVO to VivoPushServiceImpl(context))
        val client = PushClient.getInstance(context)
        client.initialize()
        client.turnOnPush(VivoPushActionListener(context))
    }
}
