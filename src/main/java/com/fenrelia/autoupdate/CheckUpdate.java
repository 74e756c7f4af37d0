/*
 * Checks a server for a newer app version, downloads the update apk and builds the intent that
 * installs it. checkUpdate runs a Retrofit GET on an io thread, compares the parsed versionCode
 * with the installed one and answers on the main thread through a CheckCallback. downloadSync
 * streams the apk into a cache directory on the calling thread and reports through a
 * SimpleCallback. downloadSync also stores the application context that the content uri branch of
 * getInstallIntent needs, so that intent has to be built after a download.
 */
package com.fenrelia.autoupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.fenrelia.bean.CheckResponseConverter;
import com.fenrelia.bean.NoUpdateException;
import com.fenrelia.bean.UpdateBean;
import com.fenrelia.callBack.CheckCallback;
import com.fenrelia.callBack.SimpleCallback;
import com.fenrelia.utils.RxSchedulerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;
import rx.Observable;
import rx.functions.Action1;

/**
 * Asks the update server for the newest version, downloads the update apk and builds the intent
 * that installs it.
 */
public class CheckUpdate {
    /**
     * Fixed file name, so each download overwrites the previous apk in the same cache directory.
     */
    private static final String APK_NAME = "update.apk";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final int TIMEOUT = 15000;

    /**
     * Set only by downloadSync and null until a download has run; while it is null,
     * getInstallIntent builds a file uri on every Android version.
     */
    private Context mContext;

    interface CheckService {
        @GET
        Call<UpdateBean> check(@Url String url);
    }

    /**
     * Fetches the update document at url on an io thread and answers on the main thread: onReady,
     * then onOver(bean) and onCompleted when its versionCode is above the installed one, or
     * onError with a NoUpdateException when it is not, or with the failure.
     */
    public void checkUpdate(Context context, final String url, final CheckCallback<UpdateBean> callback) {
        // The background callable captures only the application context, so the io work holds no
        // reference to the caller's activity.
        final Context app = context.getApplicationContext();
        callback.onReady();
        // io2main runs the callable on an io thread and the two actions on the main thread, so the
        // no-update case and real failures both reach the error action.
        Observable.fromCallable(new Callable<UpdateBean>() {
            @Override
            public UpdateBean call() throws Exception {
                // The base url is url cut to its scheme, host and port with path "/". A malformed
                // url makes HttpUrl.get throw inside the callable, so the failure still reaches
                // onError.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HttpUrl.get(url).resolve("/"))
                        .addConverterFactory(new Converter.Factory() {
                            @Override
                            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                                // Returning null for other types lets Retrofit ask further
                                // factories, and none are added, so only UpdateBean bodies can be
                                // converted.
                                return type == UpdateBean.class ? new CheckResponseConverter() : null;
                            }
                        })
                        .build();
                Response<UpdateBean> response = retrofit.create(CheckService.class).check(url).execute();
                // A non-2xx status or an empty body becomes an IOException carrying the status
                // code.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("update check failed, http " + response.code());
                }
                UpdateBean bean = response.body();
                int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
                // Equal versions count as no update: server 12 against installed 12 throws, while
                // server 13 against 12 returns the bean.
                if (bean.getVersionCode() <= installed) {
                    throw new NoUpdateException("version " + installed + " is the newest");
                }
                return bean;
            }
        }).compose(RxSchedulerHelper.<UpdateBean>io2main()).subscribe(new Action1<UpdateBean>() {
            @Override
            public void call(UpdateBean bean) {
                callback.onOver(bean);
                callback.onCompleted();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                callback.onError(e);
            }
        });
    }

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
            // getContentLength returns -1 when the server sends no length; then no percent is
            // reported and the size check after the loop is skipped.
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
                        // done is a long, so done * 100 does not overflow: 50000 of 200000 bytes
                        // gives 25. Reporting only on change means onPercent is called at most
                        // once for each percent value.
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
            // A stream that ends early is caught by comparing the file with the announced length;
            // for example 150000 of 200000 bytes fails here.
            if (total > 0 && apk.length() != total) {
                throw new IOException("download incomplete: " + apk.length() + " of " + total);
            }
        } catch (Exception e) {
            // Any failure, including a bad url, a non-200 status or a short download, deletes the
            // partial file before onError, and the finally block still disconnects before the
            // return takes effect.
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
        // The authority must match a FileProvider declared for this package, and its paths must
        // cover the cache directory used by downloadSync, or getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mContext != null) {
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apk);
            intent.setDataAndType(uri, APK_MIME_TYPE);
            // Without this flag the installer could not read the content uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(apk), APK_MIME_TYPE);
        }
        return intent;
    }
}
