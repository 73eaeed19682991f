package app.camera.capture

import android.util.Property
import android.widget.TextView

/**
 * Property used for animating text changes in TextView.
 */
class TextProperty(c: Class<String>, name: String) : Property<TextView, String>(c, name) {
    override fun get(view: TextView?): String {
        // A null view or null text reads as an empty string.
        return view?.text?.toString() ?: ""
    }

    override fun set(view: TextView?, value: String?) {
        view?.text = value
    }
}
