/*
 * Builds screen-reader announcement text from structured-content JSON, which is a tree of nodes
 * with a "type", optional labels and nested "elements". getSCAccessibilityAnnounce either
 * announces a carousel's element count or wraps the joined text from asAccessibilityString. That
 * text comes from listAllAnnouncement, which walks the tree depth-first. For each node,
 * buildAnnouncement picks a Context builder by "type", and the builder joins localized resource
 * strings and labels with DELIMITER. Nothing is cached, so each call re-reads the JSON.
 */
package com.evdedex.lp_structured_content.utils

import android.content.Context
import androidx.annotation.StringRes
import com.evdedex.lp_structured_content.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.sequences.sequence

/**
 * Blank parts are dropped before joining, so a node of an unhandled type, which yields "", leaves
 * no empty gap between delimiters.
 */
fun JSONObject.asAccessibilityString(context: Context): String {
    return this.listAllAnnouncement(context).filter { it.isNotBlank() }.joinToString(DELIMITER)
}

/**
 * The range 1..Int.MAX_VALUE means at least one element, so a carousel with an empty or missing
 * "elements" array falls back to the same full text a non-carousel gets.
 */
@Throws(JSONException::class)
fun JSONObject.getSCAccessibilityAnnounce(context: Context) =
    when (this.isCarousel) {
        true -> {
            when (
                val elementsCount = this.elementsCount
            ) {
                in 1..Int.MAX_VALUE -> context.getString(R.string.lp_sc_plural_elements, elementsCount)
                else -> context.getString(R.string.lp_sc_single_element, this.asAccessibilityString(context))
            }
        }
        false -> {
            context.getString(R.string.lp_sc_single_element, this.asAccessibilityString(context))
        }
    }

val JSONObject.isCarousel: Boolean
    get() = optString("type") == "carousel"

/**
 * Only the first non-blank label is used: title "Hi" with text "Bye" yields just the announcement
 * for "Hi". Children are appended after the node's own entry in array order, and entries that are
 * not JSONObjects are skipped.
 */
fun JSONObject.listAllAnnouncement(context: Context): List<String> {
    return listOf(
        optString("tooltip"),
        optString("title"),
        optString("text")
    )
        .filter { it.isNotBlank() }
        .take(1) // Tooltip > title > text
        .map { buildAnnouncement(context, it) }
        .toMutableList()
        .also { result ->
            // In case no title we still build base announcement based on type
            if (result.isEmpty() && ALLOWED_EMPTY_ANNOUNCEMENT_TYPES.contains(optString("type"))) {
                result += buildAnnouncement(context, "")
            }
        } +
        (optJSONArray("elements")
            ?.asSequence()
            ?.filterIsInstance<JSONObject>()
            ?.map { it.listAllAnnouncement(context) }
            ?.flatten()
            ?.toList() ?: emptyList())
}

val JSONObject.elementsCount: Int
    get() = optJSONArray("elements")?.length() ?: 0

/**
 * Each case reads hasLink or linkElement from this same node's "click" actions, not from its
 * children.
 */
fun JSONObject.buildAnnouncement(context: Context, accessibilityTitle: String): String {
    return when (this.optString("type")) {
        "button" -> {
            context.buildButtonAnnouncement(accessibilityTitle, hasLink)
        }

        "map" -> {
            context.buildLinkedAnnouncement(R.string.lp_accessibility_sc_map, accessibilityTitle, hasLink)
        }

        "link", "navigate" -> {
            "$accessibilityTitle${DELIMITER}${context.getString(R.string.lp_accessibility_sc_link)}"
        }

        "text" -> {
            "${context.getString(R.string.lp_accessibility_sc_text)}$DELIMITER$accessibilityTitle"
        }

        "image" -> {
            // A linking image uses the link string as its type word, and its link argument is the
            // first action object of any type.
            context.buildLinkedImageAnnouncement(
                if (hasLink)
                    R.string.lp_accessibility_sc_link
                else
                    R.string.lp_accessibility_sc_image,
                accessibilityTitle,
                linkElement
            )
        }

        else -> ""
    }
}

