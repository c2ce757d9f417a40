/*
 * Fetches a book's full details from an API Gateway endpoint for a download screen, then downloads
 * the photos and sounds of the pages it lists and saves the book locally. callCloudLogic builds a
 * signed POST with the book id and runs it on a worker thread. The worker reads statusCode and
 * body from the JSON reply into fields that downloadPages and the UI callback then share. On a
 * "200" status, the english_pages list and then the pages list are downloaded. Each step advances
 * a shared progress counter, shown on the CircleProgressBar through the UI thread, and the outcome
 * goes to showMoreDetials or failed_download on the activity.
 */
package com.mellefen.api;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobile.api.idcybksurk29.GetFullDetailsOfBookClient;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.regions.Regions;
import com.amazonaws.util.IOUtils;
import com.amazonaws.util.StringUtils;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.mellefen.android.LibraryBookDownloadActivity;
import com.mellefen.calculation.ShareCalculation;
import com.mellefen.data.Audio;
import com.mellefen.data.Page;
import com.mellefen.data.Sentence;
import com.mellefen.share.BookDownloadManager;
import com.mellefen.share.PhotoDownloadManager;
import com.mellefen.share.SoundDownloadManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GetBookFullDetailsApi {
    /**
     * Set at the start of each callCloudLogic call, before the worker starts, so it is in place
     * before updateProgress posts any value to it.
     */
    CircleProgressBar progressBar;
    /**
     * Compared with matches("200"), which needs the whole text to be exactly 200, so "200 " or
     * "2000" fail the check.
     */
    String statusCode = "";
    String bodyString = "";
    /**
     * Turns the step count into a bar value: 2 normally, and 4 once a page list fails to parse.
     */
    int progressbar_multiplier=2;
    /**
     * Step counter: it is 1 after the reply, then gains 2 for each downloaded page.
     */
    int progress = 0;
    /**
     * Set from outside by the caller; callCloudLogic resets the other fields but not this one, so
     * once true it stays true for later calls on this instance.
     */
    public boolean cancel = false;

    private LibraryBookDownloadActivity activity;

    public GetBookFullDetailsApi(LibraryBookDownloadActivity activity) {
        // Starts the mobile client with the activity context before the credentials provider and
        // the API client are built.
        AWSMobileClient.getInstance().initialize(activity).execute();

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                activity,
                "us-east-1:00000000-0000-0000-0000-000000000000",
                Regions.US_EAST_1);

        // The generated client signs its requests with credentials from the provider above; the
        // field it is stored in is declared lower down, next to updateProgress.
        apiClient = new ApiClientFactory()
                .credentialsProvider(credentialsProvider)
                .build(GetFullDetailsOfBookClient.class);
        this.activity = activity;
    }

    /**
     * Returns at once because the request runs on a new thread. progress restarts at 0 for each
     * call, statusCode at "" and progressbar_multiplier at 2. cancel is read only after all
     * downloads are done; when it is set, the activity gets failed_download instead of
     * showMoreDetials.
     */
    public void callCloudLogic(String book_id, CircleProgressBar progressBar) {
        try {
            this.progressBar = progressBar;
            progress = 0;
            statusCode = "";
            progressbar_multiplier = 2;
            // Example: book_id "b12" gives the body {"book_id":"b12"}, which is sent as UTF-8
            // bytes.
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
                // Content-Length is the UTF-8 byte count, not the character count, so ids with
                // non-ASCII characters still get the right length.
                localRequest = localRequest
                        .addHeader("Content-Length", String.valueOf(content.length))
                        .withBody(content);
            }
            final ApiRequest request = localRequest;
            // The network call and all downloads run off the UI thread; every change to the screen
            // goes through runOnUiThread.
            new Thread(new Runnable() {
                public void run() {

                    try {

                        final ApiResponse response = apiClient.execute(request);
                        // Check the response
                        final InputStream responseContentStream = response.getContent();
// Check for content
                        if (responseContentStream != null) {
                            final String responseData = IOUtils.toString(responseContentStream);
                            if (responseData != null && responseData.length() > 0) {

                                try {
                                    // The reply is an envelope: statusCode is read as text with
                                    // its quote marks stripped, so a value of "\"200\"" becomes
                                    // 200, and body is kept as a raw string for the page parsers.
                                    JSONObject mainObject = new JSONObject(responseData);
                                    statusCode = mainObject.getString("statusCode").replace("\"", "");
                                    bodyString = mainObject.getString("body");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Counts the reply as the first step, so the bar is first set to 1 × 4 =
                        // 4, before any page work starts.
                        progress++;
                        if (statusCode.matches("200")) {
                            updateProgress(progress * 4);
                            // English pages are handled first; if they fail to parse, the
                            // multiplier switches to 4 and stays at 4 for the pages pass as well.
                            downloadPages("english_pages",book_id);
                            downloadPages("pages",book_id);

                            // The book is saved only after the download calls for both lists have
                            // returned, and only when the body is longer than one character.
                            if (bodyString != null && bodyString.length() > 1) {
                                BookDownloadManager bookDownloadManager = new BookDownloadManager(activity);
                                bookDownloadManager.saveFullBook(book_id, bodyString);
                            }


                        }
                    } catch (Exception e) {
                        // After any failure in the request or the downloads, this fixed message
                        // becomes the text handed to failed_download.
                        statusCode = "";
                        bodyString = "امکان اتصال وجود ندارد. لطفا مجددا تلاش کنید.";
                        e.printStackTrace();
                        // Handle failure. In this case, for simplicity, it's
                        // just logged.
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The status and cancel are both read here on the UI thread, after the
                            // worker has finished writing them.
                            if (statusCode.matches("200") && !cancel) {
                                try {
                                    // If the activity throws while showing the details, the
                                    // exception is only logged, and failed_download is not called
                                    // for it.
                                    activity.showMoreDetials(bodyString);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // On a non-200 reply, the server's body text is passed on; after
                                // an exception, it is the fixed message set in the catch.
                                activity.failed_download(bodyString);
                            }
                        }
                    });

                }
            }).start();

        } catch (Exception e) {

        }
    }

    /**
     * Parses the list stored under keyword in bodyString. For each page it downloads the photo,
     * then each sentence sound, then the page voice if one is set. Each page adds two steps.
     * Example: with multiplier 2, progress 1 and two pages, the updates go 4, 6, 8, 10.
     */
    private void downloadPages(String keyword, String book_id){
        List<Page> pages = ShareCalculation.parsBookPages(bodyString,keyword);
        // Example: if english_pages gives null at progress 1, the pages pass with one page sends 2
        // × 4 = 8 and then 3 × 4 = 12.
        if (pages != null) {
            for (Page page : pages) {
                PhotoDownloadManager photoDownloadManager = new PhotoDownloadManager(activity);
                photoDownloadManager.downloadPhoto(page.photo_id, page.photo_url);
                progress++;
                updateProgress(progress * progressbar_multiplier);
                // A new photo manager and a new sound manager are made for each page; the sound
                // manager is shared by that page's sentence sounds and its voice.
                SoundDownloadManager soundDownloadManager = new SoundDownloadManager(activity);
                for (Sentence sound : page.getSounds()) {
                    soundDownloadManager.downloadAndSave(sound.sound_url, sound.sound_id);
                }
                if (page.voice != null && !page.voice.isEmpty()) {
                    // The voice file id joins the book and page ids, so book b12, page 3 gives
                    // b12_3.
                    soundDownloadManager.downloadAndSave(page.voice, book_id + "_" + page.page_id);
                }

                progress++;
                updateProgress(progress * progressbar_multiplier);
            }
        }else {
            // When no pages parse for this keyword, later updates of this call are scaled by 4.
            progressbar_multiplier=4;
        }

    }

    private void downloadAudios(String keyword){
        List<Audio> audios = ShareCalculation.parsBookAudios(bodyString,keyword);
        if (audios != null) {
            for (Audio audio : audios) {
                SoundDownloadManager soundDownloadManager = new SoundDownloadManager(activity);
                soundDownloadManager.downloadAndSave(audio.sound_url,audio.sound_id);
            }
        }
        progress++;
        updateProgress(progress * 2);

    }



    private GetFullDetailsOfBookClient apiClient;
    /**
     * Posts the value to the UI thread, since Android views are changed there; each call posts a
     * separate task that carries its own final number.
     */
    private void updateProgress(final int number) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(number);
            }
        });
    }

}
