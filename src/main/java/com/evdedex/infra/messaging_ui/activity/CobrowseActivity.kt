/*
 * Hosts a cobrowse page in a fragment and lets it shrink into a picture-in-picture window instead
 * of closing. The launching intent carries a url, dialog id, brand id and video flag.
 * showCobrowseFragment reads them, marks the brand active in CoBrowseManager and swaps in a
 * CobrowseFragment; onNewIntent and onDestroy clear that flag for the brand being left. Back, the
 * home arrow and leaving the app all try collapseToPictureInPictureMode first and finish only when
 * that fails, which it does whenever currentDialogId is null. A permission-guarded broadcast
 * closes the screen, and the PiP mode listener hides the toolbar while the window is small.
 */
package com.evdedex.infra.messaging_ui.activity

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer
import com.dynatrace.android.callback.Callback
import com.evdedex.infra.log.LPLog
import com.evdedex.infra.messaging_ui.R
import com.evdedex.infra.messaging_ui.fragment.CobrowseFragment
import com.evdedex.infra.messaging_ui.utils.cobrowse.addCobrowseActions
import com.evdedex.messaging.MessagingFactory
import com.evdedex.messaging.background.CoBrowseManager
import kotlin.jvm.JvmStatic

/**
 * Acts as its own PiP mode listener; it is added in onCreate and removed in onDestroy, so the
 * callback does not outlive the activity.
 */
class CobrowseActivity : AppCompatActivity(), Consumer<PictureInPictureModeChangedInfo> {

    /**
     * Dialog that the PiP actions target. It is null until it is set from the launching intent or
     * the saved state, and while it is null the screen can't enter PiP.
     */
    private var currentDialogId: String? = null
    /**
     * Read from the intent on every creation rather than from saved state; it picks the toolbar
     * title and the PiP action set.
     */
    private var isVideoCall: Boolean = false

    /**
     * Set once in onCreate and cleared in onDestroy, but only after unregistering succeeds.
     */
    private var closeEventBroadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addOnPictureInPictureModeChangedListener(this)

        setContentView(R.layout.lpmessaging_ui_activity_cobrowse)

        isVideoCall = intent.getBooleanExtra(KEY_IS_VIDEO_CALL, false)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        // Only a fresh launch shows the fragment and brings the conversation forward. After
        // recreation the fragment manager restores the existing fragment, and calling
        // showCobrowseFragment again would replace it with a new one.
        if (savedInstanceState == null) {
            currentDialogId = intent.getStringExtra(KEY_DIALOG_ID)

            showCobrowseFragment(intent)
            moveToForeground(intent)
        } else {
            currentDialogId = savedInstanceState.getString(KEY_DIALOG_ID)
        }

        setToolbarTitle(isVideoCall)

