/*
 * Shows a two-button dialog, tells an optional listener which button was tapped, then closes
 * itself. The lazily inflated binding supplies the root view in onCreateView. onViewCreated then
 * gives each button its own click listener, which carries a DialogInterface button code.
 */
package app.onboarding

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.DualButtonBinding

class ChoiceDialogFragment : DimmedDialogFragment() {

    /**
     * Inflated on first access through requireContext, so it must not be read before the fragment
     * is attached; onCreateView is the first reader here.
     */
    private val binding: DualButtonBinding by lazy {
        DualButtonBinding.inflate(LayoutInflater.from(requireContext()))
    }

    var listener: OnActionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // The first button maps to BUTTON_NEGATIVE and the second to BUTTON_POSITIVE, so the
        // listener receives these constants rather than a button index.
        binding.firstButton.setOnClickListener(ChoiceClickListener(DialogInterface.BUTTON_NEGATIVE, this))
        binding.secondButton.setOnClickListener(ChoiceClickListener(DialogInterface.BUTTON_POSITIVE, this))
    }

    private class ChoiceClickListener(
        val which: Int,
        val fragment: ChoiceDialogFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    fragment.listener?.onAction(DialogInterface.BUTTON_POSITIVE)
                    // Both branches notify before dismissing, and dismissAllowingStateLoss lets
                    // the dismissal go ahead even after state has been saved; any other code does
                    // nothing.
                    fragment.dismissAllowingStateLoss()
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    fragment.listener?.onAction(DialogInterface.BUTTON_NEGATIVE)
                    fragment.dismissAllowingStateLoss()
                }
            }
        }
    }
}
