/*
 * Shows fixed instructions for attaching the device, keeps the phone's flash lit as a torch, and
 * lets the footer open LibraryBookActivity with the Book taken from the launching intent. The
 * torch is turned on in onCreate through the same two-path switchFlashLight used by
 * LibraryAttachDeviceActivity. Going back turns the torch off and sets VariableStore's
 * go-back-library flag, which LibraryAttachDeviceActivity.onResume clears before closing itself.
 * This screen's own onResume finishes it while that flag is set.
 */
package com.mellefen.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellefen.calculation.VariableStore;
import com.mellefen.data.Book;
import com.mellefen.share.DialogueAlerts;

import java.util.List;

public class LibraryAttachDeviceDefaultActivity extends AppCompatActivity {
    Button footer_title ;
    LinearLayout first_page_layout;

    Button close_bt;
    TextView title_text ;
    TextView sub_title_text ;
    Book book;
    Camera camera;
    private boolean isFlashAvailable = false;
    private String mCameraId;
    private CameraManager mCameraManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_attach_device_default_view);
        close_bt = findViewById(R.id.close_bt);
        close_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        title_text = findViewById(R.id.title_text);
        sub_title_text = findViewById(R.id.sub_title_text);
        footer_title = findViewById(R.id.footer_title);
        first_page_layout = findViewById(R.id.first_page_layout);
        // The instruction layout is made visible explicitly when the screen is created.
        first_page_layout.setVisibility(View.VISIBLE);

        String title_text_str = "دستگاه شب\u200c\u200c تاب را وصل کنید";
        title_text.setText(title_text_str);
        String message = "دستگاه شب تاب را به بالای موبایل خود وصل کنید و مطمئن شوید که فلاش موبایل \n به درستی روز لنز شب تاب تراز شده است.";
        sub_title_text.setText(message);

        footer_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(LibraryAttachDeviceDefaultActivity.this, LibraryBookActivity.class);
                myIntent.putExtra("book", book);
                startActivity(myIntent);
                if (VariableStore.getInstance().isRightToLeft()) {
                    overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);
                }else {
                    overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left);
                }
            }
        });

        // Without a flash only an error dialog is shown; otherwise the camera manager is obtained
        // and the torch switched on.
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
        // The book is read last in onCreate; only the footer click uses it, so it is set before
        // any click can occur.
        Intent intent = getIntent();
        if (intent.getSerializableExtra("book") != null){
            book = (Book) intent.getSerializableExtra("book");
        }
    }

    public void showNoFlashError() {
        DialogueAlerts.showErrorMessage(this, "فلاش گوشی در دسترس نیست.");
    }

    /**
     * API 23 and above uses camera2 setTorchMode; older versions hold the legacy camera open with
     * a preview while lit and release it when switched off. All exceptions are only printed.
     */
    public void switchFlashLight(boolean status) {
        try {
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
        // Flash modes are tried in the order torch, on, auto; with none supported the
        // RuntimeException is caught by switchFlashLight.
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
        // The flag is not cleared here; LibraryAttachDeviceActivity.onResume clears it.
        if (VariableStore.getInstance().isGoBackLibrary()){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The torch is turned off before the screen closes.
        switchFlashLight(false);
        super.onBackPressed();
        // The flag is set after this screen starts closing, so the previous screen finds it set
        // when it resumes and closes as well.
        VariableStore.getInstance().setGoBackLibrary(true);
        if (VariableStore.getInstance().isRightToLeft()) {
            overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left);
        } else {
            overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);
        }
    }
}
