/*
 * Shows instructions for attaching a device over the phone's flash, keeps the flash lit as a torch
 * while the screen is open, and positions a device image with a matrix kept in preferences. The
 * Book from the launching intent is forwarded to LibraryBookActivity from the footer and to
 * LibraryAttachSetDeviceActivity from the more-info button. The torch is turned on in onCreate and
 * turned off in onBackPressed, or in onResume when VariableStore's go-back-library flag is found
 * set. switchFlashLight has two paths: camera2 setTorchMode on API 23 and above, and the legacy
 * Camera with a running preview below that. onResume reapplies the image matrix each time the
 * screen returns.
 */
package com.mellefen.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellefen.calculation.ShareCalculation;
import com.mellefen.calculation.VariableStore;
import com.mellefen.data.Book;
import com.mellefen.share.DialogueAlerts;

import java.util.List;

public class LibraryAttachDeviceActivity extends AppCompatActivity {
    Button footer_title , more_info_button;
    LinearLayout first_page_layout;
    ImageView mellefen_device_image;

    Button close_bt;
    TextView sub_title_text ;
    SharedPreferences sharedPref ;
    Book book;
    /**
     * Used only on the pre-API-23 path: opened when the torch goes on, released and set to null
     * when it goes off.
     */
    Camera camera;
    /**
     * Guards the torch-off call in onResume when the screen is closed by the go-back flag.
     */
    private boolean isFlashAvailable = false;
    /**
     * Camera id passed to setTorchMode; it is the first id the camera manager lists.
     */
    private String mCameraId;
    private CameraManager mCameraManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_attach_device_view);
        close_bt = findViewById(R.id.close_bt);
        close_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        more_info_button = findViewById(R.id.more_info_button);
        more_info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_set_device_view();
            }
        });

        sub_title_text = findViewById(R.id.sub_title_text);
        footer_title = findViewById(R.id.footer_title);
        first_page_layout = findViewById(R.id.first_page_layout);

        Intent intent = getIntent();
        // Without a "book" extra the field stays null, and that null is forwarded to the next
        // screens.
        if (intent.getSerializableExtra("book") != null){
            book = (Book) intent.getSerializableExtra("book");
        }

        mellefen_device_image = findViewById(R.id.mellefen_device_image);
        sharedPref = getApplicationContext().getSharedPreferences("myPrefPrivate", Context.MODE_PRIVATE);
        setImage();
        String message = "\u0628\u0639\u062f \u0627\u0632 \u0642\u0631\u0627\u0631\u062f\u0627\u062f\u0646 \u0634\u0628\u062a\u0627\u0628 \u0631\u0648\u06cc \u06af\u0648\u0634\u06cc (\u0628\u0647 \u0637\u0648\u0631\u06cc\u06a9\u0647 \u062f\u0631\u06cc\u0686\u0647 \u0644\u0646\u0632\u0634 \u0631\u0648\u06cc \u0641\u0644\u0627\u0634 \u06af\u0648\u0634\u06cc\u062a\u0648\u0646 \u0628\u0627\u0634\u0647) \u0628\u0627 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u062d\u0644\u0642\u0647 \u062f\u0648\u0631 \u0644\u0646\u0632 \u062a\u0635\u0648\u06cc\u0631 \u0631\u0648 \u0648\u0627\u0636\u062d(\u0641\u0648\u06a9\u0648\u0633) \u06a9\u0646\u06cc\u0646.";
        sub_title_text.setText(message);

        more_info_button.setText("برای تنظیم دریچه لنز شبتاب با فلاش گوشیتون، اینجا کلیک کنین!");
        // The underline flag is OR-ed in so the button's existing paint flags are kept.
        more_info_button.setPaintFlags(more_info_button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        footer_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(LibraryAttachDeviceActivity.this, LibraryBookActivity.class);
                myIntent.putExtra("book", book);
                startActivity(myIntent);
                if (VariableStore.getInstance().isRightToLeft()) {
                    overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);
                }else {
                    overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left);
                }
            }
        });

        // Without a flash an error dialog is shown and the camera manager is never set up;
        // otherwise the torch is switched on right away.
        isFlashAvailable = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (!isFlashAvailable) {
            showNoFlashError();
        }else {
            mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                // If listing fails, the exception is only printed and mCameraId stays null.
                mCameraId = mCameraManager.getCameraIdList()[0];
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            switchFlashLight(true);
        }
    }

    private void setImage(){
        // A stored matrix string longer than two characters is turned into a float array by
        // loadMatrix and applied with Matrix.setValues, which reads nine values.
        String device_metrix_json = sharedPref.getString("device_metrix_json","");
        if (device_metrix_json.length() > 2 ){
            float values[] = ShareCalculation.loadMatrix (device_metrix_json);
            Matrix m = new Matrix();
            m.setValues(values);
            mellefen_device_image.setImageMatrix(m);
        }else {
            // With no stored matrix a fixed translation of (-300, -900) moves the image left and
            // up.
            Matrix m = new Matrix();
            m.postTranslate(-300, -900);
            mellefen_device_image.setImageMatrix(m);
        }
    }

    private void show_detail_view(){
        Intent myIntent = new Intent(LibraryAttachDeviceActivity.this, LibraryAttachDeviceDefaultActivity.class);
        myIntent.putExtra("book", book);
        startActivity(myIntent);
        if (VariableStore.getInstance().isRightToLeft()) {
            overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);
        }else {
            overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left);
        }
    }

    /**
     * Opens the set-device screen with the same book; the enter and exit animations run opposite
     * to the ones used when going back.
     */
    private void show_set_device_view(){
        Intent myIntent = new Intent(LibraryAttachDeviceActivity.this,LibraryAttachSetDeviceActivity.class);
        myIntent.putExtra("book", book);
        startActivity(myIntent);
        if (VariableStore.getInstance().isRightToLeft()) {
            overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);
        }else {
            overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left);
        }
    }

    public void showNoFlashError() {
        DialogueAlerts.showErrorMessage(this, "فلاش گوشی در دسترس نیست.");
    }

    public void switchFlashLight(boolean status) {
        try {
            // API 23 and above toggles the torch through camera2 without holding a camera; older
            // versions open the legacy camera, set a flash mode and start a preview on a throwaway
            // SurfaceTexture(0).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mCameraManager.setTorchMode(mCameraId, status);
            } else {
                if (status){
                    camera = Camera.open();
                    Camera.Parameters p = camera.getParameters();
                    p.setFlashMode(getFlashOnParameter());
                    camera.setParameters(p);
                    camera.setPreviewTexture(new SurfaceTexture(0));
                    camera.startPreview();
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                        }
                    });
                } else {
                    // Turning off stops the preview and releases the camera, so the next call with
                    // true opens a fresh one.
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getFlashOnParameter() {
        // Flash modes are tried in the order torch, on, auto; if none is supported the
        // RuntimeException is caught and printed by switchFlashLight.
        List<String> set = camera.getParameters().getSupportedFlashModes();
        if (set.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return Camera.Parameters.FLASH_MODE_TORCH;
        } else if (set.contains(Camera.Parameters.FLASH_MODE_ON)) {
            return Camera.Parameters.FLASH_MODE_ON;
        } else if (set.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
            return Camera.Parameters.FLASH_MODE_AUTO;
        } else {
            throw new RuntimeException();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // LibraryAttachDeviceDefaultActivity sets this flag when it goes back; it is cleared here
        // and this screen finishes too. The torch is switched off explicitly because finish() does
        // not pass through onBackPressed.
        if (VariableStore.getInstance().isGoBackLibrary()){
            VariableStore.getInstance().setGoBackLibrary(false);
            finish();
            if (isFlashAvailable){
                switchFlashLight(false);
            }
        }
        // The matrix is reapplied on every resume, so a matrix stored since the last display is
        // shown.
        setImage();
    }

    @Override
    public void onBackPressed() {
        // The torch is turned off before the screen closes.
        switchFlashLight(false);
        super.onBackPressed();
        if (VariableStore.getInstance().isRightToLeft()) {
            overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left);
        } else {
            overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);
        }
    }
}
