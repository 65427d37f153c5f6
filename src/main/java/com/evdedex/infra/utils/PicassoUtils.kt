package com.evdedex.infra.utils

import android.content.Context
import com.squareup.picasso.Picasso

object PicassoUtils {

    private var picasso: Picasso? = null

    /**
     * One Picasso for the app, built on its application context.
     */
    @JvmStatic
    @Synchronized
    fun get(context: Context): Picasso =
        picasso ?: Picasso.Builder(context.applicationContext).build().also { picasso = it }
}
