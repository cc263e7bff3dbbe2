/*
 * Provides small HTTP helpers over the shared OkHttp client from HttpDownloader: a reachability
 * probe, blocking downloads to text or file, and an asynchronous download saved to disk. Blocking
 * downloads all funnel into the six-argument download, which delegates to HttpDownloader.fetch
 * with TrueCondition.INSTANCE and turns any exception into a logged null.
 */
package com.velbevik.api;

import android.content.Context;

import com.velbevik.download.HttpDownloader;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHelper {

    /**
     * @param url should be http|https
     * @return true if the request succeeds
     */
    public static boolean isReachable(String url) {
        // Probes with a GET on a copy of the client limited to 4 seconds for both connect and
        // read; try-with-resources closes the response, and a failed request gives false.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Android app")
                .addHeader("Connection", "close")
                .build();

        try (Response response = HttpDownloader.getClient().newBuilder()
                .readTimeout(4000, TimeUnit.MILLISECONDS)
                .connectTimeout(4000, TimeUnit.MILLISECONDS)
                .build()
                .newCall(request).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        return false;
    }

    public static boolean upload(String destinationUrl, String format, Context context) {
        new EmptyHolder((short) 0);
        try {
            // Downloads to the file given by format and counts success only when the download
            // returns "OK", compared ignoring case; a null result means false.
            return "OK".equalsIgnoreCase(
                    HttpHelper.download(destinationUrl, context, true, format));
        } catch (Exception e) {
            AppUtils.logThrowable(e, context == null || AppUtils.isInternetReachable(context),
                    " while writeFile for : " + destinationUrl);
            return false;
        }
    }

    /**
     * Default download time out is 1 minute.
     */
    public static String downloadText(String url, Context context) throws Exception {
        // Returns the body as text with 60000 ms connect and read timeouts, or null for a blank
        // URL or a failed request.
        return download(url, context, false, null);
    }

    private static String download(String url, Context context, boolean toFile, String dest) throws Exception {
        return download(url, context, toFile, dest, 60000, 60000);
    }

    public static String download(String url, Context context, boolean toFile, String dest, int connection, int readTimeout) throws Exception {
        new EmptyHolder((short) 0);
        try {
            if (CommonUtils.isBlank(url)) return null;

            return HttpDownloader.fetch(url, toFile, dest, TrueCondition.INSTANCE, connection, readTimeout);
        } catch (Exception e) {
            AppUtils.logThrowable(e, AppUtils.isInternetReachable(context), " while downloading : " + url);
        }

        return null;
    }

    // source data file
    public static void enqueueDownload(String dataDes,
                                       String dataUrl,
                                       Context context,
                                       Callback callback) {
        try {
            Request request = new Request.Builder()
                    .url(dataDes).tag("DL_DATA_QUERY")
                    .build();

            // The request goes to dataDes while the body is saved to dataUrl; saving happens
            // before the caller's onResponse runs, and both callbacks run on OkHttp's worker
            // thread.
            HttpDownloader.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppUtils.logThrowable(e, false, " while writeFile for : " + dataDes);
                    if (callback != null) callback.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    CommonUtils.saveResponseBody(response, dataUrl);
                    if (callback != null) callback.onResponse(call, response);
                }
            });
        } catch (Exception e) {
            // Catches errors raised while building or enqueueing the request, such as a malformed
            // dataDes; failures after enqueue reach onFailure instead.
            AppUtils.logThrowable(e, context == null || AppUtils.isInternetReachable(context),
                    " while writeFile for : " + dataDes);
        }
    }
}
