/*
 * Turns chat message text with Markdown and HTML into styled, clickable SpannableStrings, or into
 * plain formatted Strings. Line breaks are swapped for a placeholder character before Markdown
 * conversion and restored afterwards. Phone, URL and email passes then run in turn. Each pass
 * works on a fresh copy via withRestoredSpans, which reattaches the spans already present, and
 * changeString rewrites the text while keeping span offsets. Any Throwable during parsing falls
 * back to the unformatted input.
 */
@file:JvmName("LPTextUtils")

package com.evdedex.infra.ui.view.utils.text

import android.content.Context
import android.text.SpannableString
import android.util.Patterns
import androidx.core.text.util.LinkifyCompat
import com.evdedex.infra.html.HtmlUtils
import com.evdedex.infra.log.LPLog
import com.evdedex.infra.md.MarkdownUtils
import com.evdedex.infra.ui.R
import com.evdedex.infra.ui.view.utils.text.linkify.DefaultTransformFilter
import com.evdedex.infra.ui.view.utils.text.linkify.PhoneMatchFilter
import com.evdedex.infra.ui.view.utils.text.linkify.UrlMatchFilter
import com.evdedex.infra.utils.patterns.PatternsCompat
import java.util.regex.Pattern

private const val TAG = "LPTextUtils"

private val PHONE_MATCH_FILTER = PhoneMatchFilter()
private val URL_MATCH_FILTER = UrlMatchFilter()
private val DEFAULT_TRANSFORM_FILTER = DefaultTransformFilter()

/**
 * Placeholder that stands in for each "\n" during Markdown conversion, so the original line breaks
 * can be told apart from breaks the converter adds.
 */
private const val CHAR_CUSTOM_ENDLINE = "\u2307"

private const val SCHEME_HTTP = "http://"
private const val SCHEME_HTTPS = "https://"
private const val SCHEME_EMAIL = "mailto:"
private const val SCHEME_TELEPHONE = "tel:"

fun Context.linkifyText(text: String, markdownLinkColor: Int): SpannableString {
    // Blank input skips parsing and comes back unstyled.
    if (text.isBlank()) {
        return SpannableString(text)
    } else {
        try {
            val markdownHtml = MarkdownUtils.convertMarkdownToHTML(
                text.replace("\n", CHAR_CUSTOM_ENDLINE), markdownLinkColor)
            // Link passes run in the order phone, URL, email, and each pass scans the text left by
            // the previous one.
            return HtmlUtils.convertHtmlToStyledString(markdownHtml)
                .withRestoredSpans { linkifyPhoneNumbers(it) }
                .withRestoredSpans { linkifyUrls(it) }
                .withRestoredSpans { linkifyEmails(it) }
                .changeString { string ->
                    var finalString = string.replace("\n\n", " \n") // extra space is required
                        .replace("$CHAR_CUSTOM_ENDLINE\n", " \n") // extra space is required
                        .replace(CHAR_CUSTOM_ENDLINE, "\n")
                    // Every replacement above keeps the length: "\n\n" becomes " \n", placeholder
                    // plus "\n" becomes " \n", and the placeholder becomes "\n". A trailing
                    // newline is replaced by a space rather than removed ("hi\n" becomes "hi "),
                    // so changeString can reuse the old span offsets.
                    if (finalString.endsWith('\n')) {
                        finalString = finalString.substring(0, finalString.lastIndex) + " "
                    }
                    finalString
                }
        } catch (e: Throwable) {
            LPLog.d(TAG, "Failed to parse content", e)
            return SpannableString(text)
        }
    }
}

/**
 * Parse Markdown and Html text and return it as a simple String
 * @return Formatted String with all markdown text spans
 */
fun String.asFormattedMessage(): String {
    return if (this.isBlank()) {
        this
    } else {
        try {
            // Unlike linkifyText, no link color is passed, and only the text survives toString(),
            // so styling is dropped.
            val markdownHtml = MarkdownUtils.markdownToHtml(this.replace("\n", CHAR_CUSTOM_ENDLINE))
            return HtmlUtils.convertHtmlToStyledString(markdownHtml).toString().let {
                var finalString = it.replace("\n\n", " \n") // extra space is required
                    .replace("$CHAR_CUSTOM_ENDLINE\n", " \n") // extra space is required
                    .replace(CHAR_CUSTOM_ENDLINE, "\n")
                if (finalString.endsWith('\n')) {
                    finalString = finalString.substring(0, finalString.lastIndex) + " "
                }
                finalString
            }
        } catch (e: Throwable) {
            LPLog.d(TAG, "Failed to parse content", e)
            return this
        }
    }
}

