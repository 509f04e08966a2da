// Stand-in for the Android Networking library's error: an HTTP error status or an I/O failure.
package com.androidnetworking.error

class ANError(message: String?, cause: Throwable? = null) : Exception(message, cause)
