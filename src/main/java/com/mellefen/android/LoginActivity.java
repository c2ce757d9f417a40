/*
 * Runs a two-step login tracked by status. In step 0 the input must be a phone number. A
 * five-digit code is then made, and once the AWS client starts, the number and code go to
 * VerifyPhoneNumberApi, while the input fragment is swapped for a code field. In step 1 the typed
 * code is compared with the locally made one. On a match, CreateUserApi is asked to create the
 * user, the number is stored as phone_number in preferences and as the VariableStore user id, and
 * the home screen opens with it as user_id. Both the keyboard's done action and the confirm button
 * lead to onDoneClicked.
 */
package com.mellefen.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.AWSStartupHandler;
import com.amazonaws.mobile.client.AWSStartupResult;
import com.mellefen.android.fragments.UserInputTextView;
import com.mellefen.api.CreateUserApi;
import com.mellefen.api.VerifyPhoneNumberApi;
import com.mellefen.calculation.ShareCalculation;
import com.mellefen.calculation.VariableStore;
import com.mellefen.interfaces.TextEditClickListener;

/**
 * Two-step login: the phone number, then the code texted to it.
 */
public class LoginActivity extends AppCompatActivity implements TextEditClickListener {

    SharedPreferences sharedPref;
    VerifyPhoneNumberApi verifyPhoneNumberApi;
    CreateUserApi createUserApi;

    /**
     * The code made in step 0. Step 1 checks the input against this local copy, not against the
     * backend.
     */
    String rand_number;

    // 0 while asking for the phone number, 1 while asking for the verification code
    int status = 0;

    String phone_number;

    UserInputTextView inputTextView;
    Button confirm_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sharedPref = getSharedPreferences("myPrefPrivate", Context.MODE_PRIVATE);

        // The field takes digits only and shows a Done action. This activity is its listener, so
        // pressing done calls onDoneClicked.
        inputTextView = new UserInputTextView(this, "شماره تلفن", getResources().getString(R.string.icon_smart_phone),
                InputType.TYPE_CLASS_NUMBER, EditorInfo.IME_ACTION_DONE, Gravity.CENTER, true);
        inputTextView.setListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.input_framework, inputTextView).commit();
        inputTextView.showKeyboard();

        confirm_button = findViewById(R.id.confirm_button);
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClicked();
            }
        });
    }

    @Override
    public void onDoneClicked() {
        String input = inputTextView.getInput();

        if (status == 0) {
            if (ShareCalculation.isPhoneNumber(input)) {
                phone_number = input;
                // The code is fixed before the asynchronous send, so the code that is sent and the
                // code that is checked are the same string.
                rand_number = ShareCalculation.generateRandomFiveDigits();
                AWSMobileClient.getInstance().initialize(this, new AWSStartupHandler() {
                    @Override
                    public void onComplete(AWSStartupResult awsStartupResult) {
                        verifyPhoneNumberApi = new VerifyPhoneNumberApi(LoginActivity.this);
                        verifyPhoneNumberApi.callCloudLogic(phone_number, rand_number);
                    }
                }).execute();

                // The code field replaces the number field at once, without waiting for the send.
                // inputTextView is reassigned so later getInput calls read the code field.
                inputTextView = new UserInputTextView(this, "کد فعال سازی", getResources().getString(R.string.icon_sms), InputType.TYPE_CLASS_NUMBER,
                        EditorInfo.IME_ACTION_DONE, Gravity.CENTER, true);
                inputTextView.setListener(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.input_framework, inputTextView).commit();

                // status becomes 1 only after a valid number. An invalid one leaves it at 0 and
                // marks the field.
                status++;
            } else {
                inputTextView.setError();
            }
        } else {
            // matches treats rand_number as a pattern, but five plain digits match only the same
            // five digits: "12345" accepts only "12345".
            if (input.matches(rand_number)) {
                AWSMobileClient.getInstance().initialize(this, new AWSStartupHandler() {
                    @Override
                    public void onComplete(AWSStartupResult awsStartupResult) {
                        createUserApi = new CreateUserApi(LoginActivity.this);
                        createUserApi.callCloudLogic(phone_number, "");
                    }
                }).execute();
                // The number is saved without waiting for CreateUserApi's answer. confirmLogout
                // removes this same key.
                sharedPref.edit().putString("phone_number", phone_number).apply();
                VariableStore.getInstance().setUserId(phone_number);
                inputTextView.dismissKeyboard();

                Intent myIntent = new Intent(this, HomeScreenActivity.class);
                myIntent.putExtra("user_id", phone_number);
                startActivity(myIntent);
                // Finishing removes the login screen from the stack, so back from home does not
                // return here.
                finish();
            } else {
                inputTextView.setError();
            }
        }
    }
}
