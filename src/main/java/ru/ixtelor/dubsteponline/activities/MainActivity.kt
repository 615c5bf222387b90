/*
 * Drives the main player screen: it builds the view binding, wires buttons, a four-slot finger
 * menu and a side drawer to player, likes, sleep-timer, sharing and dialog actions, then paints
 * the current state. Later changes arrive as numbered events through onEvent, which routes each id
 * to one update method. onCreate calls the same methods once so the screen starts in step with the
 * player. Every update method reads the binding field, so it may only run after onCreate has
 * assigned it. Lifecycle callbacks refresh the art on resume and forward start and stop to a child
 * view.
 */
package ru.ixtelor.dubsteponline.activities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.app.ActivityCompat
import ru.ixtelor.dubsteponline.NoiseApp
import ru.ixtelor.dubsteponline.controls.FingerMenu
import ru.ixtelor.dubsteponline.dialogs.AboutDialog
import ru.ixtelor.dubsteponline.dialogs.AudioEndpointDialog
import ru.ixtelor.dubsteponline.dialogs.MessageDialog
import ru.ixtelor.dubsteponline.dialogs.SleepTimerDialog
import ru.ixtelor.dubsteponline.dialogs.TrackSearchDialog
import ru.ixtelor.dubsteponline.dialogs.WrongDeviceSettingsDialog
import ru.ixtelor.dubsteponline.dialogs.help.FirstWordsHelpDialog
import unnamed.ActivityMainBinding
import unnamed.AppFiles
import unnamed.AudioEndpoints
import unnamed.BackgroundStore
import unnamed.LikesManager
import unnamed.Log
import unnamed.NoisePlayer
import unnamed.R
import unnamed.StatusDisplay
import unnamed.ThemeColors
import unnamed.TintUtils
import unnamed.TrackSharing
import unnamed.VolumeController

/**
 * Screen host that also receives message-dialog button actions through MessageCallback; the
 * lateinit binding field is set near the end of onCreate.
 */
class MainActivity : BaseActivity(), MessageDialog.MessageCallback {
    lateinit var binding: ActivityMainBinding;

    /**
     * Maps each registered event id to one refresh. Id 1 carries the new player state as its first
     * argument, cast to PlayerState; no other id reads its arguments. Ids not listed here are
     * ignored.
     */
    override fun onEvent(eventId: Int, vararg args: Any?) {
        when (eventId) {
            1 -> {
                val playerState = args[0] as NoisePlayer.PlayerState;
                Log.i(TAG, "New player state: $playerState")
                updatePlayerState(playerState)
            }

            2 -> updateTitle()
            4 -> updateArt(false)
            5 -> updateLikeButtons()
            3 -> updateMenuEnabledState()
            6 -> updateSleepTimer()
            9 -> addStreamMenuItem()
            10 -> onIdle()
            14 -> updateBackground()
        }
    }

