package app.camera.capture

import androidx.fragment.app.Fragment

/**
 * Provides details about each fragment implementation
 */
abstract class BaseFragment : Fragment() {
    abstract val title: String

    /**
     * Gestures are off by default; subclasses override this to opt in.
     */
    open fun supportsGestures(): Boolean {
        return false
    }
}
