package com.ralvatro.app;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;

/**
 * Helper class for handling file downloads via Android DownloadManager
 */
public class DownloadHelper {

    private static final String TAG = "DownloadHelper";
    /**
     * Set to null by cleanup. Any later downloadFile call then logs and returns.
     */
    private Context context;

    public DownloadHelper(Context context) {
        this.context = context;
    }

    public void cleanup() {
        context = null;
    }

    /**
     * Download file using Android DownloadManager
     * @param url File URL to download
     * @param userAgent User-Agent header (optional)
     * @param contentDisposition Content-Disposition header (optional)
     * @param mimeType MIME type of the file
     */
    public void downloadFile(String url, String userAgent, String contentDisposition, String mimeType) {
        if (context == null || url == null) {
            Log.e(TAG, "Cannot download: context or URL is null");
            return;
        }

        try {
            // Security: Only allow HTTPS downloads
            if (!url.startsWith("https://")) {
                Log.w(TAG, "Skipping non-HTTPS download: " + url);
                return;
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            // 🔥 Allow downloads over WiFi and cellular data
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

            // 🔥 Disallow downloads over roaming
            request.setAllowedOverRoaming(false);

            // Show notification during download
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // Generate filename from URL or content disposition
            String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
            if (filename == null || filename.isEmpty()) {
                // Fallback name of the form download_<millis>.tmp, used when no name can be
                // guessed.
                filename = "download_" + System.currentTimeMillis() + ".tmp";
            }

            // Set download directory
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, filename);

            // Set file metadata
            request.setTitle(filename);
            request.setDescription("Downloading file...");

            // Set MIME type if provided
            if (mimeType != null && !mimeType.isEmpty()) {
                request.setMimeType(mimeType);
            }

            // Send the page's User-Agent if provided
            if (userAgent != null && !userAgent.isEmpty()) {
                request.addRequestHeader("User-Agent", userAgent);
            }

            // Get DownloadManager and enqueue download
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Without a DownloadManager the request is dropped and nothing is logged.
            if (dm != null) {
                dm.enqueue(request);
                Log.d(TAG, "Download started: " + url);
            }

        } catch (Exception e) {
            // Failures are only logged; the caller is not told.
            Log.e(TAG, "Failed to start download", e);
        }
    }
}
