/*
 * Posts JSON log payloads to an HTTP endpoint asynchronously, with one shared OkHttp client whose
 * calls are traced by Firebase Performance. Callers set DEFAULT_HOST before the first log, and
 * setHost may override it; getHost prefers the override when present. Delivery failures are
 * written to Logcat only once, until setHost is called again.
 */
package com.gardenor.analytics.logging

import android.util.Log
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

object Logging {
    private const val TAG = "Logging"
    private const val TIMEOUT_SECONDS = 15L

    /**
     * This is lateinit, so reading it before assignment throws, and log then fails whenever no
     * override host has been set.
     */
    lateinit var DEFAULT_HOST: String
    private var host: String? = null

    lateinit var APP_INFO : AppInfo


    @JvmStatic
    fun setHost(host: String) {
        this.host = host
        // Setting a new host re-arms the single failure warning.
        isErrorLogged = true
    }

    @JvmStatic
    fun getHost() : String = host ?: DEFAULT_HOST

    var isErrorLogged = true
        private set

    private val httpClient by lazy {
        OkHttpClient.Builder().connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).build()
    }

    @JvmStatic
    fun log(payload: String) {
        // An unparseable URL makes Request.Builder throw IllegalArgumentException, and the payload
        // is dropped with a warning.
        val request = try {
            Request.Builder()
                .url(getHost())
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payload))
                .build()
        } catch (iae: IllegalArgumentException){
            Log.w(TAG, "Error with the logging url ${getHost()}", iae)
            return
        }
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if(isErrorLogged) {
                    isErrorLogged = false
                    Log.w(TAG, "Error while logging tag", e)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if(!response.isSuccessful && isErrorLogged) {
                    isErrorLogged = false
                    Log.w(TAG, "Error code ${response.code()} while logging tag : ${response.message()}")
                }
                // Closing the response releases its connection back to the client.
                response.close()
            }
        })
    }
}
