/*
 * Builds a Retrofit client for the given config URL whose "config" endpoint returns
 * SnowPlowConfig, parsed by Moshi with Kotlin reflection. Responses pass through a 1 MiB HTTP
 * cache in the "snowplow_config" subfolder of cacheDir, so the server's cache headers decide
 * whether a call reaches the network.
 */
package com.velrotor.reader.base.tracking

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET

/**
 * Fetches the Snowplow settings from the config URL, cached in the app's cache folder.
 */
object RetrofitSnowPlowConfig {
    interface SnowPlowConfigInterface {
        @GET("config")
        fun getCustomSnowPlowConfig(): Call<SnowPlowConfig>
    }

    fun getCustomSnowPlowConfig(configUrl: String, cacheDir: File): Retrofit = Retrofit.Builder()
        .baseUrl(configUrl)
        .client(OkHttpClient.Builder().cache(Cache(File(cacheDir, "snowplow_config"), 1024L * 1024)).build())
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
        .build()
}
