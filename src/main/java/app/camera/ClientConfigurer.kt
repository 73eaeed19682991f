package app.camera

import io.ktor.client.features.logging.DEFAULT
import io.ktor.client.features.logging.LogLevel
import io.ktor.client.features.logging.Logger
import io.ktor.client.features.logging.Logging

/**
 * Mutates the receiver in place and assigns a new Logger.DEFAULT instance on every call.
 */
object ClientConfigurer : (Logging.Config)->Unit {
    override fun invoke(it: Logging.Config) {
        it.apply {
            logger = Logger.DEFAULT
            level = LogLevel.ALL
        }
    }
}
