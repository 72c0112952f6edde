/*
 * Plain JUnit without the Android runner. rank scores a channel title against a region code: the
 * values seen are 0, 1 and 2 for matches in that order and 9 for no match, and with no code every
 * title gets 0. The other tests cover text normalisation, region names and favourite keys.
 */
package com.telvadex.player;

import static com.telvadex.player.RegionPolicy.rank;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RegionPolicyTest {
    /**
     * Written as Unicode escapes, so the source file stays ASCII.
     */
    private static final String ARABIC_SCRIPT = "\u0642\u0646\u0627\u0629";

    @Test
    public void emptyOrNullCodeGivesNoPriority() {
        // With no code nothing is pushed down: every title gets 0 rather than 9.
        assertEquals(0, rank("FRANCE", ""));
        assertEquals(0, rank("FRANCE", null));
    }

    @Test
    public void latamRanksLatinTermsThenCountriesThenLanguages() {
        assertEquals(0, rank("Cine Latino HD", "LATAM"));
        assertEquals(1, rank("MX | Azteca", "LATAM"));
        assertEquals(2, rank("Cine Español", "LATAM"));
        assertEquals(2, rank("Globo Portugues", "LATAM"));
        assertEquals(9, rank("France 24", "LATAM"));
        assertEquals(9, rank("AR: Latino", "LATAM"));
    }

    @Test
    public void wideRegionsMatchTheirListsAndTreatArabicContentEachTheirWay() {
        assertEquals(0, rank("USA Sports", "NORTH_AMERICA"));
        // North America and Europe give 9 to a title marked Arabic, even when it names one of
        // their countries.
        assertEquals(9, rank("Arabic USA", "NORTH_AMERICA"));
        assertEquals(9, rank("Mexico", "NORTH_AMERICA"));

        assertEquals(0, rank("RAI Italia", "EUROPE"));
        assertEquals(0, rank("TVE España", "EUROPE"));
        assertEquals(0, rank("RTP Portugal", "EUROPE"));
        assertEquals(9, rank("Arabic France", "EUROPE"));
        assertEquals(9, rank("Mexico", "EUROPE"));

        // Asia gives 0 to Arabic script, while Africa needs a country with the Arabic marker;
        // Arabic alone gives 9.
        assertEquals(0, rank(ARABIC_SCRIPT, "ASIA"));
        assertEquals(0, rank("Hindi Movies", "ASIA"));
        assertEquals(9, rank("Latino", "ASIA"));

        assertEquals(0, rank("Arabic Africa", "AFRICA"));
        assertEquals(9, rank("Arabic", "AFRICA"));
    }

    @Test
    public void singleCountryRanksItsOwnAliasesThenItsRelatedLanguage() {
        // A single country gives 0 for its own aliases, 1 for its related language term and 2 for
        // a wider one. Arabic script beside the alias still gives 9.
        assertEquals(0, rank("Canal 5 Mexico", "MX"));
        assertEquals(1, rank("Latino", "MX"));
        assertEquals(2, rank("Castellano", "MX"));
        assertEquals(9, rank("USA", "MX"));
        assertEquals(9, rank("Mexico " + ARABIC_SCRIPT, "MX"));

        // Brazil and Portugal give each other 1, and Latino counts for nothing under BR.
        assertEquals(1, rank("RTP Portugal", "BR"));
        assertEquals(9, rank("Latino", "BR"));
        assertEquals(1, rank("Globo Brasil", "PT"));
        assertEquals(1, rank("Latino", "ES"));
        assertEquals(9, rank("USA", "ES"));
        assertEquals(1, rank("Canada", "US"));
        assertEquals(0, rank("United States", "US"));
        assertEquals(9, rank("Latino", "CA"));

        // IT has aliases but no rule for related languages; JP has no aliases at all.
        assertEquals(0, rank("RAI Italia", "IT"));
        assertEquals(9, rank("France", "IT"));
        assertEquals(0, rank("France", "JP"));
    }

    @Test
    public void matchesOnlyWholeWordsOfTheNormalizedText() {
        // Only whole words match: CA is not found inside Canal, but the hyphen in News-CA splits
        // it into words.
        assertEquals(9, rank("Canal 13", "CA"));
        assertEquals(0, rank("News-CA", "CA"));
        assertEquals(0, rank("BBC Reino-Unido", "GB"));
        // Normalising uppercases, drops accents, turns each run of punctuation or spaces into one
        // space and trims the ends.
        assertEquals("ESPANA HD", RegionPolicy.normalized("  España--HD! "));
        assertEquals("", RegionPolicy.normalized(null));
    }

    @Test
    public void nameFallsBackToTheFirstEntry() {
        // Unknown and null codes both fall back to the first entry's name.
        assertEquals("México", RegionPolicy.name("MX"));
        assertEquals("Todos · sin prioridad", RegionPolicy.name("ZZ"));
        assertEquals("Todos · sin prioridad", RegionPolicy.name(null));
    }

    @Test
    public void favoriteKeyKeepsTheSeriesPartOnly() {
        // A series key keeps only its first two parts; other keys, a series key without an id, and
        // null come back unchanged.
        assertEquals("series:12", RegionPolicy.favoriteKey("series:12:3"));
        assertEquals("movie:5:1", RegionPolicy.favoriteKey("movie:5:1"));
        assertEquals("series:", RegionPolicy.favoriteKey("series:"));
        assertNull(RegionPolicy.favoriteKey(null));
    }
}
