package app.camera.config

import androidx.fragment.app.Fragment
import app.camera.capture.FragmentFactory
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The address a fragment shows, kept in its arguments where FragmentFactory puts it.
 */
class TargetUriDelegate : ReadWriteProperty<Fragment, String> {
    override fun getValue(thisRef: Fragment, property: KProperty<*>): String =
        thisRef.requireArguments().getString(FragmentFactory.EXTRA_ARG, "")

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: String) {
        thisRef.requireArguments().putString(FragmentFactory.EXTRA_ARG, value)
    }
}
