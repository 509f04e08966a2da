/*
 * Reads the site address from string resources when the process starts, before any activity reads
 * it.
 */
package ir.dorvario.sandoghche

import android.app.Application

class App : Application() {
    companion object {
        /** The site's address, ending in "/". */
        lateinit var MAIN_ADDRESS: String
    }

    override fun onCreate() {
        super.onCreate()
        MAIN_ADDRESS = getString(R.string.main_address)
    }
}
