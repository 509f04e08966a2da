// Stand-in for the Android Networking library's listener of a request answered as text.
package com.androidnetworking.interfaces

import com.androidnetworking.error.ANError

interface StringRequestListener {
    fun onResponse(response: String?)
    fun onError(anError: ANError?)
}
