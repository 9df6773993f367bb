package com.jallevan.offcollect.data.api

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Retrofit requires the trailing slash for a base URL with path segments. The system property
     * offcollect.api.url points the app at another backend (the stand-in on this machine).
     */
    private val BASE_URL = System.getProperty("offcollect.api.url") ?: "https://api.example/offcollect/api/"

    /**
     * BASIC logs only request lines and response codes and sizes, never headers or bodies.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    /**
     * Each timeout applies separately to connect, read and write, at 30 seconds each.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * One shared service instance; every call goes through the same client.
     */
    val apiService: ApiService = retrofit.create(ApiService::class.java)
}
