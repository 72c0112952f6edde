/*
 * Plain JUnit of StreamPolicy: the stream URL builder, extension cleaning, id validation and seek
 * clamping.
 */
package com.telvadex.player;

import static com.telvadex.player.StreamPolicy.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StreamPolicyTest {
    @Test
    public void urlJoinsServerTypeEncodedCredentialsIdAndExtension() {
        // The server's trailing slashes collapse to one separator, and a missing extension falls
        // back to ts for live.
        assertEquals("http://tv.example:8080/live/ana/clave/15.ts",
                url("http://tv.example:8080//", "ana", "clave", "live", "15", null));
        // Credentials are percent-encoded with a space as %20 and / and + escaped, so they cannot
        // split the path; .MKV becomes mkv.
        assertEquals("https://tv.example/movie/ana%20maria/p%40ss%2Fw%2Brd/7.mkv",
                url("https://tv.example", "ana maria", "p@ss/w+rd", "movie", "7", ".MKV"));
        // An extension that fails the cleaning falls back to mp4 for series.
        assertEquals("https://tv.example/series/ana/clave/9.mp4",
                url("https://tv.example", "ana", "clave", "series", "9", "no válida"));
    }

    @Test
    public void urlRefusesBadInput() {
        // Only http and https servers pass, user and password must be present and non-empty, the
        // id must be valid, and radio is not an accepted type.
        assertThrows(IllegalArgumentException.class, () -> url("ftp://tv.example", "ana", "clave", "live", "1", "ts"));
        assertThrows(IllegalArgumentException.class, () -> url(null, "ana", "clave", "live", "1", "ts"));
        assertThrows(IllegalArgumentException.class, () -> url("http://tv.example", "", "clave", "live", "1", "ts"));
        assertThrows(IllegalArgumentException.class, () -> url("http://tv.example", "ana", null, "live", "1", "ts"));
        assertThrows(IllegalArgumentException.class, () -> url("http://tv.example", "ana", "clave", "live", "000", "ts"));
        assertThrows(IllegalArgumentException.class, () -> url("http://tv.example", "ana", "clave", "radio", "1", "ts"));
    }

    @Test
    public void extensionIsCleanedOrFallsBack() {
        // Surrounding spaces and leading dots are dropped and the rest is lowercased.
        assertEquals("m3u8", StreamPolicy.extension(" ..M3U8 ", "ts"));
        assertEquals("ts", StreamPolicy.extension(null, "ts"));
        // The literal text null counts as missing, nine letters are too long, and a hyphen is not
        // allowed.
        assertEquals("ts", StreamPolicy.extension("null", "ts"));
        assertEquals("ts", StreamPolicy.extension("abcdefghi", "ts"));
        assertEquals("ts", StreamPolicy.extension("m-p4", "ts"));
    }

    @Test
    public void validIdNeedsDigitsThatAreNotAllZero() {
        // Leading zeros are allowed as long as some digit is not zero.
        assertTrue(StreamPolicy.validId("007"));
        assertFalse(StreamPolicy.validId("000"));
        assertFalse(StreamPolicy.validId("12a"));
        assertFalse(StreamPolicy.validId(null));
    }

    @Test
    public void seekIsClampedAtZeroAndAtAKnownDuration() {
        // The arguments are position, duration and step: 1000 - 3000 clamps to 0, 4000 + 3000 caps
        // at 5000, a duration of 0 sets no cap, giving 7000, and 1000 + 1000 gives 2000.
        assertEquals(0, StreamPolicy.seek(1000, 5000, -3000));
        assertEquals(5000, StreamPolicy.seek(4000, 5000, 3000));
        assertEquals(7000, StreamPolicy.seek(4000, 0, 3000));
        assertEquals(2000, StreamPolicy.seek(1000, 5000, 1000));
    }
}
