/*
 * Collects the buyer's name, address and postcode, sends the basket total to the ZarinPal gateway,
 * and on return records the purchase through a cloud call. onCreate builds the three input
 * fragments and also runs payment verification on the launching intent's data, so the same screen
 * both starts a payment and receives its result. goPayment validates the fields and then calls
 * pay_zarin, which saves the entered details into the VariableStore singleton and starts the
 * gateway; after a successful verification, log_payment reads them back. The is_under_payment flag
 * blocks a second payment request until a failed request, a verification result or onResume clears
 * it.
 */
package com.mellefen.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.AWSStartupHandler;
import com.amazonaws.mobile.client.AWSStartupResult;
import com.mellefen.android.fragments.UserInputTextView;
import com.mellefen.api.AddBookToUsersApi;
import com.mellefen.calculation.ShareCalculation;
import com.mellefen.calculation.VariableStore;
import com.mellefen.data.Book;
import com.mellefen.data.ShoppingBasket;
import com.mellefen.interfaces.TextEditClickListener;
import com.mellefen.share.DialogueAlerts;
import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;
import com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import java.util.List;

public class ShoppingCartAddressInputActivity extends AppCompatActivity implements TextEditClickListener {

    UserInputTextView nameInput;
    UserInputTextView addressInput;
    UserInputTextView postcodeInput;
    Button back_button;
    Button payment_button;

    AddBookToUsersApi addBookToUsersApi;
    ProgressDialog progress;

