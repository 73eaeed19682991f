/*
 * Asks for confirmation before deleting the page shown in the gallery pager. On the positive
 * button, the dialog's listener removes the current entry from the fragment's page list and
 * rebinds the pager at the same index. It then deletes the content through the content resolver,
 * and a one-shot layout listener reattaches whichever holder ends up on screen.
 */
package app.camera.capture

import android.content.DialogInterface
import android.view.View
import androidx.core.net.toUri
import androidx.viewpager2.widget.ViewPager2
import app.onboarding.ChoiceDialogFragment
import app.onboarding.OnActionListener

class DeleteClickListener(private val fragment: GalleryFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val pager = fragment.binding.viewPager
        val dialog = ChoiceDialogFragment().apply {
            listener = DeleteConfirmListener(this, this@DeleteClickListener, pager)
        }
        dialog.show(fragment.requireActivity().supportFragmentManager, "GalleryDeleteDialog")
    }

    class DeleteConfirmListener(
        private val dialog: ChoiceDialogFragment,
        private val clickListener: DeleteClickListener,
        private val pager: ViewPager2
    ) : OnActionListener {

        override fun onAction(actionId: Int) {
            if (actionId != DialogInterface.BUTTON_POSITIVE) return
            pager.run {
                val target = currentItem
                // An index past the end of the list returns early, so nothing is removed and
                // nothing is deleted.
                val remove =
                    if (target < clickListener.fragment.pages.size) clickListener.fragment.pages[target]
                    else null ?: return
                clickListener.fragment.pages.remove(remove)
                viewTreeObserver.addOnGlobalLayoutListener(
                    InitialBindListener(pager, clickListener.fragment)
                )
                // Reassigning the same adapter makes the pager rebind every page from the
                // shortened list. Setting the same index without animation then shows the entry
                // that followed the removed one, if there is one.
                adapter = adapter
                setCurrentItem(target, false)
                dialog.requireActivity().contentResolver.delete(remove.toUri(), null, null)
            }
        }

    }

}
