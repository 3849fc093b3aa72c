/*
 * Covers the in-app update flow. When the backend offers a version, home shows an update dialog.
 * Its button asks for install permission if needed, then downloads the APK through DownloadManager
 * behind a progress dialog and starts the package installer. The updateOffered helper sets the
 * backend's update flag before signing in and waits for that dialog.
 */
package com.soltalix.mtopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

public class UpdateTest extends AppTest {

    /**
     * Counts every dialog shown so far that holds an update button, so a second update dialog from
     * a later home screen would raise the count.
     */
    private static long updateDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.updateButton) != null).count();
    }

    /** Signs in while an update is on offer and returns home once its dialog shows. */
    private MainActivity updateOffered() throws Exception {
        backend.app.put("update", true);
        MainActivity main = home();
        waitFor(() -> updateDialogs() == 1);
        return main;
    }

    @Test
    public void newerVersionAsksForTheUpdate() throws Exception {
        backend.app.put("update", true).put("force", true);
        home();
        waitFor(() -> updateDialogs() == 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        // The update flag stays on and only the offered version drops to 1.0, so no dialog may
        // appear: the app weighs the version, not only the flag.
        backend.app.put("version", "1.0");
        home();
        // An absence can't be waited for, so the test sleeps before counting.
        Thread.sleep(500);
        settle();
        assertEquals(1, updateDialogs());
    }

    @Test
    public void updateAsksInstallPermissionThenDownloadsAndInstalls() throws Exception {
        MainActivity main = updateOffered();
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.updateButton).performClick();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // The same intent also sits in the plain started-activity queue; popping it here leaves
        // the install intent first for later.
        assertEquals(settings, shadowOf(main).getNextStartedActivity());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.soltalix.mtopup", settings.getDataString());

        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once installs are allowed, the settings result makes the app show the progress dialog
        // and enqueue the download.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing() && progress.findViewById(R.id.progressBar) != null);
        ShadowDownloadManager downloads = shadowOf(main.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(main.getString(R.string.Base_url) + "apk/update-1.1.apk", request.getUri().toString());

        // the host's download manager fetches the file and reports success
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update_v1.1.apk");
        assertEquals(apk.getAbsolutePath(), request.getDestination().getPath());
        // Fetches the bytes from the backend and writes them to the request's destination, as the
        // download manager would.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.write(apk.toPath(), in.readAllBytes());
        }
        // The request is marked complete with its full size, after which the app is expected to
        // open the installer.
        request.setTotalSize(apk.length());
        request.setBytesSoFar(apk.length());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI under the app's provider authority rather than a file
        // path.
        assertEquals("content://com.soltalix.mtopup.provider/downloads/update_v1.1.apk", install.getDataString());
        assertFalse(progress.isShowing());
    }

    @Test
    public void removedDownloadClosesTheProgress() throws Exception {
        MainActivity main = updateOffered();
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.updateButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Removes the queued download; the app must notice it has gone and close the progress
        // dialog.
        main.getSystemService(DownloadManager.class).remove(0);
        waitFor(() -> !progress.isShowing());
    }
}
