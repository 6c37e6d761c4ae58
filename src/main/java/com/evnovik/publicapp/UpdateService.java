/*
 * Started service that downloads the URL in the "apkUrl" extra to a fixed file and hands that file
 * to the package installer. The download runs on the shared async HTTP client, so onStartCommand
 * returns at once, and each outcome (missing URL, failure, success) calls stopSelf itself.
 */
package com.evnovik.publicapp;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import com.evnovik.publicapp.custom.utils.HttpClients;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * Downloads the new APK from the "apkUrl" extra, then opens the installer and stops.
 * A failed download shows a toast and stops as well.
 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra ends the service before any download starts.
        String url = intent != null ? intent.getStringExtra("apkUrl") : null;
        if (url == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Falls back to internal storage when external files storage is unavailable and the call
        // returns null.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        File file = new File(dir, "update.apk");
        HttpClients.getAsyncHttpClient().get(url, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_SHORT).show();
                stopSelf();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // Required when an activity is started from a Service context, which has no task
                // of its own.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
