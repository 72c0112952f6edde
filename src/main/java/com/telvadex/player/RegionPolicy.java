/*
 * Scores a channel's raw title against a selected region or country code, returning 0 for the best
 * match and 9 for the worst, and also supplies display names and favorite keys. Titles are
 * normalized to uppercase ASCII words padded with spaces, then tested against pipe-separated alias
 * lists as whole words. Arabic script, or an Arabic alias word, pushes most selections to 9. CODES
 * and NAMES are parallel arrays read together by name().
 */
package com.telvadex.player;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Heurística para ordenar canales por región: 0 es la mayor prioridad y 9 la menor.
 */
public final class RegionPolicy {
    /**
     * Entry i pairs with NAMES[i]; the empty code at index 0 means no priority, and rank returns 0
     * for every title when it is selected.
     */
    public static final String[] CODES = {
            "", "LATAM", "NORTH_AMERICA", "EUROPE", "ASIA", "AFRICA",
            "AR", "UY", "CL", "MX", "CO", "PE", "BO", "PY", "EC", "VE",
            "BR", "ES", "US", "CA", "PT", "IT", "FR", "GB", "DE"
    };
    public static final String[] NAMES = {
            "Todos · sin prioridad", "Latinoamérica", "América del Norte", "Europa", "Asia", "África",
            "Argentina", "Uruguay", "Chile", "México", "Colombia", "Perú", "Bolivia", "Paraguay", "Ecuador", "Venezuela",
            "Brasil", "España", "Estados Unidos", "Canadá", "Portugal", "Italia", "Francia", "Reino Unido", "Alemania"
    };

    private RegionPolicy() {}

    /**
     * NFD decomposition followed by removal of combining marks turns "España" into "ESPANA". Every
     * run of characters other than A-Z and 0-9 becomes one space, and the ends are trimmed, so "
     * Canal+ HD " becomes "CANAL HD". Null is treated as "".
     */
    public static String normalized(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toUpperCase(Locale.ROOT)
                .replaceAll("[^A-Z0-9]+", " ")
                .trim();
    }

    /**
     * The haystack must already be padded with a space on each side, as rank does, so that "ES"
     * matches only the whole word and not the inside of "ESPN". Multiword aliases such as "REINO
     * UNIDO" work because normalized collapses separators to single spaces.
     */
    private static boolean matches(String haystack, String needlePipe) {
        for (String n : needlePipe.split("\\|")) if (haystack.contains(" " + n + " ")) return true;
        return false;
    }

    /**
     * Alias lists hold pipe-separated tokens in normalized form: uppercase and without accents.
     * "AR" belongs to ARABIC and ASIAN, so a title word AR sets the Arabic flag;
     * countryAliases("AR") uses ARGENTINA and ARG instead.
     */
    private static final String SPANISH = "ES|ESP|ESPANA|SPAIN|ESPANOL|ESPANOLES|CASTELLANO|SPANISH";
    private static final String ENGLISH = "EN|ENG|ENGLISH|INGLES|USA|US|ESTADOS UNIDOS|UNITED STATES|CANADA|CANADIAN|CA";
    private static final String PORTUGUESE = "BR|PT|BRASIL|BRAZIL|PORTUGAL|PORTUGUES|PORTUGUESE|BRASILEIRO|BRAZILIAN";
    private static final String LATIN = "LAT|LATINO|LATINOS|LATINA|LATINAS|LATAM|LATINOAMERICA|LATINO AMERICA|LATIN AMERICA|LATINOAMERICANO|LATINOAMERICANOS|LATIN";
    private static final String ARABIC = "AR|ARAB|ARABIC|ARABE|ARABES";
    private static final String ASIAN = "ASIA|ASIAN|AR|ARAB|ARABIC|ARABE|ARABES|INDIA|INDIAN|HINDI|IN|CHINA|CHINESE|CHINO|CN|JAPON|JAPAN|JAPANESE|JP|KOREA|COREA|KOREAN|KR|PAKISTAN|PAKISTANI|PK|TURQUIA|TURKEY|TURKISH|TR|THAILAND|TAILANDIA|THAI|TH";
    private static final String EUROPE = "EUROPA|EUROPE|EUROPEAN|EU|FR|FRANCIA|FRANCE|FRENCH|FRANCES|IT|ITALIA|ITALY|ITALIAN|ITALIANO|GERMANY|ALEMANIA|GERMAN|DEUTSCH|UK|GB|REINO UNIDO|UNITED KINGDOM|POLAND|POLONIA|PL|RUMANIA|ROMANIA|RO|NETHERLANDS|HOLANDA|NL|RUSSIA|RUSIA|RU|GREECE|GRECIA|GR";
    private static final String AFRICAN = "AFRICA|AFRIQUE|AFRICAN|AFRICANO|AFRICANOS|AF|AFR|ZA|SOUTH AFRICA|SUDAFRICA|NIGERIA|NIGERIAN|NG|GHANA|KENYA|KENIA|EGYPT|EGIPTO|MOROCCO|MARRUECOS|ALGERIA|ARGELIA|TUNISIA|TUNEZ";

