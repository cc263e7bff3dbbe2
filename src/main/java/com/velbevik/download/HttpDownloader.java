/*
 * Downloads URLs as text or to files. It uses a shared OkHttp client or, when a catalog reports
 * itself disabled, a plain HttpURLConnection. download handles zip archives by saving, unzipping
 * and reading the extracted text; fetch picks the transport and applies per-call timeouts, and
 * fetchDirect follows at most one redirect. Every OkHttp request from fetch carries the
 * DL_DATA_QUERY tag, which cancelDataQueries uses to abort matching requests. Most failures are
 * logged and turned into empty, null or NOK results.
 */
package com.velbevik.download;

import com.velbevik.BaseCatalog;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.LongLogger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

public final class HttpDownloader {

    /**
     * Created lazily by getClient and shared; fetch derives per-call clients from it.
     */
    private static OkHttpClient client;

    // defaults
    private static final int DOWNLOAD_TIMEOUT = 30 * 1000;
    /**
     * Tag set on each OkHttp request made by fetch; cancelDataQueries matches it ignoring case.
     */
    private static final String DL_TAG_DATA_QUERY = "DL_DATA_QUERY";
    private static final String STATUS_OK = "OK";
    private static final String STATUS_NOK = "NOK";

    public static String download(String url, String LANG_ID, BaseCatalog catalog) throws Exception {

        try {
            // Takes everything after the last slash, or the whole URL if it has no slash.
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            if (url.endsWith(".zip")) {

                final String response = fetch(url, true, LANG_ID + '/' + fileName, catalog, DOWNLOAD_TIMEOUT, DOWNLOAD_TIMEOUT);
                // Only OK from fetch, in any case, leads to unzipping; NOK or null gives an empty
                // string.
                if (STATUS_OK.equalsIgnoreCase(response)) {

                    // Example: a URL ending in /pack.zip with LANG_ID no is saved to no/pack.zip,
                    // unzipped into no, and the text of no/pack is returned.
                    CommonUtils.unzipFile(LANG_ID + "/" + fileName, LANG_ID);
                    return CommonUtils.readFileText(LANG_ID + "/" + fileName.replaceAll(".zip", ""));
                } else return "";
            } else return fetch(url, false, null, catalog, DOWNLOAD_TIMEOUT, DOWNLOAD_TIMEOUT);
        } catch (Exception e) {
            // Errors, including a failed unzip or read, are logged with the URL and end in an
            // empty string.
            LongLogger.logLongAlt(" with url >" + url + "<");
        }
        return "";
    }

    public static String fetch(String url, boolean toFile, String fileName, BaseCatalog catalog, int READ_TIMEOUT, int CONNECT_TIMEOUT) throws Exception {

        // Fall back to a plain HttpURLConnection when the catalog is not ready
        if (catalog != null && !catalog.isEnabled()) return fetchDirect(url, toFile, fileName);

        // A null catalog also goes through OkHttp. The tag lets cancelDataQueries find this
        // request.
        Request request = new Request.Builder()
                .url(url)
                .tag(DL_TAG_DATA_QUERY)
                .build();

        // newBuilder shares the base client's connection pool and dispatcher, so calls made
        // through it stay visible to cancelDataQueries.
        try {
            // Modify client to suit the task
            OkHttpClient timeoutClient = getClient().newBuilder()
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();

            // Try-with-resources closes the response, and with it the body, on every path.
            try (Response response = timeoutClient.newCall(request).execute()) {
                // In file mode the outcome depends only on CommonUtils.saveResponseBody, mapped to
                // OK or NOK.
                if (toFile)
                    return CommonUtils.saveResponseBody(response, fileName) ? STATUS_OK : STATUS_NOK;
                else {

                    // A non-2xx response or a null body gives null.
                    if (!response.isSuccessful()) return null;
                    ResponseBody body = response.body();
                    if (body != null)
                        return body.string();
                }
            }
        } catch (Exception e) {
            // Exceptions from the call, including cancellation, are logged with the URL and fall
            // through to null.
            LongLogger.logLongAlt(" with url >" + url + "<");
        }

        return null;
    }

