/*
 * Sends a purchase to a cloud endpoint and reports the outcome to the address-input activity. The
 * constructor initialises the mobile client and builds an API Gateway client signed through a
 * Cognito credentials provider. callCloudLogic posts the order as JSON on a new thread and copies
 * the reply's statusCode and body into fields. A UI-thread task then either saves the body as
 * userBooksString and calls payment_successful, or calls payment_failed with the body.
 */
package com.mellefen.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobile.api.idlpm8oz6d92.AddBookToUsereClient;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.regions.Regions;
import com.amazonaws.util.IOUtils;
import com.amazonaws.util.StringUtils;
import com.mellefen.android.ShoppingCartAddressInputActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddBookToUsersApi {
    private AddBookToUsereClient apiClient;
    /**
     * Set from the reply's statusCode with quote marks removed; left empty when the call fails.
     */
    String statusCode = "";
    /**
     * Carries the reply body on success, or the message that payment_failed shows.
     */
    String bodyString = "";
    ShoppingCartAddressInputActivity activity;

    // constructor
    public AddBookToUsersApi(ShoppingCartAddressInputActivity activity) {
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

        // The factory generates an implementation of the client interface whose requests are
        // signed with the Cognito credentials.
        apiClient = new ApiClientFactory()
                .credentialsProvider(credentialsProvider)
                .build(AddBookToUsereClient.class);

        this.activity = activity;
    }

    public void callCloudLogic(String user_id, String book_ids, String name, String address, String postCode, String payment_id) {
        try {

            // Every value goes through String.valueOf, so a null argument is sent as the text
            // "null" instead of being left out.
            final String body = new JSONObject()
                    .put("book_id", String.valueOf(book_ids))
                    .put("user_id", String.valueOf(user_id))
                    .put("name", String.valueOf(name))
                    .put("address", String.valueOf(address))
                    .put("payment_id", String.valueOf(payment_id))
                    .put("postCode", String.valueOf(postCode))
                    .toString();

            final byte[] content = body.getBytes(StringUtils.UTF8);

            final Map<String, String> headers = new HashMap<String, String>();

            final Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("lang", "en_US");

            // The client's simple class name serves as the request's API name, and POST to path
            // "/" is the one endpoint called.
            ApiRequest localRequest = new ApiRequest(apiClient.getClass().getSimpleName())
                    .withPath("/")
                    .withHttpMethod(HttpMethodName.valueOf("POST"))
                    .withHeaders(headers)
                    .addHeader("Content-Type", "application/json")
                    .withParameters(parameters);

            // Only set body if it has content.
            if (body.length() > 0) {
                // Content-Length is the UTF-8 byte count, which exceeds body.length() when values
                // hold non-ASCII letters; e.g. a two-byte letter adds 2 bytes but 1 char.
                localRequest = localRequest
                        .addHeader("Content-Length", String.valueOf(content.length))
                        .withBody(content);
            }
            final ApiRequest request = localRequest;

            // Make network call on background thread.

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reset before each call so a 200 left by an earlier call cannot make this one
                    // look successful.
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
                                    // string still compares equal to 200.
                                    statusCode = mainObject.getString("statusCode").replace("\"","");
                                    bodyString = mainObject.getString("body");
                                }catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception exception) {
                        // A failed call leaves statusCode empty and sets the message that
                        // payment_failed shows.
                        bodyString = "امکان اتصال وجود ندارد. لطفا مجددا تلاش کنید.";
                        exception.printStackTrace();
                    }
                    // run this in ui thread
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With no regex metacharacters, matches("200") is true only for
                            // exactly 200; any other code, or the empty string after a failure,
                            // goes to payment_failed.
                            if (statusCode.matches("200")) {
                                SharedPreferences sharedPref = activity.getSharedPreferences(
                                        "myPrefPrivate",
                                        Context.MODE_PRIVATE);
                                sharedPref.edit().putString("userBooksString", bodyString).apply();
                                activity.payment_successful();
                            }
                            else
                                activity.payment_failed(bodyString);

                        }
                    });

                }
            }).start();
        } catch (Exception ex) {

        }
    }
}
