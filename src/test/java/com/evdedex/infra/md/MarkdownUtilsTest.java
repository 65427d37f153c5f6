/*
 * Checks that each #md#…#/md# link in a string becomes an HTML anchor, either plain or wrapped in
 * a font tag of a given colour, and that text without the markers comes back unchanged.
 */
package com.evdedex.infra.md;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MarkdownUtilsTest {

    private static final String TEXT = "See #md#[orders](https://example.invalid/o)#/md# and #md#[help](https://example.invalid/h)#/md#.";

    @Test
    public void markdownLinksBecomeHtmlLinks() {
        assertEquals("See <a href=\"https://example.invalid/o\">orders</a> and <a href=\"https://example.invalid/h\">help</a>.",
                MarkdownUtils.markdownToHtml(TEXT));
    }

    @Test
    public void colouredLinksTakeTheColourAsSixHexDigitsWithoutAlpha() {
        // 0x8000000A loses its alpha byte 80 and leaves #00000A in uppercase.
        assertEquals("See <font color=\"#00000A\"><a href=\"https://example.invalid/o\">orders</a></font> and "
                        + "<font color=\"#00000A\"><a href=\"https://example.invalid/h\">help</a></font>.",
                MarkdownUtils.convertMarkdownToHTML(TEXT, 0x8000000A));
    }

    @Test
    public void textWithoutMarkdownStaysAsItIs() {
        assertEquals("plain [text](not a link)", MarkdownUtils.markdownToHtml("plain [text](not a link)"));
    }
}
