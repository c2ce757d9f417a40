/*
 * Fetches the whole book catalogue from a cloud endpoint and caches it. The constructor builds an
 * API Gateway client signed through Cognito. callCloudLogic posts a fixed JSON body on a new
 * thread and reads the reply's statusCode and body. On the UI thread a non-empty body is then
 * stored under bodyString in preferences. The caller's updatePage flag decides whether
 * HomeScreenActivity.updateBookList also receives that body.
 */
package com.mellefen.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobile.api.idih525jmvyi.GetAllBooksClient;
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

public class GetAllBooksApi {
    private GetAllBooksClient apiClient;
    String statusCode = "";
    String bodyString = "";
    private HomeScreenActivity activity;
    /**
     * Written by callCloudLogic and read later on the UI thread, so it holds the value from the
     * most recent call.
     */
    private boolean updatePage = false;

    // constructor
    public GetAllBooksApi(HomeScreenActivity activity) {
        AWSMobileClient.getInstance().initialize(activity).execute();

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                // context
                activity,
                // the Cognito Identity Pool ID
                "us-east-1:00000000-0000-0000-0000-000000000000",
                // the region corresponding to your identity pool
                Regions.US_EAST_1
        );

        apiClient = new ApiClientFactory()
                .credentialsProvider(credentialsProvider)
                .build(GetAllBooksClient.class);

        this.activity = activity;
    }

    /**
     * false refreshes only the cached copy; true also passes the body to the activity's list.
     */
    public void callCloudLogic(boolean updatePage) {
        try {
            this.updatePage = updatePage;
            // The request body is constant, so every call asks for the same data.
            final String body =  "{\"code\": \"1\"}";

            final byte[] content = body.getBytes(StringUtils.UTF8);

            final Map<String, String> headers = new HashMap<String, String>();

            final Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("lang", "en_US");

            ApiRequest localRequest = new ApiRequest(apiClient.getClass().getSimpleName())
                    .withPath("/")
                    .withHttpMethod(HttpMethodName.valueOf("POST"))
                    .withHeaders(headers)
                    .addHeader("Content-Type", "application/json")
                    .withParameters(parameters);

            // Only set body if it has content.
            if (body.length() > 0) {
                // For this all-ASCII body the byte count equals the string length: {"code": "1"}
                // gives Content-Length 13.
                localRequest = localRequest
                        .addHeader("Content-Length", String.valueOf(content.length))
                        .withBody(content);
            }
            final ApiRequest request = localRequest;

            // Make network call on background thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final ApiResponse response = apiClient.execute(request);

                        final InputStream responseContentStream = response.getContent();

                        // Note that this is run on a background thread.
                        if (responseContentStream != null) {
                            final String responseData =
                                    IOUtils.toString(responseContentStream);

                            if (responseData != null && responseData.length() > 0) {
                                try {
                                    JSONObject mainObject = new JSONObject(responseData);
                                    // Quote marks are stripped so a statusCode sent as a quoted
                                    // string still matches 200.
                                    statusCode = mainObject.getString("statusCode").replace("\"","");
                                    bodyString = mainObject.getString("body");
                                }catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // run this in ui thread
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Requires status 200 and a non-empty body, so a reply with an empty
                            // body does not overwrite the cached copy.
                            if (statusCode.matches("200") && bodyString != null && !bodyString.matches("")) {
                                SharedPreferences sharedPref = activity.getSharedPreferences(
                                        "myPrefPrivate",
                                        Context.MODE_PRIVATE);
                                // The raw body string is cached without being parsed into books
                                // here.
                                sharedPref.edit().putString("bodyString", bodyString).apply();

                                // The activity is updated only when the caller asked for it; the
                                // cache is written either way.
                                if (updatePage)
                                    activity.updateBookList(bodyString);
                            }
                        }
                    });

                }
            }).start();
        } catch (Exception ex) {

        }
    }
}
