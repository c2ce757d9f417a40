/*
 * Shows the title and cover of the Book passed in the intent, starts the AWS client, then has
 * GetBookFullDetailsApi fetch the full book while it drives the progress bar. The two outcomes
 * arrive through the public methods: showMoreDetials opens the attach screen with the same book
 * and closes this one, and failed_download shows the message and brings back the retry button.
 * Going back sets the API object's cancel flag before leaving. Every slide animation is mirrored
 * when the locale reads right to left.
 */
package com.mellefen.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.AWSStartupHandler;
import com.amazonaws.mobile.client.AWSStartupResult;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.mellefen.api.GetBookFullDetailsApi;
import com.mellefen.calculation.VariableStore;
import com.mellefen.data.Book;
import com.mellefen.share.DialogueAlerts;
import com.mellefen.share.PhotoDownloadManager;

/**
 * Downloads a book with its page photos and sounds, then leads on to the attach screen.
 */
public class LibraryBookDownloadActivity extends AppCompatActivity {

    Book book;
    Button back_button, retry_button;
    TextView title_text;
    ImageView book_image;
    CircleProgressBar progress_bar;
    GetBookFullDetailsApi getBookFullDetailsApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_book_download_view);

        back_button = findViewById(R.id.back_button);
        // In a right-to-left locale, back points the other way, so the button shows the
        // forward-page icon.
        if (VariableStore.getInstance().isRightToLeft()) {
            back_button.setText(R.string.icon_forward_page);
        }
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        retry_button = findViewById(R.id.retry_button);
        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        title_text = findViewById(R.id.title_text);
        book_image = findViewById(R.id.book_image);
        progress_bar = findViewById(R.id.progress_bar);

        // The caller must put a Book under "book". Without one, book is null and the next line
        // throws.
        book = (Book) getIntent().getSerializableExtra("book");
        title_text.setText(book.book_title);
        new PhotoDownloadManager(this).showPhoto(book_image, book);

        // One API object is made and kept, so retries reuse it and onBackPressed sets cancel on
        // the same instance that is downloading.
        getBookFullDetailsApi = new GetBookFullDetailsApi(this);
        startDownload();
    }

    private void startDownload() {
        // Hides retry and zeroes the bar before each attempt, so a retry starts from a clean
        // state. The request goes out only after AWSMobileClient reports that it has initialized.
        retry_button.setVisibility(View.GONE);
        progress_bar.setProgress(0);
        AWSMobileClient.getInstance().initialize(this, new AWSStartupHandler() {
            @Override
            public void onComplete(AWSStartupResult awsStartupResult) {
                getBookFullDetailsApi.callCloudLogic(book.book_id, progress_bar);
            }
        }).execute();
    }

    /**
     * The body argument is not used here. finish removes this screen from the back stack, so going
     * back from the attach screen skips it. The transition is set after finish so the next screen
     * slides in from the reading side.
     */
    public void showMoreDetials(String body) {
        Intent myIntent = new Intent(this, LibraryAttachDeviceActivity.class);
        myIntent.putExtra("book", book);
        startActivity(myIntent);
        finish();
        if (VariableStore.getInstance().isRightToLeft()) {
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        } else {
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }

    public void failed_download(String message) {
        // A download cancelled by going back ends here too, after the screen is gone.
        if (isFinishing())
            return;
        DialogueAlerts.showErrorMessage(this, message);
        // Retry is visible only after a failure, and startDownload hides it again.
        retry_button.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The flag is set before the activity closes, so a result that arrives later reaches
        // failed_download after the screen has started finishing.
        getBookFullDetailsApi.cancel = true;
        super.onBackPressed();
        if (VariableStore.getInstance().isRightToLeft()) {
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        }
    }
}
