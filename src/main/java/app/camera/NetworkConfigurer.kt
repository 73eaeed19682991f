/*
 * Configures Ktor's JSON feature to use kotlinx.serialization with the options from
 * SettingsConfigurer. It also accepts octet-stream and plain-text responses as JSON, in addition
 * to the default types.
 */
package app.camera

import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.http.ContentType
import kotlinx.serialization.json.Json

object NetworkConfigurer : (JsonFeature.Config) -> Unit {
    override fun invoke(it: JsonFeature.Config) {
        it.apply {
            serializer = KotlinxSerializer(Json(builderAction = SettingsConfigurer))
            // The two calls run in this order, one content type each.
            accept(
                ContentType.Application.OctetStream
            )
            accept(
                ContentType.Text.Plain
            )
        }
    }
}