    // Plain HttpURLConnection fetch, following a single redirect
    private static String fetchDirect(String url, boolean toFile, String fileName) throws Exception {

        String response;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(DOWNLOAD_TIMEOUT);
            connection.setReadTimeout(DOWNLOAD_TIMEOUT);
            connection.setRequestMethod("GET");
            connection.connect();

            switch (connection.getResponseCode()) {

                // 301, 302 and 303 are followed once: the Location target is requested with the
                // Set-Cookie value as Cookie plus browser-like headers. A further redirect from
                // that target ends in null.
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:

                    String location = connection.getHeaderField("Location");
                    String cookies = connection.getHeaderField("Set-Cookie");

                    connection = (HttpURLConnection) new URL(location).openConnection();
                    connection.setRequestProperty("Cookie", cookies);
                    connection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
                    connection.addRequestProperty("User-Agent", "Mozilla");
                    connection.addRequestProperty("Referer", "google.com");
                    connection.setConnectTimeout(DOWNLOAD_TIMEOUT);
                    connection.setReadTimeout(DOWNLOAD_TIMEOUT);
                    connection.setRequestMethod("GET");
                    connection.connect();
            }

            // Only 200 counts as success; any other code, 204 included, gives null.
            switch (connection.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:

                    if (toFile) {

                        // In file mode the stream is copied to fileName and reported as OK or NOK,
                        // matching fetch's file results.
                        boolean isOK = CommonUtils.copyStreamToFile(connection.getInputStream(), fileName);
                        response = isOK ? STATUS_OK : STATUS_NOK;
                    } else
                        response = CommonUtils.readStreamToString(connection.getInputStream());
                    break;

                default:
                    response = null;
            }
        } catch (Exception e) {
            // Any failure is logged and gives null; the finally block still closes the connection.
            LongLogger.logLongAlt(" with url >" + url + "<");
            response = null;
        } finally { //handle shut down
            closeConnection(connection);
        }
        return response;
    }

    /**
     * Built on first use with OkHttp defaults and reused afterwards.
     */
    public static OkHttpClient getClient() {
        if (client == null)
            client = new OkHttpClient.Builder()
                    .build();
        return client;
    }

    private static void closeConnection(HttpURLConnection connection) {
        try {
            // getInputStream throws for error responses or failed connections, so such failures
            // are ignored before disconnecting.
            if (connection != null) IOUtils.closeQuietly(connection.getInputStream());
        } catch (Exception ignored) {
        }
        if (connection != null) connection.disconnect();
    }

    // Read response from OkHttp and safely dispose response body if needed
    public static String readBody(Response response) {

        ResponseBody body = null;
        try {
            // A missing or non-2xx response gives null.
            if (response == null || !response.isSuccessful()) return null;

            body = response.body();
            return body != null ? body.string() : null;

        } catch (Exception ignored) {
        } finally {
            // The body is closed on every path, including after string() has read it.
            IOUtils.closeQuietly(body);
        }
        return null;
    }

    /**
     * Connections from fetchDirect do not go through OkHttp, so this method cannot reach them.
     */
    public static void cancelDataQueries() {
        Dispatcher dispatcher = getClient().dispatcher();
        // Queued calls tagged as data queries
        Iterator<Call> callIterator = dispatcher.queuedCalls().iterator();
        while (callIterator.hasNext()) {
            Call call = callIterator.next();
            // Queued calls are cancelled before they start.
            if (DL_TAG_DATA_QUERY.equalsIgnoreCase(CommonUtils.toStringOrEmpty(call.request().tag())))
                call.cancel();
        }
        // Running calls tagged as data queries
        Iterator<Call> runningCallIterator = dispatcher.runningCalls().iterator();
        while (runningCallIterator.hasNext()) {
            Call call = runningCallIterator.next();
            // Running calls include synchronous execute calls from fetch; these then fail, and
            // fetch logs them and returns null.
            if (DL_TAG_DATA_QUERY.equalsIgnoreCase(CommonUtils.toStringOrEmpty(call.request().tag())))
                call.cancel();
        }
    }

}
