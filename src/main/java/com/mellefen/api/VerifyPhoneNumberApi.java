/*
 * Sends a phone number and a code to a cloud verification endpoint through an API Gateway client,
 * and stores the returned key and phone in package-visible fields. Construction sets up the mobile
 * client, a Cognito credentials provider and the generated client. callCloudLogic builds a JSON
 * POST and runs it on a new thread. code and phoneNumber change only later, and only if the reply
 * parses; nothing tells the caller when that has happened.
 */
package com.mellefen.api;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobile.api.ids0yb1vcfm5.VerifyNumberClient;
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

public class VerifyPhoneNumberApi {
    private Context context;
    private VerifyNumberClient apiClient;
    /**
     * code starts empty but phoneNumber starts null, so a caller reading both before any reply
     * sees different defaults.
     */
    String code = "";
    String phoneNumber;
    public VerifyPhoneNumberApi(Context context) {
        // Initializes the shared AWSMobileClient with this context on every construction, before
        // the credentials and client are built.
        AWSMobileClient.getInstance().initialize(context).execute();
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                "us-east-1:00000000-0000-0000-0000-000000000000",
                Regions.US_EAST_1
        );
        // Builds the generated client, which signs each request with the Cognito credentials.
        this.apiClient = new ApiClientFactory()
                .credentialsProvider(credentialsProvider)
                .build(VerifyNumberClient.class);
        this.context = context;
    }
    public void callCloudLogic(String phone_number ,String ran_code) {

        try{
            // Both values are inserted between literal quotes exactly as given; e.g. phone 0912
            // and code 00042 give {"code": "00042","phone_number": "0912"}.
            final String body = "{\"code\": \""+ran_code+"\",\"phone_number\": \""+phone_number+"\"}";
            byte[] content = body.getBytes(StringUtils.UTF8);
            // Create a map for any query parameters needed by the Lambda function.
            final Map<String, String> parameters = new HashMap<>();
            // Every call sends the same lang=en_US query parameter.
            parameters.put("lang", "en_US");
            final Map<String, String> headers = new HashMap<>();
            // The request is named after the generated client's simple class name and is posted to
            // the root path.
            ApiRequest localRequest = new ApiRequest(apiClient.getClass().getSimpleName())
                    .withPath("/")
                    .withHttpMethod(HttpMethodName.valueOf("POST"))
                    .withHeaders(headers)
                    .addHeader("Content-Type", "application/json")
                    .withParameters(parameters);
            // Only set body if it has content.
            if (body.length() > 0) {
                // The length header counts UTF-8 bytes, not characters.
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
                        // This blocking call is the reason the request runs on its own thread.
                        final ApiResponse response = apiClient.execute(request);
                        final InputStream responseContentStream = response.getContent();
                        if (responseContentStream != null) {
                            final String responseData = IOUtils.toString(responseContentStream);

                            if (responseData != null && responseData.length() > 0) {
                                try {
                                    // The reply must be a JSON object whose "key" and "phone"
                                    // fields are strings, and double quotes are stripped from
                                    // each. code is set before phoneNumber, so a reply without
                                    // "phone" still updates code. JSON errors are dropped without
                                    // notice.
                                    JSONObject mainObject = new JSONObject(responseData);
                                    code = mainObject.getString("key").replace("\"", "");
                                    phoneNumber = mainObject.getString("phone").replace("\"", "");
                                } catch (JSONException e) {

                                }
                            }
                        }
                    } catch (Exception e) {
                        // Network or stream failures are only printed, and code and phoneNumber
                        // keep their previous values.
                        e.printStackTrace();
                    }
                }
            }).start();

        }
        catch (Exception e){

        }



    }
}
