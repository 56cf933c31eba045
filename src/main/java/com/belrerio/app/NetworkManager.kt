/*
 * Each get starts a new thread that reads the whole body as text, with ten-second connect and read
 * timeouts, then posts the result to the main looper.
 */
package com.belrerio.app

import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL

/**
 * Plain HTTP GETs off the main thread; each callback runs on the main thread.
 */
object NetworkManager {
    private val mainHandler = Handler(Looper.getMainLooper())

    // 响应正文交给回调，请求失败时为 null
    fun get(url: String, callback: (String?) -> Unit) {
        Thread {
            val result = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                try {
                    // A status of 400 or above makes inputStream throw, so such responses also
                    // reach the callback as null.
                    connection.inputStream.bufferedReader().use { it.readText() }
                } finally {
                    // The disconnect in finally also runs when reading throws.
                    connection.disconnect()
                }
            } catch (e: Exception) {
                null
            }
            mainHandler.post { callback(result) }
        }.start()
    }
}
