package app.camera

import l.b.l.d

/**
 * Overwrites the same three flags on the receiver every time it is invoked.
 */
object SettingsConfigurer : (d) -> Unit {
    override fun invoke(it: d) {
        it.apply {
            h = false
            b = false
            c = true
        }
    }
}
