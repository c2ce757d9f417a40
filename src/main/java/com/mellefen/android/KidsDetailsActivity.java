/*
 * Lets the user enter a child's name, gender and Persian-calendar birthday, and keeps them in the
 * private "myPrefPrivate" preferences. onCreate reads the stored values to prefill the radio
 * group, the date button and the name-input fragment. The date picker saves the birthday as soon
 * as a date is chosen, while name and gender are saved only when the confirm button is pressed.
 * Gender is tracked in kids_gender by the radio callback, and onResume leaves the screen at once
 * if VariableStore's downloaded flag is set, clearing that flag first.
 */
package com.mellefen.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.mellefen.android.fragments.UserInputTextView;
import com.mellefen.calculation.ShareCalculation;
import com.mellefen.calculation.VariableStore;
import com.mellefen.interfaces.TextEditClickListener;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;

public class KidsDetailsActivity extends AppCompatActivity implements TextEditClickListener {

    Button back_button , date_picker_button;
    /**
     * Gender code: 0 means nothing stored or chosen, 1 is the girl button and 2 the boy button,
     * the same mapping used in onCreate and oneRadioButtonClicked.
     */
    int kids_gender;
    String kids_name , kids_birthday ;
    Button confirm_button ;
    RadioGroup radio_group;
    SharedPreferences sharedPref ;
    private boolean isError = false ;
    LinearLayout top_layouts;
    PersianDatePickerDialog picker;
    UserInputTextView inputTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kids_details);
        // The same preference file name is read by LibraryAttachDeviceActivity.
        sharedPref = getSharedPreferences("myPrefPrivate", Context.MODE_PRIVATE);
        // An empty default means no birthday yet; updateBirthday then leaves the button's layout
        // text in place.
        kids_birthday = sharedPref.getString("kids_birthday","");
        kids_name = sharedPref.getString("kids_name","");
        kids_gender = sharedPref.getInt("kids_gender",0);

        radio_group = findViewById(R.id.radio_group);

        top_layouts = findViewById(R.id.top_layouts);
        confirm_button = findViewById(R.id.confirm_button);
        date_picker_button = findViewById(R.id.date_picker_button);
        back_button = findViewById(R.id.back_button);
        // In right-to-left mode the back button gets the forward icon, matching the mirrored
        // transition in onBackPressed.
        if (VariableStore.getInstance().isRightToLeft()) {
            back_button.setText(R.string.icon_forward_page);
        }
        updateBirthday();
        // A stored 0 leaves the group unchecked; 1 checks girl, and any other positive value
        // checks boy.
        if (kids_gender > 0){
            if (kids_gender ==1){
                radio_group.check(R.id.radio_girl);
            }else {
                radio_group.check(R.id.radio_boy);
            }
        }
        // The picker is built once and reused by every date-button click; a chosen date reaches
        // the listener below.
        picker = new PersianDatePickerDialog(this)
                .setPositiveButtonString("\u062a\u0627\u06cc\u06cc\u062f")
                .setNegativeButton("لغو")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setMinYear(1380)
                .setMaxYear(-1)
                .setInitDate(1401, 1, 1)
                .setActionTextColor(getResources().getColor(R.color.greenColour))
                .setTitleType(2)
                .setShowInBottomSheet(true)
                .setListener(new PersianPickerListener() {
                    @Override
                    public void onDateSelected(PersianPickerDate persianPickerDate) {
                        // Parts are joined without zero padding, so year 1401, month 1, day 5
                        // becomes "1401/1/5".
                        kids_birthday = persianPickerDate.getPersianYear() + "/" + persianPickerDate.getPersianMonth() + "/" + persianPickerDate.getPersianDay();
                        // The birthday is written straight away, independent of the confirm
                        // button.
                        sharedPref.edit().putString("kids_birthday",kids_birthday).apply();
                        updateBirthday();
                    }

                    @Override
                    public void onDismissed() {

                    }
                });

        // The name input fragment is placed into input_framework below; its done action calls back
        // into onDoneClicked through setListener.
        inputTextView = new UserInputTextView(this, getResources().getString(R.string.ask_kids_name), getResources().getString(R.string.icon_user), InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE, Gravity.CENTER, false);

        inputTextView.setInput(kids_name);
        inputTextView.setListener(this);

        getSupportFragmentManager().beginTransaction().add(R.id.input_framework, inputTextView).commit();
        date_picker_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(kids_birthday.length() > 0){

                }
                // The picker opens whether or not a birthday is already stored.
                picker.show();
            }
        });

        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done_page_clicked();
            }
        });

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void updateBirthday(){
        // Strings of two characters or fewer, including the empty default, keep the existing
        // button text; "1401/1/5" has 8 characters, so it is passed to convertToPersian and shown.
        if (kids_birthday.length() >2 ){
            date_picker_button.setText(ShareCalculation.convertToPersian(kids_birthday));
        }
    }

    /**
     * Receives the clicked radio button; only a checked button changes kids_gender, and nothing is
     * persisted until confirm is pressed.
     */
    public void oneRadioButtonClicked(View view){
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radio_boy:
                if (checked)
                    kids_gender = 2 ;
                break;
            case R.id.radio_girl:
                if (checked)
                    kids_gender = 1 ;
                break;
        }
    }

    @Override
    public void onDoneClicked() {
        // The keyboard's done action only hides the keyboard; the typed name is read later in
        // done_page_clicked.
        inputTextView.dismissKeyboard();
    }

    /**
     * Reads the name from the fragment, writes name and gender, then leaves through onBackPressed
     * so the directional transition plays.
     */
    private void done_page_clicked(){
        kids_name = inputTextView.getInput();
        sharedPref.edit().putString("kids_name",kids_name).apply();
        sharedPref.edit().putInt("kids_gender",kids_gender).apply();
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before leaving, so the next resume of this screen does not close it
        // again; super.onBackPressed is called directly, skipping the custom transition.
        if (VariableStore.getInstance().isBoodDownloaded()){
            VariableStore.getInstance().setBoodDownloaded(false);
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The exit animation direction is mirrored for right-to-left layouts.
        super.onBackPressed();
        if (VariableStore.getInstance().isRightToLeft()) {
            overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left);
        }else {
            overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);
        }
    }
}
