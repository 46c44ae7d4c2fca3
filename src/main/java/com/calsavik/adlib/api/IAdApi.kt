/*
 * Retrofit service that GETs any full URL and emits the raw response body.
 */
package com.calsavik.adlib.api

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Url

interface IAdApi {

    @GET
    fun getAdData(@Url url: String): Observable<ResponseBody>
}
