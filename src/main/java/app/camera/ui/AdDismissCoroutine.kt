/*
 * Emits 1 to GlobalModel.adCloseFlow when invoked from a coroutine.
 */
package app.camera.ui

import app.camera.GlobalModel

class AdDismissCoroutine {
    suspend operator fun invoke() {
        GlobalModel.adCloseFlow.emit(1)
    }
}