/**
 * A missing "click" or "actions" gives false, and one "link" or "navigate" action among several is
 * enough to make it true.
 */
val JSONObject.hasLink: Boolean
    get() {
        return optJSONObject("click")
            ?.optJSONArray("actions")
            ?.asSequence()
            ?.filterIsInstance<JSONObject>()
            ?.map { it.optString("type") }
            ?.any { it == "link" || it == "navigate" }
            ?: false
    }

val JSONObject.linkElement: JSONObject?
    get() =
        optJSONObject("click")?.optJSONArray("actions")?.asSequence()?.filterIsInstance<JSONObject>()?.firstOrNull()

fun Context.buildLinkedAnnouncement(
    @StringRes resId: Int,
    title: String,
    hasLink: Boolean
) =
    StringBuilder().apply {
        append(this@buildLinkedAnnouncement.getString(resId))
        if (title.isNotBlank()) {
            append(DELIMITER)
            append(title)
        }
        if (hasLink) {
            append(DELIMITER)
            append(getString(R.string.lp_accessibility_sc_link))
        }
    }.toString()

fun Context.buildLinkedAnnouncement(
    @StringRes resId: Int,
    title: String,
    link: JSONObject?
) =
    StringBuilder().apply {
        // This overload takes the link object itself, so it can speak the link's name, its uri or
        // its "la" and "lo" values instead of only the generic link word.
        append(this@buildLinkedAnnouncement.getString(resId))
        // Skip the title when it only repeats the link name
        if (title.isNotBlank() && title != link?.optString("name")) {
            append(DELIMITER)
            append(title)
        }
        if (link != null) {
            append(DELIMITER)
            // For "navigate" the built "la lo" string is never null, so the generic link string is
            // reached only for other types or a "link" with blank name and uri.
            val linkText = when (link.optString("type")) {
                "link" -> link.optStringOrNull("name") ?: link.optStringOrNull("uri")
                "navigate" -> link.optStringOrNull("name") ?: "${link.optString("la")} ${link.optString("lo")}"
                else -> null
            } ?: getString(R.string.lp_accessibility_sc_link)
            append(linkText)
        }
    }.toString()

fun Context.buildButtonAnnouncement(
    title: String,
    hasLink: Boolean
) = StringBuilder().apply {
    append(title)
    append(DELIMITER)
    if (hasLink) {
        append(getString(R.string.lp_accessibility_sc_link))
    } else {
        append(getString(R.string.lp_accessibility_sc_button))
    }
}.toString()

/**
 * The type word moves with the link: with no link, "Img, Sale"; with link name "Shop", "Sale,
 * Shop, Img". A link name that is blank or equal to the tooltip is dropped.
 */
fun Context.buildLinkedImageAnnouncement(
    @StringRes resId: Int,

    tooltip: String,
    link: JSONObject?
): String {
    val linkName = link?.optString("name").let {
        if (it.isNullOrBlank() || it == tooltip) {
            null
        } else
            it
    }
    return listOf(
        if (link == null) this.getString(resId) else null,
        tooltip.ifBlank { null },
        linkName,
        if (link != null) this.getString(resId) else null
    ).filterNotNull().joinToString(DELIMITER)
}

/**
 * Reads lazily by index, so consumers see the entries in array order.
 */
fun JSONArray.asSequence() =
    sequence {
        repeat(this@asSequence.length()) { index ->
            yield(this@asSequence.opt(index))
        }
    }

/**
 * Types that still get a type-only announcement when the node has no tooltip, title or text.
 */
private val ALLOWED_EMPTY_ANNOUNCEMENT_TYPES = listOf("map", "image")

/**
 * Missing or whitespace-only values become null so that callers can chain ?: fallbacks.
 */
fun JSONObject.optStringOrNull(key: String): String? {
    return this.optString(key).let {
        if (it.isBlank())
            null
        else
            it
    }
}

private const val DELIMITER = ", "
