/*
 * Builds a settings screen as a vertical RecyclerView whose rows come from a fixed list of Item
 * records, each a section title, a clickable content row or a divider. The adapter gives every
 * content row one shared click listener and stores the row's ItemFunc in the row's view tag, and
 * the listener reads that tag back to choose an action. Capture options open a list dialog with
 * the current choice preselected, translate between stored preference codes and dialog positions
 * in both directions, and write the picked value back to AppPreference. The remaining rows launch
 * outside intents or a web view activity, and the toolbar's home button goes back.
 */
package com.galmelor.memorycamera.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.camera.config.CameraSettings
import app.ui.binding.ToolbarListBinding
import app.onboarding.ListDialogFragment
import app.camera.preference.AppPreference
import com.galmelor.memorycamera.AppApplication
import com.galmelor.memorycamera.R

/**
 * Holds the row model, the option label lists and the adapter; all of them are built on this
 * activity, so the screen keeps no state of its own beyond what AppPreference and CameraSettings
 * hold.
 */
class CameraSettingActivity : AppCompatActivity() {
    /**
     * Inflated on first access, which is the setContentView call in onCreate; later reads of
     * toolBar and listView reuse the same inflated views.
     */
    private val binding: ToolbarListBinding by lazy {
        ToolbarListBinding.inflate(LayoutInflater.from(this))
    }

    companion object {
        private const val DEFAULT_INDEX = 0

        /**
         * Maps a stored photo quality code to its row in photoQualityValues by way of its string
         * resource: codes 0, 1 and 2 give rows 0, 1 and 2. Any other code falls back to
         * R.string.high and so returns 0.
         */
        fun photoQualityIndex(activity: CameraSettingActivity, quality: Int): Int {
            val value = when (quality) {
                0 -> R.string.high
                1 -> R.string.medium
                2 -> R.string.low
                else -> R.string.high
            }
            return activity.photoQualityValues.indexOf(value)
        }

        /**
         * Same idea for video: codes 0 to 3 give rows 0 to 3 of videoQualityValues. An unknown
         * code, for example 7, falls back to R.string.video_fhd and so returns 1.
         */
        fun videoQualityIndex(activity: CameraSettingActivity, quality: Int): Int {
            val value = when (quality) {
                0 -> R.string.video_4k
                1 -> R.string.video_fhd
                2 -> R.string.video_hd
                3 -> R.string.video_sd
                else -> R.string.video_fhd
            }
            return activity.videoQualityValues.indexOf(value)
        }

        /**
         * Inverse of photoQualityIndex. The position indexes the list directly, so a position
         * outside 0..2 throws IndexOutOfBoundsException instead of reaching the else branch.
         */
        fun photoQualityFromPosition(activity: CameraSettingActivity, position: Int): Int {
            return when (activity.photoQualityValues[position]) {
                R.string.high -> 0
                R.string.medium -> 1
                R.string.low -> 2
                else -> 0
            }
        }

        /**
         * Inverse of videoQualityIndex for positions in videoQualityValues' own order, not the
         * dialog's order. Callers that may have reversed the list must translate the dialog
         * position first, as the video quality branches do.
         */
        fun videoQualityFromPosition(activity: CameraSettingActivity, position: Int): Int {
            return when (activity.videoQualityValues[position]) {
                R.string.video_4k -> 0
                R.string.video_fhd -> 1
                R.string.video_hd -> 2
                R.string.video_sd -> 3
                else -> 1
            }
        }
    }

    /**
     * The viewType numbers are what getItemViewType returns and what onCreateViewHolder compares
     * against, so each of them must stay distinct.
     */
    enum class ItemType(val viewType: Int) {
        Title(0),
        Content(1),
        Divider(2)
    }

    /**
     * Each value is stored in a content row's tag and selects a branch of itemClickListener; the
     * when there lists every value, so adding one means adding a branch.
     */
    enum class ItemFunc {
        NONE,
        REAR_CAMERA_PHOTO_QUALITY,
        REAR_CAMERA_VIDEO_QUALITY,
        FRONT_CAMERA_PHOTO_QUALITY,
        FRONT_CAMERA_VIDEO_QUALITY,
        TIMER,
        TIMER_SHORT_VIDEO,
        DEFAULT_CAMERA,
        DEFAULT_ZOOM,
        DEFAULT_FLASH,
        GO_TO_GOOGLE_PLAY_STORE,
        FEEDBACK,
        LANGUAGE,
        SHARE,
        TERM_OF_US,
        PRIVACY_POLICY,
        OPEN_SOURCE_LICENCE,
        VERSION
    }

