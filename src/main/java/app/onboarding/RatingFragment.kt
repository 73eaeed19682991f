/*
 * Shows a five-star rating dialog and records each time it is opened. A top rating sends the user
 * to a store listing, and any lower rating opens a plain-text feedback share. Star taps update the
 * rating field, the star images and the button and title texts, and the main button then reads
 * that field to choose which intent to launch. Opening timestamps are kept as JSON in
 * AppPreference: they are read through loadHistory and written back in onViewCreated.
 */
package app.onboarding

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.camera.preference.AppPreference
import app.ui.binding.DetailCardBinding
import com.galmelor.memorycamera.R
import com.google.gson.Gson

class RatingFragment : DimmedDialogFragment() {

    private val binding: DetailCardBinding by lazy {
        DetailCardBinding.inflate(LayoutInflater.from(requireContext()))
    }
    /**
     * Ordered left to right; a star's list index is the rating value it sets, from 0 to
     * MAX_RATING.
     */
    private val starViews: List<ImageView> by lazy {
        listOf(
            binding.imageView1,
            binding.imageView2,
            binding.imageView3,
            binding.imageView4,
            binding.imageView5
        )
    }
    /**
     * Starts at the top value, so pressing the button without tapping a star takes the store
     * branch.
     */
    private var rating: Int = MAX_RATING

    override fun getBackgroundColor(): Int = -0x80000000

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.dialogButton.setOnClickListener(RatingClickListener(RATE_ACTION, this))
        binding.contentLayout.setOnClickListener(RatingClickListener(DISMISS_ACTION, this))
        starViews.forEachIndexed { index, view ->
            view.setOnClickListener(StarClickListener(index, this))
        }
        // Runs on every view creation, so each time the view is created another timestamp is
        // added.
        val ratingHistory = loadHistory()
        ratingHistory.histories.add(System.currentTimeMillis())
        // Keep the two most recent timestamps, newest first
        if (ratingHistory.histories.size > MAX_RATING - 1) {
            // For example, three stored entries plus the new one make four, which exceeds 3, so
            // the reversed view is cut to its first two; with three or fewer the list is saved in
            // insertion order, oldest first.
            ratingHistory.histories = ratingHistory.histories.asReversed().subList(0, MAX_RATING - 2)
        }
        val json = Gson().toJson(ratingHistory)
        AppPreference.ratingHistory = json
    }

    companion object {

        private const val MAX_RATING = 4
        private const val RATE_ACTION = 0
        private const val DISMISS_ACTION = 1

        /**
         * A null or empty preference string gives an empty history, so first use needs no stored
         * value; otherwise Gson maps the JSON onto RatingHistory.
         */
        fun loadHistory(): RatingHistory {
            val json = AppPreference.ratingHistory
            return if (TextUtils.isEmpty(json)) {
                RatingHistory(mutableListOf())
            } else {
                Gson().fromJson(json, RatingHistory::class.java)
            }
        }
    }

    private class RatingClickListener(val action: Int, val fragment: RatingFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (action) {
                RATE_ACTION -> {
                    // Only the fifth star (index 4, equal to MAX_RATING) counts as a top rating; a
                    // failure to launch the store intent is swallowed, and the dialog still
                    // closes.
                    if (fragment.rating == MAX_RATING) {
                        val context = fragment.requireContext()
                        try {
                            val intent = Intent(Intent.ACTION_VIEW).apply {
                                data =
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.galmelor.memorycamera&referrer=utm_source%3Dsettings")
                                setPackage("com.android.vending")
                            }
                            context.startActivity(intent)
                        } catch (e: Exception) {
                        }
                    } else {
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@support.example"))
                            putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.subject))
                            putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.message_body))
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // The first attempt is pinned to one package; if that launch throws, the
                        // package is cleared so any app that handles ACTION_SEND can be picked,
                        // and a second failure is only logged.
                        try {
                            intent.setPackage("com.google.android.gm")
                            fragment.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            intent.setPackage(null)
                            try {
                                fragment.startActivity(intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    fragment.dismiss()
                }
                DISMISS_ACTION -> {
                    fragment.dismiss()
                }
            }
        }
    }

    data class RatingHistory(var histories: MutableList<Long>)

    private class StarClickListener(val rating: Int, val fragment: RatingFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.rating = rating
            fragment.starViews.forEachIndexed { index, view ->
                view.setImageResource(if (index > rating) R.drawable.ic_star_off_black_24dp else R.drawable.ic_star_on_black_24dp)
            }
            // The button label and title switch between the store and feedback texts to match the
            // branch RatingClickListener will take for this rating.
            if (fragment.rating == MAX_RATING) {
                fragment.binding.dialogButton.text = fragment.getString(R.string.rate_on_google_play)
                fragment.binding.dialogTitle.text = fragment.getString(R.string.rating_positive)
            } else {
                fragment.binding.dialogButton.text = fragment.getString(R.string.send_feedback)
                fragment.binding.dialogTitle.text = fragment.getString(R.string.rating_negative)
            }
            fragment.binding.dialogButton.isEnabled = true
            fragment.binding.dialogButton.alpha = 1.0f
        }
    }
}
