/*
 * Base dialog fragment that opens as a borderless full-screen window painted with a fixed
 * background color in place of the system dim. It stays open when the user touches outside it, and
 * subclasses can change the color by overriding getBackgroundColor.
 */
package app.onboarding

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window

import androidx.annotation.ColorInt
import androidx.fragment.app.DialogFragment

import com.galmelor.memorycamera.R

open class DimmedDialogFragment : DialogFragment() {

    private val backgroundColor = 0xAA000000.toInt()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // setStyle has to run before super.onCreateDialog, because that call builds the dialog
        // from the theme set here.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Acamera_Dialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.apply {
            setDimAmount(0f)
            setBackgroundDrawable(ColorDrawable(getBackgroundColor()))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return dialog
    }

    @ColorInt
    open fun getBackgroundColor() = backgroundColor

}
