package com.evdedex.infra.configuration

import android.content.Context
import androidx.annotation.BoolRes

/**
 * Reads the SDK's settings from the resources of the application context that
 * MessagingFactory.init keeps.
 */
object Configuration {

    @JvmStatic
    var appContext: Context? = null
        set

    @JvmStatic
    fun getBoolean(@BoolRes resId: Int): Boolean = appContext!!.resources.getBoolean(resId)
}
