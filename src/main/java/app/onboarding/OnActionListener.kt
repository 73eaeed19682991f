/*
 * Single-method callback the onboarding dialogs use to report numeric action codes.
 */
package app.onboarding

fun interface OnActionListener {
    fun onAction(code: Int)
}
