/*
 * Builds the picture-in-picture remote actions of a cobrowse call and routes their taps back to
 * the app. Each action is a broadcast PendingIntent that carries an action string and the dialog
 * id. ActionReceiver is registered through registerForCobrowseActions with the shared filter and
 * permission, and it turns those broadcasts into OnCobrowseActionListener calls. A separate close
 * broadcast, sent by closeCobrowseActivitySilently, reaches only receivers set up by
 * registerOnCloseCobrowseEvent. Receivers must be registered before the matching broadcasts are
 * sent, and nothing here unregisters the receivers it returns.
 */
package com.evdedex.infra.messaging_ui.utils.cobrowse

import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import com.evdedex.infra.messaging_ui.R
import kotlin.math.absoluteValue

private const val ACTION_CLOSE_SILENTLY = "action.close_silently"
private const val ACTION_MUTE_MIC = "action.mute_mic"
private const val ACTION_MUTE_VIDEO = "action.mute_video"
private const val ACTION_FLIP_CAMERA = "action.flip_camera"
private const val ACTION_END_CALL = "action.end_call"
/**
 * Every receiver here is registered with this permission, so the system delivers a broadcast to it
 * only when the sender holds this permission.
 */
private const val PERMISSION_COBROWSE_ACTIONS = "com.evdedex.permission.COBROWSE_ACTIONS"
private const val KEY_DIALOG_ID = "dialog.id"

/**
 * Every ActionReceiver registration shares this filter. It holds the four call actions but not the
 * close action, which gets its own filter in registerOnCloseCobrowseEvent.
 */
private val intentFilter = IntentFilter(ACTION_FLIP_CAMERA).apply {
    addAction(ACTION_END_CALL)
    addAction(ACTION_MUTE_MIC)
    addAction(ACTION_MUTE_VIDEO)
}

val Context.isPictureInPictureSupported: Boolean
    get() = packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

@RequiresApi(Build.VERSION_CODES.O)
fun PictureInPictureParams.Builder.addCobrowseActions(
    context: Context,
    dialogID: String,
    isVideoCall: Boolean,
    isVoiceEnabled: Boolean
): PictureInPictureParams.Builder {
    // Actions reach setActions in insertion order: end call, then mic, then flip camera and camera
    // off for video calls only, so the list has either 2 or 4 entries.
    val actions = arrayListOf<RemoteAction>()

    actions.add(
        context.pendingActionOf(
            R.drawable.lp_cobrowse_end_call,
            R.string.lp_cobrowse_end_call,
            R.string.lp_cobrowse_end_call,
            ACTION_END_CALL,
            dialogID
        )
    )
    // The mic action's icon and label follow isVoiceEnabled, but its broadcast is ACTION_MUTE_MIC
    // either way, so the listener decides what a tap means.
    actions.add(context.createConsumerVoicePendingAction(dialogID, isVoiceEnabled))

    if (isVideoCall) {
        actions.add(
            context.pendingActionOf(
                R.drawable.lp_cobrowse_camera_switch_icon,
                R.string.lp_cobrowse_change_camera,
                R.string.lp_cobrowse_change_camera,
                ACTION_FLIP_CAMERA,
                dialogID
            )
        )
        actions.add(
            context.pendingActionOf(
                R.drawable.lp_cobrowse_camera_off_icon,
                R.string.lp_cobrowse_camera_off,
                R.string.lp_cobrowse_camera_off,
                ACTION_MUTE_VIDEO,
                dialogID
            )
        )
    }
    return setActions(actions)
}

@RequiresApi(Build.VERSION_CODES.O)
fun Context.registerForCobrowseActions(onCobrowseActionListener: OnCobrowseActionListener): BroadcastReceiver? {
    val actionReceiver = ActionReceiver(onCobrowseActionListener)

    // Any Throwable from registering is swallowed and null is returned. A non-null result is the
    // registered receiver, which the caller later passes to unregisterReceiver.
    return try {
        registerCobrowseActionReceiver(actionReceiver)
        actionReceiver
    } catch (e: Throwable) {
        null
    }
}

