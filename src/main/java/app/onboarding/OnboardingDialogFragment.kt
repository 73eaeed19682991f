/*
 * Presents onboarding as a full-screen dialog with a swipeable pager of Content pages, a tab row
 * and an action button. onViewCreated gives the contents list to ContentAdapter, and a page-change
 * callback copies the selected entry's title into the header. The button and the back key report
 * codes to listener. The layout binding and the adapter are created lazily on first use.
 */
package app.onboarding

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import app.ui.binding.TabPagerBinding

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import com.galmelor.memorycamera.R

class OnboardingDialogFragment : DimmedDialogFragment() {

    /**
     * One page, where titleRes fills the header above the pager and contentRes is the HTML body
     * inside the page.
     */
    data class Content(
            @StringRes val titleRes: Int,
            @StringRes val contentRes: Int
    )

    /**
     * Pager positions index straight into this list, so it must be the same list that is submitted
     * to the adapter.
     */
    private val contents = listOf(
            Content(R.string.title_for_onboarding_1, R.string.content_for_onboarding_disclosure)
    )

    private val bindingLazy = lazy {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.fragment_tab_pager, null, false)
        TabPagerBinding.bind(view)
    }
    private val binding: TabPagerBinding by bindingLazy

    private val adapterLazy = lazy { ContentAdapter(this, ContentDiffCallback()) }
    private val adapter: ContentAdapter by adapterLazy

    var listener: OnActionListener? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.viewPager.apply {
            adapter = this@OnboardingDialogFragment.adapter
                    .also { it.submitList(contents) }
            registerOnPageChangeCallback(
                    object : ViewPager2.OnPageChangeCallback() {
                        override fun onPageSelected(position: Int) {
                            binding.titleText.text = getString(contents[position].titleRes)
                        }
                    }
            )
        }

        // The no-op strategy leaves the tabs without text or icons.
        TabLayoutMediator(binding.tabLayout, binding.viewPager, NoopTabConfigurator)
                .attach()

        binding.actionButton.setOnClickListener {
            listener?.onAction(0)
        }
        // The back key reports code 4 only when the key is released, so one press gives one call.
        // Returning false leaves the event unconsumed, so the dialog's normal back handling still
        // runs.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP)
                    listener?.onAction(4)
            }
            false
        }
    }

    object NoopTabConfigurator : TabLayoutMediator.TabConfigurationStrategy {
        override fun onConfigureTab(
                tab: TabLayout.Tab,
                position: Int
        ) {
        }

    }

    class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Found on first access and kept for later binds of this holder.
         */
        val textView: TextView by lazy { itemView.findViewById<TextView>(R.id.text_view) }
    }

    companion object {
        const val INITIAL_PAGE = 0
    }
}
