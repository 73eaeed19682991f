/*
 * A Function0 that returns Unit and does nothing, shared through instance.
 */
package app.camera.ui

class UnitResultLambda : Function0<Unit> {
    companion object {
        @JvmField
        val instance = UnitResultLambda()
    }

    override operator fun invoke() {
    }
}
