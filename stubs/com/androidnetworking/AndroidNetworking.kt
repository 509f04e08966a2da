// Replacement for the Android Networking library: a form POST sent through OkHttp, whose answer or
// failure reaches the listener on the main thread.
package com.androidnetworking

import android.os.Handler
import android.os.Looper
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

object AndroidNetworking {
    private val client = OkHttpClient()

    fun post(url: String) = PostRequestBuilder(url)

    class PostRequestBuilder(private val url: String) {
        private val body = FormBody.Builder()

        fun addBodyParameter(key: String, value: String) = apply { body.add(key, value) }

        // The priority is ignored and the call goes straight to OkHttp, unlike the library, which
        // orders its request queue by priority.
        fun setPriority(priority: Priority) = this

        fun build() = PostRequest(Request.Builder().url(url).post(body.build()).build())
    }

    class PostRequest(private val request: Request) {
        fun getAsString(listener: StringRequestListener) {
            val main = Handler(Looper.getMainLooper())
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    main.post { listener.onError(ANError(e.message, e)) }
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        val text = response.use {
                            if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                            it.body?.string()
                        }
                        main.post { listener.onResponse(text) }
                    } catch (e: IOException) {
                        onFailure(call, e)
                    }
                }
            })
        }
    }
}
