package com.fenrelia.autoupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.fenrelia.callBack.SimpleCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update apk and builds the intent that installs it.
 */
public class CheckUpdate {
    private static final String APK_NAME = "update.apk";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final int TIMEOUT = 15000;

    private Context mContext;

    /**
     * Blocks the calling thread until the download ends. The callback hears onReady, onPercent as
     * the whole percent grows (only when the server gives the length), then onOver(file) and
     * onCompleted, or onError. A failed download leaves no file.
     */
    public void downloadSync(Context context, String url, SimpleCallback<File> callback) {
        mContext = context.getApplicationContext();
        callback.onReady();
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File apk = new File(dir, APK_NAME);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("download failed, http " + code);
            }
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            callback.onPercent(percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total > 0 && apk.length() != total) {
                throw new IOException("download incomplete: " + apk.length() + " of " + total);
            }
        } catch (Exception e) {
            apk.delete();
            callback.onError(e);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        callback.onOver(apk);
        callback.onCompleted();
    }

    /**
     * From Android 7 the apk is handed over as a content uri of the FileProvider with authority
     * "{package}.fileprovider"; before that as a file uri.
     */
    public Intent getInstallIntent(String apkPath) {
        File apk = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mContext != null) {
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apk);
            intent.setDataAndType(uri, APK_MIME_TYPE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(apk), APK_MIME_TYPE);
        }
        return intent;
    }
}
