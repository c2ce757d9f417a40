/*
 * Asks an API for data about a given device and keeps the answer in the private preferences.
 * callCloudLogic posts a signed JSON body that names the device, and runs the request on a worker
 * thread. The worker reads statusCode and body from the reply envelope. When the status is exactly
 * 200, it stores the body under device_metrix_json, still on that worker thread.
 */
package com.mellefen.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobile.api.id7so37cd9nl.GetDeviceAttachmentUrlClient;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.regions.Regions;
import com.amazonaws.util.IOUtils;
import com.amazonaws.util.StringUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceAttachmentUrlApi {
    /**
     * Cleared at the start of each worker run, so only the current reply can make it 200.
     */
    String statusCode = "";
    /**
     * Raw body text from the last parsed reply; it is not cleared between calls.
     */
    String bodyString = "";

    private GetDeviceAttachmentUrlClient apiClient;
    private Activity activity;

    /**
     * Takes a plain Activity, which supplies the context for the client, the credentials and the
     * preferences.
     */
    public GetDeviceAttachmentUrlApi(Activity activity) {
        AWSMobileClient.getInstance().initialize(activity).execute();

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                activity,
                "us-east-1:00000000-0000-0000-0000-000000000000",
                Regions.US_EAST_1);

        apiClient = new ApiClientFactory()
                .credentialsProvider(credentialsProvider)
                .build(GetDeviceAttachmentUrlClient.class);
        this.activity = activity;
    }

    /**
     * Returns at once; the result reaches the preferences later, from the worker thread.
     */
    public void callCloudLogic(String device) {
        try {
            // JSONObject.quote escapes the device text and adds the quotes, so a"b gives
            // {"device": "a\"b"}.
            String body = "{\"device\": " + JSONObject.quote(device) + "}";

            final byte[] content =
                    body.getBytes(StringUtils.UTF8);

            // Request parameters
            final Map<String, String> parameters = new HashMap<>();
            parameters.put("lang", "en_US");

            // No headers defined
            final Map<String, String> headers = new HashMap<>();

            // Use components to create the request
            ApiRequest localRequest =
                    new ApiRequest(apiClient.getClass().getSimpleName())
                            .withPath("/")
                            .withHttpMethod(HttpMethodName.valueOf("POST"))
                            .withHeaders(headers)
                            .addHeader("Content-Type", "application/json")
                            .withParameters(parameters);

            // Only set body if it has content.
            if (body.length() > 0) {
                // The length header counts the UTF-8 bytes of the body.
                localRequest = localRequest
                        .addHeader("Content-Length", String.valueOf(content.length))
                        .withBody(content);
            }
            final ApiRequest request = localRequest;
            new Thread(new Runnable() {
                public void run() {
                    statusCode = "";
                    try {

                        // The network call runs here, off the UI thread; any exception is logged
                        // and nothing is stored.
                        final ApiResponse response = apiClient.execute(request);
                        // Check the response
                        final InputStream responseContentStream = response.getContent();
// Check for content
                        if (responseContentStream != null) {
                            final String responseData = IOUtils.toString(responseContentStream);
                            if (responseData != null && responseData.length() > 0) {

                                try {
                                    JSONObject mainObject = new JSONObject(responseData);
                                    // Quote marks are stripped from the status, so a value of
                                    // "\"200\"" becomes 200 and passes the check below.
                                    statusCode = mainObject.getString("statusCode").replace("\"", "");
                                    bodyString = mainObject.getString("body");

                                } catch (JSONException e) {
                                }

                            }
                        }
                        // A failed or non-200 reply leaves any value saved by an earlier call in
                        // place.
                        if (statusCode.matches("200")) {
                            // The preference is written from the worker thread; apply only
                            // schedules the disk write, so this step does not wait on storage.
                            SharedPreferences sharedPref = activity.getSharedPreferences("myPrefPrivate", Context.MODE_PRIVATE);
                            sharedPref.edit().putString("device_metrix_json", bodyString).apply();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                }
            }).start();

        } catch (Exception e) {

        }
    }

}
