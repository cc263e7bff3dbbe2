/*
 * Sends a push notification to FCM topics by posting the same notification and data payload once
 * per batch of topics. Each batch is written as an "in topics" condition joined with ||. Requests
 * are enqueued on HttpDownloader's shared client, and the one shared callback only logs failures
 * and closes response bodies; nothing is returned to the caller.
 */
package com.velbevik.api;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import com.velbevik.http.HttpRequests;
import com.velbevik.download.HttpDownloader;
import com.velbevik.tools.AppUtils;

public final class TopicNotifier {

    public static void sendTopicNotification(String title,
                                             String body,
                                             String voyageId,
                                             ArrayList<String> topics,
                                             String threadId) {
        try {
            // An empty list sends nothing; a null list throws here and is caught and logged below.
            if (topics.isEmpty()) return;

            JSONObject main = new JSONObject();
            JSONObject notification = new JSONObject();
            notification.put("body", body);
            notification.put("title", title);
            notification.put("voyageID", voyageId);
            notification.put("threadID", threadId);

            JSONObject data = new JSONObject();
            data.put("voyageID", voyageId);
            data.put("threadID", threadId);

            main.put("notification", notification);
            main.put("data", data);

            Callback onResponse = new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppUtils.logThrowable(e, false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody body = response.body();
                    if (body != null) IOUtils.closeQuietly(body);
                }
            };

            int size = topics.size();

            ArrayList<String> topicChunks = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                topicChunks.add(topics.get(i));

                // Flushes after index 4, after every fourth index from there, and at the last
                // index: ten topics go out as batches of 5, 4 and 1, and a single topic goes out
                // as one batch.
                if (i > 0 && i % 4 == 0 || i == size - 1) {
                    // With topics a and b the condition reads 'a' in topics || 'b' in topics,
                    // keeping the format's surrounding spaces.
                    StringBuilder condition = new StringBuilder(String.format(" '%s' in topics ", topicChunks.get(0)));
                    int chunkSize = topicChunks.size();

                    for (int j = 1; chunkSize > 1 && j < chunkSize; j++) {
                        condition.append(String.format(" || '%s' in topics ", topicChunks.get(j)));
                    }

                    // main is reused for every batch; condition is overwritten and serialized into
                    // mainStr before the next batch changes it.
                    main.put("condition", condition.toString());

                    //building POST request
                    String mainStr = main.toString();
                    RequestBody requestBody = RequestBody.create(HttpRequests.JSON_TYPE, mainStr);

                    Request req = new Request.Builder()
                            .url("https://fcm.googleapis.com/fcm/send")
                            .post(requestBody)
                            .addHeader("Authorization", "key=YOUR_FCM_SERVER_KEY")
                            .build();

                    HttpDownloader.getClient().newCall(req).enqueue(onResponse);
                    // Clearing starts the next batch empty, so no topic is sent twice.
                    topicChunks.clear();
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }
}
