package app.camera.ui

import app.camera.GlobalModel

class AdDismissCoroutine {
    suspend operator fun invoke() {
        GlobalModel.countChannel.emit(1)
    }
}
