/*
 * Turns each Content entry into a pager page whose text view shows the entry's string resource
 * parsed as HTML, with link taps sent to PrivacyLinkListener. Lists given to submitList are diffed
 * with the supplied ItemCallback, and the owner fragment is used to look up strings.
 */
package app.onboarding

import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import app.camera.config.text.LinkTextMovement
import app.onboarding.OnboardingDialogFragment.ContentViewHolder

import com.galmelor.memorycamera.R

class ContentAdapter(
    val owner: OnboardingDialogFragment,
    callback: DiffUtil.ItemCallback<OnboardingDialogFragment.Content>
) : ListAdapter<OnboardingDialogFragment.Content, ContentViewHolder>(callback) {

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ContentViewHolder {
        val layoutRes = R.layout.item_of_onboardings
        val viewHolder = ContentViewHolder(
                LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        )

        return viewHolder
    }

    override fun onBindViewHolder(
            holder: ContentViewHolder,
            position: Int
    ) {
        // Strings are read through the owner fragment, so binding needs that fragment attached.
        // Only contentRes is shown here, and titleRes is left to the fragment's header.
        holder.textView.text = Html.fromHtml(owner.getString(getItem(position).contentRes), Html.FROM_HTML_MODE_LEGACY)
        holder.textView.movementMethod = LinkTextMovement(PrivacyLinkListener(this))
    }
}