    /**
     * Divider rows keep the default titleRes of 0; that is harmless because binding a divider
     * never reads it.
     */
    data class Item(val type: ItemType, val titleRes: Int = 0, val id: ItemFunc = ItemFunc.NONE)

    /**
     * The lookup is lazy, so findViewById runs once per holder, on the first bind, and the result
     * is cached.
     */
    class TitleViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView by lazy {
            itemView.findViewById(R.id.title)
        }
    }

    /**
     * Row, label and value views are looked up lazily and cached per holder, like TitleViewHolder.
     */
    class ItemViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rowView: View by lazy {
            itemView.findViewById(R.id.row)
        }

        val titleText: TextView by lazy {
            itemView.findViewById(R.id.text)
        }

        private val versionText: TextView by lazy {
            itemView.findViewById(R.id.value_text)
        }

        /**
         * Read-only access to the value text view; the adapter fills it only for the VERSION row
         * and hides it on every other row.
         */
        val versionView: TextView
            get() = versionText
    }

    /**
     * Needs no fields, because binding a divider row sets nothing.
     */
    class DividerViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Display order of the screen: a title row, its content rows, then a divider, for each
     * section. The adapter indexes this list directly, so its size is the item count.
     */
    private val items = listOf(
        Item(ItemType.Title, R.string.rear_camera),
        Item(ItemType.Content, R.string.photo_quality, ItemFunc.REAR_CAMERA_PHOTO_QUALITY),
        Item(ItemType.Content, R.string.video_quality, ItemFunc.REAR_CAMERA_VIDEO_QUALITY),
        Item(ItemType.Divider),

        Item(ItemType.Title, R.string.front_camera),
        Item(ItemType.Content, R.string.photo_quality, ItemFunc.FRONT_CAMERA_PHOTO_QUALITY),
        Item(ItemType.Content, R.string.video_quality, ItemFunc.FRONT_CAMERA_VIDEO_QUALITY),
        Item(ItemType.Divider),

        Item(ItemType.Title, R.string.general),
        Item(ItemType.Content, R.string.timer, ItemFunc.TIMER),
        Item(ItemType.Content, R.string.timer_short_video, ItemFunc.TIMER_SHORT_VIDEO),
        Item(ItemType.Content, R.string.default_camera, ItemFunc.DEFAULT_CAMERA),
        Item(ItemType.Content, R.string.default_zoom, ItemFunc.DEFAULT_ZOOM),
        Item(ItemType.Content, R.string.default_flash, ItemFunc.DEFAULT_FLASH),
        Item(ItemType.Divider),

        Item(ItemType.Title, R.string.more),
        Item(ItemType.Content, R.string.version, ItemFunc.VERSION),
        Item(ItemType.Content, R.string.feedback, ItemFunc.FEEDBACK),
        Item(ItemType.Content, R.string.go_to_google_play_store, ItemFunc.GO_TO_GOOGLE_PLAY_STORE),
        Item(ItemType.Content, R.string.share, ItemFunc.SHARE),
        Item(ItemType.Content, R.string.term_of_us, ItemFunc.TERM_OF_US),
        Item(ItemType.Content, R.string.privacy_policy, ItemFunc.PRIVACY_POLICY)
    )

    /**
     * String resource ids, not text; the index helpers compare against these ids, so their order
     * defines the stored quality codes 0 to 2.
     */
    private val photoQualityValues: ArrayList<Int> by lazy {
        arrayListOf(R.string.high, R.string.medium, R.string.low)
    }
    /**
     * Order defines the stored video codes 0 to 3; the dialogs may show a reversed copy, but this
     * list itself is never reordered.
     */
    private val videoQualityValues: List<Int> by lazy {
        listOf(R.string.video_4k, R.string.video_fhd, R.string.video_hd, R.string.video_sd)
    }

    /**
     * Labels in dialog order; the TIMER branch maps positions 0 to 3 to stored values 0, 3, 5 and
     * 10.
     */
    private val timerOptions: ArrayList<String> by lazy {
        arrayListOf(
            getString(R.string.off),
            getString(R.string.seconds3),
            getString(R.string.seconds5),
            getString(R.string.seconds10)
        )
    }

    /**
     * Labels for positions 0 to 2, which the TIMER_SHORT_VIDEO branch stores as 6, 15 and 30.
     */
    private val shortVideoOptions: ArrayList<String> by lazy {
        arrayListOf(
            getString(R.string.seconds6),
            getString(R.string.seconds15),
            getString(R.string.seconds30)
        )
    }

    /**
     * Position 0 stands for LENS_FACING_BACK and position 1 for LENS_FACING_FRONT in the
     * DEFAULT_CAMERA branch.
     */
    private val cameraOptions: ArrayList<String> by lazy {
        arrayListOf(
            getString(R.string.rear_camera),
            getString(R.string.front_camera)
        )
    }
    /**
     * The chosen position is stored as is in AppPreference.cameraLens, so this order is the stored
     * encoding.
     */
    private val zoomOptions: ArrayList<String> by lazy {
        arrayListOf(
            getString(R.string.telephoto),
            getString(R.string.wide_angle),
            getString(R.string.ultra_wide)
        )
    }
    /**
     * The positions are translated to stored flash codes in the DEFAULT_FLASH branch.
     */
    private val flashOptions: ArrayList<String> by lazy {
        arrayListOf(
            getString(R.string.flash_off),
            getString(R.string.on),
            getString(R.string.auto)
        )
    }

    /**
     * Shared by every content row. The tag is set in onBindViewHolder on each bind, so a recycled
     * row always carries its current item's ItemFunc when clicked.
     */
    private val itemClickListener = View.OnClickListener {
        // The cast assumes the tag is an ItemFunc; only content rows get this listener, and they
        // receive the tag in the same bind.
        when (val functionItem: ItemFunc = it.getTag(R.id.tag_first) as ItemFunc) {
            ItemFunc.REAR_CAMERA_PHOTO_QUALITY -> {
                // Builds dialog labels in photoQualityValues order, so a dialog position equals a
                // photoQualityValues index and the companion helpers can be used directly.
                val items: ArrayList<String> = photoQualityValues.map {
                    getString(it)
                } as ArrayList<String>

                ListDialogFragment.Factory.newInstance(
                    getString(R.string.photo_quality),
                    items,
                    photoQualityIndex(this, AppPreference.cameraBackPhotoQuality)
                ) { position ->
                    AppPreference.cameraBackPhotoQuality = photoQualityFromPosition(this, position)
                }.show(this@CameraSettingActivity.supportFragmentManager, "RadioButtonDialog")
            }
            ItemFunc.REAR_CAMERA_VIDEO_QUALITY -> {
                // Copy so the shared videoQualityValues keeps its order. When 4K is unsupported,
                // the dialog shows SD, HD, FHD, 4K instead.
                val revertItem = videoQualityValues.toMutableList()
                if (!CameraSettings.isVideo4KSupported(CameraSelector.LENS_FACING_BACK)) {
                    revertItem.reverse()
                }

                val items: ArrayList<String> = revertItem.map {
                    getString(it)
                } as ArrayList<String>

                // Positions are translated through revertItem both ways. With the list reversed
                // and stored code 1: index 1 gives video_fhd, found at dialog position 2; picking
                // position 0 gives video_sd, at videoQualityValues index 3, so code 3 is stored.
                ListDialogFragment.Factory.newInstance(
                    getString(R.string.video_quality),
                    items,
                    revertItem.indexOf(videoQualityValues[videoQualityIndex(this, AppPreference.cameraBackVideoQuality)])
                ) { position ->
                    AppPreference.cameraBackVideoQuality = videoQualityFromPosition(this, videoQualityValues.indexOf(revertItem[position]))
                }.show(this@CameraSettingActivity.supportFragmentManager, "RadioButtonDialog")
            }
            // Same flow as the rear photo branch, but it reads and writes the front camera
            // preference.
            ItemFunc.FRONT_CAMERA_PHOTO_QUALITY -> {
                val items = photoQualityValues.map {
                    getString(it)
                } as ArrayList<String>
                ListDialogFragment.Factory.newInstance(
                    getString(R.string.photo_quality),
                    items,
                    photoQualityIndex(this, AppPreference.cameraFrontPhotoQuality)
                ) { position ->
                    AppPreference.cameraFrontPhotoQuality = photoQualityFromPosition(this, position)
                }.show(this@CameraSettingActivity.supportFragmentManager, "RadioButtonDialog")
            }
            // Mirrors the rear video branch, checking 4K support for LENS_FACING_FRONT and writing
            // cameraFrontVideoQuality.
            ItemFunc.FRONT_CAMERA_VIDEO_QUALITY -> {
                val revertItem = videoQualityValues.toMutableList()
                if (!CameraSettings.isVideo4KSupported(CameraSelector.LENS_FACING_FRONT)) {
                    revertItem.reverse()
                }

                val items: ArrayList<String> = revertItem.map {
                    getString(it)
                } as ArrayList<String>

                ListDialogFragment.Factory.newInstance(
                    getString(R.string.video_quality),
                    items,
                    revertItem.indexOf(videoQualityValues[videoQualityIndex(this, AppPreference.cameraFrontVideoQuality)])
                ) { position ->
                    AppPreference.cameraFrontVideoQuality = videoQualityFromPosition(this, videoQualityValues.indexOf(revertItem[position]))
                }.show(this@CameraSettingActivity.supportFragmentManager, "RadioButtonDialog")
            }
            ItemFunc.TIMER -> {
                val items = timerOptions
                // Stored seconds 0, 3, 5 and 10 select positions 0 to 3; any other stored value
                // preselects position 0.
                val index = when (AppPreference.cameraTimer) {
                    0 -> 0
                    3 -> 1
                    5 -> 2
                    10 -> 3
                    else -> 0
                }
                // The callback maps the position back to seconds, so picking position 2 stores 5.
                ListDialogFragment.Factory.newInstance(
                    getString(R.string.timer),
                    items,
                    index
                ) { position ->
                    AppPreference.cameraTimer = when (position) {
                        0 -> 0
                        1 -> 3
                        2 -> 5
                        3 -> 10
                        else -> 0
                    }
                }.show(this@CameraSettingActivity.supportFragmentManager, "RadioButtonDialog")
            }
            ItemFunc.TIMER_SHORT_VIDEO -> {
                val items = shortVideoOptions
                // Stored 6, 15 and 30 preselect positions 0 to 2; an unrecognised stored value
                // preselects position 0.
                val index = when (AppPreference.cameraTimerShortVideo) {
                    6 -> 0
                    15 -> 1
                    30 -> 2
                    else -> 0
                }
                // On selection, positions 0 to 2 store 6, 15 and 30; a position outside that range
                // stores 15.
                ListDialogFragment.Factory.newInstance(
                    getString(R.string.timer_short_video),
                    items,
                    index
                ) { position ->
                    AppPreference.cameraTimerShortVideo = when (position) {
                        0 -> 6
                        1 -> 15
                        2 -> 30
                        else -> 15
                    }
                }.show(this@CameraSettingActivity.supportFragmentManager, "RadioButtonDialog")
            }
            ItemFunc.DEFAULT_CAMERA -> {
                val items = cameraOptions
                // Only LENS_FACING_BACK preselects the first option; every other stored value
                // preselects the second.
                val index = when (AppPreference.cameraId) {
                    CameraSelector.LENS_FACING_BACK -> 0
                    else -> 1
                }

                ListDialogFragment.Factory.newInstance(
                    getString(R.string.default_camera),
                    items,
                    index
                ) { position ->
                    val lensFacing = when (position) {
                        // Position 0 means back; any other position means front.
                        0 -> CameraSelector.LENS_FACING_BACK
                        else -> CameraSelector.LENS_FACING_FRONT
                    }
                    // The choice is written in three places: the preference,
                    // CameraSettings.defaultCamera and defaultConfig.cameraId. They are kept in
                    // step here.
                    AppPreference.cameraId = lensFacing

                    // The same facing is turned into the matching CameraSelector constant, so the
                    // selector and the stored facing agree.
                    CameraSettings.defaultCamera = when (lensFacing) {
                        CameraSelector.LENS_FACING_FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
                        else -> CameraSelector.DEFAULT_BACK_CAMERA
                    }
                    CameraSettings.defaultConfig.cameraId = lensFacing

                }.show(this@CameraSettingActivity.supportFragmentManager, "RadioButtonDialog")
            }
            // The stored lens value is used as the dialog position without translation, so it is
            // expected to lie in 0..2, matching zoomOptions.
            ItemFunc.DEFAULT_ZOOM -> {
                val items = zoomOptions
                val index = AppPreference.cameraLens
                ListDialogFragment.Factory.newInstance(
                    getString(R.string.default_zoom),
                    items,
                    index
                ) { position ->
                    AppPreference.cameraLens = position
                }.show(this@CameraSettingActivity.supportFragmentManager, "RadioButtonDialog")
            }
            ItemFunc.DEFAULT_FLASH -> {
                val items = flashOptions
                // The options are listed in reverse order of the stored flash modes
                val index = when (AppPreference.cameraFlash) {
                    // Stored 0 selects position 2 and stored 2 selects position 0; an unknown
                    // stored value also selects position 2.
                    0 -> 2
                    1 -> 1
                    2 -> 0
                    else -> 2
                }

                // The callback reverses the mapping: position 0 stores 2, position 1 stores 1, any
                // other position stores 0.
                ListDialogFragment.Factory.newInstance(
                    getString(R.string.default_flash),
                    items,
                    index
                ) { position ->
                    AppPreference.cameraFlash = when (position) {
                        0 -> 2
                        1 -> 1
                        else -> 0
                    }
                }.show(this@CameraSettingActivity.supportFragmentManager, "RadioButtonDialog")
            }
            ItemFunc.OPEN_SOURCE_LICENCE -> {
                PhoneWebViewActivity.start(this, "https://legal.example/notice.html")
            }
            // Shares a plain-text store link through a chooser with an empty title. Any exception,
            // for example when no activity can take the intent, is only printed.
            ItemFunc.SHARE -> {
                try {
                    val sharingIntent = Intent("android.intent.action.SEND")
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    sharingIntent.putExtra(
                        "android.intent.extra.TEXT",
                        "https://play.google.com/store/apps/details?id=com.galmelor.memorycamera&referrer=utm_source%3Dsettings"
                    )
                    sharingIntent.type = "text/plain"
                    startActivity(
                        Intent.createChooser(
                            sharingIntent,
                            ""
                        )
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // Prepares one ACTION_SEND intent with recipient, subject and app info text; it first
            // targets one fixed package and then retries without a target.
            ItemFunc.FEEDBACK -> {
                val feedbackEmail = "feedback@mail.example"
                val feedbackSubject = getString(R.string.your_feedback_on_my_phone_camera)
                val appInfo = getString(R.string.app_info)

                val feedbackEmailIntent = Intent(Intent.ACTION_SEND)
                feedbackEmailIntent.type = "text/plain"
                feedbackEmailIntent.putExtra(
                    Intent.EXTRA_EMAIL, arrayOf(
                        feedbackEmail
                    )
                )
                feedbackEmailIntent.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject)
                feedbackEmailIntent.putExtra(Intent.EXTRA_TEXT, appInfo)
                feedbackEmailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Pinning the package sends the intent to that one app; if the app is missing,
                // startActivity throws and the catch below retries.
                try {
                    feedbackEmailIntent.setPackage("com.google.android.gm")
                    startActivity(feedbackEmailIntent)
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()

                    try {
                        // Clearing the package lets any app that handles plain-text ACTION_SEND
                        // receive the intent; a second failure is only printed.
                        feedbackEmailIntent.setPackage(null)
                        startActivity(feedbackEmailIntent)
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            // Both rows open the same store listing through a chooser, so tapping the version row
            // also leads to the store.
            ItemFunc.GO_TO_GOOGLE_PLAY_STORE, ItemFunc.VERSION -> {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.data =
                        Uri.parse("https://play.google.com/store/apps/details?id=com.galmelor.memorycamera&referrer=utm_source%3Dsettings")
                    startActivity(Intent.createChooser(intent, ""))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            ItemFunc.PRIVACY_POLICY -> {
                PhoneWebViewActivity.start(this, "https://legal.example/privacy_policy.html")
            }
            ItemFunc.TERM_OF_US -> {
                PhoneWebViewActivity.start(this, "https://legal.example/privacy_policy.html")
            }
            ItemFunc.LANGUAGE -> {

            }
            ItemFunc.NONE -> {

            }
        }
    }

    /**
     * Wires the toolbar and then installs an anonymous adapter that reads items and
     * itemClickListener from this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Setting the content view first puts the inflated toolbar and list into the window before
        // they are configured.
        setContentView(binding.root)
        setSupportActionBar(binding.toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.settings)

        // Read after home-as-up is enabled, which gives the toolbar its navigation icon; the ?.
        // call skips tinting when the icon is null. The color is resolved with no theme.
        binding.toolBar.navigationIcon?.setTint(
            resources.getColor(
                R.color.phone_camera_color_d9d9d9,
                null
            )
        )


        // Vertical and not reversed, so rows appear in the order of items.
        binding.listView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.listView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int {
                return items.size
            }

            // Supplies the ItemType code that onCreateViewHolder uses to pick a layout and holder
            // class.
            override fun getItemViewType(position: Int): Int {
                return items[position].type.viewType
            }

            // The holder casts rely on onCreateViewHolder having built the holder class that
            // matches the same item's viewType.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val item = items[position]
                when (item.type) {
                    ItemType.Title -> {
                        val titleViewHolder = holder as TitleViewHolder
                        titleViewHolder.titleView.text = getString(item.titleRes)
                    }
                    ItemType.Content -> {
                        val contentViewHolder = holder as ItemViewHolder
                        contentViewHolder.titleText.text = getString(item.titleRes)
                        // The listener and the tag are both reset on every bind, so a recycled
                        // holder never keeps a previous row's ItemFunc.
                        contentViewHolder.rowView.setOnClickListener(itemClickListener)
                        contentViewHolder.rowView.setTag(R.id.tag_first, item.id)


                        // Only the VERSION row shows the value text; every other row sets it to
                        // GONE, so a recycled holder does not keep a version label.
                        if (item.id == ItemFunc.VERSION) {
                            // Reads the installed versionName from the package manager on each
                            // bind and prefixes it with 'v', for example "v" plus the versionName.
                            contentViewHolder.versionView.text = StringBuilder().append('v')
                                .append(
                                    AppApplication.app.packageManager.getPackageInfo(
                                        "com.galmelor.memorycamera",
                                        PackageManager.GET_ACTIVITIES
                                    ).versionName
                                )
                                .toString()
                            contentViewHolder.versionView.visibility = View.VISIBLE
                        } else {
                            contentViewHolder.versionView.visibility = View.GONE
                        }
                    }
                    // A divider has no data to bind; its look comes from the layout alone.
                    ItemType.Divider -> {

                    }
                }
            }

            // Chooses the layout and holder class from the viewType code; each ItemType has its
            // own layout.
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                return if (viewType == ItemType.Title.viewType) {
                    TitleViewHolder(
                        LayoutInflater.from(this@CameraSettingActivity).inflate(
                            R.layout.settings_row_item_title_v,
                            parent,
                            false
                        )
                    )
                } else if (viewType == ItemType.Content.viewType) {
                    ItemViewHolder(
                        LayoutInflater.from(this@CameraSettingActivity).inflate(
                            R.layout.settings_row_item_v,
                            parent,
                            false
                        )
                    )
                } else if (viewType == ItemType.Divider.viewType) {
                    DividerViewHolder(
                        LayoutInflater.from(this@CameraSettingActivity).inflate(
                            R.layout.settings_row_divider_dark,
                            parent,
                            false
                        )
                    )
                } else {
                    // Reached only for a viewType that matches no ItemType value; getItemViewType
                    // returns only those values.
                    throw IllegalStateException()
                }
            }

        }
    }

    /**
     * Only the toolbar home button is handled here; it runs the back dispatcher and returns true
     * to consume the event.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
