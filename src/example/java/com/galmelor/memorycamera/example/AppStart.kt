package com.galmelor.memorycamera.example

import android.Manifest
import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as Android does (the Application from the manifest, then its launcher activity)
 * with the camera stand-in and the config server on this machine, follows each activity the app
 * starts and writes a picture of every screen to target/screens/. Run by the README's start
 * command; it is no test.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        AppHost.registerCameras()
        AppHost.registerAccelerometer()
        AppHost.serveConfig("review-on-update.json")
        AppHost.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var activity: Activity? = AppHost.launch()
        var count = 0
        while (activity != null) {
            println("screen: " + AppHost.snapshot(activity, "${count++}-${activity.javaClass.simpleName}"))
            activity = AppHost.follow()
        }
    }
}
