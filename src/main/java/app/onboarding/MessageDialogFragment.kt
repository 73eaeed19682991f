/*
 * Shows a one-button message card on the dimmed full-screen dialog, built through newInstance from
 * title, message and button text. The card layout is inflated on first binding access and returned
 * from onCreateView. onViewCreated then fills it and passes button taps to listener, which the
 * caller sets after creating the fragment.
 */
package app.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.util.ArgumentDelegate
import app.ui.binding.ActionCardBinding

import com.galmelor.memorycamera.R

class MessageDialogFragment : DimmedDialogFragment() {

    /**
     * Receives code 0 when the button is tapped, and if it is null the taps do nothing.
     */
    var listener: OnActionListener? = null

    private val bindingLazy = lazy {
        val view = LayoutInflater.from(requireContext())
                .inflate(R.layout.fragment_action_card, null, false)
        ActionCardBinding.bind(view)
    }
    private val binding: ActionCardBinding by bindingLazy

    private var title: String by ArgumentDelegate<String>()
    private var msg: String by ArgumentDelegate<String>()
    private var cta: String by ArgumentDelegate<String>()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title goes into the subtitle view and msg goes into the title view. An empty string
        // hides that view.
        binding.subtitleText.let {
            it.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
            it.text = title
        }
        binding.titleText.let {
            it.visibility = if (msg.isEmpty()) View.GONE else View.VISIBLE
            it.text = msg
        }

        binding.actionButton.text = cta
        binding.actionButton.setOnClickListener {
            listener?.onAction(0)
        }

        // Back presses and outside touches leave this dialog open.
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    companion object DialogFactory {
        fun newInstance(title: String,
                        msg: String,
                        cta: String): MessageDialogFragment {
            return MessageDialogFragment().also {
                it.title = title
                it.msg = msg
                it.cta = cta
            }
        }
    }
}
