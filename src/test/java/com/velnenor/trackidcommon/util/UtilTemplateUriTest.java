/*
 * Checks Util.templateUri, which fills a URI template from alternating key and value arguments,
 * optionally over a map of base values. {id} fills a path segment, {?a,b} starts a query, and
 * {&a,b} continues a query already in the template.
 */
package com.velnenor.trackidcommon.util;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's entry points are URI templates that every request fills in through Util.templateUri.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTemplateUriTest {

    @Test
    public void fillsPathQueryAndContinuedQuery() {
        // Keys may be passed in any order, and the space in "sv se" comes out as a plus.
        assertEquals("https://h/track/42?lang=sv+se&country=se",
                Util.templateUri("https://h/track/{id}{?lang,country}",
                        "country", "se", "id", "42", "lang", "sv se").toString());
        assertEquals("https://h/s?a=1&q=x&limit=5",
                Util.templateUri("https://h/s?a=1{&q,limit}", "q", "x", "limit", "5").toString());
    }

    @Test
    public void dropsMissingAndEmptyKeysAndKeepsBaseValues() {
        // An empty id leaves an empty segment before the query, and key, given no value, is left
        // out.
        assertEquals("https://h/p/?lang=en",
                Util.templateUri("https://h/p/{id}{?key,lang}", "id", "", "lang", "en").toString());
        // A value in the base map wins over the same key passed after it.
        assertEquals("https://h/p?key=base",
                Util.templateUri("https://h/p{?key}", Collections.singletonMap("key", "base"),
                        "key", "other").toString());
    }
}
