/*
 * Checks a remote JSON manifest for a newer build of this package and, on request, downloads,
 * verifies and opens the APK with the system installer. check reads the manifest on a background
 * worker, compares versions and shows a dialog whose download button queues download on the same
 * worker. Both network paths go through connect, which limits requests to HTTPS on one host with
 * redirects off. The APK must match the manifest's size, SHA-256 digest, package name and version
 * code before the install intent starts. Messages to the user go through notice on the UI thread.
 */
package com.telvadex.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Checks a fixed HTTPS manifest for a newer build and downloads, verifies and hands the APK to the
 * installer. The installed build is BuildConfig.VERSION_CODE.
 */
final class AppUpdates {
    /**
     * connect rejects any URL whose scheme or host differs from this one, so changing this
     * constant alone breaks every check.
     */
    static final String MANIFEST = "https://player-updates.example/update.json";
    private final Activity activity;
    /**
     * One thread runs checks and downloads in order, so a download queued from the dialog waits
     * behind any check still running; close interrupts whatever is running.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Guarded by this instance's lock. check sets it, and the worker's finally block clears it, so
     * a check requested while one is running is dropped.
     */
    private boolean busy;

    AppUpdates(Activity activity) { this.activity = activity; }
    void close() { worker.shutdownNow(); }

    synchronized void check(boolean interactive) {
        if (busy) return;
        busy = true;
        worker.execute(() -> {
            try {
                JSONObject m = new JSONObject(readManifest());
                // optString yields an empty string when "package" is absent, so a manifest without
                // it fails here.
                if (!activity.getPackageName().equals(m.optString("package"))) throw new IOException("Package mismatch");
                // A missing versionCode makes getInt throw, which the catch handles. Installed 12
                // against manifest 12 returns with no dialog.
                if (m.getInt("versionCode") <= BuildConfig.VERSION_CODE) {
                    if (interactive) notice("Tenés la versión más reciente: 1.0.0");
                    return;
                }
                // An update is mandatory when it is marked critical or when the installed code is
                // below the minimum supported version. A missing minimum counts as 0, which never
                // forces the update.
                boolean mandatory = m.optBoolean("critical", false) || BuildConfig.VERSION_CODE < m.optInt("minSupportedVersionCode", 0);
                // The worker can finish after the activity has gone, so the dialog is built only
                // while it is still alive. mandatory changes only the title, and "later" stays
                // available.
                activity.runOnUiThread(() -> { if (!activity.isFinishing() && !activity.isDestroyed()) new AlertDialog.Builder(activity)
                        .setTitle(mandatory ? "Actualización importante" : "Actualización disponible")
                        .setMessage("TELVADEX Latino " + m.optString("versionName") + "\n" + m.optString("notes_es", "Hay una nueva versión disponible."))
                        .setPositiveButton("Descargar e instalar", (d, w) -> download(m)).setNegativeButton("Más tarde", null).show(); });
            } catch (Exception e) { if (interactive) notice("No se pudo consultar la actualización. Reintentá más tarde."); }
            finally { synchronized (AppUpdates.this) { busy = false; } }
        });
    }

    private HttpURLConnection connect(String value) throws Exception {
        URL u = new URL(value);
        if (!"https".equals(u.getProtocol()) || !"player-updates.example".equals(u.getHost())) throw new IOException("Untrusted update URL");
        HttpURLConnection c = (HttpURLConnection) u.openConnection();
        c.setConnectTimeout(10000); c.setReadTimeout(20000); c.setInstanceFollowRedirects(false);
        c.setRequestProperty("Cache-Control", "no-cache");
        // Reading the response code sends the request. Any status other than 200 closes the
        // connection before throwing.
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) { c.disconnect(); throw new IOException("Update unavailable"); }
        return c;
    }

    private String readManifest() throws Exception {
        HttpURLConnection c = connect(MANIFEST);
        try (InputStream in = c.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] b = new byte[4096]; int n;
            // The cap is checked before each write. With 30000 bytes held and a 4096-byte read,
            // 34096 is over 32768, so reading stops.
            while ((n = in.read(b)) != -1) { if (out.size() + n > 32768) throw new IOException("Manifest too large"); out.write(b, 0, n); }
            return out.toString("UTF-8");
        } finally { c.disconnect(); }
    }

    private void download(JSONObject m) {
        notice("Descargando actualización…");
        worker.execute(() -> {
            // A fixed name means each download overwrites the previous file.
            File file = new File(activity.getCacheDir(), "updates/TELVADEX-Latino-update.apk");
            try {
                String expected = m.getString("sha256"); long expectedSize = m.getLong("sizeBytes");
                // The digest must be 64 lowercase hex characters, and the size must be from 1 to
                // 157286400 bytes (150 MiB).
                if (!expected.matches("[a-f0-9]{64}") || expectedSize <= 0 || expectedSize > 150L * 1024L * 1024L) throw new IOException("Invalid release");
                file.getParentFile().mkdirs(); MessageDigest digest = MessageDigest.getInstance("SHA-256");
                HttpURLConnection c = connect(m.getString("url")); long total = 0;
                try (InputStream in = c.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] b = new byte[65536]; int n;
                    // An oversized body stops as soon as it passes the expected size. A short one
                    // is caught after the loop by the total comparison.
                    while ((n = in.read(b)) != -1) { total += n; if (total > expectedSize) throw new IOException("Size mismatch"); digest.update(b, 0, n); out.write(b, 0, n); }
                } finally { c.disconnect(); }
                StringBuilder actual = new StringBuilder();
                // Formatting a byte adds 256 to negative values, so -1 becomes "ff", which matches
                // the lowercase form the regex requires.
                for (byte x : digest.digest()) actual.append(String.format(Locale.ROOT, "%02x", x));
                if (total != expectedSize || !expected.equals(actual.toString())) throw new IOException("Hash mismatch");
                PackageInfo p = activity.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
                // A file that does not parse as an archive makes p null and fails here.
                if (p == null || !activity.getPackageName().equals(p.packageName) || p.versionCode != m.getInt("versionCode")) throw new IOException("APK identity mismatch");
                // The read grant lets the installer open the cache file through the ".updates"
                // FileProvider authority. If this fails, the user is told to install it by hand.
                activity.runOnUiThread(() -> { try { Intent i = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".updates", file), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); activity.startActivity(i); } catch (Exception e) { notice("Abrí la descarga oficial para instalar la actualización."); } });
            } catch (Exception e) { //noinspection ResultOfMethodCallIgnored
                // Any failure deletes the file, so no partial or unverified APK is left in the
                // cache.
                file.delete(); notice("No se pudo verificar la actualización. Reintentá más tarde."); }
        });
    }
    /**
     * Safe to call from any thread. The toast is skipped once the activity is finishing.
     */
    private void notice(String s) { activity.runOnUiThread(() -> { if (!activity.isFinishing()) Toast.makeText(activity, s, Toast.LENGTH_LONG).show(); }); }
}
