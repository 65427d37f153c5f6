/*
 * Offers a public entry point for structured content that builds one StructuredContentHandler from
 * the context and optional listeners. Every method forwards its arguments unchanged to that
 * handler, so all state and behaviour live there.
 */
package com.evdedex.lp_structured_content

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout

import com.evdedex.lp_structured_content.logger.StructuredContentLog
import com.evdedex.lp_structured_content.ui.OnSCActionClickListener
import com.evdedex.lp_structured_content.ui.QRActionClickListener
import com.evdedex.lp_structured_content.ui.visitor.StructuredContentContainerOperations

import org.json.JSONObject

class LPStructuredContent(
    context: Context,
    structuredContentActionClickListener: OnSCActionClickListener?,
    quickRepliesActionClickListener: QRActionClickListener?,
    structuredContentContainerOperations: StructuredContentContainerOperations?
) {

    /**
     * Created once per instance; the listeners and container operations passed to the constructor
     * reach only this handler.
     */
    private val structuredContentHandler: StructuredContentHandler =
        StructuredContentHandler(
            context,
            structuredContentActionClickListener,
            quickRepliesActionClickListener,
            structuredContentContainerOperations
        )

    /**
     * Calling with no argument passes null to the handler.
     */
    fun setContainer(structuredContentContainer: ConstraintLayout? = null) {
        structuredContentHandler.setLayoutContainer(structuredContentContainer)
    }

    /**
     * Both flags are forwarded as given along with the data, which may be null.
     */
    fun load(structuredContentData: JSONObject?, isLastMessage: Boolean, isEnabledByConfig: Boolean) {
        structuredContentHandler.load(structuredContentData, isLastMessage, isEnabledByConfig)
    }

    /**
     * Sends the same two flags as load but no new data.
     */
    fun apply(isLastMessage: Boolean, isEnabledByConfig: Boolean) {
        structuredContentHandler.apply(isLastMessage, isEnabledByConfig)
    }

    fun isStructuredContentEmpty(jsonObject: JSONObject?) =
        structuredContentHandler.isStructuredContentEmpty(jsonObject)

    /**
     * Optional API - The SC module logs activity used for debugging. Register to the SDK logs in order to receive log events.
     */
    fun subscribeToLogs(structuredContentLog: StructuredContentLog) {
        structuredContentHandler.subscribeToLogs(structuredContentLog)
    }

    /**
     * Optional API - Unregister from the SDK logs
     */
    fun unSubscribeToLogs(structuredContentLog: StructuredContentLog) {
        structuredContentHandler.unSubscribeToLogs(structuredContentLog)
    }
}
