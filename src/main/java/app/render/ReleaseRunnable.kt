package app.render

import app.camera.recorder.render.PreviewRenderer

/**
 * Frees the renderer's GL objects; queued on the renderer's GL thread.
 */
class ReleaseRunnable(private val renderer: PreviewRenderer) : Runnable {
    override fun run() = renderer.release()
}