fun Context.registerOnCloseCobrowseEvent(block: () -> Unit): BroadcastReceiver? {
    val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            block.invoke()
        }
    }

    return try {
        val filter = IntentFilter(ACTION_CLOSE_SILENTLY)
        // From API 33 the receiver is marked not exported, so broadcasts from other apps are not
        // delivered to it. Older releases take no such flag, and delivery is gated only by the
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                broadcastReceiver,
                filter,
                PERMISSION_COBROWSE_ACTIONS,
                null,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(
                broadcastReceiver,
                filter,
                PERMISSION_COBROWSE_ACTIONS,
                null
            )
        }
        broadcastReceiver
    } catch (e: Throwable) {
        null
    }
}

fun Context.closeCobrowseActivitySilently() {
    // The package restriction keeps the broadcast inside this app, and every receiver registered
    // through registerOnCloseCobrowseEvent runs its block.
    val intent = Intent(ACTION_CLOSE_SILENTLY)
        .setPackage(packageName)
    sendBroadcast(intent)
}

@RequiresApi(Build.VERSION_CODES.O)
private fun Context.createConsumerVoicePendingAction(dialogID: String, isEnabled: Boolean): RemoteAction {
    // Title and content description share one string; the only choice is between the on set and
    // the off set.
    val (resTitle, resContentDescription, resDrawable) = if (isEnabled) {
        Triple(R.string.lp_cobrowse_mic_on, R.string.lp_cobrowse_mic_on, R.drawable.lp_cobrowse_mic_on_icon)
    } else {
        Triple(R.string.lp_cobrowse_mic_off, R.string.lp_cobrowse_mic_off, R.drawable.lp_cobrowse_mic_off_icon)
    }

    return pendingActionOf(resDrawable, resTitle, resContentDescription, ACTION_MUTE_MIC, dialogID)
}

@RequiresApi(Build.VERSION_CODES.O)
private fun Context.pendingActionOf(
    @DrawableRes iconRes: Int,
    @StringRes title: Int,
    @StringRes contentDescription: Int,
    broadcastAction: String,
    dialogID: String
): RemoteAction {
    // Adding the two hash codes gives each dialog and action pair its own request code, so
    // FLAG_UPDATE_CURRENT refreshes only that pair's PendingIntent. The Int sum may wrap on
    // overflow.
    val uniqueRequestCode = dialogID.hashCode() + broadcastAction.hashCode()
    val intent = Intent(broadcastAction)
        .setPackage(packageName)
        .putExtra(KEY_DIALOG_ID, dialogID)

    val pendingIntent = PendingIntent.getBroadcast(
        this,
        uniqueRequestCode.toLong().absoluteValue.toInt(),
        intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    return RemoteAction(
        Icon.createWithResource(this, iconRes),
        getString(title),
        getString(contentDescription),
        pendingIntent
    )
}

/**
 * Uses the same API-level split as the close receiver, but with the shared four-action filter.
 */
private fun Context.registerCobrowseActionReceiver(broadcastReceiver: BroadcastReceiver) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(
            broadcastReceiver,
            intentFilter,
            PERMISSION_COBROWSE_ACTIONS,
            null,
            Context.RECEIVER_NOT_EXPORTED
        )
    } else {
        registerReceiver(
            broadcastReceiver,
            intentFilter,
            PERMISSION_COBROWSE_ACTIONS,
            null
        )
    }
}

/**
 * What a cobrowse call page does with the picture-in-picture actions of its dialog.
 */
interface OnCobrowseActionListener {
    fun onEndCall(dialogId: String?)
    fun onMuteMic(dialogId: String?)
    fun onMuteVideo(dialogId: String?)
    fun onFlipCamera(dialogId: String?)
}

/**
 * Hands each cobrowse action broadcast, with its dialog id, to the listener.
 */
class ActionReceiver(private val onCobrowseActionListener: OnCobrowseActionListener) : BroadcastReceiver() {
    /**
     * dialogId is null when the extra is absent, and actions outside the four are ignored.
     */
    override fun onReceive(context: Context?, intent: Intent) {
        val dialogId = intent.getStringExtra(KEY_DIALOG_ID)
        when (intent.action) {
            ACTION_END_CALL -> onCobrowseActionListener.onEndCall(dialogId)
            ACTION_MUTE_MIC -> onCobrowseActionListener.onMuteMic(dialogId)
            ACTION_MUTE_VIDEO -> onCobrowseActionListener.onMuteVideo(dialogId)
            ACTION_FLIP_CAMERA -> onCobrowseActionListener.onFlipCamera(dialogId)
        }
    }
}
