/*
 * Tells the list differ how Content entries compare. Identity needs both resource ids to be equal,
 * and because Content is a data class of just those ids, equal items always have equal contents.
 */
package app.onboarding

import androidx.recyclerview.widget.DiffUtil

class ContentDiffCallback : DiffUtil.ItemCallback<OnboardingDialogFragment.Content>() {

    override fun areItemsTheSame(
            oldItem: OnboardingDialogFragment.Content,
            newItem: OnboardingDialogFragment.Content
    ): Boolean {
        return oldItem.contentRes == newItem.contentRes
                && oldItem.titleRes == newItem.titleRes
    }

    override fun areContentsTheSame(
            oldItem: OnboardingDialogFragment.Content,
            newItem: OnboardingDialogFragment.Content
    ): Boolean {
        return oldItem == newItem
    }
}
