/*
 * Fetches the list of books owned by a user and caches it for the home screen. callCloudLogic
 * records whether the screen should refresh, then posts a signed JSON request with the user id on
 * a worker thread. The worker parses the reply envelope into statusCode and body. On the UI
 * thread, a 200 body is written to the private preferences under userBooksString. It is also
 * passed to updateUserBooks, but only when updatePage was true.
 */
package com.mellefen.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobile.api.id0gumxsspej.GetBooksOfUserClient;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.regions.Regions;
import com.amazonaws.util.IOUtils;
import com.amazonaws.util.StringUtils;
import com.mellefen.android.HomeScreenActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetBooksOfUserApi {
    /**
     * Not cleared between calls; it changes only when a reply's envelope parses.
     */
    String statusCode = "";
    /**
     * Raw body text of the last parsed reply; the same text is cached and passed to the activity.
     */
    String bodyString = "";
    /**
     * Decides whether a successful reply also refreshes the screen, or only updates the cached
     * copy.
     */
    private boolean updatePage = false;
    HomeScreenActivity activity;

    /**
     * Starts the mobile client and builds the generated API client signed with Cognito
     * credentials.
     */
    public GetBooksOfUserApi(HomeScreenActivity activity) {
        AWSMobileClient.getInstance().initialize(activity).execute();

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                activity,
                "us-east-1:00000000-0000-0000-0000-000000000000",
                Regions.US_EAST_1);

        apiClient = new ApiClientFactory()
                .credentialsProvider(credentialsProvider)
                .build(GetBooksOfUserClient.class);
        this.activity = activity;
    }


    /**
     * Returns at once; the outcome shows up later in the preferences and, when requested, on the
     * home screen.
     */
    public void callCloudLogic(String user_id, boolean updatePage) {
        try {
            this.updatePage = updatePage;
            // Example: user_id "u7" gives the body {"user_id":"u7"}.
            String body = "{\"user_id\":\"" + user_id + "\"}";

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
                // The length header counts the encoded UTF-8 bytes, not characters.
                localRequest = localRequest
                        .addHeader("Content-Length", String.valueOf(content.length))
                        .withBody(content);
            }
            final ApiRequest request = localRequest;
            new Thread(new Runnable() {
                public void run() {

                    try {

                        // The network call runs here, off the UI thread; any exception is only
                        // logged, and the UI task is still posted.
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
                                    // "\"200\"" becomes 200.
                                    statusCode = mainObject.getString("statusCode").replace("\"", "");
                                    bodyString = mainObject.getString("body");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        // Handle failure. In this case, for simplicity, it's
                        // just logged.
                    }

                    // The preference write and the activity callback are both done on the UI
                    // thread, after the worker has finished parsing.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (statusCode.matches("200")) {
                                SharedPreferences sharedPref = activity.getSharedPreferences("myPrefPrivate", Context.MODE_PRIVATE);
                                // apply writes the preference in the background. The coupon redeem
                                // call writes this same userBooksString key, so the newest write
                                // of either call wins.
                                sharedPref.edit().putString("userBooksString", bodyString).apply();
                                // With updatePage false, the result is only cached and the screen
                                // is not told.
                                if (updatePage) {
                                    activity.updateUserBooks(bodyString);
                                }
                            }
                        }
                    });

                }
            }).start();

        } catch (Exception e) {

        }
    }

    private GetBooksOfUserClient apiClient;
}