        if (closeEventBroadcastReceiver == null) {
            closeEventBroadcastReceiver = try {
                val broadcastReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        finishAndRemoveTask()
                    }
                }
                // Any broadcast with this action that passes the permission check ends the task,
                // whatever extras it carries.
                val filter = IntentFilter("action.close_silently")
                // From API 33 (TIRAMISU), a receiver for non-system broadcasts must state whether
                // it is exported; RECEIVER_NOT_EXPORTED keeps it to this app. Both branches
                // require the same permission from the sender.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(
                        broadcastReceiver,
                        filter,
                        "com.evdedex.permission.COBROWSE_ACTIONS",
                        null,
                        RECEIVER_NOT_EXPORTED
                    )
                } else {
                    registerReceiver(broadcastReceiver, filter, "com.evdedex.permission.COBROWSE_ACTIONS", null)
                }

                broadcastReceiver
            } catch (e: Throwable) {
                // A failed registration leaves the screen without a close receiver
                null
            }
        }

        addOnBackPressedCallback()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val newDialogId = intent.getStringExtra(KEY_DIALOG_ID)
        // A new intent only swaps the fragment when it carries a different, non-null dialog id;
        // repeating the current dialog leaves the running session alone.
        if (newDialogId != null && newDialogId != currentDialogId) {
            currentDialogId = newDialogId
            // The replaced page's brand is no longer in a session; the new intent's brand is the
            // one that onDestroy marks inactive.
            getIntent()?.getStringExtra(KEY_BRAND_ID)?.let { CoBrowseManager.instance.setIsCobrowseActive(it, false) }
            setIntent(intent)
            showCobrowseFragment(intent)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A recreated screen keeps the dialog that its PiP actions target.
        outState.putString(KEY_DIALOG_ID, currentDialogId)
    }

    /**
     * In PiP, onStop happens when the user dismisses the small window, so the task is removed
     * rather than left in recents behind a stopped screen.
     */
    override fun onStop() {
        super.onStop()
        if (isInPictureInPictureMode) {
            finishAndRemoveTask()
        }
    }

    /**
     * Called when the user leaves by Home or a similar action. Without a dialog id or PiP support,
     * the screen closes instead of staying in the background.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()

        if (!collapseToPictureInPictureMode()) { // try enter cobrowse to pip mode
            finishAndRemoveTask()
        }
    }

    override fun onDestroy() {
        // runCatching keeps an unregister failure from breaking destroy, and the field is cleared
        // only when unregistering succeeds.
        runCatching {
            closeEventBroadcastReceiver?.run {
                unregisterReceiver(this)
            }
        }.onSuccess {
            closeEventBroadcastReceiver = null
        }

        // Marks cobrowse inactive for the brand of the intent that showed the current page,
        // mirroring the active flag set in showCobrowseFragment.
        intent?.getStringExtra(KEY_BRAND_ID)?.let { brandId ->
            CoBrowseManager.instance.setIsCobrowseActive(brandId, false)
        }

        removeOnPictureInPictureModeChangedListener(this)

        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Enter and exit hooks wrap the body, and finally makes the exit hook run on every return
        // path.
        Callback.onOptionsItemSelected_enter(item)
        try {
            return when (item.itemId) {
                // The up arrow works like back: collapse to PiP and report the item as handled,
                // otherwise finish and let the superclass give the result.
                android.R.id.home -> {
                    if (!collapseToPictureInPictureMode()) {
                        finish()
                        super.onOptionsItemSelected(item)
                    } else {
                        true
                    }
                }
                else -> super.onOptionsItemSelected(item)
            }
        } finally {
            Callback.onOptionsItemSelected_exit()
        }
    }

    /**
     * Public, so code holding this activity can close the screen; like the close broadcast, it
     * also removes the task.
     */
    fun hideCobrowseScreen() {
        finishAndRemoveTask()
    }

    /**
     * Rebuilds the PiP actions only while already in PiP. Nothing is stored outside PiP, so the
     * next entry uses the default isVoiceEnabled of true.
     */
    fun changePipVoiceIcon(isVoiceEnabled: Boolean) {
        if (isInPictureInPictureMode) {
            runCatching {
                currentDialogId?.let {
                    try {
                        setPictureInPictureParams(
                            generatePictureInPictureParams(
                                dialogId = it,
                                isVoiceEnabled = isVoiceEnabled
                            )
                        )
                    } catch (e: Throwable) {
                        LPLog.d(TAG, "Failed to set picture in picture params", e)
                    }
                }
            }
        }
    }

    /**
     * The callback is enabled from the start. When PiP can't be entered, it disables itself before
     * re-dispatching, so the dispatcher moves on to the next handler, normally the default finish,
     * instead of calling this one again.
     */
    private fun addOnBackPressedCallback() {
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!collapseToPictureInPictureMode()) {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        }

        onBackPressedDispatcher.addCallback(this, callback)
    }

    /**
     * Builds the window shape and the cobrowse action buttons for dialogId; seamless resize exists
     * only from API 31 (S). Example: Rational(150, 100) is a width-to-height ratio of 1.5, a
     * landscape window within the platform's allowed range.
     */
    private fun generatePictureInPictureParams(dialogId: String, isVoiceEnabled: Boolean): PictureInPictureParams {
        return PictureInPictureParams.Builder().apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    setSeamlessResizeEnabled(true)
                }
            }
            .setAspectRatio(Rational(ASPECT_RATIO_WIDTH, ASPECT_RATIO_HEIGHT))
            .addCobrowseActions(
                context = this,
                dialogID = dialogId,
                isVideoCall = isVideoCall,
                isVoiceEnabled = isVoiceEnabled
            )
            .build()
    }

    /**
     * Returns true only when the system accepted the PiP request; every caller finishes the screen
     * on false.
     */
    private fun collapseToPictureInPictureMode(): Boolean {
        if (enterPictureInPictureModeWithParams()) {
            return true
        }

        return false
    }

    /**
     * Without a dialog id the actions have nothing to target, so PiP is refused up front.
     * enterPictureInPictureMode can throw, for example when the activity doesn't support PiP, and
     * that counts as false. No caller passes isVoiceEnabled, so entry always uses true.
     */
    private fun enterPictureInPictureModeWithParams(isVoiceEnabled: Boolean = true): Boolean {
        val dialogId = this.currentDialogId ?: return false

        val params = generatePictureInPictureParams(dialogId = dialogId, isVoiceEnabled = isVoiceEnabled)

        return try {
            enterPictureInPictureMode(params)
        } catch (e: Throwable) {
            LPLog.d(TAG, "Failed to enter picture in picture mode", e)
            false
        }
    }

    /**
     * A missing url, dialog id or brand id returns before anything changes: no active flag is set
     * and the previous fragment stays. The fragment's video flag comes from this intent, not from
     * the activity field, and replace with a fixed tag keeps one cobrowse fragment in the
     * container.
     */
    private fun showCobrowseFragment(cobrowseIntent: Intent) {
        val url = cobrowseIntent.getStringExtra(KEY_URL) ?: return
        val dialogId = cobrowseIntent.getStringExtra(KEY_DIALOG_ID) ?: return
        val brandId = cobrowseIntent.getStringExtra(KEY_BRAND_ID) ?: return
        val isVideoCall = cobrowseIntent.getBooleanExtra(KEY_IS_VIDEO_CALL, false)

        CoBrowseManager.instance.setIsCobrowseActive(brandId, true)

        val fragment = CobrowseFragment.newInstance(
            url = url,
            dialogId = dialogId,
            brandId = brandId,
            isVideoCall = isVideoCall,
        )

        supportFragmentManager.beginTransaction()
            .replace(
                R.id.lpmessaging_ui_cobrowse_fragment_container,
                fragment,
                "CobrowseFragment"
            )
            .commit()

    }

    private fun changeActionBarVisibility(isInPipMode: Boolean) {
        if (isInPipMode) {
            supportActionBar?.hide()
        } else {
            supportActionBar?.show()
        }
    }

    /**
     * Brings the brand's conversation forward only when the messaging controller is initialized
     * and has both the brand's auth params and conversation view params; otherwise it does
     * nothing. Inside run, this is the brand id string, so the three-argument call goes to the
     * controller's method, not this one.
     */
    private fun moveToForeground(intent: Intent) {

        MessagingFactory.getInstance().controller.apply {
            if (isInitialized) {
                intent.getStringExtra(KEY_BRAND_ID)?.run {
                    val authParams = mAccountsController.getLPAuthenticationParams(this)
                    val convViewParams = conversationViewParams

                    if (authParams != null && convViewParams != null) {
                        moveToForeground(
                            this,
                            authParams,
                            convViewParams
                        )
                    }
                }
            }
        }
    }

    private fun setToolbarTitle(isVideoCall: Boolean) {
        val title = if(isVideoCall) {
            R.string.video_cobrowseInvitationHeading
        } else {
            R.string.voice_cobrowseInvitationHeading
        }

        this.setTitle(getString(title))
    }

    companion object {

        private const val TAG = "CobrowseActivity"

        /**
         * Extra keys shared by newIntent and the readers above. Renaming a key on only one side
         * would make showCobrowseFragment return early.
         */
        private const val KEY_URL = "cobrowse.url"
        private const val KEY_DIALOG_ID = "cobrowse.dialog_id"
        private const val KEY_BRAND_ID = "cobrowse.brand_id"
        private const val KEY_IS_VIDEO_CALL = "cobrowse.is_video"

        private const val ASPECT_RATIO_WIDTH = 150
        private const val ASPECT_RATIO_HEIGHT = 100

        @JvmStatic
        fun Activity.newIntent(url: String, dialogId: String, brandId: String, isVideoCall: Boolean): Intent {
            return Intent(this, CobrowseActivity::class.java)
                .putExtra(KEY_URL, url)
                .putExtra(KEY_DIALOG_ID, dialogId)
                .putExtra(KEY_BRAND_ID, brandId)
                .putExtra(KEY_IS_VIDEO_CALL, isVideoCall)
        }
    }

    /**
     * Hides the toolbar when entering PiP and shows it again on return, so the page fills the
     * small window.
     */
    override fun accept(info: PictureInPictureModeChangedInfo) {
        changeActionBarVisibility(info.isInPictureInPictureMode)
    }

    /**
     * Reports a limit of four PiP actions for this screen.
     */
    override fun getMaxNumPictureInPictureActions(): Int {
        return 4
    }
}
