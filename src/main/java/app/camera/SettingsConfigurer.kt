/*
 * Makes JSON ignore unknown keys and leave out null properties, without coercing invalid input
 * values to defaults.
 */
package app.camera

import kotlinx.serialization.json.JsonBuilder

object SettingsConfigurer : (JsonBuilder) -> Unit {
    override fun invoke(it: JsonBuilder) {
        it.apply {
            coerceInputValues = false
            explicitNulls = false
            ignoreUnknownKeys = true
        }
    }
}
