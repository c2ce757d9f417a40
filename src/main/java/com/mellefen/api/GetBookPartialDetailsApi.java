/*
 * Requests partial details of one book for a store details screen and, when the reply's status is
 * 200, saves them and shows them. callCloudLogic builds a signed JSON POST with the book id and
 * sends it on a new thread. The worker parses the envelope's statusCode and body into fields and
 * stores a 200 body through BookDownloadManager.saveDetails on that thread. It then hands the body
 * to showMoreDetials on the UI thread. Any other status gives the activity no callback.
 */
package com.mellefen.api;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobile.api.idc8qmg0vjlk.GetPartialDetailsOfBookClient;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.regions.Regions;
import com.amazonaws.util.IOUtils;
import com.amazonaws.util.StringUtils;
import com.mellefen.android.StoreBookDetailsActivity;
import com.mellefen.share.BookDownloadManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetBookPartialDetailsApi {
    /**
     * Reset to "" at the start of each worker run, so a failed request is not read as the 200 from
     * the call before it.
     */
    String statusCode = "";
    /**
     * Holds the raw body text from the reply envelope; it is not cleared between calls.
     */
    String bodyString = "";
    private GetPartialDetailsOfBookClient apiClient;
    private StoreBookDetailsActivity activity;

    /**
     * Starts the mobile client and builds the generated API client with Cognito credentials; the
     * activity is kept for saving and for the UI callback.
     */
    public GetBookPartialDetailsApi(StoreBookDetailsActivity activity) {
        AWSMobileClient.getInstance().initialize(activity).execute();

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                activity,
                "us-east-1:00000000-0000-0000-0000-000000000000",
                Regions.US_EAST_1);

        apiClient = new ApiClientFactory()
                .credentialsProvider(credentialsProvider)
                .build(GetPartialDetailsOfBookClient.class);
        this.activity = activity;
    }

    /**
     * Returns at once; the request, the save and the callback all happen after the worker thread
     * starts.
     */
    public void callCloudLogic(String book_id) {
        try {
            // Example: book_id "b12" gives {"book_id":"b12"}.
            String body = "{\"book_id\":\"" + book_id + "\"}";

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
                // The length header counts the encoded UTF-8 bytes of the body.
                localRequest = localRequest
                        .addHeader("Content-Length", String.valueOf(content.length))
                        .withBody(content);
            }
            final ApiRequest request = localRequest;
            new Thread(new Runnable() {
                public void run() {
                    statusCode = "";
                    try {

                        // Runs the signed request off the UI thread; an exception here is only
                        // logged and leaves statusCode at "".
                        final ApiResponse response = apiClient.execute(request);
                        // Check the response
                        final InputStream responseContentStream = response.getContent();
// Check for content
                        if (responseContentStream != null) {
                            final String responseData = IOUtils.toString(responseContentStream);
                            if (responseData != null && responseData.length() > 0) {

                                try {
                                    JSONObject mainObject = new JSONObject(responseData);
                                    // Quote marks are stripped, so a value of "\"200\"" becomes
                                    // 200 and passes the check below.
                                    statusCode = mainObject.getString("statusCode").replace("\"", "");
                                    bodyString = mainObject.getString("body");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only a 200 body is saved.
                    if (statusCode.matches("200")) {
                        // Saving happens on the worker thread before the UI task is posted, so the
                        // details are already stored when showMoreDetials runs.
                        BookDownloadManager bookDownloadManager = new BookDownloadManager(activity);
                        bookDownloadManager.saveDetails(book_id, bodyString);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // matches needs the whole text to be 200; any other value leaves the
                            // screen unchanged.
                            if (statusCode.matches("200")) {
                                activity.showMoreDetials(bodyString);
                            }
                        }
                    });
                }
            }).start();

        } catch (Exception e) {

        }
    }

}
