package com.account.session

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Posts form fields to the configured server on a background thread and answers on the main
 * thread: the whole {code,msg,data} object when code is 0, else ApiError(code, msg); a request
 * that fails on the way gives code -1.
 */
object HttpClient {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(path: String, params: Map<String, *>, callback: ApiCallback<JSONObject>) {
        val url = SdkConfig.getInstance().serverUrl + path
        Thread {
            val result: Any = try {
                request(url, params)
            } catch (e: Exception) {
                ApiError(-1, e.message ?: e.toString())
            }
            mainHandler.post {
                if (result is JSONObject) callback.onSuccess(result) else callback.onFailed(result as ApiError)
            }
        }.start()
    }

    private fun request(url: String, params: Map<String, *>): Any {
        val body = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value?.toString() ?: "", "UTF-8")
        }
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            conn.outputStream.use { it.write(body.toByteArray()) }
            val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
            val code = json.optInt("code", -1)
            return if (code == 0) json else ApiError(code, json.optString("msg"))
        } finally {
            conn.disconnect()
        }
    }
}
