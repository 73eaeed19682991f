/*
 * Writes one preference value into the shared DataStore through a suspend operator, so callers
 * invoke the object directly from a coroutine. The call resumes with the updated preferences once
 * edit has committed the change.
 */
package app.camera.preference

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

// Stores the value under a key whose type matches the value's runtime type
internal object PrefSetValueCoroutine {
    suspend operator fun invoke(v: AppPreference.PrefDelegate<Any>, w: Any) =
        AppPreference.dataStore.edit {
            when (w) {
                is Boolean -> it[booleanPreferencesKey(v.key)] = w
                is Int -> it[intPreferencesKey(v.key)] = w
                is Float -> it[floatPreferencesKey(v.key)] = w
                is String -> it[stringPreferencesKey(v.key)] = w
                else -> throw IllegalArgumentException()
            }
        }
}
