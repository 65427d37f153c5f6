/*
 * Extension helpers that walk a view tree and restyle a text button as disabled. The two traversal
 * helpers feed each other: findFirstAccessibleView searches depth-first over the lazy sequence
 * from getChildren. markAsDisabledButton reads an ElementStyle stored as a view tag. It recolors
 * the text and fill, optionally restyles the stroke and corners, and then disables both the view
 * and its RelativeLayout parent.
 */
package com.evdedex.lp_structured_content.ui.utils

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.evdedex.lp_structured_content.R
import com.evdedex.lp_structured_content.data.model.elements.basic.ElementStyle
import kotlin.sequences.Sequence
import kotlin.sequences.map
import kotlin.sequences.sequence

// Invokes the callback on this group and, recursively, on every descendant view
internal fun ViewGroup.forAllChildren(forOneChild: (aView: View) -> Unit) {
    // The group itself is visited before its children. Nested groups are reached only through the
    // recursive call, so each view gets the callback exactly once.
    forOneChild(this)
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is ViewGroup) {
            child.forAllChildren(forOneChild)
        } else {
            forOneChild(child)
        }
    }
}

/**
 * Children are yielded lazily in index order, so a consumer that stops early never touches later
 * children.
 */
fun ViewGroup.getChildren(): Sequence<View> = sequence {
    for (index in 0 until this@getChildren.childCount) {
        yield(this@getChildren.getChildAt(index))
    }
}

fun View.findFirstAccessibleView(): View? {
    if (importantForAccessibility == View.IMPORTANT_FOR_ACCESSIBILITY_YES && isFocusable) {
        return this
    }

    return if (this is ViewGroup) {
        // Because the sequence is lazy, the search stops at the first child subtree holding a
        // match, giving a depth-first pre-order result.
        this.getChildren().map { it.findFirstAccessibleView() }.firstOrNull { it != null }
    } else {
        null
    }
}

internal fun TextView.markAsDisabledButton() {
    val parentContainer = parent as? RelativeLayout
    val style = getTag(R.id.id_tag_element_style) as? ElementStyle
    // Without both the tag style and a RelativeLayout parent, nothing changes, not even the
    // enabled state.
    if (style == null || parentContainer == null) return

    // apply disable type style
    applyDisabledStyle()
    if (resources.getBoolean(R.bool.structured_content_button_background_enabled)) {
        applyButtonBackground(
            elementStyle = style,
            defaultColorResId = R.color.sc_disabled_buttonElement_background_color
        )
    }

    isEnabled = false
    parentContainer.isEnabled = false
}

private fun TextView.applyDisabledStyle() {
    val textColor =
        ContextCompat.getColor(context, R.color.sc_disabled_buttonElement_text_color)
    val bgColor =
        ContextCompat.getColor(context, R.color.sc_disabled_buttonElement_background_color)

    setTextColor(textColor)
    (background as? GradientDrawable)?.apply {
        // mutate keeps the new color from leaking to other views that share this drawable's state.
        mutate()
        setColor(bgColor)
    }
}

private fun TextView.applyButtonBackground(elementStyle: ElementStyle, @ColorRes defaultColorResId: Int){
    val isDarkMode = resources.getBoolean(R.bool.isDarkModeOn)
    val borderWidth = resources.getDimension(R.dimen.lpui_sc_button_border_width).toInt()

    // The background must be a GradientDrawable here, or this cast throws.
    val bgShape = background as GradientDrawable
    bgShape.mutate()

    // set border color
    if (isDarkMode && resources.getBoolean(R.bool.darkMode_SC_QR_override_colors_from_LE)) {
        bgShape.setStroke(borderWidth, ContextCompat.getColor(context, defaultColorResId))
    } else {
        if (elementStyle.borderColor != null) {
            bgShape.setStroke(borderWidth, elementStyle.borderColor!!)
        } else if (elementStyle.textColor != null) {
            bgShape.setStroke(borderWidth, elementStyle.textColor!!)
        } else {
            bgShape.setStroke(borderWidth, ContextCompat.getColor(context, defaultColorResId))
        }
    }

    // set corner radius
    if (elementStyle.borderRadius != null) {
        bgShape.cornerRadius = elementStyle.borderRadius!!.toFloat()
    }
}
