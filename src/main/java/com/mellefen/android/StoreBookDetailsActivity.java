/*
 * Shows one store book, passed in the launching intent under the "book" extra, and lets the user
 * add it to the shopping basket. Details come from the local cache in BookDownloadManager when
 * present; otherwise GetBookPartialDetailsApi is called after AWS startup. showMoreDetials then
 * parses the text into the Book and renders the age group and summary. Tapping the shopping area
 * sets an error message in VariableStore for a book already owned or already in the basket;
 * otherwise it adds the book and flags it as new, and every outcome leaves the screen.
 */
package com.mellefen.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.AWSStartupHandler;
import com.amazonaws.mobile.client.AWSStartupResult;
import com.mellefen.android.fragments.BookCoverView;
import com.mellefen.api.GetBookPartialDetailsApi;
import com.mellefen.calculation.VariableStore;
import com.mellefen.data.Book;
import com.mellefen.share.BookDownloadManager;

public class StoreBookDetailsActivity extends AppCompatActivity {

    BookCoverView bookCoverView;
    TextView title_text, sub_title_text, age_group, details_text;
    Book book;
    Button back_button;


    LinearLayout shopping_layout;

    private GetBookPartialDetailsApi bookPartialDetailsApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_book_details_view);

        title_text = findViewById(R.id.title_text);
        sub_title_text = findViewById(R.id.sub_title_text);
        age_group = findViewById(R.id.age_group);
        details_text = findViewById(R.id.details_text);

        back_button = findViewById(R.id.back_button);

        if(VariableStore.getInstance().isRightToLeft()){
            back_button.setText(R.string.icon_forward_page);
        }

        shopping_layout = findViewById(R.id.shopping_layout);

        Intent intent = getIntent();
        // Without a book extra the field stays null, and the title views are hidden further down.
        if (intent.getSerializableExtra("book")!=null){
            book = (Book) intent.getSerializableExtra("book");

            BookDownloadManager bookDownloadManager = new BookDownloadManager(this);
            String details = bookDownloadManager.getBookDetails(book.book_id);

            // matches with an empty pattern is true only for an empty string, so a null or empty
            // cached value triggers the remote fetch.
            if(details!=null && !details.matches("")){
                showMoreDetials(details);
            }else{
                bookPartialDetailsApi = new GetBookPartialDetailsApi(this);
                // The API call is made inside onComplete, so it runs only after the mobile client
                // has finished starting.
                AWSMobileClient.getInstance().initialize(this, new AWSStartupHandler() {
                    @Override
                    public void onComplete(AWSStartupResult awsStartupResult) {

                        bookPartialDetailsApi.callCloudLogic(book.book_id);
                    }

                }).execute();

            }

        }

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        shopping_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Owned books are checked before the basket, so a book already bought gives the
                // purchase message even if it is also in the basket. String.matches treats the
                // searched id as a regular expression that must cover the whole id, which acts as
                // equality for ids without pattern characters.
                for(Book o_book: VariableStore.getInstance().getUserBooks()){
                    if(o_book.book_id.matches(book.book_id)){
                        VariableStore.getInstance().setErrorMessage("کتاب را قبلا خریداری کرده اید.");
                        onBackPressed();
                        return;
                    }
                }

                for(Book o_book: VariableStore.getInstance().getShoppingBasket().getBooks()){
                    if(o_book.book_id.matches(book.book_id)){
                        VariableStore.getInstance().setErrorMessage("کتاب را قبلا اضافه کرده اید.");
                        onBackPressed();
                        return;
                    }
                }
                // The new-book flag and any error message are left in VariableStore rather than
                // shown here; this screen only closes.
                VariableStore.getInstance().getShoppingBasket().addBook(book);
                VariableStore.getInstance().setNewBookAdded(true);
                onBackPressed();
            }
        });

        if(book!=null){
            // The cover is added as a fragment; the age group and summary stay empty until the
            // details arrive.
            bookCoverView = new BookCoverView(book);
            getSupportFragmentManager().beginTransaction().add(R.id.book_image_fragment, bookCoverView).commit();
            title_text.setText(book.book_title);
            sub_title_text.setText(book.book_subtitle);
        }else{
            title_text.setVisibility(View.INVISIBLE);
            sub_title_text.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each line is a label span in the textColour resource followed by the value in white; both
     * age_range and details_body must be non-null here.
     */
    private void loadDetails(Book book){
        String word1 = "گروه سنی: ";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString titleSpan = new SpannableString(word1);
        titleSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textColour)), 0, word1.length(), 0);
        builder.append(titleSpan);

        SpannableString age_range_span = new SpannableString(book.age_range);
        age_range_span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, book.age_range.length(), 0);
        builder.append(age_range_span);

        age_group.setText(builder, TextView.BufferType.SPANNABLE);



        String word2 = "خلاصه؛ ";
        builder = new SpannableStringBuilder();
        titleSpan = new SpannableString(word2);

        titleSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textColour)), 0, word2.length(), 0);
        builder.append(titleSpan);

        // Line breaks stored as <br> tags become newlines before display.
        String details_body = book.details_body.replace("<br>", "\n");

        SpannableString details_body_span = new SpannableString(details_body);
        details_body_span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, details_body.length(), 0);
        builder.append(details_body_span);

        details_text.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Any exception from parsing or rendering is swallowed, so bad text stops the rendering
     * without a crash; a null argument does nothing.
     */
    public void showMoreDetials(String bodyString){
        // load age group and details into the book and show them
        if(bodyString!=null) {
            try {
                book.loadPartialDetails(bodyString);

                loadDetails(book);

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same direction-aware slide as the cart screen.
        super.onBackPressed();
        if(VariableStore.getInstance().isRightToLeft()){
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }else{
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        }
    }
}
