/*
 * A single labelled text-field fragment whose input type, IME action, gravity, icon and title are
 * fixed at construction and applied once the view is inflated. Callers may act before the view
 * exists, so setInput and showKeyboard record their request in fields that onCreateView later
 * applies. Typing clears the red look set by setError, and the Done action is forwarded to the
 * listener. getInput returns the text after ShareCalculation.convertToEnglish.
 */
package com.mellefen.android.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mellefen.android.R;
import com.mellefen.calculation.ShareCalculation;
import com.mellefen.interfaces.TextEditClickListener;

public class UserInputTextView extends Fragment {
    TextView title_text, icon_text;
    RelativeLayout input_layout;
    EditText input_number;
    /**
     * Text held by setInput before the view exists; onCreateView copies it into the field.
     */
    String details_text = "";
    String icon;
    String title;
    int inputType, imeOptions, gravity;
    /**
     * showKeyboard is set by showKeyboard() when it is called before the view exists, and
     * onCreateView acts on it.
     */
    boolean hidetitle, showKeyboard;
    TextEditClickListener listener;
    Context context;

    public UserInputTextView(Context context, String title, String icon, int inputType, int imeOptions, int gravity, boolean hidetitle)
    {
        this.icon = icon;
        this.title = title;
        this.context = context;
        this.inputType = inputType;
        this.imeOptions = imeOptions;
        this.gravity = gravity;
        this.hidetitle = hidetitle;
    }

    public void setListener(TextEditClickListener textEditClickListener)
    {
        listener = textEditClickListener;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View rootView = inflater.inflate(
                R.layout.user_input_fragment, container, false
        );
        title_text = (TextView) rootView.findViewById(R.id.title_text);
        input_layout = (RelativeLayout) rootView.findViewById(R.id.input_layout);
        input_number = (EditText) rootView.findViewById(R.id.input_number);
        icon_text = (TextView) rootView.findViewById(R.id.icon_text);

        input_number.setInputType(inputType);
        input_number.setImeOptions(imeOptions);
        input_number.setGravity(gravity);
        input_number.setText(details_text);
        icon_text.setText(icon);
        title_text.setText(title);
        // With hidetitle the title shows as a gray hint inside the field instead of as a label.
        // clearError restores this same dark background.
        if (hidetitle) {
            title_text.setVisibility(View.GONE);
            input_layout.setBackgroundResource(R.drawable.round_corner_dark_background);
            input_number.setHint(title);
            input_number.setHintTextColor(getResources().getColor(R.color.grayColour));
        }

        if (showKeyboard) {
            // Simulate a tap on the field so the soft keyboard opens
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    input_number.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    input_number.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200);
        }

        input_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit resets the error look; clearError picks the background that matches
                // hidetitle.
                clearError();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        input_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is consumed; returning false for other actions lets the default
                // handling run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (listener != null)
                        listener.onDoneClicked();
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * Uses views found in onCreateView, so it must not be called before the view exists.
     */
    public void setError() {
        icon_text.setTextColor(Color.RED);
        input_layout.setBackgroundResource(R.drawable.round_corner_red_border);
    }

    public void clearError() {
        icon_text.setTextColor(ContextCompat.getColor(context, R.color.greenColour));
        if (hidetitle)
            input_layout.setBackgroundResource(R.drawable.round_corner_dark_background);
        else
            input_layout.setBackgroundResource(R.drawable.round_corner);
    }

    public void clearInput() {
        input_number.setText("");
    }

    /**
     * Callers get the converted form from ShareCalculation.convertToEnglish, not the raw field
     * text.
     */
    public String getInput() {
        return ShareCalculation.convertToEnglish(input_number.getText().toString());
    }

    /**
     * Before onCreateView the value waits in details_text; afterwards it goes straight to the
     * field.
     */
    public void setInput(String input) {
        if (input_number == null)
            details_text = input;
        else
            input_number.setText(input);
    }

    /**
     * Needs the field's window token, so it works only once the view is attached.
     */
    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input_number.getWindowToken(), 0);
    }

    /**
     * After the view exists this only requests focus; before that it sets the flag so onCreateView
     * opens the keyboard with a simulated tap.
     */
    public void showKeyboard() {
        if (input_number != null)
            input_number.requestFocus();
        else
            showKeyboard = true;
    }
}
