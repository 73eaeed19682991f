/*
 * Holds the Context that config loading reads; it must be assigned before any access.
 */
package remote.config

import android.content.Context

object AppContextHolder {
    lateinit var context: Context
}
