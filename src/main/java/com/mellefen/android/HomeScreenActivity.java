/*
 * Runs the app's main screen: three tab fragments that update_screen swaps into fragment_container
 * according to page_status, plus an overlay (gray_top_button and setting_view) into which
 * showSettingBar loads setting or basket fragments. Book data travels as JSON strings. onCreate
 * loads cached copies from the "myPrefPrivate" preferences and asks the cloud APIs for fresh data
 * once AWSMobileClient has started, while updateBookList and updateUserBooks parse the strings
 * into BookCategory and Book objects for the store and library fragments. The VariableStore
 * singleton carries state shared across screens: the basket, the text direction, and flags that
 * onStart and onResume check and clear.
 */
package com.mellefen.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.AWSStartupHandler;
import com.amazonaws.mobile.client.AWSStartupResult;
import com.mellefen.api.GetAllBooksApi;
import com.mellefen.api.GetBooksOfUserApi;
import com.mellefen.api.GetDeviceAttachmentUrlApi;
import com.mellefen.calculation.VariableStore;
import com.mellefen.data.Book;
import com.mellefen.data.BookCategory;
import com.mellefen.data.ShoppingBasket;
import com.mellefen.interfaces.BookItemClickListener;
import com.mellefen.interfaces.SettingItemListener;
import com.mellefen.share.BackgroundMusicManager;
import com.mellefen.share.BookDownloadManager;
import com.mellefen.share.DialogueAlerts;
import com.mellefen.share.SettingSupports;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeScreenActivity extends AppCompatActivity implements BookItemClickListener, SettingItemListener {


    /**
     * The three tab fragments are built once in onCreate and reused each time update_screen
     * replaces the container's content, so any state a fragment holds survives tab switches.
     */
    private StoreFragment storeFragment;
    private LibraryFragment libraryFragment;
    private SettingFragment settingFragment;
    /**
     * Starts at 2, so the first update_screen in onCreate shows the library. Only shop_tab's
     * listener sets it to 1, and onCreate hides that button.
     */
    private int page_status = 2;//1 store, 2 library, 3 setting


    Button shop_tab;
    Button library_tab;
    Button setting_tab;
    TextView title_page_text;
    FrameLayout fragment_container;
    RelativeLayout top_layouts;
    /**
     * These stay null until showSettingBar opens the matching tab, and each call replaces them
     * with a new instance; hideSettingBar null-checks them before closing the keyboard.
     */
    SettingChangeAccountFragment settingChangeAccountFragment;
    SettingSelectMusicFragment settingSelectMusicFragment;
    SettingRedeemCouponFragment settingRedeemCouponFragment;
    View gray_top_button;
    LinearLayout setting_view;
    FrameLayout setting_fragment_container;
    Button setting_back_button;
    /**
     * Built near the end of onCreate as non-cancelable; hideSpinner and hideSettingBar null-check
     * it before dismissing.
     */
    ProgressDialog progress;
    Button baskeet_button;
    private GetAllBooksApi allBooksApi;
    private GetBooksOfUserApi userBooksApi;
    String user_id;
    /**
     * Latest raw JSON for the user's books and the full catalogue. updateUserBooks and
     * updateBookList overwrite them, and deleteAllBooks reads the user list.
     */
    String userBookBodyString;
    String allBookBodyString;
    SharedPreferences sharedPref;

    /**
     * onBackPressed passes Back to the default handling only while this is true.
     */
    private boolean shouldAllowBack = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        storeFragment = new StoreFragment(this);
        libraryFragment = new LibraryFragment(this);
        settingFragment = new SettingFragment(this);
        allBooksApi = new GetAllBooksApi(this);
        userBooksApi = new GetBooksOfUserApi(this);

        // updateBooks, update_screen and onResume reread the same "myPrefPrivate" file, so the name
        // must stay identical.
        sharedPref = this.getSharedPreferences("myPrefPrivate", MODE_PRIVATE);
        // An empty string means no phone number is stored; it is still passed to the user-books
        // call.
        user_id = sharedPref.getString("phone_number", "");
        allBookBodyString = sharedPref.getString("bodyString", "");
        // The callback reads allBookBodyString when it runs and passes true when the cached
        // catalogue is empty, because matches("") holds only for an empty string.
        AWSMobileClient.getInstance().initialize(this, new AWSStartupHandler() {
            @Override
            public void onComplete(AWSStartupResult awsStartupResult) {
                allBooksApi.callCloudLogic(allBookBodyString.matches(""));
            }
        }).execute();

        // Loaded before the second initialize so that its callback and the book_version check
        // below both see the cached list.
        userBookBodyString = sharedPref.getString("userBooksString", "");


        AWSMobileClient.getInstance().initialize(this, new AWSStartupHandler() {
            @Override
            public void onComplete(AWSStartupResult awsStartupResult) {
                userBooksApi.callCloudLogic(user_id, userBookBodyString.matches(""));
            }
        }).execute();


        // A stored version of 0 or less clears every downloaded book body once and then stores 1,
        // so this branch does not run again on later launches.
        int book_version = sharedPref.getInt("book_version", 1);
        if (book_version <= 0) {
            deleteAllBooks();
            sharedPref.edit().putInt("book_version", 1).apply();
        }

        // The layout must be inflated before any findViewById below; otherwise those calls return
        // null.
        setContentView(R.layout.activity_home_screen);
        shop_tab = (Button) findViewById(R.id.shop_button);
        shop_tab.setVisibility(View.GONE);
        library_tab = (Button) findViewById(R.id.library_button);
        setting_tab = (Button) findViewById(R.id.setting_button);
        title_page_text = (TextView) findViewById(R.id.title_page_text);
        fragment_container = (FrameLayout) findViewById(R.id.fragment_container);
        top_layouts = (RelativeLayout) findViewById(R.id.top_layouts);
        gray_top_button = findViewById(R.id.gray_top_button);
        setting_view = (LinearLayout) findViewById(R.id.setting_view);
        setting_fragment_container = (FrameLayout) findViewById(R.id.setting_fragment_container);
        setting_back_button = (Button) findViewById(R.id.setting_back_button);
        // In right-to-left mode the back button shows the forward icon, so the arrow still points
        // toward the previous screen.
        if (VariableStore.getInstance().isRightToLeft()) {
            setting_back_button.setText(R.string.icon_forward_page);
        }
        baskeet_button = (Button) findViewById(R.id.baskeet_button);

        gray_top_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSettingBar();
            }
        });

        // Taps on the overlay itself act only while the basket overlay is showing: they open the
        // cart and then close the overlay.
        setting_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isShowingBasketOverlayout) {
                    moveToShoppingCart();
                    hideSettingBar();
                }
            }
        });


        // Runs after the views are bound and the fragments are built, because update_screen
        // recolors the tab buttons and replaces the container content.
        update_screen();


        shop_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page_status = 1;
                update_screen();
            }
        });

        library_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page_status = 2;
                update_screen();
            }
        });

        setting_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page_status = 3;
                update_screen();
            }
        });

        // Hides only the two overlay views. Unlike hideSettingBar, it leaves the basket flag,
        // keyboard, music and spinner as they are.
        setting_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gray_top_button.setVisibility(View.GONE);
                setting_view.setVisibility(View.GONE);
            }
        });

        baskeet_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty basket makes the button do nothing.
                if (VariableStore.getInstance().getShoppingBasket().getTotalBookCount() > 0) {
                    moveToShoppingCart();
                }

            }
        });

        String device_metrix_json = sharedPref.getString("device_metrix_json", "");
        // A stored value shorter than two characters counts as missing, e.g. "" (length 0)
        // triggers the device lookup but "[]" (length 2) does not.
        if (device_metrix_json.length() < 2) {
            GetDeviceAttachmentUrlApi getDeviceAttachmentUrlApi = new GetDeviceAttachmentUrlApi(this);
            getDeviceAttachmentUrlApi.callCloudLogic(SettingSupports.getDeviceName());
        }


        progress = new ProgressDialog(this);
        progress.setMessage("لطفا کمی صبر کنید...");
        progress.setCancelable(false);

        // ask for the kid's details when none are stored yet
        int kids_gender = sharedPref.getInt("kids_gender", 0);
        if (kids_gender == 0) {
            showKidsDetailsScreen();
        }


    }


    /**
     * Opens the cart with a slide matching the text direction. overridePendingTransition must
     * follow startActivity to affect that transition.
     */
    private void moveToShoppingCart() {
        Intent myIntent = new Intent(this, ShoppingCartActivity.class);
        startActivity(myIntent);
        if (VariableStore.getInstance().isRightToLeft()) {
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        } else {
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }


    @Override
    public void showSpinner() {
        progress.show();
    }

    @Override
    public void hideSpinner() {
        if (progress != null)
            progress.dismiss();
    }

    /**
     * Closes the overlay and undoes what the overlay may have started. It resets the basket flag,
     * dismisses the keyboard of any open account or coupon fragment, stops background music and
     * dismisses the spinner.
     */
    @Override
    public void hideSettingBar() {
        isShowingBasketOverlayout = false;
        gray_top_button.setVisibility(View.GONE);
        setting_view.setVisibility(View.GONE);

        // This switches the icon only to full; in the shown code only onResume, after a successful
        // payment, sets it back to empty.
        if (VariableStore.getInstance().getShoppingBasket().getTotalBookCount() > 0) {
            baskeet_button.setText(R.string.icon_full_basket);
        }

        // hide keyboard if it is open
        if (settingChangeAccountFragment != null) {
            settingChangeAccountFragment.closeKeyboard();
        }

        if (settingRedeemCouponFragment != null) {
            settingRedeemCouponFragment.closeKeyboard();
        }

        BackgroundMusicManager.stop();

        // hide the spinner
        if (progress != null) {
            progress.dismiss();
        }
    }


    @Override
    public void onStoreBookClick(Book book) {
        // pop up book detail page

        Intent myIntent = new Intent(this, StoreBookDetailsActivity.class);
        myIntent.putExtra("book", book);
        startActivity(myIntent);
        if (VariableStore.getInstance().isRightToLeft()) {
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        } else {
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }

    @Override
    public void onLibraryBookClick(Book book) {

        // determine if the book is already fully downloaded on the device
        BookDownloadManager bookDownloadManager = new BookDownloadManager(this);
        // A null or empty stored body means the book is not downloaded. That sends it to the
        // download screen; otherwise it goes to the attach-to-device screen.
        String full_book = bookDownloadManager.getFullBook(book.book_id);
        if (full_book != null && !full_book.matches("")) { // it is already downloaded, so pop up attach to device


            Intent myIntent = new Intent(this, LibraryAttachDeviceActivity.class);
            myIntent.putExtra("book", book);
            startActivity(myIntent);

        } else {
            Intent myIntent = new Intent(this, LibraryBookDownloadActivity.class);
            myIntent.putExtra("book", book);
            startActivity(myIntent);
        }

        // The slide direction is chosen the same way for whichever of the two activities was just
        // started.
        if (VariableStore.getInstance().isRightToLeft()) {
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        } else {
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }

    }


    /**
     * Stores listString before parsing, so even input that fails to parse becomes the cached
     * catalogue. Any exception is swallowed and the store keeps its old content; e.g. "" throws at
     * the JSONArray step, while "[]" passes an empty category list.
     */
    public void updateBookList(String listString) {

        try {
            allBookBodyString = listString;
            List<BookCategory> categories = new ArrayList<BookCategory>();

            JSONArray category_list = new JSONArray(listString);
            for (int i = 0; i < category_list.length(); i++) {
                JSONObject category = category_list.getJSONObject(i);
                BookCategory bookCategory = new BookCategory(category);

                categories.add(bookCategory);
            }

            storeFragment.updateScreen(categories);
        } catch (Exception exception) {
        }
    }


    /**
     * Builds the whole list before publishing it. VariableStore gets the books before the library
     * fragment, and one malformed entry aborts both updates.
     */
    public void updateUserBooks(String listString) {

        try {
            userBookBodyString = listString;
            List<Book> books = new ArrayList<Book>();

            JSONArray book_list = new JSONArray(listString);
            for (int i = 0; i < book_list.length(); i++) {

                JSONObject book_json = book_list.getJSONObject(i);
                Book book = new Book(book_json);
                books.add(book);
            }
            VariableStore.getInstance().setUserBooks(books);
            libraryFragment.updateScreen(books);

        } catch (Exception exception) {
        }
    }

    @Override
    public void updateBooks() {
        // Rereads the preferences instead of using the field, so it picks up a list that other
        // code has saved under "userBooksString".
        SharedPreferences sharedPref = getSharedPreferences("myPrefPrivate", MODE_PRIVATE);
        userBookBodyString = sharedPref.getString("userBooksString", "");
        updateUserBooks(userBookBodyString);


    }


    /**
     * Resets all three tab colors first and then highlights only the active tab, so a previously
     * active tab never stays green.
     */
    private void update_screen() {
        // set white buttons
        shop_tab.setTextColor(getResources().getColor(R.color.textColour));
        library_tab.setTextColor(getResources().getColor(R.color.textColour));
        setting_tab.setTextColor(getResources().getColor(R.color.textColour));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();


        if (page_status == 1) {
            shop_tab.setTextColor(getResources().getColor(R.color.greenColour));
            title_page_text.setText(R.string.store);
            transaction.replace(R.id.fragment_container, storeFragment);
        } else if (page_status == 2) {
            library_tab.setTextColor(getResources().getColor(R.color.greenColour));
            title_page_text.setText(R.string.library);
            transaction.replace(R.id.fragment_container, libraryFragment);
        } else if (page_status == 3) {
            setting_tab.setTextColor(getResources().getColor(R.color.greenColour));
            title_page_text.setText(R.string.setting);
            transaction.replace(R.id.fragment_container, settingFragment);
        }

        // Each tab switch goes on the back stack, so Back undoes switches one at a time before
        // leaving the activity. The first screen shown is not a switch.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null)
            transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();


        // The store reuses the in-memory catalogue string, while the library rereads the
        // preferences. The setting tab loads no book data.
        if (page_status == 1) {
            updateBookList(allBookBodyString);
        } else if (page_status == 2) {
            SharedPreferences sharedPref = getSharedPreferences("myPrefPrivate", MODE_PRIVATE);
            userBookBodyString = sharedPref.getString("userBooksString", "");
            updateUserBooks(userBookBodyString);
        }


    }


    /**
     * Codes outside those handled below do nothing. Each overlay code builds a fresh fragment and
     * pushes it on the back stack, so Back pops the overlay content one step at a time.
     */
    public void showSettingBar(int which_tab) {
// 0 change account info, 1 select music, 2 share mellefen, 200 shopping cart, 220 redeem coupon
        if (which_tab == 0 || which_tab == 1 || which_tab == 220 || which_tab == 200) {
            // Made visible first so that case 200 below can override it to INVISIBLE; INVISIBLE
            // still keeps its layout space.
            setting_back_button.setVisibility(View.VISIBLE);

            gray_top_button.setVisibility(View.VISIBLE);
            setting_view.setVisibility(View.VISIBLE);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (which_tab == 220) {
                settingRedeemCouponFragment = new SettingRedeemCouponFragment(this, getSupportFragmentManager(), this);
                transaction.replace(R.id.setting_fragment_container, settingRedeemCouponFragment);
            } else if (which_tab == 0) {
                settingChangeAccountFragment = new SettingChangeAccountFragment(this, getSupportFragmentManager(), this);
                transaction.replace(R.id.setting_fragment_container, settingChangeAccountFragment);
            } else if (which_tab == 1) {
                settingSelectMusicFragment = new SettingSelectMusicFragment(this);
                transaction.replace(R.id.setting_fragment_container, settingSelectMusicFragment);
            } else if (which_tab == 200) {
                // This flag makes taps on setting_view open the cart until hideSettingBar clears
                // it.
                isShowingBasketOverlayout = true;
                setting_back_button.setVisibility(View.INVISIBLE);
                ShoppingBasketFragmeent shoppingBasketFragmeent = new ShoppingBasketFragmeent();
                transaction.replace(R.id.setting_fragment_container, shoppingBasketFragmeent);
            }

            transaction.addToBackStack(null);

            // Commit the transaction
            transaction.commit();
        } else if (which_tab == 2) {
            String website_url = "https://cafebazaar.ir/app/com.mellefen.MellefenApplication";
            String shareBody1 = "اپلیگیشن شب تاب را دانلود کنید و یک تجربه هیجان انگیز برای قصه شب داشته باشید";
            // Shares a fixed promotional text and store link as plain text through the system
            // chooser.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody1 + "\n" + website_url);
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "اپلیگیشن شب تاب");
            startActivity(Intent.createChooser(sharingIntent, "اشتراک گذاری"));
        } else if (which_tab == 3) { // child details
            // show pop up
            showKidsDetailsScreen();

        } else if (which_tab == 4) { // delete all books
            deleteAllBooks();
        } else if (which_tab == 5) { // Email to us
            SettingSupports.sendEmail(this);
        } else if (which_tab == 6) { // Rate mellefen
            SettingSupports.jumpToCafeBazar(this);
        } else if (which_tab == 7) { // Log out
            DialogueAlerts.confirmLogout(this);
        }
    }

    /**
     * Set only by showSettingBar(200) and cleared only by hideSettingBar; the setting_view tap
     * handler checks it.
     */
    boolean isShowingBasketOverlayout = false;

    private void showKidsDetailsScreen() {
        Intent myIntent = new Intent(this, KidsDetailsActivity.class);
        startActivity(myIntent);
    }

    /**
     * Clears each downloaded book by saving an empty body. onLibraryBookClick's check then routes
     * that book to the download screen. An empty or invalid list string throws and is swallowed,
     * and a bad entry stops the loop with earlier books already cleared.
     */
    private void deleteAllBooks() {

        try {
            BookDownloadManager bookDownloadManager = new BookDownloadManager(this);
            JSONArray book_list = new JSONArray(userBookBodyString);
            for (int i = 0; i < book_list.length(); i++) {
                JSONObject book_json = book_list.getJSONObject(i);
                Book book = new Book(book_json);


                String full_book = bookDownloadManager.getFullBook(book.book_id);
                if (full_book != null && !full_book.matches("")) {
                    bookDownloadManager.saveFullBook(book.book_id, "");
                }

            }
        } catch (Exception exception) {
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

        // A book added elsewhere opens the basket overlay once; the flag is cleared right after so
        // later restarts do not reopen it.
        if (VariableStore.getInstance().isNewBookAdded()) {
            showSettingBar(200);
            VariableStore.getInstance().setNewBookAdded(false);
        }

        String errorMessage = VariableStore.getInstance().getErrorMessage();
        // A pending error is shown once and then cleared. If the basket still holds books, the
        // basket overlay is opened as well.
        if (errorMessage != null && !VariableStore.getInstance().getErrorMessage().matches("")) {


            DialogueAlerts.showErrorMessage(this, VariableStore.getInstance().getErrorMessage());
            VariableStore.getInstance().setErrorMessage(null);

            if (VariableStore.getInstance().getShoppingBasket().getBooks().size() > 0) {
                showSettingBar(200);
            }
        }

    }

    @Override
    public void onBackPressed() {
        if (shouldAllowBack) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // if the payment was successful, then refresh the users book list
        if (VariableStore.getInstance().isPaymentSuccessful()) {
            SharedPreferences sharedPref = getSharedPreferences("myPrefPrivate", MODE_PRIVATE);
            userBookBodyString = sharedPref.getString("userBooksString", "");// get from memory
            updateUserBooks(userBookBodyString);
            VariableStore.getInstance().setShoppingBasket(new ShoppingBasket()); // empty the shopping basket when payment has completed
            baskeet_button.setText(R.string.icon_empty_basket);
            VariableStore.getInstance().setPaymentSuccessful(false);
        }
    }
}
