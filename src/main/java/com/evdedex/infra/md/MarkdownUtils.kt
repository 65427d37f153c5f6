@file:JvmName("MarkdownUtils")

package com.evdedex.infra.md

import java.util.regex.Pattern

/**
 * The text and link parts may not contain "#md" or "#/md", so one match never spans two marked
 * links; "." also stops a match at a line break.
 */
private const val MARKDOWN_REGEX = "#md#\\[(?<text>(?:(?!#/?md).)+)\\]\\((?<link>(?:(?!#/?md).)+)\\)#/md#"
private const val HTML_LINK_FORMAT = "<font color=\"%s\"><a href=\"%s\">%s</a></font>"
private const val HTML_LINK_FORMAT_NO_COLOR = "<a href=\"%s\">%s</a>"

private val MARKDOWN_REGEX_COMPAT = "#md#\\[((?:(?!#/?md).)+)\\]\\(((?:(?!#/?md).)+)\\)#/md#"

/**
 * Converts Markdown formatted links (#md#[text](url)#/md#) into HTML hyperlinks with specified color.
 *
 * Input: String containing Markdown formatted links
 * Output: String with Markdown links replaced with HTML <a> tags with color
 *
 * @param color The color to apply to the HTML links in ARGB format
 */
fun String.convertMarkdownToHTML(color: Int): String {
    val markdownLinksRegex = Pattern.compile(MARKDOWN_REGEX)
    val matcher = markdownLinksRegex.matcher(this)
    var result = this
    // Format color as hex string, ensuring 6 digits (RGB without alpha)
    val colorHex: String = String.format("#%06X", 0xFFFFFF and color)

    // Match positions come from the unchanged input, so rewriting result does not disturb the
    // search. The mask drops alpha: 0xFF336699 gives "#336699".
    while (matcher.find()) {
        // Group 1 is the text and group 2 the link.
        val htmlLink = String.format(
            HTML_LINK_FORMAT,
            colorHex,
            matcher.group(2),
            matcher.group(1)
        )
        result = result.replaceFirst(matcher.group(0), htmlLink)
    }
    return result
}

/**
 * Converts Markdown formatted links (#md#[text](url)#/md#) into HTML hyperlinks.
 *
 * Input: String containing Markdown formatted links
 * Output: String with Markdown links replaced with HTML &lt;a&gt; tags
 */
fun String.markdownToHtml(): String {
    val markdownLinksRegex = Pattern.compile(MARKDOWN_REGEX)
    val matcher = markdownLinksRegex.matcher(this)
    var result = this

    while (matcher.find()) {
        val htmlLink = String.format(
            HTML_LINK_FORMAT_NO_COLOR, matcher.group(2), matcher.group(1)
        )
        result = result.replaceFirst(matcher.group(0), htmlLink)
    }
    return result
}