    /**
     * Set by goPayment before a request starts and cleared on a failed request, on any
     * verification result, and in onResume when VariableStore has no successful payment recorded;
     * while it is true, further taps do nothing.
     */
    boolean is_under_payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_cart_address_input_view);

        back_button = findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if(VariableStore.getInstance().isRightToLeft()){
            back_button.setText(R.string.icon_forward_page);
        }

        payment_button = findViewById(R.id.payment_button);
        payment_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPayment();
            }
        });

        // Name and address take text and move focus onward with the keyboard action; the postcode
        // field takes digits, ends with a done action and is the only field wired to
        // onDoneClicked.
        nameInput = new UserInputTextView(this, getResources().getString(R.string.first_last_name), getResources().getString(R.string.icon_profile), InputType.TYPE_CLASS_TEXT,EditorInfo.IME_ACTION_NEXT,Gravity.RIGHT,false);
        addressInput = new UserInputTextView(this, getResources().getString(R.string.address_word), getResources().getString(R.string.icon_home),InputType.TYPE_CLASS_TEXT,EditorInfo.IME_ACTION_NEXT,Gravity.RIGHT,false);
        postcodeInput = new UserInputTextView(this, getResources().getString(R.string.postcode_word), getResources().getString(R.string.icon_post),InputType.TYPE_CLASS_NUMBER,EditorInfo.IME_ACTION_DONE,Gravity.CENTER,false);
        postcodeInput.setListener(this);

        // Each fragment goes into its own container in the layout with a separate transaction.
        getSupportFragmentManager().beginTransaction().add(R.id.name_framework,nameInput).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.address_framework,addressInput).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.postcode_framework,postcodeInput).commit();

        // The intent's data URI is handed to verification on every creation; the callback's
        // success flag decides between logging the purchase and showing an error dialog.
        Uri uri = this.getIntent().getData();

        ZarinPal.getPurchase(this).verificationPayment(uri, new OnCallbackVerificationPaymentListener() {

            @Override
            public void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest) {
                is_under_payment=false;
                if(isPaymentSuccess){
                    log_payment(refID);
                }else{
                    payment_failed("پرداخت به درستی انجام نشد");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the gateway without paying, a new tap may pay again.
        if(!VariableStore.getInstance().isPaymentSuccessful()){
            is_under_payment=false;
        }
    }

    @Override
    public void onDoneClicked() {
        // Pressing done on the postcode keyboard runs the same validation and payment path as the
        // button, then hides the keyboard.
        goPayment();
        postcodeInput.dismissKeyboard();
    }

    /**
     * Joins the book ids into a bracketed, comma-separated list by appending each id and a comma,
     * then replacing the final comma with a closing bracket; ids 12 and 40 give "[12,40]".
     */
    private String getShoppingItemsString(List<Book> books){

        String books_id = "[";
        for(Book book : books){
            books_id+=book.book_id+",";
        }
        books_id = books_id.substring(0, books_id.length() - 1)+"]";
        return books_id;
    }

    private void goPayment() {
        // The request goes ahead only if the postcode is numeric and exactly 10 characters long
        // and both name and address are longer than 3 characters; otherwise the fields are checked
        // one by one below and marked with setError, so several can be flagged in one tap.
        if(!ShareCalculation.isStringNumeric(postcodeInput.getInput()) || postcodeInput.getInput().length() != 10 || nameInput.getInput().length()<=3 || addressInput.getInput().length()<=3){

            if(!ShareCalculation.isStringNumeric(postcodeInput.getInput()) || postcodeInput.getInput().length() != 10 ){
                postcodeInput.setError();
            }

            if(nameInput.getInput().length()<=3){
                nameInput.setError();
            }
            if( addressInput.getInput().length()<5){
                addressInput.setError();
            }

        }else{
            // The flag keeps a second tap from opening another payment while one is in progress.
            if(!is_under_payment){
                is_under_payment=true;
                pay_zarin();
            }

        }
    }

    private void pay_zarin() {

        // The entered details are stored in VariableStore before the gateway opens, because
        // log_payment reads them from there after the verification callback, not from the input
        // fields.
        VariableStore.getInstance().setUser_name(nameInput.getInput());
        VariableStore.getInstance().setUser_address(addressInput.getInput());
        VariableStore.getInstance().setUser_postcode(postcodeInput.getInput());

        ShoppingBasket shoppingBasket = VariableStore.getInstance().getShoppingBasket();
        ZarinPal purchase    = ZarinPal.getPurchase( this );
        PaymentRequest payment = ZarinPal.getPaymentRequest();
            payment.setMerchantID( "YOUR_MERCHANT_ID" );
        // The basket total is divided by 10 before it is sent, so a total of 250000 goes out as
        // 25000.
        payment.setAmount(shoppingBasket.getTotalPricee()/10);
        payment.isZarinGateEnable(true);
        payment.setDescription("خرید داستان شب تاب");
            payment.setCallbackURL( "return://shabtaabzarinpalpayment" );
            // The stored user id is sent as the payer's mobile number.
            payment.setMobile(VariableStore.getInstance().getUserId());

        purchase.startPayment(payment, new OnCallbackRequestPaymentListener() {

            @Override
            public void onCallbackResultPaymentRequest( int status, String authority, Uri paymentGatewayUri, Intent intent) {
                // Only status 100 launches the gateway intent; any other status clears
                // is_under_payment so the user can retry, and shows a toast.
                if (status == 100) {
                    startActivity( intent );
                } else {
                    is_under_payment=false;
                    Toast.makeText
                            ( getApplicationContext(), "Your Payment Failure :("
                                    , Toast.LENGTH_LONG ).show();
                }
            }
        });
    }


    private void log_payment(String refID) {
        // Creates the API client with this activity, then starts the AWS mobile client and makes
        // the cloud call only once startup completes. The call passes the user id, the bracketed
        // book id list, the stored name, address and postcode, and the gateway reference id.
        addBookToUsersApi = new AddBookToUsersApi(this);
        AWSMobileClient.getInstance().initialize(this, new AWSStartupHandler() {
            @Override
            public void onComplete(AWSStartupResult awsStartupResult) {

                addBookToUsersApi.callCloudLogic(VariableStore.getInstance().getUserId(),
                        getShoppingItemsString(VariableStore.getInstance().getShoppingBasket().getBooks()),
                        VariableStore.getInstance().getUser_name(),
                        VariableStore.getInstance().getUser_address(),
                        VariableStore.getInstance().getUser_postcode(),
                        refID);
            }

        }).execute();


        // The non-cancelable progress dialog opens right after startup is begun and stays until
        // payment_successful or payment_failed dismisses it.
        progress=new ProgressDialog(this);
        progress.setTitle("در حال پردازش");
        progress.setMessage("لطفا کمی صبر کنید...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

    }

    public void payment_successful(){
        // Expects progress to exist, so this must follow log_payment. It records success in
        // VariableStore, which also stops onResume from clearing is_under_payment, and then leaves
        // the screen.
        progress.dismiss();
        VariableStore.getInstance().setPaymentSuccessful(true);
        onBackPressed();
    }

    public void payment_failed(String message){
        // The null check lets this run from the verification callback before any progress dialog
        // has been created.
        if(progress!=null){
            progress.dismiss();
        }

        DialogueAlerts.showErrorMessage(this,message);
    }

    @Override
    public void onBackPressed() {
        // Picks the slide animation by layout direction so the screen exits toward the matching
        // side.
        super.onBackPressed();
        if(VariableStore.getInstance().isRightToLeft()){
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }else{
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        }
    }
}
