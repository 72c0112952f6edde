/*
 * Each test copies the built release APK into a temporary folder, writes an update.json beside it
 * and serves that folder with UpdateServer. Calling publish before a check therefore changes what
 * the check sees. AppUpdates does its network and file work on a private executor, reached by
 * reflection. settle alternates between that executor and the main looper so that check, download
 * and UI steps all finish before the asserts. Dialogs and toasts are read through Robolectric
 * shadows.
 */
package com.telvadex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import updateserver.UpdateServer;

/** The update check and install against the update stand-in, which serves the build's newer release. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdatesTest {
    private static final Path RELEASE = Paths.get("target/update-release");
    /**
     * The tests compare these whole strings, so wording changed in AppUpdates must be changed here
     * too.
     */
    private static final String CHECK_FAILED = "No se pudo consultar la actualización. Reintentá más tarde.";
    private static final String VERIFY_FAILED = "No se pudo verificar la actualización. Reintentá más tarde.";

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;
    private Activity activity;
    private AppUpdates updates;

    @Before
    public void setUp() throws Exception {
        // The APK is copied and the manifest written before the server starts, so the folder is
        // complete for the first request.
        Files.copy(RELEASE.resolve("TELVADEX-Latino-1.1.0.apk"), folder.getRoot().toPath().resolve("TELVADEX-Latino-1.1.0.apk"));
        publish();
        server = new UpdateServer(folder.getRoot().toPath(), Paths.get("target/updates.p12"), "changeit".toCharArray());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        updates = new AppUpdates(activity);
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so no worker thread or server outlives its
        // test.
        updates.close();
        server.close();
    }

    /** Serves the build's update.json with the given fields changed. */
    private void publish(Object... changes) throws Exception {
        // The build's manifest is read anew on each call, so changes never accumulate: publish()
        // with no arguments restores the original.
        JSONObject manifest = new JSONObject(new String(Files.readAllBytes(RELEASE.resolve("update.json")), StandardCharsets.UTF_8));
        // Arguments come in name and value pairs; values keep their Java type, so true becomes a
        // JSON boolean and 226 a JSON number.
        for (int i = 0; i < changes.length; i += 2) manifest.put((String) changes[i], changes[i + 1]);
        Files.write(folder.getRoot().toPath().resolve("update.json"), manifest.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static ExecutorService worker(AppUpdates updates) throws Exception {
        // Reads the private field named worker, so renaming that field makes these tests fail with
        // NoSuchFieldException.
        Field worker = AppUpdates.class.getDeclaredField("worker");
        worker.setAccessible(true);
        return (ExecutorService) worker.get(updates);
    }

    /** Runs what the checker's worker has queued and what it posted to the main thread. */
    private static void settle(AppUpdates updates) throws Exception {
        // Three rounds, because one step can queue the next: a check on the worker posts a dialog,
        // a click on the main thread queues a download, and the download posts a toast or starts
        // the install. Each round waits up to 60 s for an empty task, then idles the main looper.
        for (int i = 0; i < 3; i++) {
            worker(updates).submit(() -> { }).get(60, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AlertDialog checkAndAwaitDialog() throws Exception {
        // The reset makes a null result mean that this check showed no dialog, not that an earlier
        // dialog is missing.
        ShadowAlertDialog.reset();
        updates.check(true);
        settle(updates);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String download() throws Exception {
        // The positive button starts the download; the latest toast is the download notice on
        // success or VERIFY_FAILED on a failed check.
        checkAndAwaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(updates);
        return ShadowToast.getTextOfLatestToast();
    }

    private File downloaded() {
        // The download always lands at this fixed name, whatever the version.
        return new File(activity.getCacheDir(), "updates/TELVADEX-Latino-update.apk");
    }

    @Test
    public void newerReleaseIsDownloadedVerifiedAndHandedToTheInstaller() throws Exception {
        AlertDialog dialog = checkAndAwaitDialog();
        assertEquals("Actualización disponible", shadowOf(dialog).getTitle().toString());
        // The message joins the app name and version with the release notes from the manifest.
        assertEquals("TELVADEX Latino 1.1.0\nMejoras de estabilidad.", shadowOf(dialog).getMessage().toString());

        assertEquals("Descargando actualización…", download());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer receives a content URI from the app's provider with a read grant, not a
        // file path.
        assertEquals("content://com.telvadex.player.updates/updates/TELVADEX-Latino-update.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(Files.size(RELEASE.resolve("TELVADEX-Latino-1.1.0.apk")), downloaded().length());
    }

    @Test
    public void criticalOrBelowTheMinimumIsAnImportantUpdate() throws Exception {
        // Only the critical flag is changed; the second publish starts again from the build
        // manifest, so critical is back to its built value there.
        publish("critical", true);
        assertEquals("Actualización importante", shadowOf(checkAndAwaitDialog()).getTitle().toString());
        // A minimum of 226 puts the running build below the supported version, which also gives
        // the important title.
        publish("minSupportedVersionCode", 226);
        assertEquals("Actualización importante", shadowOf(checkAndAwaitDialog()).getTitle().toString());
    }

    @Test
    public void upToDateIsToldOnlyWhenInteractive() throws Exception {
        // Only the manifest's versionCode decides whether a release is newer; the APK is not
        // fetched during a check.
        publish("versionCode", BuildConfig.VERSION_CODE + 1);
        assertEquals("Actualización disponible", shadowOf(checkAndAwaitDialog()).getTitle().toString());
        ShadowAlertDialog.reset();
        // An equal version code counts as up to date.
        publish("versionCode", BuildConfig.VERSION_CODE);
        updates.check(false);
        settle(updates);
        // The silent check shows neither a dialog nor the up-to-date toast.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ShadowToast.showedToast("Tenés la versión más reciente: 1.0.0"));
        updates.check(true);
        settle(updates);
        assertEquals("Tenés la versión más reciente: 1.0.0", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aDownloadThatFailsItsChecksIsDeleted() throws Exception {
        long size = Files.size(RELEASE.resolve("TELVADEX-Latino-1.1.0.apk"));
        // Each row changes one manifest field. The first three make the downloaded file disagree
        // with the stated hash or size, and the last keeps the file matching but claims a version
        // the APK does not have.
        Object[][] faults = {
                {"sha256", "0000000000000000000000000000000000000000000000000000000000000000"},
                {"sizeBytes", size - 1},
                {"sizeBytes", size + 1},
                // The file matches its hash and size, but the APK inside is versionCode 226.
                {"versionCode", 227},
        };
        for (Object[] fault : faults) {
            // The row is passed as the varargs array, so it becomes one name and value pair.
            publish(fault);
            // The fault value is the assert message, so a failure names the row that failed.
            assertEquals(String.valueOf(fault[1]), VERIFY_FAILED, download());
            // A download that fails any check must not be left in the cache.
            assertFalse(downloaded().exists());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aManifestForAnotherPackageOrNoServerFailsTheCheck() throws Exception {
        publish("package", "com.example.other");
        // A manifest for another package produces no dialog, only the check-failure toast.
        assertNull(checkAndAwaitDialog());
        assertEquals(CHECK_FAILED, ShadowToast.getTextOfLatestToast());

        // Restores a valid manifest, so the only remaining fault is the closed server.
        publish();
        server.close();
        ShadowToast.reset();
        updates.check(false);
        settle(updates);
        // When the server cannot be reached, the silent check shows no failure toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(checkAndAwaitDialog());
        assertEquals(CHECK_FAILED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeScreenRunsTheSilentCheckAtStartAndClosesTheCheckerAtTheEnd() throws Exception {
        // setup runs onCreate, which starts the silent check on the home screen's own checker.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Reads MainActivity's private field by name, so renaming it breaks this test.
        Field field = MainActivity.class.getDeclaredField("updates");
        field.setAccessible(true);
        AppUpdates homeUpdates = (AppUpdates) field.get(home.get());
        settle(homeUpdates);
        assertEquals("Actualización disponible", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // destroy runs onDestroy, whose close call leaves the worker shut down.
        home.pause().stop().destroy();
        assertTrue(worker(homeUpdates).isShutdown());
    }
}
