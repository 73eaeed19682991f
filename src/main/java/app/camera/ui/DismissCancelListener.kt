/*
 * Cancels the given request, allowing interruption, whenever the watched dialog is dismissed.
 */
package app.camera.ui

import android.content.DialogInterface
import com.github.kittinunf.fuel.core.requests.CancellableRequest

class DismissCancelListener(private val task: CancellableRequest) : DialogInterface.OnDismissListener{
    override fun onDismiss(di: DialogInterface) {
        task.cancel(true)
    }
}
