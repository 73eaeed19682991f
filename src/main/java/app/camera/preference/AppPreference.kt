/*
 * Stores app settings in one Preferences DataStore file and exposes each setting as a plain Kotlin
 * property of a singleton object. Each property is backed by PrefDelegate, which builds a typed
 * DataStore key from the key string and blocks the calling thread on every read and write. A key
 * that was never written reads as its declared default, so no setup is needed before use.
 */
package app.camera.preference

import android.hardware.camera2.CameraCharacteristics
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import com.galmelor.memorycamera.AppApplication
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlin.reflect.KProperty

object AppPreference {
    /**
     * Created on the first property access, so AppApplication.app must already be set by then;
     * keeping it in this object gives the settings file the single DataStore instance that
     * DataStore requires per file.
     */
    internal val dataStore by lazy {
        PreferenceDataStoreFactory.create { AppApplication.app.applicationContext.preferencesDataStoreFile("settings") }
    }

    /**
     * Only Boolean, Int, Float and String work, and any other type throws
     * IllegalArgumentException; the key string alone identifies the stored value, so renaming a
     * key string orphans what was saved under it.
     */
    class PrefDelegate<R>(val key: String,
                          private val defaultValue: R) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): R = runBlocking {
            // The key type follows the runtime type of the default, so a property declared with
            // false reads a boolean key.
            val prefKey = when (defaultValue) {
                is Boolean -> booleanPreferencesKey(key)
                is Int -> intPreferencesKey(key)
                is Float -> floatPreferencesKey(key)
                is String -> stringPreferencesKey(key)
                else -> throw IllegalArgumentException()
            }
            // first() takes only the current snapshot and nothing is cached; an unset key yields
            // the default, e.g. camera_flash unset reads 2.
            dataStore.data.map {
                if (it.contains(prefKey)) it[prefKey] ?: defaultValue else defaultValue
            }.first() as R
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: R) = runBlocking {
            // edit commits as one transaction and runBlocking waits for it, so a read right after
            // an assignment sees the new value.
            dataStore.edit { preferences ->
                when (value) {
                    is Boolean -> preferences[booleanPreferencesKey(key)] = value
                    is Int -> preferences[intPreferencesKey(key)] = value
                    is Float -> preferences[floatPreferencesKey(key)] = value
                    is String -> preferences[stringPreferencesKey(key)] = value
                    else -> throw IllegalArgumentException()
                }
            }
        }
    }

    var hasCameraCharacteristics by PrefDelegate("has_camera_characteristics", false)
    var hasAgreed by PrefDelegate("has_agreed", false)
    var hasScreenSize by PrefDelegate("has_screen_size", false)
    var screenWidth by PrefDelegate("screen_width", 0)
    var screenHeight by PrefDelegate("screen_height" , 0)

    var hasRating by PrefDelegate("has_rating", false)
    var appLaunchCount by PrefDelegate("app_launch_count", 0)
    var galleryLaunchCount by PrefDelegate("gallery_launch_count", 0)

    var ratingHistory by PrefDelegate("rating_history", "")

    var cameraBackPhotoQuality by PrefDelegate("camera_back_photo_quality", 0)
    var cameraBackVideoQuality by PrefDelegate("camera_back_video_quality", 0)

    var cameraFrontPhotoQuality by PrefDelegate("camera_front_photo_quality", 0)
    var cameraFrontVideoQuality by PrefDelegate("camera_front_video_quality", 0)

    var cameraTimer by PrefDelegate("camera_timer", 0)
    var cameraTimerShortVideo by PrefDelegate("camera_timer_short_video", 6)

    var cameraId by PrefDelegate("camera_id", CameraCharacteristics.LENS_FACING_BACK)

    var cameraFlash by PrefDelegate("camera_flash", 2)

    var cameraLens by PrefDelegate("camera_lens", 0)

    var cameraBackIsSupportVideo4K by PrefDelegate("camera_back_is_support_video_4k", false)
    var cameraFrontIsSupportVideo4K by PrefDelegate("camera_front_is_support_video_4k", false)

    var cameraBackIsSupportVideo60P by PrefDelegate("camera_back_is_support_video_60p", false)
    var cameraFrontIsSupportVideo60P by PrefDelegate("camera_front_is_support_video_60p", false)

    var gdprRandomAndroidId by PrefDelegate("gdpr_random_android_id", "")

    var firstLaunch by PrefDelegate("camera_first_launch", true)
}
