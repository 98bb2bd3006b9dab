/*
 * Queues one file per call with the system DownloadManager. It saves the file under the app's
 * external files folder at the given relative path and shows a notification during and after the
 * download.
 */
package com.braveria;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

public class DownloadFile {

    private Context context;
    private long total;
    private int id;
    private int PERMISSION_REQUEST_CODE = 108;

    public DownloadFile(Context context) {
        this.context = context;
    }

    public void downloadWithLink(String path, String downloadLink) {
        // Links without "http" are refused with a message; plain http links are rewritten to https
        // before queuing.
        if (!downloadLink.contains("http")) {
            Toast.makeText(context, "Invalid download request", Toast.LENGTH_SHORT).show();
            return;
        }
        downloadLink = downloadLink.replace("http://", "https://");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadLink));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The title is the path without its extension, cut after the first slash:
        // "amritvani_audios/Aarti.mp3" becomes "Aarti". The path must contain a dot.
        String title = path.substring(0, path.lastIndexOf('.'));
        request.setTitle(title.contains("/") ? title.substring(title.indexOf("/") + 1) : title);
        request.setDescription(context.getString(R.string.app_name));
        request.allowScanningByMediaScanner();
        request.setDestinationInExternalFilesDir(context, null, path);
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
        } catch (Exception e) {
            Toast.makeText(context, "An error occurred", Toast.LENGTH_SHORT).show();
        }
    }
}
