/*
 * Lets a camera screen be bound, unbound and asked whether it is ready.
 */
package app.camera.capture

interface CameraStateListener {
    fun bindListener()
    fun unbindListener()
    fun isReady(): Boolean
}