/**
 * Select phone numbers text and create a phone call link.
 *
 * @return true if link match found and added
 */
private fun Context.linkifyPhoneNumbers(spannableString: SpannableString): Boolean {
    // An empty resource string selects the platform phone pattern with PhoneMatchFilter. Otherwise
    // the custom regex is compiled and used without a match filter.
    val stringRegex = getString(R.string.lp_bubble_phone_links_regex)
    val pattern: Pattern
    val matchFilter: PhoneMatchFilter?
    if (stringRegex.isEmpty()) {
        pattern = Patterns.PHONE
        matchFilter = PHONE_MATCH_FILTER
    } else {
        pattern = Pattern.compile(stringRegex)
        matchFilter = null
    }

    // Each match is turned into a link with "tel:" prefixed to the transformed text.
    return LinkifyCompat.addLinks(spannableString, pattern, SCHEME_TELEPHONE, matchFilter, DEFAULT_TRANSFORM_FILTER)
}

/**
 * Select url links text and create a new link.
 *
 * @return true if link match found and added
 */
private fun Context.linkifyUrls(spannableString: SpannableString): Boolean {
    val stringRegex = getString(R.string.lp_bubble_url_links_regex)
    return if (stringRegex.isEmpty()) {
        // http: link regex
        LinkifyCompat.addLinks(
            spannableString, PatternsCompat.AUTOLINK_WEB_URL, SCHEME_HTTP, arrayOf(SCHEME_HTTPS),
            URL_MATCH_FILTER, DEFAULT_TRANSFORM_FILTER)
    } else {
        // custom link regex
        LinkifyCompat.addLinks(
            spannableString, Pattern.compile(stringRegex), null, URL_MATCH_FILTER, DEFAULT_TRANSFORM_FILTER)
    }
}

/**
 * Select email links text and create a new link.
 *
 * @return true if link match found and added
 */
private fun Context.linkifyEmails(spannableString: SpannableString): Boolean {
    val customEmailRegex = getString(R.string.lp_bubble_email_links_regex)
    val pattern = if (customEmailRegex.isEmpty()) {
        // Email links use "mailto:" as their scheme and have no match filter.
        Patterns.EMAIL_ADDRESS
    } else {
        Pattern.compile(customEmailRegex)
    }
    return LinkifyCompat.addLinks(spannableString, pattern, SCHEME_EMAIL, null, DEFAULT_TRANSFORM_FILTER)
}

private inline fun SpannableString.withRestoredSpans(block: (SpannableString) -> Unit): SpannableString {
    // Captures every span of the current string before the block adds links to the copy.
    val spans = this.getSpans(0, this.length, Any::class.java)
    val newString = SpannableString(this)

    block(newString)

    // Reattaches each captured span at its start and end in the original, with flags 0.
    spans.filterNotNull().forEach { span ->
        newString.setSpan(span, this.getSpanStart(span), this.getSpanEnd(span), 0)
    }

    // final cleanup of markdown and html usage leftovers
    spans.forEach { span ->
        this.removeSpan(span)
    }

    return newString
}

/**
 * Spans are reapplied at their old offsets on the rewritten text, so the block must keep the
 * string length. If a span ends past the new length, setSpan throws and linkifyText falls back to
 * plain text.
 */
private inline fun SpannableString.changeString(block: (String) -> String): SpannableString {
    val spans = this.getSpans(0, this.length, Any::class.java)
    val newString = SpannableString(block(this.toString()))


    spans.filterNotNull().forEach { span ->
        newString.setSpan(span, this.getSpanStart(span), this.getSpanEnd(span), 0)
    }

    // final cleanup of markdown and html usage leftovers
    spans.forEach { span ->
        this.removeSpan(span)
    }

    return newString
}
