/*
 * Gives tests access to a server running outside the Robolectric sandbox, reached by reflection on
 * server.StandInServer through the system class loader. start boots it on the proxy port from the
 * system properties, serving the city SQL file. Other helpers read and write the server's static
 * fields weatherBody and cityTagsByRegId across that class-loader boundary. Network answers end up
 * as main-looper tasks, so each request is paired with awaitMain.
 */
package com.calsavik.sharkweather.net

import android.os.Looper
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.presenter.WeatherContract
import com.calsavik.sharkweather.presenter.WeatherPresenter
import org.robolectric.Shadows.shadowOf

/** The server stand-in (stubs/server) for tests: pom.xml points http.proxyHost/http.proxyPort at it. */
object StandIn {

    /** Starts it once per JVM: loaded by the system class loader, so every Robolectric sandbox shares it. */
    fun start() {
        // The port comes from the http.proxyPort system property, and toInt throws if that
        // property is missing. The SQL path is relative to the working directory.
        ClassLoader.getSystemClassLoader().loadClass("server.StandInServer")
            .getMethod("startOnce", Int::class.javaPrimitiveType, String::class.java)
            .invoke(null, System.getProperty("http.proxyPort").toInt(), "src/main/assets/cityinfo.sql")
    }

    /** The city code the server last tagged [regId] with (reportcitytags), or null. */
    fun taggedCity(regId: String): Long? =
        (ClassLoader.getSystemClassLoader().loadClass("server.StandInServer")
            .getField("cityTagsByRegId").get(null) as Map<*, *>)[regId] as Long?

    /** Runs [block] while the server answers every weather request with [body] (status 200). */
    fun withWeatherBody(body: String, block: () -> Unit) {
        // The field lives on the shared server class, so the body applies to every weather request
        // until it is reset.
        val field = ClassLoader.getSystemClassLoader().loadClass("server.StandInServer").getField("weatherBody")
        field.set(null, body)
        try {
            block()
        } finally {
            field.set(null, null)
        }
    }

    /** Answers arrive on an io thread and are posted to the main looper: run it until [done] (10 s at most). */
    fun awaitMain(done: () -> Boolean) {
        // 1000 rounds with a 10 ms sleep give the 10 s cap. On timeout it simply returns and
        // leaves the caller's own check to fail.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    /** The weather the server gives for [cityCode], fetched through WeatherPresenter as the pages fetch it. */
    fun weather(cityCode: Long): LocalCityWeatherData {
        // served is written from the view callback, which runs on the main looper while awaitMain
        // idles it, so it needs no locking.
        var served: LocalCityWeatherData? = null
        WeatherPresenter(object : WeatherContract.View {
            override fun getWeatherStart(data: LocalCityWeatherData) {}
            override fun getWeatherSuccess(data: LocalCityWeatherData, isCompound: Boolean) {
                served = data
            }
            override fun getWeatherFail(data: LocalCityWeatherData, status: String, msg: String) {}
        }).getWeatherByCityCode(cityCode.toString())
        awaitMain { served != null }
        // If no answer came within the wait, served is still null and this line throws.
        return served!!
    }
}
