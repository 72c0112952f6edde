/*
 * Builds playback URLs of the form server/type/user/password/id.ext, checking each part first, and
 * clamps seek positions to the media length.
 */
package com.telvadex.player;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class StreamPolicy {
    private StreamPolicy() {}

    /**
     * ".MKV" becomes "mkv". Leading dots are stripped, and only 1 to 8 lowercase letters or digits
     * are accepted; the literal "null" and anything else yield the fallback.
     */
    public static String extension(String raw, String fallback) {
        if (raw == null) return fallback;
        String e = raw.trim().toLowerCase(Locale.ROOT);
        while (e.startsWith(".")) e = e.substring(1);
        return e.matches("[a-z0-9]{1,8}") && !e.equals("null") ? e : fallback;
    }

    public static boolean validId(String id) {
        // Requires digits only, not all zeros: "007" passes, while "000" and "" fail.
        return id != null && id.matches("[0-9]+") && !id.matches("0+");
    }

    private static String segment(String raw) {
        try {
            // URLEncoder writes spaces as "+", which a path segment would read literally, so they
            // become %20. A real "+" is already encoded as %2B and is unaffected.
            return URLEncoder.encode(raw, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (Exception e) {
            throw new IllegalArgumentException("Credenciales inválidas");
        }
    }

    public static String url(String server, String username, String password, String type, String id,
                      String containerExtension) {
        if (server == null || !server.matches("https?://.+") || username == null || username.isEmpty() ||
                password == null || password.isEmpty() || !validId(id)) {
            throw new IllegalArgumentException("No hay una URL de reproducción válida");
        }
        if (!type.equals("live") && !type.equals("movie") && !type.equals("series")) {
            throw new IllegalArgumentException("Tipo inválido");
        }
        return server.replaceAll("/+$", "") + "/" + type + "/" + segment(username) + "/" +
                segment(password) + "/" + id + "." +
                extension(containerExtension, type.equals("live") ? "ts" : "mp4");
    }

    /**
     * 5000 plus a delta of -10000 clamps to 0. 58000 plus 10000 with a duration of 60000 gives
     * 60000. A duration of 0 or less means there is no upper bound.
     */
    public static long seek(long current, long duration, long deltaMillis) {
        long next = Math.max(0L, current + deltaMillis);
        return duration > 0L ? Math.min(duration, next) : next;
    }
}
