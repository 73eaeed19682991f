/*
 * Sets the dialog's progress as a whole percentage of current over total; for example, 512 of 2048
 * gives 25.
 */
package app.camera.ui

import android.app.ProgressDialog

class ProgressUpdater(private val progressDialog: ProgressDialog) : Function2<Number, Number, Unit> {
    override fun invoke(current: Number, total: Number) {
        progressDialog.progress = (current.toLong() * 100f / total.toLong()).toInt()
    }

}
