/*
 * Shows a web page in a WebView built in code, loading the URL that newInstance stores in the
 * arguments. JavaScript is on, media may start without a tap, and every resource the page asks for
 * is granted. Between onStart and onStop the fragment holds a receiver from
 * registerForCobrowseActions, which calls the OnCobrowseActionListener methods below. Those
 * methods flip local mic, camera and camera-facing flags and log them. The mic flip also updates
 * the picture-in-picture voice icon when the host is a CobrowseActivity, and ending the call
 * closes the cobrowse activity.
 */
package com.evdedex.infra.messaging_ui.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.evdedex.infra.log.LPLog
import com.evdedex.infra.messaging_ui.activity.CobrowseActivity
import com.evdedex.infra.messaging_ui.utils.cobrowse.OnCobrowseActionListener
import com.evdedex.infra.messaging_ui.utils.cobrowse.closeCobrowseActivitySilently
import com.evdedex.infra.messaging_ui.utils.cobrowse.registerForCobrowseActions

/**
 * Shows a cobrowse call page and carries out the picture-in-picture actions of its dialog while
 * it is shown.
 */
class CobrowseFragment : Fragment(), OnCobrowseActionListener {

    /**
     * Set in onStart and cleared in onStop, so actions arrive only while the fragment is started
     * and the receiver is unregistered once.
     */
    private var actionReceiver: BroadcastReceiver? = null
    /**
     * Each flag starts true and is not saved, so a recreated fragment starts with mic, camera and
     * front camera all on again.
     */
    private var isMicEnabled = true
    private var isCameraEnabled = true
    private var isFrontCamera = true

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
            webViewClient = WebViewClient()
            webChromeClient = object : WebChromeClient() {
                override fun onPermissionRequest(request: PermissionRequest) {
                    // the call page asks for the camera and the microphone
                    request.grant(request.resources)
                }
            }
            // requireArguments and !! throw when the fragment was not made through newInstance.
            loadUrl(requireArguments().getString(KEY_URL)!!)
        }
    }

    override fun onStart() {
        super.onStart()
        actionReceiver = requireContext().registerForCobrowseActions(this)
    }

    override fun onStop() {
        // The null check and reset mean that an onStop without a matching registration does
        // nothing.
        actionReceiver?.let { requireContext().unregisterReceiver(it) }
        actionReceiver = null
        super.onStop()
    }

    override fun onEndCall(dialogId: String?) {
        LPLog.d(TAG, "onEndCall: $dialogId")
        requireContext().closeCobrowseActivitySilently()
    }

    override fun onMuteMic(dialogId: String?) {
        // The action toggles rather than sets, so two mute actions in a row leave the mic on.
        isMicEnabled = !isMicEnabled
        LPLog.d(TAG, "onMuteMic: $dialogId, mic on: $isMicEnabled")
        (activity as? CobrowseActivity)?.changePipVoiceIcon(isMicEnabled)
    }

    override fun onMuteVideo(dialogId: String?) {
        isCameraEnabled = !isCameraEnabled
        LPLog.d(TAG, "onMuteVideo: $dialogId, camera on: $isCameraEnabled")
    }

    override fun onFlipCamera(dialogId: String?) {
        isFrontCamera = !isFrontCamera
        LPLog.d(TAG, "onFlipCamera: $dialogId, front camera: $isFrontCamera")
    }

    companion object {
        private const val TAG = "CobrowseFragment"
        private const val KEY_URL = "cobrowse.url"
        private const val KEY_DIALOG_ID = "cobrowse.dialog_id"
        private const val KEY_BRAND_ID = "cobrowse.brand_id"
        private const val KEY_IS_VIDEO_CALL = "cobrowse.is_video"

        @JvmStatic
        fun newInstance(url: String, dialogId: String, brandId: String, isVideoCall: Boolean) = CobrowseFragment().apply {
            arguments = bundleOf(
                KEY_URL to url,
                KEY_DIALOG_ID to dialogId,
                KEY_BRAND_ID to brandId,
                KEY_IS_VIDEO_CALL to isVideoCall
            )
        }
    }
}
