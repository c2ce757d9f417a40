/*
 * Sends one user's attachment JSON for a device to a cloud endpoint through an API Gateway client,
 * and keeps the reply's status and body in package-visible fields. The constructor initializes the
 * mobile client, builds a Cognito credentials provider and creates the generated client.
 * callCloudLogic then builds a POST request and runs it on a new thread. The method returns before
 * the reply arrives, so statusCode and bodyString keep their previous values (empty at first)
 * until that thread writes them.
 */
package com.mellefen.api;

import android.app.Activity;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobile.api.SetDeviceAttachmentJsonClient;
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

import org.json.JSONObject;

public class SetDeviceAttachmentJsonApi {
    Activity activity;
    /**
     * Set from the reply's "statusCode" field; it stays as it was if the reply is missing, empty
     * or lacks that field.
     */
    String statusCode = "";
    /**
     * Holds the reply's "body" field, or a fixed Persian-language message when the network call
     * itself throws.
     */
    String bodyString = "";
    private SetDeviceAttachmentJsonClient apiClient;
    public SetDeviceAttachmentJsonApi(Activity activity) {
        // Each construction initializes the shared AWSMobileClient with this activity before the
        // credentials provider and client are built.
        AWSMobileClient.getInstance().initialize(activity).execute();
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                activity,
                "us-east-1:00000000-0000-0000-0000-000000000000",
                Regions.US_EAST_1
        );
        // The factory signs requests with the Cognito credentials and returns the generated client
        // type that execute uses below.
        this.apiClient = new ApiClientFactory()
                .credentialsProvider(credentialsProvider)
                .build(SetDeviceAttachmentJsonClient.class);
        // Kept so the background thread can post back to the UI thread through runOnUiThread.
        this.activity = activity;
    }
    public void callCloudLogic(String user_id ,String device, String json_attach) {

        try{
            // JSONObject.quote escapes each value and wraps it in quotes, so json_attach is sent
            // as one JSON string, not as nested JSON; e.g. a device value a"b is sent as "a\"b".
            final String body = "{\"device\": "+JSONObject.quote(device)+",\"user_id\": "+JSONObject.quote(user_id)+",\"json_attach\": "+JSONObject.quote(json_attach)+"}";
            byte[] content = body.getBytes(StringUtils.UTF8);
            // Create a map for any query parameters needed by the Lambda function.
            final Map<String, String> parameters = new HashMap<>();
            // Every call sends the same fixed lang=en_US query parameter.
            parameters.put("lang", "en_US");
            final Map<String, String> headers = new HashMap<>();
            // The request is named after the generated client's simple class name and targets the
            // root path.
            ApiRequest localRequest = new ApiRequest(apiClient.getClass().getSimpleName())
                    .withPath("/")
                    .withHttpMethod(HttpMethodName.valueOf("POST"))
                    .withHeaders(headers)
                    .addHeader("Content-Type", "application/json")
                    .withParameters(parameters);
            // Only set body if it has content.
            if (body.length() > 0) {
                // Content-Length is the UTF-8 byte count of the body, so non-ASCII input gives a
                // larger number than body.length().
                localRequest = localRequest
                        .addHeader("Content-Length", String.valueOf(content.length))
                        .withBody(content);
            }
            final ApiRequest request = localRequest;
            // Make network call on background thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // execute blocks until the gateway answers, which is why it runs on this
                        // thread rather than the caller's.
                        final ApiResponse response = apiClient.execute(request);
                        final InputStream responseContentStream = response.getContent();
                        if (responseContentStream != null) {
                            final String responseData = IOUtils.toString(responseContentStream);

                            if (responseData != null && responseData.length() > 0) {
                                try {
                                    // The reply must be a JSON object with string fields
                                    // statusCode and body. statusCode is written first, so a reply
                                    // that lacks body still updates statusCode. A parse failure is
                                    // printed and changes neither field.
                                    JSONObject mainObject = new JSONObject(responseData);
                                    statusCode = mainObject.getString("statusCode");
                                    bodyString = mainObject.getString("body");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the call or in reading the stream replaces bodyString
                        // with a Persian-language message, and statusCode keeps its old value.
                        bodyString = "امکان اتصال وجود ندارد. لطفا مجددا تلاش کنید.";
                        e.printStackTrace();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }
            }).start();
        }
        catch (Exception e){

        }



    }
}
