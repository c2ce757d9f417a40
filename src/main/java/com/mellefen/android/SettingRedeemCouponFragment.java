/*
 * Lets the user type a purchase code in the settings bar and redeem it for books. On Done, input
 * longer than five characters shows a spinner, clears the box and sends the user id and code to
 * RedeemCopounApi once AWS has initialised, and the API reports back through CouponRedeemListener.
 * On success the returned JSON array replaces the user's books in VariableStore, and the bar
 * closes with a book refresh. On failure the spinner is hidden and an error dialog shows the
 * message.
 */
package com.mellefen.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.AWSStartupHandler;
import com.amazonaws.mobile.client.AWSStartupResult;
import com.mellefen.android.fragments.UserInputTextView;
import com.mellefen.api.RedeemCopounApi;
import com.mellefen.calculation.VariableStore;
import com.mellefen.data.Book;
import com.mellefen.interfaces.CouponRedeemListener;
import com.mellefen.interfaces.SettingItemListener;
import com.mellefen.interfaces.TextEditClickListener;
import com.mellefen.share.DialogueAlerts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingRedeemCouponFragment extends Fragment implements TextEditClickListener, CouponRedeemListener{

    SharedPreferences sharedPref;
    Context context;
    FragmentManager fragmentManager;

    /**
     * Holds the code read on Done; the AWS callback reads it later, after the box itself has been
     * cleared.
     */
    String string_input;

    /**
     * Created anew for each submission, with this fragment passed for both constructor arguments.
     */
    RedeemCopounApi redeemCopounApi;

    UserInputTextView inputTextView;

    SettingItemListener settingItemListener;

    public SettingRedeemCouponFragment(Context context, FragmentManager fragmentManager, SettingItemListener settingItemListener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.settingItemListener = settingItemListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_redeem_coupon, container, false);

        sharedPref = context.getSharedPreferences("myPrefPrivate", Context.MODE_PRIVATE);

        inputTextView = new UserInputTextView(context, "کد خرید", getResources().getString(R.string.icon_shop),
                InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE, Gravity.CENTER, true);
        inputTextView.setListener(this);
        fragmentManager.beginTransaction().add(R.id.input_framework, inputTextView).commit();

        showKeyboard();

        return rootView;
    }

    @Override
    public void coupon_Successful(String listString) {
        try{
            // The spinner is hidden before parsing, so it goes away even when the JSON cannot be
            // parsed and the rest of the block is skipped.
            settingItemListener.hideSpinner();
            List<Book> books = new ArrayList<>();
            JSONArray book_list = new JSONArray(listString);
            for(int i = 0; i < book_list.length(); i++){
                JSONObject book_json = book_list.getJSONObject(i);
                books.add(new Book(book_json));
            }
            // Books are stored before updateBooks runs, so the refresh sees the new list.
            VariableStore.getInstance().setUserBooks(books);

            settingItemListener.hideSettingBar();
            settingItemListener.updateBooks();
        }
        catch (Exception e){

        }
    }

    @Override
    public void coupon_Failed(String message) {
        // The spinner shown in onDoneClicked is hidden here on the failure path.
        settingItemListener.hideSpinner();
        DialogueAlerts.showErrorMessage(getContext(), message);
    }

    @Override
    public void onDoneClicked() {

        string_input = inputTextView.getInput();

        // Codes of five characters or fewer are rejected locally without a network call, e.g.
        // "AB12C" shows the error while "AB12CD" is sent.
        if(string_input.length() > 5){

            settingItemListener.showSpinner();
            // The box is cleared only after its text has been copied into string_input.
            inputTextView.clearInput();
            inputTextView.clearError();
            closeKeyboard();

            redeemCopounApi = new RedeemCopounApi(this, this);
            AWSMobileClient.getInstance().initialize(getContext(), new AWSStartupHandler() {
                @Override
                public void onComplete(AWSStartupResult awsStartupResult) {
                    redeemCopounApi.callCloudLogic(VariableStore.getInstance().getUserId(), string_input);
                }
            }).execute();
        }
        else{
            inputTextView.setError();
        }
    }

    public void showKeyboard(){
        inputTextView.showKeyboard();
    }

    public void closeKeyboard(){
        inputTextView.dismissKeyboard();
    }
}