    override fun onBackPressed() {
        // Back is consumed by the Gravity.LEFT branch whenever the drawer is open. Only otherwise
        // does the default back handling run.
        if (binding.root.isDrawerOpen(Gravity.LEFT)) {
            binding.root.closeDrawer(Gravity.LEFT)
        } else {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the phone state request is handled. An empty grantResults, as when the request is
        // cancelled, makes firstOrNull return null, and that is logged as lost.
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            if (PackageManager.PERMISSION_GRANTED == grantResults.firstOrNull()) {
                Log.i(TAG, "Got READ_PHONE_STATE permission");
            } else {
                Log.i(TAG, "Lost READ_PHONE_STATE permission");
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate pre-called")

        // Events this screen reacts to, see onEvent
        registerEvents(1, 2, 4, 5, 3, 6, 9, 10, 14)

        super.onCreate(savedInstanceState)

        val activity = this;
        // A local binding is used while wiring the listeners, which capture it; the field is
        // assigned only after all listeners are set.
        val binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.insetsContainer.setApplySideInsets(false)
        binding.titleView.setScrollingEnabled(true)

        // Clicks act on the button's displayed state, not the player's. State 0 starts playback
        // and then checks for a data-saver restriction, 1 stops asynchronously, and any other
        // value does nothing.
        binding.playButton.setOnClickListener { view ->
            when (binding.playButton.getState()) {
                // stopped
                0 -> {
                    NoisePlayer.start()

                    activity.checkBackgroundRestriction()
                }
                // playing
                1 -> {
                    NoisePlayer.stopAsync()
                }
                else -> {
                }
            }
        }

        // Reactions are ignored while the player is stopped, matching updateLikeButtons, which
        // disables both buttons unless playing.
        binding.likeButton.setOnClickListener { view ->
            if (NoisePlayer.isStopped()) {
                return@setOnClickListener
            }

            LikesManager.like()
        }

        binding.dislikeButton.setOnClickListener { view ->
            if (NoisePlayer.isStopped()) {
                return@setOnClickListener
            }

            LikesManager.dislike()
        }

        binding.playlistButton.setOnClickListener { view ->
            PlaylistActivity.start(activity)
        }

        binding.sleepTimerButton.setOnClickListener { view ->
            SleepTimerDialog.show(activity)
        }

        // Slots 0, 2 and 3 get share, search and equalizer here; slot 1 is filled by
        // addStreamMenuItem. Item ids differ from slot indexes: id 2 sits in slot 1 and id 3 in
        // slot 2.
        val fingerMenu = binding.fingerMenu

        fingerMenu.setMenuItem(
            FingerMenu.MenuItem(
                1,
                R.string.finger_menu_share,
                R.drawable.ic_menu_share
            ),
            0
        )

        fingerMenu.setMenuItem(
            FingerMenu.MenuItem(
                3,
                R.string.finger_menu_search,
                R.drawable.ic_menu_search
            ),
            2
        )

        fingerMenu.setMenuItem(
            FingerMenu.MenuItem(
                4,
                R.string.finger_menu_eq,
                R.drawable.ic_menu_eq
            ),
            3
        )

        // The listener receives the item id, not the slot, so id 2 here is the stream item in slot
        // 1 and opens the audio endpoint dialog.
        fingerMenu.setOnItemSelectedListener { id ->
            Log.i(TAG, "Menu item selected: $id")

            when (id) {
                1 -> {
                    TrackSharing.share(activity);
                }

                3 -> {
                    TrackSearchDialog.showTrackSearch(activity, null)
                }

                4 -> {
                    EqualizerActivity.launch(activity);
                }

                2 -> {
                    AudioEndpointDialog.show(activity)
                }
            }
        }

        val drawerMenu = binding.drawerMenu

        // Settings and about close the drawer after acting; exit and the three link items leave it
        // as it is.
        drawerMenu.settingsItem.setOnClickListener { view ->
            SettingsActivity.start(activity)
            binding.drawer.closeDrawers()
        }

        drawerMenu.aboutItem.setOnClickListener { view ->
            AboutDialog.show(activity.fragmentManager)
            binding.drawer.closeDrawers()
        }

        drawerMenu.exitItem.setOnClickListener { view ->
            NoiseApp.exit()
        }

        // Each link item opens its address with a generic view intent, letting the system choose
        // the app that handles it.
        drawerMenu.vkItem.setOnClickListener { view ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(URL_VK))
            view.context.startActivity(intent)
        }

        drawerMenu.telegramItem.setOnClickListener { view ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(URL_TELEGRAM))
            view.context.startActivity(intent)
        }

        drawerMenu.youtubeItem.setOnClickListener { view ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(URL_YOUTUBE))
            view.context.startActivity(intent)
        }

        // Must come before the update calls below, since they and onEvent read this lateinit field
        // and would throw while it is unset.
        this.binding = binding;

        // Builds the initial screen from the current player, likes, timer and background state
        // rather than waiting for events.
        addStreamMenuItem()
        updatePlayerState(null)
        updateTitle()
        updateLikeButtons()
        updateMenuEnabledState()
        updateSleepTimer()
        updateBackground()

        val hasSeenHelp = FirstWordsHelpDialog.isHelpSeen()

        // onIdle runs only on a fresh start, with no saved state, once the help has been seen. A
        // first launch shows the help instead, and a recreated activity that has seen the help
        // does neither.
        if (savedInstanceState == null && hasSeenHelp) {
            onIdle()
        }

