/*
 * Keeps app-wide state in one lazily created instance: the two media players, the user id and
 * profile fields, the shopping basket, the user's books, and flags that screens pass to one
 * another. Everything is plain fields, so it lasts only as long as the process. The getters hand
 * out the held objects themselves, so a change made through the basket or the book list is seen by
 * every caller.
 */
package com.mellefen.calculation;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import com.mellefen.data.Book;
import com.mellefen.data.ShoppingBasket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's in-memory state, shared by all screens through getInstance().
 */
public class VariableStore {
    /**
     * AppTest sets this to null by reflection before each test, so each test starts with fresh
     * state.
     */
    private static VariableStore instance;

    private MediaPlayer backgroundPlayer;
    private MediaPlayer mediaPlayer;
    private String userId;
    /**
     * The basket and the book list start empty rather than null. A setter can still replace them
     * with null.
     */
    private ShoppingBasket shoppingBasket = new ShoppingBasket();
    private List<Book> userBooks = new ArrayList<>();
    private boolean newBookAdded;
    private String errorMessage;
    private boolean paymentSuccessful;
    /**
     * The test shows the default attach screen's close setting this, and the attach screen below
     * clearing it when it resumes, so the flag fires once.
     */
    private boolean goBackLibrary;
    private boolean boodDownloaded;
    private String user_name;
    private String user_address;
    private String user_postcode;

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances. Every
     * later call returns the same object.
     */
    public static synchronized VariableStore getInstance() {
        if (instance == null)
            instance = new VariableStore();
        return instance;
    }

    /**
     * Computed from the current default locale on each call, never cached, so a change of locale
     * takes effect immediately.
     */
    public boolean isRightToLeft() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public MediaPlayer getBackgroundPlayer() { return backgroundPlayer; }
    public void setBackgroundPlayer(MediaPlayer backgroundPlayer) { this.backgroundPlayer = backgroundPlayer; }
    public MediaPlayer getMediaPlayer() { return mediaPlayer; }
    public void setMediaPlayer(MediaPlayer mediaPlayer) { this.mediaPlayer = mediaPlayer; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public ShoppingBasket getShoppingBasket() { return shoppingBasket; }
    public void setShoppingBasket(ShoppingBasket shoppingBasket) { this.shoppingBasket = shoppingBasket; }
    public List<Book> getUserBooks() { return userBooks; }
    public void setUserBooks(List<Book> userBooks) { this.userBooks = userBooks; }
    public boolean isNewBookAdded() { return newBookAdded; }
    public void setNewBookAdded(boolean newBookAdded) { this.newBookAdded = newBookAdded; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public boolean isPaymentSuccessful() { return paymentSuccessful; }
    public void setPaymentSuccessful(boolean paymentSuccessful) { this.paymentSuccessful = paymentSuccessful; }
    public boolean isGoBackLibrary() { return goBackLibrary; }
    public void setGoBackLibrary(boolean goBackLibrary) { this.goBackLibrary = goBackLibrary; }
    public boolean isBoodDownloaded() { return boodDownloaded; }
    public void setBoodDownloaded(boolean boodDownloaded) { this.boodDownloaded = boodDownloaded; }
    public String getUser_name() { return user_name; }
    public void setUser_name(String user_name) { this.user_name = user_name; }
    public String getUser_address() { return user_address; }
    public void setUser_address(String user_address) { this.user_address = user_address; }
    public String getUser_postcode() { return user_postcode; }
    public void setUser_postcode(String user_postcode) { this.user_postcode = user_postcode; }
}
