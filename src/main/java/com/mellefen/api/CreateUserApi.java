/*
 * Registers a user id with a cloud endpoint, optionally linked to a previous id. The constructor
 * builds an API Gateway client signed through Cognito. callCloudLogic posts JSON on a new thread,
 * copies the reply's statusCode and body into fields, then acts on the UI thread. Only a 200 reply
 * changes stored state; other results take no action there.
 */
package com.mellefen.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobile.api.idmsad9ve908.CreateUserClient;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.regions.Regions;
import com.amazonaws.util.IOUtils;
import com.amazonaws.util.StringUtils;
import com.mellefen.calculation.VariableStore;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateUserApi {
    private CreateUserClient apiClient;
    String statusCode = "";
    String bodyString = "";
    /**
     * Used by the UI-thread step for runOnUiThread and getSharedPreferences.
     */
    Activity activity;

    // constructor
    public CreateUserApi(Activity activity) {
        // The shared mobile client is initialised before the credentials provider and API client
        // are built.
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
                .build(CreateUserClient.class);

        this.activity = activity;
    }

    /**
     * old_user_id may be null or empty for a new user; on success it decides which preference is
     * written.
     */
    public void callCloudLogic(String user_id, String old_user_id) {
        try {

            // String.valueOf sends a null old_user_id as the text "null", though the success
            // branch still treats null as absent.
            final String body = new JSONObject()
                    .put("user_id", String.valueOf(user_id))
                    .put("old_user_id", String.valueOf(old_user_id))
                    .toString();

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
                localRequest = localRequest
                        .addHeader("Content-Length", String.valueOf(content.length))
                        .withBody(content);
            }
            final ApiRequest request = localRequest;

            // Make network call on background thread.

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reset so a 200 from an earlier call on this instance is not reused.
                    statusCode = "";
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
                            // Exact match on 200; any other value, including the empty string left
                            // by a failed call, skips every write.
                            if (statusCode.matches("200")) {
                                SharedPreferences sharedPref = activity.getSharedPreferences(
                                        "myPrefPrivate",
                                        Context.MODE_PRIVATE);
                                // With a non-empty old id, phone_number and the session's user id
                                // become the new id. Otherwise the returned body becomes userBooksString.
                                if (old_user_id != null && !old_user_id.matches("")) {
                                    sharedPref.edit().putString("phone_number", user_id).apply();
                                    // Keeps the in-memory user id in step with the stored
                                    // phone_number.
                                    VariableStore.getInstance().setUserId(user_id);
                                }
                                else {
                                    // The body is stored as-is, without parsing here.
                                    sharedPref.edit().putString("userBooksString", bodyString).apply();
                                }
                            }
                        }
                    });

                }
            }).start();
        } catch (Exception ex) {

        }
    }
}
