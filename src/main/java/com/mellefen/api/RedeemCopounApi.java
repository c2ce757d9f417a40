/*
 * Redeems a coupon code for a user and reports the outcome to a listener on behalf of a fragment.
 * callCloudLogic passes the code through ShareCalculation.convertToEnglish and posts a signed JSON
 * request on a worker thread. The worker reads statusCode and body from the reply. Back on the UI
 * thread of the fragment's activity, a 200 body replaces the cached userBooksString preference and
 * goes to coupon_Successful. Any other result calls coupon_Failed with a fixed message.
 */
package com.mellefen.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobile.api.idbvytrlcyy5.RedeemCouponClient;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.regions.Regions;
import com.amazonaws.util.IOUtils;
import com.amazonaws.util.StringUtils;
import com.mellefen.calculation.ShareCalculation;
import com.mellefen.interfaces.CouponRedeemListener;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RedeemCopounApi {
    /**
     * Gets exactly one of its two callbacks per call, unless the fragment has lost its activity by
     * the time the reply arrives.
     */
    CouponRedeemListener listener;
    /**
     * Supplies the context for the client and the preferences, and the activity used to reach the
     * UI thread.
     */
    Fragment fragment;
    String statusCode = "";
    String bodyString = "";

    /**
     * fragment.getContext() is read here, so the fragment must be attached when this object is
     * made.
     */
    public RedeemCopounApi(Fragment fragment, CouponRedeemListener listener) {
        AWSMobileClient.getInstance().initialize(fragment.getContext()).execute();

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                fragment.getContext(),
                "us-east-1:00000000-0000-0000-0000-000000000000",
                Regions.US_EAST_1);

        apiClient = new ApiClientFactory()
                .credentialsProvider(credentialsProvider)
                .build(RedeemCouponClient.class);
        this.fragment =fragment;
        this.listener=listener;
    }

    /**
     * Returns at once; the listener is called later, on the UI thread.
     */
    public void callCloudLogic(String user_id , String coupon_id) {
        try {
            // Values are quoted so user input cannot break out of the JSON strings
            String body = "{\"user_id\": " + JSONObject.quote(user_id) + ",\"coupon_id\": "
                    + JSONObject.quote(ShareCalculation.convertToEnglish(coupon_id)) + "}";

            // Example: user u7 with coupon code 55 gives {"user_id": "u7","coupon_id": "55"} once
            // the code has passed through convertToEnglish.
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
                // The length header counts the UTF-8 bytes, which matters when the user id holds
                // non-ASCII text.
                localRequest = localRequest
                        .addHeader("Content-Length", String.valueOf(content.length))
                        .withBody(content);
            }
            final ApiRequest request = localRequest;
            new Thread(new Runnable() {
                public void run() {
                    // Reset for each run, so a failed request goes to coupon_Failed and does not
                    // repeat an earlier success.
                    statusCode = "";
                    try {

                        // The network call runs here, off the UI thread; any exception is only
                        // logged, and the failure path below is still reached.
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

                    // A fragment detached before the response arrives gets no callback, since its
                    // activity and context are read here.
                    Activity activity = fragment.getActivity();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (statusCode.matches("200")) {
                                // The reply body is stored as the user's book list under the key
                                // the books-of-user call also writes, and it is stored before the
                                // listener sees it.
                                SharedPreferences sharedPref = fragment.getContext().getSharedPreferences("myPrefPrivate", Context.MODE_PRIVATE);
                                sharedPref.edit().putString("userBooksString", bodyString).apply();
                                listener.coupon_Successful(bodyString);
                            }else {
                                // A network error, an unreadable reply and a rejected code all
                                // produce this same fixed message.
                                listener.coupon_Failed("کد وارد شده صحیح نمی باشد");
                            }
                        }
                    });

                }
            }).start();

        } catch (Exception e) {

        }
    }

    private RedeemCouponClient apiClient;
}
