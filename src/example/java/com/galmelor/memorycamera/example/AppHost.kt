package com.galmelor.memorycamera.example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.os.SystemClock
import android.util.Range
import android.util.Rational
import android.util.Size
import configserver.ConfigServer
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.StreamConfigurationMapBuilder

/**
 * Android's part of a run under Robolectric, and no more: the device's two cameras, starting the
 * launcher activity that the manifest names, following the activities the app starts, and
 * pictures of the screens; and the config server stand-in on this machine.
 */
object AppHost {
    private val app get() = RuntimeEnvironment.getApplication()
    private val configData = Files.createTempFile("config", ".json").also { Files.writeString(it, "{\"entries\":[]}") }

    /**
     * The config server stand-in on loopback, serving no entries until told otherwise; the app's
     * setting points at it before the app can fetch.
     */
    val configServer = ConfigServer(configData, Paths.get("stubs/host/config/sample.apk")).also {
        System.setProperty("remote.config.url", it.url())
    }

    /** Makes the config server serve one of the data files in stubs/host/config. */
    fun serveConfig(name: String) {
        Files.copy(Paths.get("stubs/host/config/$name"), configData, StandardCopyOption.REPLACE_EXISTING)
    }

    /** A back camera "0" and a front camera "1", as the shadow CameraManager serves them. */
    fun registerCameras() {
        val manager = app.getSystemService(CameraManager::class.java)
        for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT)) {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            Shadow.extract<ShadowCameraCharacteristics>(characteristics).apply {
                set(CameraCharacteristics.LENS_FACING, facing)
                set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
                set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
                set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraCharacteristics.LENS_FACING_BACK)
                set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30), Range(30, 60)))
                set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, Range(-4, 4))
                set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, Rational(1, 2))
                set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 4000, 3000))
                set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f)
                set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder().apply {
                    // HAL formats: 0x21 JPEG, 0x22 private (preview, video), 0x23 YUV
                    for (format in listOf(0x21, 0x22, 0x23)) {
                        addOutputSize(format, Size(320, 240))
                        addOutputSize(format, Size(1920, 1080))
                    }
                }.build())
            }
            shadowOf(manager).addCamera(id, characteristics)
        }
    }

    private val sensorManager get() = app.getSystemService(SensorManager::class.java)

    /** The device's accelerometer, which tells how the phone is held. */
    fun registerAccelerometer() = shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))

    /** The phone held with gravity reading [x], [y] m/s² along its axes: (9.81, 0) is right side up, (0, 9.81) upright. */
    fun hold(x: Float, y: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), floatArrayOf(x, y, 0f)).build())

    /** Sets Android's clock to the wall clock, then starts the activity of the manifest's MAIN/LAUNCHER intent. */
    fun launch(): Activity {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** Starts the next activity of the app's own that it asked for, as Android would, or gives null. */
    fun follow(): Activity? = generateSequence { shadowOf(app).nextStartedActivity }
        .firstOrNull { it.component?.packageName == app.packageName }?.let { start(it) }

    /** The user's "allow" on Android's permission dialog. */
    fun grantPermissions(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /** Runs the main looper while background work (I/O, the camera) goes on. */
    fun idle(millis: Long = 500) {
        repeat((millis / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * Draws the activity's window into target/screens/NAME.png: a true picture under Robolectric's
     * native graphics (-Drobolectric.graphicsMode=NATIVE, x86-64 only), a blank one otherwise.
     */
    fun snapshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return File("target/screens").apply { mkdirs() }.resolve("$name.png").also { file ->
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