        if (!hasSeenHelp) {
            FirstWordsHelpDialog.showIfNeeded(fragmentManager)
        }
    }

    override fun onResume() {
        super.onResume()

        // Art is animated when returning to the screen; event 4 redraws it without animation.
        updateArt(true)

        Log.i(TAG, "onResume called")
    }

    override fun onStart() {
        super.onStart()

        // Forwards the activity's start and stop to the child view so it can follow the screen's
        // visibility.
        binding.lifecycleAwareView.onActivityStart()
    }

    override fun onStop() {
        super.onStop()

        binding.lifecycleAwareView.onActivityStop()
    }

    fun updateBackground() {
        Log.i(TAG, "Updating background");

        binding.background.setImageBitmap(BackgroundStore.getBackground(false))
    }

    /**
     * Draws both art layers and tints the root from the current track. A missing track and a
     * failed color extraction both clear the art and fall back to the default tint. Otherwise the
     * extracted colors supply both art layers and the tint color.
     */
    fun updateArt(animate: Boolean) {
        val trackInfo = NoisePlayer.getTrackInfo()

        if (trackInfo == null) {
            binding.secondaryArt.setArt(null, animate)
            binding.primaryArt.setArt(null, animate)
            TintUtils.applyTint(findViewById<View>(R.id.activity_root), TintUtils.getDefaultColor(), *TintUtils.targets)
            return
        }

        val art = trackInfo.getArt();
        val source = ThemeColors.Source(art)

        val background = ThemeColors.extract(source, false, false)
        binding.secondaryArt.setArt(background?.secondaryArt, animate)
        binding.primaryArt.setArt(background?.primaryArt, animate)

        if (background == null) {
            TintUtils.applyTint(findViewById<View>(R.id.activity_root), TintUtils.getDefaultColor(), *TintUtils.targets)
        } else {
            TintUtils.applyTint(findViewById<View>(R.id.activity_root), background.color, *TintUtils.targets)
        }
    }

    /**
     * Share in slot 0 and search in slot 2 need a current track; the stream and equalizer slots
     * are not touched here.
     */
    fun updateMenuEnabledState() {
        val fingerMenu = binding.fingerMenu;

        if (NoisePlayer.getTrackInfo() == null) {
            fingerMenu.setMenuItemEnabledState(false, 0);

            fingerMenu.setMenuItemEnabledState(false, 2);
        } else {
            fingerMenu.setMenuItemEnabledState(true, 0);

            fingerMenu.setMenuItemEnabledState(true, 2);
        }
    }

    /**
     * Replaces slot 1 so its icon follows the current audio endpoint; event 9 calls this again to
     * refresh it.
     */
    fun addStreamMenuItem() {
        binding.fingerMenu.setMenuItem(
            FingerMenu.MenuItem(
                2,
                R.string.finger_menu_stream,
                AudioEndpoints.getCurrent().getIconRes()
            ),
            1
        )
    }

    /**
     * A null argument means the caller has no fresh state, so the player's display state is used.
     * Every state other than STOPPED is shown as playing.
     */
    fun updatePlayerState(state: NoisePlayer.PlayerState?) {
        val s = state ?: NoisePlayer.getDisplayState()

        // 0 shows the button as stopped, 1 as playing
        val playButtonState = when(s) {
            NoisePlayer.PlayerState.STOPPED -> 0
            else -> 1
        }

        binding.playButton.setState(playButtonState)
    }

    /**
     * Both buttons are enabled only while playing. Once a reaction is stored, both are disabled
     * and the chosen one is drawn active. A track can therefore be rated only while its reaction
     * is neutral.
     */
    fun updateLikeButtons() {
        val likable = NoisePlayer.isPlaying()
        binding.likeButton.setEnabled(likable)
        binding.dislikeButton.setEnabled(likable)

        if (!likable) {
            binding.likeButton.setImageResource(R.drawable.img_thumbs_up_button)
            binding.dislikeButton.setImageResource(R.drawable.img_thumbs_down_button)
            return
        }

        when (LikesManager.getReaction()) {
            // disliked
            LikesManager.STATE_DOWN -> {
                binding.likeButton.setImageResource(R.drawable.img_thumbs_up_disabled)
                binding.dislikeButton.setImageResource(R.drawable.img_thumbs_down_active)

                binding.likeButton.setEnabled(false)
                binding.dislikeButton.setEnabled(false)
            }

            // no reaction yet
            LikesManager.STATE_NEUTRAL -> {
                binding.likeButton.setImageResource(R.drawable.img_thumbs_up_normal)
                binding.dislikeButton.setImageResource(R.drawable.img_thumbs_down_normal)

                binding.likeButton.setEnabled(true)
                binding.dislikeButton.setEnabled(true)
            }

            // liked
            LikesManager.STATE_UP -> {
                binding.likeButton.setImageResource(R.drawable.img_thumbs_up_active)
                binding.dislikeButton.setImageResource(R.drawable.img_thumbs_down_disabled)

                binding.likeButton.setEnabled(false)
                binding.dislikeButton.setEnabled(false)
            }
        }
    }

    /**
     * The label is hidden when the timer is off; any other state shows the remaining time.
     */
    fun updateSleepTimer() {
        when (VolumeController.getState()) {
            // timer is off
            VolumeController.STATE_OFF -> {
                binding.sleepTimerLabel.setVisibility(View.GONE)
                binding.sleepTimerButton.setImageResource(R.drawable.ic_panel_timer_off_normal)
            }

            else -> {
                binding.sleepTimerLabel.setVisibility(View.VISIBLE)
                binding.sleepTimerButton.setImageResource(R.drawable.ic_panel_timer_normal)

                // Seconds are truncated and then one is added, so 400 ms left shows 1 second.
                // Example: 3723400 ms gives 3724 s, split into 1 hour, 2 minutes and 4 seconds,
                // and shown with the hours-and-minutes label.
                val remaining = (VolumeController.getRemainingMillis() / 1000L).toInt() + 1
                val hours = remaining / 3600
                val minutes = (remaining - hours * 3600) / 60
                val seconds = remaining - hours * 3600 - minutes * 60

                // The label drops its smallest unit once a larger one is present: with hours the
                // seconds are hidden, and the seconds-only label is used only under a minute.
                val text = if (hours > 0) {
                    AppFiles.getString(
                        R.string.timer_label_hours_minutes,
                        hours,
                        minutes
                    )
                } else if (minutes > 0) {
                    AppFiles.getString(R.string.timer_label_minutes_seconds, minutes, seconds)
                } else {
                    AppFiles.getString(R.string.timer_label_seconds, seconds)
                }

                binding.sleepTimerLabel.setText(text)
            }
        }
    }

    fun updateTitle() {
        binding.titleView.setText(StatusDisplay.getStatusText(), true);
    }

    /**
     * Called by MessageDialog when its action is pressed. Only request code 8926 opens the system
     * permission prompt, whose result returns to onRequestPermissionsResult under
     * REQUEST_READ_PHONE_STATE.
     */
    override fun onMessageAction(requestCode: Int) {
        // Message asking for the phone state permission
        if (requestCode == 8926) {
            ActivityCompat.requestPermissions(
                this, arrayOf("android.permission.READ_PHONE_STATE"),
                REQUEST_READ_PHONE_STATE
            )
        }
    }

    fun onIdle() {
    }

    /**
     * Run after starting playback. If the system data saver restricts background data for this
     * app, a data-saver warning dialog is shown; the whitelisted and disabled statuses show
     * nothing.
     */
    fun checkBackgroundRestriction() {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val isRestricted =
            cm.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED

        if (isRestricted) {
            WrongDeviceSettingsDialog.showWarning(this, WrongDeviceSettingsDialog.DATA_SAVER_SETTING_TYPE)
        }
    }

    companion object {
        private const val TAG = "MainActivity"

        /**
         * Request code passed to requestPermissions and matched again in
         * onRequestPermissionsResult.
         */
        private const val REQUEST_READ_PHONE_STATE = 7267

        private const val URL_VK = "https://vk.com/example_radio"
        private const val URL_TELEGRAM = "https://t.me/example_radio"
        private const val URL_YOUTUBE = "https://www.youtube.com/c/ExampleRadio"
    }
}
