/*
 * A Dagger module whose companion functions give a chain of singletons. Dagger passes the
 * OkHttpClient from provideOkHttpClient into getClient, and the Retrofit from getClient into
 * getRetroServiceInterface, which builds the ApiInterface. All of them share one lenient Gson and
 * the base URL from serverUrl. The companion also holds build-wide flag constants.
 */
package com.pelvemex.mba.tsoperator.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class APIClient {
    companion object {

        // The system property "booking.server.url" points the app at another booking server in place
        // of the given default. It is read on each use, and a "/" is added where missing: Retrofit
        // resolves relative paths only against a base whose path ends in "/".
        fun serverUrl(default: String): String =
            (System.getProperty("booking.server.url") ?: default).let { if (it.endsWith("/")) it else "$it/" }

        /**
         * The getter calls serverUrl on every read. The singleton Retrofit reads it once, so a
         * property set after that first injection has no effect on the client.
         */
        val BASE_URL: String
            get() = serverUrl("https://api.booking.example")

        private var retrofit: Retrofit? = null
        /**
         * Lenient parsing accepts malformed JSON such as unquoted names, and this same instance
         * backs the Retrofit converter.
         */
        var gson: Gson = GsonBuilder()
            .setLenient()
            .create()

        const val IS_SPLASH_SHOW_WITH_LOGO = 1
        const val IS_HIDE_DRIVER_SEAT : Boolean = false
        const val IS_INDONESIA = 0
        const val IS_AFRICA = 0

        @Provides
        @Singleton
        fun provideOkHttpClient(): OkHttpClient {
            val logger = HttpLoggingInterceptor()
            // BODY logs the headers and full bodies of every request and response.
            logger.level = HttpLoggingInterceptor.Level.BODY

            // A connect, read or write that passes 30 seconds fails the call, which then reaches
            // the callback's onFailure.
            return OkHttpClient.Builder()
                .addInterceptor(logger)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
        }

        @Provides
        @Singleton
        fun getClient(client: OkHttpClient): Retrofit {
            return Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(
                    GsonConverterFactory.create(
                        gson
                    )
                )
                .build()
        }

        @Provides
        @Singleton
        fun getRetroServiceInterface(retrofit: Retrofit): ApiInterface {
            return retrofit.create(ApiInterface::class.java)
        }

    }

}
