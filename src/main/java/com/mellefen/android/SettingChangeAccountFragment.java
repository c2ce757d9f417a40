/*
 * Runs a two-step phone-number change inside the settings bar. In the first step the user enters a
 * phone number. The fragment then generates a five-digit code and hands the number and the code to
 * VerifyPhoneNumberApi once the AWS mobile client has initialised, and it swaps in a second input
 * box for the code. If the user types a matching code, CreateUserApi is called with the saved
 * number and the current user id from VariableStore, and the bar closes through
 * SettingItemListener. The status field decides which step each Done press belongs to, and
 * inputTextView points at the most recently added input box.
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
import com.mellefen.api.CreateUserApi;
import com.mellefen.api.VerifyPhoneNumberApi;
import com.mellefen.calculation.ShareCalculation;
import com.mellefen.calculation.VariableStore;
import com.mellefen.interfaces.SettingItemListener;
import com.mellefen.interfaces.TextEditClickListener;

public class SettingChangeAccountFragment extends Fragment implements TextEditClickListener{

    SharedPreferences sharedPref;

    Context context;
    FragmentManager fragmentManager;
    VerifyPhoneNumberApi verifyPhoneNumberApi;
    CreateUserApi createUserApi;

    /**
     * Five-digit code generated in the first step; the second step compares the typed input
     * against it, and it is set before status becomes 1.
     */
    String rand_number;

    // 0 while asking for the phone number, 1 while asking for the verification code
    int status = 0;
    /**
     * Count of wrong codes entered in step two; only reaching exactly 3 hides the settings bar.
     */
    int inputWrong = 0;

    /**
     * Raw text read on the latest Done press; the asynchronous verification callback reads it when
     * AWS initialisation completes.
     */
    String string_input_numbere;
    /**
     * Number accepted in step one, kept apart from string_input_numbere because the step-two input
     * overwrites that field before CreateUserApi runs.
     */
    String phone_number;

    UserInputTextView inputTextView;

    SettingItemListener settingItemListener;

    /**
     * The context, fragment manager and listener are supplied by the caller, and the manager is
     * used to place input boxes into R.id.input_framework.
     */
    public SettingChangeAccountFragment(Context context, FragmentManager fragmentManager, SettingItemListener settingItemListener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.settingItemListener = settingItemListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_change_account_option, container, false);

        sharedPref = context.getSharedPreferences("myPrefPrivate", Context.MODE_PRIVATE);

        // First-step box with a numeric keyboard, a Done action and centred text; through
        // setListener its Done press calls back onDoneClicked.
        inputTextView = new UserInputTextView(context, "شماره تلفن", getResources().getString(R.string.icon_smart_phone),
                InputType.TYPE_CLASS_NUMBER, EditorInfo.IME_ACTION_DONE, Gravity.CENTER, true);
        inputTextView.setListener(this);
        fragmentManager.beginTransaction().add(R.id.input_framework, inputTextView).commit();
        showKeyboard();

        return rootView;
    }

    @Override
    public void onDoneClicked() {

        String input = inputTextView.getInput();
        string_input_numbere = input;

        if(status == 0){
            // ShareCalculation.isPhoneNumber decides validity; an invalid number marks the box
            // with an error and leaves status at 0, so the next Done press retries step one.
            if(ShareCalculation.isPhoneNumber(input)){
                phone_number = string_input_numbere;

                inputTextView.clearError();
                rand_number = ShareCalculation.generateRandomFiveDigits();
                // The API call runs only inside onComplete, after AWSMobileClient initialisation,
                // while the UI switch below goes ahead without waiting for it.
                AWSMobileClient.getInstance().initialize(context, new AWSStartupHandler() {
                    @Override
                    public void onComplete(AWSStartupResult awsStartupResult) {
                        verifyPhoneNumberApi = new VerifyPhoneNumberApi(context);
                        verifyPhoneNumberApi.callCloudLogic(string_input_numbere, rand_number);
                    }
                }).execute();

                // A new code box is added to the same container rather than replacing the old
                // fragment, and inputTextView is repointed so that later getInput calls read the
                // code.
                inputTextView = new UserInputTextView(context,"کد فعال سازی", getResources().getString(R.string.icon_sms), InputType.TYPE_CLASS_NUMBER,
                        EditorInfo.IME_ACTION_DONE, Gravity.CENTER, true);
                inputTextView.setListener(this);
                fragmentManager.beginTransaction().add(R.id.input_framework, inputTextView).commit();

                // Moving to status 1 sends every later Done press to the code branch.
                status++;
            }
            else{
                inputTextView.setError();
            }
        }
        else{
            // String.matches treats rand_number as a regular expression that must match the whole
            // input; with five plain digits that is an exact comparison, e.g. code 40718 accepts
            // only 40718.
            if(input.matches(rand_number)){
                AWSMobileClient.getInstance().initialize(context, new AWSStartupHandler() {
                    @Override
                    public void onComplete(AWSStartupResult awsStartupResult) {
                        // phone_number supplies the step-one number here, because
                        // string_input_numbere now holds the code.
                        createUserApi = new CreateUserApi(getActivity());
                        createUserApi.callCloudLogic(phone_number, VariableStore.getInstance().getUserId());
                    }
                }).execute();
                // The bar is hidden straight away, without waiting for CreateUserApi.
                settingItemListener.hideSettingBar();
                closeKeyboard();
            }
            else{
                inputTextView.setError();
                inputWrong++;
                // Misses one and two leave the box open with its error shown; only the third miss
                // closes the bar.
                if(inputWrong == 3){
                    settingItemListener.hideSettingBar();
                    closeKeyboard();
                }
            }
        }
    }

    public void showKeyboard(){
        inputTextView.showKeyboard();
    }

    public void closeKeyboard(){
        inputTextView.dismissKeyboard();
    }
}
