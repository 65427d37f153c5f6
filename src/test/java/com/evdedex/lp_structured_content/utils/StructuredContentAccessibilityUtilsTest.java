/*
 * Pins down the spoken summary built from structured content JSON: a prefix, then the announced
 * parts of each element joined by commas in document order. The tests cover which label an element
 * uses when several are present, when its type name is spoken, how link and navigate actions add a
 * trailing Link, and the wording for carousels.
 */
package com.evdedex.lp_structured_content.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StructuredContentAccessibilityUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String announce(String json) throws Exception {
        // Calls the Kotlin top-level function through its generated Kt class.
        return StructuredContentAccessibilityUtilsKt.getSCAccessibilityAnnounce(new JSONObject(json), context);
    }

    @Test
    public void cardAnnouncesEachElementInOrder() throws Exception {
        // The vertical container adds no words of its own; the text element gives its type then
        // its text, the button its title then Link for its link action, the map its type then its
        // tooltip.
        assertEquals("Structured content: Text, Refill your prescription, Refill now, Link, Map, Nearest pharmacy",
                announce("{type:'vertical', elements:["
                        + "{type:'text', text:'Refill your prescription'},"
                        + "{type:'button', title:'Refill now', click:{actions:[{type:'link', uri:'https://example.invalid'}]}},"
                        + "{type:'map', tooltip:'Nearest pharmacy'}]}"));
    }

    @Test
    public void carouselCountsItsElementsAndWithoutElementsIsOneElement() throws Exception {
        // A carousel with elements is summed up by its count; an empty one falls back to the plain
        // prefix with nothing after it.
        assertEquals("Carousel with 2 elements", announce("{type:'carousel', elements:[{type:'vertical'},{type:'vertical'}]}"));
        assertEquals("Structured content: ", announce("{type:'carousel', elements:[]}"));
    }

    @Test
    public void tooltipComesBeforeTitleBeforeText() throws Exception {
        // For a text element the tooltip wins over the title, and the title over the text.
        assertEquals("Structured content: Text, tip", announce("{type:'text', tooltip:'tip', title:'title', text:'text'}"));
        assertEquals("Structured content: Text, title", announce("{type:'text', title:'title', text:'text'}"));
        assertEquals("Structured content: Button, Button", announce("{type:'button', text:'Button'}"));
    }

    @Test
    public void mapAndImageWithoutTitleStillAnnounceTheirType() throws Exception {
        assertEquals("Structured content: Map", announce("{type:'map'}"));
        assertEquals("Structured content: Image", announce("{type:'image'}"));
        // A text element with no label adds nothing after the prefix, while map and image still
        // name their type.
        assertEquals("Structured content: ", announce("{type:'text'}"));
    }

    @Test
    public void linkAndNavigateAreReadAsLinks() throws Exception {
        assertEquals("Structured content: Open, Link", announce("{type:'link', title:'Open'}"));
        assertEquals("Structured content: Go, Link", announce("{type:'navigate', title:'Go'}"));
        // A navigate action on a map's click adds Link after the title.
        assertEquals("Structured content: Map, Store, Link",
                announce("{type:'map', title:'Store', click:{actions:[{type:'navigate', la:1, lo:2}]}}"));
    }

    @Test
    public void imageWithALinkNamesTheLinkAfterTheTooltip() throws Exception {
        assertEquals("Structured content: Pills, Refill page, Link",
                announce("{type:'image', tooltip:'Pills', click:{actions:[{type:'link', name:'Refill page'}]}}"));
        // When the link's name equals the tooltip it is not repeated.
        assertEquals("Structured content: Pills, Link",
                announce("{type:'image', tooltip:'Pills', click:{actions:[{type:'link', name:'Pills'}]}}"));
        // Without a click the image names its type before the tooltip; with a link action the type
        // is left out.
        assertEquals("Structured content: Image, Pills", announce("{type:'image', tooltip:'Pills'}"));
    }
}
