/*
 * Builds OkHttp requests and runs them on a copy of the client from HttpDownloader.getClient()
 * that has its own timeouts, either blocking or enqueued with a callback. The blocking methods
 * start from an HttpResult whose code is -1 and fill in the status code plus either the body text
 * or a file path. They catch exceptions and log them through AppUtils.logThrowable instead of
 * passing them on, and they set code 505 when the network is found unreachable. Headers come from
 * a HeaderWriter for multipart posts, or from a JSON object through addHeaders. send, sendToFile
 * and sendAsync choose the method the same way: POST, PUT and DELETE carry a JSON body, and
 * anything else is sent as GET.
 */
package com.velbevik.http;

import android.content.Context;
import android.os.NetworkOnMainThreadException;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.download.HttpDownloader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * HTTP 명령 실행을 책임지는 라이브러리.
 */
public class HttpRequests {
    /**
     * Content type for every body built from a string here, including the empty POST body that
     * postMultipart sends when no parts are given.
     */
    public static final MediaType JSON_TYPE = MediaType.parse("application/json");

    /****
     * POST 명령을 실행한다.
     *
     * @param url 엔드 포인트.
     * @param headers POST 명령 헤더.
     * @param parts POST 명령 실행을 위한 body parts. 없는 경우 빈 JSON body를 보낸다.
     * @param needResponse 서버가 보내준 body를 리턴 값에 포함시킬지에 대한 여부
     * @throws IOException 통신 실패시
     */
    public static HttpResult<String> postMultipart(
            String url,
            boolean needResponse,
            MultipartWriter parts,
            HeaderWriter headers,
            Context context
    ) throws IOException {
        new EmptyHolder((short) 0);
        // Code starts at -1, so a caller can tell that no response arrived when a failure happened
        // without setting 505.
        HttpResult<String> result = new HttpResult<>();
        try {
            Request.Builder reqBuilder = new Request.Builder();
            Request request;

            // With parts, a FORM multipart body is filled by the MultipartWriter; without parts,
            // an empty JSON body is posted so the request stays a POST. headers is applied in both
            // branches without a null check, so it must be non-null.
            if (parts != null) {
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                // The parts must be added before build(); if the writer adds none, OkHttp's
                // build() throws IllegalStateException, which the outer catch logs, and code stays
                // -1.
                parts.applyTo(bodyBuilder);
                MultipartBody body = bodyBuilder.build();
                headers.applyTo(reqBuilder);
                reqBuilder.post(body);
                request = reqBuilder.url(url).build();
            } else {
                RequestBody body = RequestBody.create( JSON_TYPE, "");
                headers.applyTo(reqBuilder);
                request = reqBuilder.url(url).post(body).build();
            }
            // Each call uses a copy of the shared client with 60000 ms read and connect timeouts,
            // and try-with-resources closes the response on every exit.
            try (
                    Response response = HttpDownloader.getClient()
                            .newBuilder()
                            .readTimeout(60000L, TimeUnit.MILLISECONDS)
                            .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                            .build()
                            .newCall(request)
                            .execute()
            ) {
                result.code = response.code();
                // The body is read only when asked for and the status is 2xx, so a 404 leaves body
                // null even if the server sent text.
                if (needResponse && result.isSuccess()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        result.body = body.string();
                    }
                }
            } catch (Exception e) {
                // If execute() failed, code is still -1; if body.string() failed, code already
                // holds the status. Either way, an unreachable network overwrites code with 505
                // and logs with false, and otherwise the error is logged with true.
                if (!AppUtils.isInternetReachable(context)) {
                    AppUtils.logThrowable(e, false);
                    result.code = 505;
                } else {
                    AppUtils.logThrowable(e, true);
                }
            }
        } catch (Exception e) {
            // Errors while building the request end up here, e.g. a malformed url that makes
            // Request.Builder.url throw IllegalArgumentException, and they leave code at -1.
            AppUtils.logThrowable(e, AppUtils.isInternetReachable(context));
        }
        return result;
    }

    /****
     * 지정된 메서드로 JSON 데이터를 보낸다.
     *
     * @param url 엔드 포인트.
     * @param data 명령 body에 들어갈 데이터. 없는 경우 null.
     * @param headers 명령 헤더. 보내고 싶은 헤더가 없는 경우 null.
     * @param needResponse 사용되지 않음
     * @param method POST, PUT, DELETE 중 하나. 그 외에는 GET으로 보낸다.
     * @throws IOException 통신 실패시
     */
    public static HttpResult<String> postJson(
            String url,
            JSONObject data,
            JSONObject headers,
            boolean needResponse,
            String method,
            Context context
    ) throws IOException {
        // Null data becomes an empty string, so a POST still carries a zero-length JSON body.
        String body = data != null ? data.toString() : "";
        return send(url, body, headers, method, context);
    }

    /** send request synchronously and return the response body as a string result
     *
     * @param url url of request
     * @param data json data string
     * @param headers json header data
     * @param method like POST, PUT and DELETE; anything else is sent as GET
     * @param context context
     * @return http result
     * @throws IOException exception
     */
    public static HttpResult<String> send(
            String url,
            String data,
            JSONObject headers,
            String method,
            Context context
    ) throws IOException {
        new EmptyHolder((short) 0);
        HttpResult<String> result = new HttpResult<>();
        try {
            Request.Builder builder = new Request.Builder();
            addHeaders(builder, headers);

            // Method names are compared ignoring case, so "post" counts as POST. Any other value,
            // null included, leaves the builder on its default GET, and data is not sent.
            if ("POST".equalsIgnoreCase(method)) {
                builder.post(RequestBody.create(JSON_TYPE, data));
            } else if ("PUT".equalsIgnoreCase(method)) {
                builder.put(RequestBody.create(JSON_TYPE, data));
            } else if ("DELETE".equalsIgnoreCase(method)) {
                builder.delete(RequestBody.create(JSON_TYPE, data));
            }

            // url is applied last; an invalid URL throws here, goes to the outer catch and leaves
            // code at -1.
            Request request = builder.url(url).build();

            try (
                    Response response = HttpDownloader.getClient()
                            .newBuilder()
                            .readTimeout(60000L, TimeUnit.MILLISECONDS)
                            .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                            .build()
                            .newCall(request)
                            .execute()
            ) {
                result.code = response.code();
                // Unlike postMultipart, the body is read for every status, so error responses also
                // return their text.
                ResponseBody responseBody = response.body();

                if (responseBody != null) {
                    result.body = responseBody.string();
                }
            } catch (NetworkOnMainThreadException e) {
                // A call made on the main thread lands here: it is logged with false, no
                // reachability check runs, and code stays -1 rather than 505.
                AppUtils.logThrowable(e, false);
            } catch (Exception e) {
                if (!AppUtils.isInternetReachable(context)) {
                    AppUtils.logThrowable(e, false);
                    result.code = 505;
                } else {
                    // The network is reachable here, so the force flag is true unless
                    // isMtripBlocked reports true.
                    boolean force = !AppUtils.isMtripBlocked(context);
                    AppUtils.logThrowable(e, force);
                }
            }
        } catch (Exception e) {
            // Header or URL errors are logged with true here, while postMultipart passes the
            // result of isInternetReachable instead.
            AppUtils.logThrowable(e, true);
        }
        return result;
    }

    /**
     * Copies each key of the JSON object as a header, reading its value with optString, so
     * {"X-Count": 3} becomes the header X-Count: 3. A null object adds nothing.
     */
    private static void addHeaders (Request.Builder builder, JSONObject headers) throws UnsupportedEncodingException {
        if (headers == null) {
            return;
        }

        for (Iterator<String> it = headers.keys(); it.hasNext();) {
            String key = it.next();
            String value = headers.optString(key);
            builder.addHeader(key, value);
        }
    }

    /**
     * Builds the request the same way as send, but a 2xx response is written to filePath by
     * CommonUtils.saveResponseBody, and body then holds filePath instead of the content.
     */
    public static HttpResult<String> sendToFile(
            String url,
            String data,
            JSONObject headers,
            String method,
            String filePath,
            Context context
    ) throws IOException {
        new EmptyHolder((short) 0);
        HttpResult<String> result = new HttpResult<>();
        try {
            Request.Builder builder = new Request.Builder();
            addHeaders(builder, headers);

            if ("POST".equalsIgnoreCase(method)) {
                builder.post(RequestBody.create(JSON_TYPE, data));
            } else if ("PUT".equalsIgnoreCase(method)) {
                builder.put(RequestBody.create(JSON_TYPE, data));
            } else if ("DELETE".equalsIgnoreCase(method)) {
                builder.delete(RequestBody.create(JSON_TYPE, data));
            }

            Request request = builder.url(url).build();

            try (
                    Response response = HttpDownloader.getClient()
                            .newBuilder()
                            .readTimeout(2 * 60 * 1000L, TimeUnit.MILLISECONDS)
                            .connectTimeout(2 * 60 * 1000L, TimeUnit.MILLISECONDS)
                            .build()
                            .newCall(request)
                            .execute()
            ) {
                result.code = response.code();
                // A non-2xx status writes nothing and leaves body null. If saving throws, the
                // catch below runs with code already holding the status, and body stays null
                // because it is assigned only after the save.
                if (result.isSuccess()) {
                    CommonUtils.saveResponseBody(response, filePath);
                    result.body = filePath;
                }
            } catch (NetworkOnMainThreadException e) {
                AppUtils.logThrowable(e, false);
            } catch (Exception e) {
                if (!AppUtils.isInternetReachable(context)) {
                    AppUtils.logThrowable(e, false);
                    result.code = 505;
                } else {
                    boolean force = !AppUtils.isMtripBlocked(context);
                    AppUtils.logThrowable(e, force);
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, true);
        }
        return result;
    }

    /**
     * Builds the request the same way as send but enqueues it and returns at once with no result.
     * OkHttp calls the callback on its dispatcher thread, and the callback must close the response
     * it receives.
     */
    public static void sendAsync(
            String url,
            String data,
            JSONObject headers,
            String method,
            Callback callback,
            Context context
    ) throws IOException {
        new EmptyHolder((short) 0);
        try {
            Request.Builder builder = new Request.Builder();
            addHeaders(builder, headers);

            if ("POST".equalsIgnoreCase(method)) {
                builder.post(RequestBody.create(JSON_TYPE, data));
            } else if ("PUT".equalsIgnoreCase(method)) {
                builder.put(RequestBody.create(JSON_TYPE, data));
            } else if ("DELETE".equalsIgnoreCase(method)) {
                builder.delete(RequestBody.create(JSON_TYPE, data));
            }

            Request request = builder.url(url).build();

            HttpDownloader.getClient()
                    .newBuilder()
                    .readTimeout(60000L, TimeUnit.MILLISECONDS)
                    .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                    .build()
                    .newCall(request)
                    .enqueue(callback);
        } catch (Exception e) {
            // Only failures while building or enqueuing reach this catch; network failures go to
            // the callback's onFailure.
            AppUtils.logThrowable(e, AppUtils.isInternetReachable(context));
        }

    }

    /**
     * HTTP 명령을 실행하고 응답 본문에서 문자열을 추출한다.
     *
     * @param url 컨텐츠 URL.
     * @return HTTP 요청 실행 결과.
     */
    public static HttpResult<String> queryData(String url, String dict, Context context) {
        new EmptyHolder((short) 0);
        HttpResult<String> result = new HttpResult<>();
        // Declared outside the try so the finally can close it even when body.string() fails;
        // closeQuietly ignores a null body and any error from close.
        ResponseBody body = null;

        try {
            // Connectivity is checked before any call: with no connection, code becomes 505,
            // nothing is sent, and the finally still runs with body null.
            if (!AppUtils.isNetworkConnected(context)) {
                result.code = 505;
                return result;
            }

            // Both branches build a GET tagged "DL_DATA_QUERY"; the header carrying dict is added
            // only when CommonUtils.isBlank(dict) is false.
            Request request = (
                    !CommonUtils.isBlank(dict) ?
                            new Request.Builder().url(url).addHeader("X-mTrip-Dict", dict).tag("DL_DATA_QUERY").build() :
                            new Request.Builder().url(url).tag("DL_DATA_QUERY").build()
            );

            try (Response response = HttpDownloader.getClient()
                    .newBuilder()
                    .readTimeout(60000L, TimeUnit.MILLISECONDS)
                    .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                    .build()
                    .newCall(request)
                    .execute()) {
                result.code = response.code();
                body = response.body();
                // isSuccessful() covers the same 200–299 range as HttpResult.isSuccess(); a
                // non-2xx response keeps its code, and body stays null.
                if (response.isSuccessful() && body != null) {
                    result.body = body.string();
                }
            } catch (Exception e) {
                if (!AppUtils.isInternetReachable(context)) {
                    AppUtils.logThrowable(e, false);
                    result.code = 505;
                } else {
                    boolean force = !AppUtils.isMtripBlocked(context);
                    AppUtils.logThrowable(e, force);
                }
            }
        } catch (Exception e) {
            // Repeats the inner handling, so a failure before the call, such as an invalid url,
            // also becomes 505 when the network is unreachable.
            if (!AppUtils.isInternetReachable(context)) {
                AppUtils.logThrowable(e, false);
                result.code = 505;
            } else {
                boolean force = !AppUtils.isMtripBlocked(context);
                AppUtils.logThrowable(e, force);
            }
        }
        finally {
            IOUtils.closeQuietly(body);
        }
        return result;
    }
}
