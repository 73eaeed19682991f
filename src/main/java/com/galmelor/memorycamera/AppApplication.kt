/*
 * Stores the running Application in app and in AppContextHolder at start-up, so code without a
 * Context can reach it.
 */
package com.galmelor.memorycamera

import android.app.Application
import remote.config.AppContextHolder

class AppApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        AppContextHolder.context = this
    }

    companion object {
        lateinit var app: AppApplication
    }
}
