/*
 * Emits the value 1 to GlobalModel.adCloseFlow each time it is invoked.
 */
package app.camera.ui

import app.camera.GlobalModel

class AdClickCoroutine {
    suspend operator fun invoke() {
        GlobalModel.adCloseFlow.emit(1)
    }
}
