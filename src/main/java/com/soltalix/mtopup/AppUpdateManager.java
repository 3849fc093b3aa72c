/*
 * Checks a server endpoint for a newer build and, when the user asks, downloads and installs the
 * APK. checkUpdate fetches JSON and shows a dialog when it reports an update and a version string
 * that differs from the installed versionName. The dialog button leads to
 * checkPermissionAndDownload, which on Android O and later may first send the user to the
 * install-permission settings screen and resume in the launcher callback. startDownload enqueues a
 * DownloadManager job and polls it on a background thread, then installApk hands the file to the
 * system installer through a FileProvider URI.
 */
package com.soltalix.mtopup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class AppUpdateManager {

    private final Activity activity;
    private final String apiUrl;

    private long downloadId;
    private ActivityResultLauncher<Intent> unknownSourceLauncher;
    /**
     * pendingApkUrl and pendingVersion are set before the settings screen opens, because the
     * launcher callback receives no arguments and reads them from here.
     */
    private String pendingApkUrl;
    private String pendingVersion;
    private ProgressBar progressBar;
    private TextView tvProgress;
    private AlertDialog progressDialog;

    /**
     * The activity must be an AppCompatActivity, or the cast below throws. The object must also be
     * built before the activity is STARTED, since registerForActivityResult throws after that
     * point, so construct it in onCreate.
     */
    public AppUpdateManager(Activity activity, String apiUrl) {
        this.activity = activity;
        this.apiUrl = apiUrl;

        // Unknown sources permission launcher
        unknownSourceLauncher = ((AppCompatActivity) activity)
                .registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            // The callback acts only on O and later, which matches the only path
                            // that launches it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                boolean allowed = activity.getPackageManager().canRequestPackageInstalls();
                                if (allowed) {
                                    startDownload(pendingApkUrl, pendingVersion);
                                } else {
                                    Toast.makeText(activity, "Install permission required", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
    }

    public void checkUpdate() {
        StringRequest request = new StringRequest(Request.Method.GET, apiUrl,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        boolean update = obj.getBoolean("update");
                        boolean force = obj.getBoolean("force");
                        String latestVersion = obj.getString("version");
                        String apkUrl = obj.getString("apk_url");
                        String message = obj.optString("message", "New update available");
                        String currentVersion = getCurrentVersion();
                        // This is plain string inequality, not an ordering check: with update
                        // true, a server version of "1.0" still prompts an installed "1.1". If the
                        // installed version cannot be read, getCurrentVersion returns "0".
                        if (update && !Objects.equals(currentVersion, latestVersion)) {
                            showUpdateDialog(force, apkUrl, latestVersion, message );
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> error.printStackTrace()
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; Android)");
                headers.put("Accept", "application/json");
                return headers;
            }
        };

        // Each call creates a new request queue.
        Volley.newRequestQueue(activity).add(request);
    }


    private void showUpdateDialog(boolean force, String apkUrl, String version, String message) {
        AlertDialog dialog =
                new AlertDialog.Builder(activity).create();

        View view = LayoutInflater.from(activity)
                .inflate(R.layout.app_update_dialouge, null);

        dialog.setView(view);
        // When force is true, Back and outside taps do not close the dialog, so the update button
        // is the only way out.
        dialog.setCancelable(!force);

        Button updateButton = view.findViewById(R.id.updateButton);

        updateButton.setOnClickListener(v -> {
            dialog.dismiss();
            checkPermissionAndDownload(apkUrl, version);
        });

        dialog.show();
    }

    private void checkPermissionAndDownload(String apkUrl, String version) {
        this.pendingApkUrl = apkUrl;
        this.pendingVersion = version;

        // Below O there is no per-app install permission to check, so the download starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!activity.getPackageManager().canRequestPackageInstalls()) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + activity.getPackageName())
                );
                unknownSourceLauncher.launch(intent);
                return;
            }
        }

        startDownload(apkUrl, version);
    }

    private void startDownload(String apkUrl, String version) {

        // For example, version "2.1" gives "update_v2.1.apk", which installApk later looks up by
        // the same name.
        String fileName = "update_v" + version + ".apk";

        // the file must stay directly inside the app's downloads folder
        if (!new File(fileName).getName().equals(fileName)) {
            // Rejects a name that contains a path separator, such as the one from version "a/b".
            // It returns silently, with no dialog or message.
            return;
        }

        File oldFile = new File(
                activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                fileName
        );

        // Frees the exact file name for the new download, which installApk finds by name.
        if (oldFile.exists()) oldFile.delete();

        // Progress Dialog
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_download_progress, null);
        builder.setView(view);
        builder.setCancelable(false);
        // The polling thread shares progressDialog, progressBar and tvProgress, but it touches
        // them only through runOnUiThread.
        progressDialog = builder.create();
        progressDialog.show();

        progressBar = view.findViewById(R.id.progressBar);
        tvProgress = view.findViewById(R.id.tvProgress);

        DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(apkUrl));
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalFilesDir(
                activity, Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE);

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = dm.enqueue(request);

        // Polls every 300 ms until the job succeeds, fails or its row disappears; pending, paused
        // and running states keep the loop going.
        new Thread(() -> {
            boolean downloading = true;
            while (downloading) {
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadId);
                Cursor c = dm.query(q);

                if (c != null && c.moveToFirst()) {
                    int downloaded = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int total = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    if (total > 0) {
                        // The 100L makes the multiplication long, so byte counts above about 21 MB
                        // cannot overflow int. For example, 512 of 2048 bytes gives 51200 / 2048 =
                        // 25%. A total of 0 or less, as before the size is known, skips the
                        // update.
                        int progress = (int) ((downloaded * 100L) / total);
                        activity.runOnUiThread(() -> {
                            progressBar.setProgress(progress);
                            tvProgress.setText(progress + "%");
                        });
                    }
                    int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false;
                        activity.runOnUiThread(() -> {
                            try { progressDialog.dismiss(); } catch (Exception ignored) {}
                            // Runs on the UI thread after the dialog is gone, because installApk
                            // shows a Toast and starts an activity.
                            installApk(fileName);
                        });
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        // stop polling and release the non-cancelable dialog
                        downloading = false;
                        activity.runOnUiThread(() -> {
                            try { progressDialog.dismiss(); } catch (Exception ignored) {}
                        });
                    }
                } else {
                    // the download was cancelled or removed: stop polling and release the dialog
                    downloading = false;
                    activity.runOnUiThread(() -> {
                        try { progressDialog.dismiss(); } catch (Exception ignored) {}
                    });
                }
                // The cursor is closed on every pass, whichever branch ran.
                if (c != null) c.close();
                try { Thread.sleep(300); } catch (Exception ignored) {}
            }
        }).start();
    }

    private void installApk(String fileName) {
        File apkFile = new File(
                activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                fileName
        );

        if (!apkFile.exists()) {
            Toast.makeText(activity, "APK not found", Toast.LENGTH_LONG).show();
            return;
        }

        // The authority must match a FileProvider declared in the manifest as the package name
        // plus ".provider", or getUriForFile throws.
        Uri apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apkFile);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK lets the installer
        // start as its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Returns the installed versionName, or "0" when the package info cannot be read.
     */
    private String getCurrentVersion() {
        try {
            return activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "0";
        }
    }
}