    /**
     * Runs on the raw title because normalized strips all non-ASCII letters. Each UTF-16 char is
     * tested against the Arabic Unicode blocks and the Arabic presentation-form blocks.
     */
    private static boolean arabicScript(String raw) {
        if (raw == null) return false;
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if ((c >= 0x0600 && c <= 0x06FF) || (c >= 0x0750 && c <= 0x077F) ||
                    (c >= 0x08A0 && c <= 0x08FF) || (c >= 0xFB50 && c <= 0xFDFF) ||
                    (c >= 0xFE70 && c <= 0xFEFF)) return true;
        }
        return false;
    }

    /**
     * Returns "" for any code without a list, and rank treats that as no preference (0).
     */
    private static String countryAliases(String code) {
        switch (code) {
            case "ES": return SPANISH;
            case "PT": return "PT|PORTUGAL";
            case "IT": return "IT|ITALIA|ITALY|ITALIANO|ITALIAN";
            case "FR": return "FR|FRANCIA|FRANCE|FRENCH|FRANCES";
            case "DE": return "ALEMANIA|GERMANY|DEUTSCH|GERMAN";
            case "GB": return "GB|UK|REINO UNIDO|UNITED KINGDOM";
            case "US": return "USA|US|ESTADOS UNIDOS|UNITED STATES";
            case "CA": return "CA|CANADA|CANADIAN";
            case "AR": return "ARGENTINA|ARGENTINO|ARGENTINOS|ARG";
            case "BO": return "BO|BOLIVIA|BOLIVIANO";
            case "BR": return "BR|BRASIL|BRAZIL|BRASILEIRO";
            case "CL": return "CL|CHILE|CHILENO";
            case "CO": return "CO|COLOMBIA|COLOMBIANO";
            case "EC": return "EC|ECUADOR|ECUATORIANO";
            case "MX": return "MX|MEX|MEXICO|MEXICANO";
            case "PE": return "PE|PERU|PERUANO";
            case "PY": return "PY|PARAGUAY|PARAGUAYO";
            case "UY": return "UY|URUGUAY|URUGUAYO";
            case "VE": return "VE|VENEZUELA|VENEZOLANO";
            default: return "";
        }
    }

    /**
     * Example: with raw "ESPAÑA | Canal HD" and code "ES", h is " ESPANA CANAL HD ", no Arabic is
     * found, and SPANISH contains ESPANA, so the result is 0. With " LATINO CINE " and "MX", no MX
     * alias matches but LATIN does, so the result is 1.
     */
    public static int rank(String raw, String code) {
        if (code == null || code.isEmpty()) return 0;
        String h = " " + normalized(raw) + " ";
        // Each case uses this flag differently: ASIA counts Arabic as a match, AFRICA ignores it,
        // and the others return 9.
        boolean arabic = arabicScript(raw) || matches(h, ARABIC);
        switch (code) {
            case "LATAM":
                if (arabic) return 9;
                if (matches(h, LATIN)) return 0;
                // LATAM tiers: explicit Latin words give 0, a Latin American country name or code
                // gives 1, and Spanish or Portuguese words give 2.
                if (matches(h, "ARGENTINA|ARG|URUGUAY|UY|CHILE|CL|MEXICO|MX|COLOMBIA|CO|PERU|PE|BOLIVIA|BO|PARAGUAY|PY|ECUADOR|EC|VENEZUELA|VE|BRASIL|BR|BRAZIL")) return 1;
                if (matches(h, SPANISH) || matches(h, PORTUGUESE)) return 2;
                return 9;
            case "NORTH_AMERICA":
                return !arabic && matches(h, ENGLISH) ? 0 : 9;
            case "EUROPE":
                // Because && binds tighter than ||, the result is 9 if the title is Arabic or
                // mentions no European, Spanish or Portuguese alias; otherwise it is 0.
                return arabic || !matches(h, EUROPE) && !matches(h, SPANISH) && !matches(h, "PT|PORTUGAL|PORTUGUES") ? 9 : 0;
            case "ASIA":
                return !arabic && !matches(h, ASIAN) ? 9 : 0;
            case "AFRICA":
                return matches(h, AFRICAN) ? 0 : 9;
            default:
                if (arabic) return 9;
                String countryAliases = countryAliases(code);
                // A code with no alias list ranks every title 0, the same as having no selection.
                if (countryAliases.isEmpty()) return 0;
                // La mención explícita del país seleccionado tiene la mayor prioridad.
                if (matches(h, countryAliases)) return 0;
                // Tiers for the listed Latin American countries: the country itself gives 0, Latin
                // words give 1, Spanish words give 2, and anything else gives 9.
                if ("AR|UY|CL|MX|CO|PE|BO|PY|EC|VE".contains(code)) {
                    if (matches(h, LATIN)) return 1;
                    return matches(h, SPANISH) ? 2 : 9;
                }
                // Brazil and Portugal share PORTUGUESE as the second tier, so a title reading
                // "BRASIL" ranks 1 when PT is selected.
                if ("BR".equals(code) || "PT".equals(code)) {
                    return matches(h, PORTUGUESE) ? 1 : 9;
                }
                if ("ES".equals(code)) return matches(h, LATIN) ? 1 : 9;
                // ENGLISH names both countries, so a Canadian title ranks 1 when US is selected,
                // and the reverse also holds.
                if ("US".equals(code) || "CA".equals(code)) return matches(h, ENGLISH) ? 1 : 9;
                // Los códigos sin regla propia dejan el resto al final.
                return 9;
        }
    }

    /**
     * A null or unknown code matches no entry and falls back to NAMES[0].
     */
    public static String name(String code) {
        for (int i = 0; i < CODES.length; i++) if (CODES[i].equals(code)) return NAMES[i];
        return NAMES[0];
    }

    /**
     * "series:12:3" becomes "series:12". "series:" splits to a single element because trailing
     * empty strings are dropped, so it is returned unchanged, as are null and keys without the
     * prefix.
     */
    public static String favoriteKey(String kind) {
        if (kind == null || !kind.startsWith("series:")) return kind;
        String[] parts = kind.split(":");
        return parts.length > 1 ? "series:" + parts[1] : kind;
    }
}
