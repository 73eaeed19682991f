package app.camera.ui

import android.content.DialogInterface

class DismissCancelListener(private val task: c.h.b.a.b.g0.a) : DialogInterface.OnDismissListener{
    override fun onDismiss(di: DialogInterface) {
        task.u.cancel(true)
    }
}
