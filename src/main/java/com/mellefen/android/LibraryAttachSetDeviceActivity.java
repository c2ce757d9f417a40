/*
 * Lets the user position and scale a device overlay image in a ZoomImageView, then stores the
 * resulting matrix. onCreate turns the camera flash on (torch mode through CameraManager on API 23
 * and later, a previewing legacy Camera below that). It then restores the matrix last saved under
 * "device_metrix_json", or a default offset when none is saved. The footer button writes the
 * current matrix to preferences and sends it through SetDeviceAttachmentJsonApi before going back.
 * onBackPressed turns off a legacy camera this screen opened. LibraryBookActivity reads the same
 * preference key to draw the overlay.
 */
package com.mellefen.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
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

import com.serenegiant.widget.ZoomImageView;
import com.mellefen.api.SetDeviceAttachmentJsonApi;
import com.mellefen.calculation.ShareCalculation;
import com.mellefen.calculation.VariableStore;
import com.mellefen.data.Book;
import com.mellefen.share.DialogueAlerts;
import com.mellefen.share.SettingSupports;

import java.util.List;

public class LibraryAttachSetDeviceActivity extends AppCompatActivity {



    Book book;

    /**
     * The matrix of this view is the value being edited: changeMatrix sets it when the screen
     * opens, and getMatrix reads it when the user confirms.
     */
    ZoomImageView mellefen_device_image;
    /**
     * The same "myPrefPrivate" file that LibraryBookActivity reads "device_metrix_json" from, so a
     * matrix saved here moves the overlay there.
     */
    SharedPreferences sharedPref;

    Button close_bt;

    TextView sub_title_text;
    Button footer_title;



    LinearLayout first_page_layout;

    /**
     * Non-null only after switchFlashLight(true) opened the legacy camera below API 23;
     * onBackPressed turns the flash off only when this field is non-null.
     */
    Camera camera;


    SetDeviceAttachmentJsonApi deviceAttachmentJsonApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.library_attach_set_device_view);

        close_bt = (Button) findViewById(R.id.close_bt);
        close_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sub_title_text = (TextView) findViewById(R.id.sub_title_text);
        footer_title = (Button) findViewById(R.id.footer_title);

        first_page_layout = (LinearLayout) findViewById(R.id.first_page_layout);
        mellefen_device_image = (ZoomImageView) findViewById(R.id.mellefen_device_image);
        sharedPref = getApplicationContext().getSharedPreferences("myPrefPrivate", Context.MODE_PRIVATE);


        first_page_layout.setVisibility(View.VISIBLE);

        deviceAttachmentJsonApi = new SetDeviceAttachmentJsonApi(this);

        String sub_title = "لطفا با لمس یک انگشت، دایره رو جابجا کنین و با محل فلاش مطابقت بدین؛";
        sub_title += "\n";
        sub_title += "و با دو انگشت، حالت و زاویه قرارگرفتن شبتاب روی گوشیتون رو به حالت بهینه تنظیم کنین که با تایید کردنش، این حالت بصورت پیشفرض گوشی شما ذخیره میشه.";

        sub_title_text.setText(sub_title);


        footer_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One JSON string is both stored locally and sent to the cloud, so the two copies
                // hold identical values.
                Matrix matrix = mellefen_device_image.getMatrix();
                String json_string = ShareCalculation.convertMetrixToString(matrix);

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a screen opened right after can already read the new value.
                sharedPref.edit().putString("device_metrix_json", json_string).apply();

                deviceAttachmentJsonApi.callCloudLogic(VariableStore.getInstance().getUserId(), SettingSupports.getDeviceName(), json_string);

                onBackPressed();

            }
        });



        // Without a flash feature the user gets an error dialog and the torch is never touched, so
        // mCameraManager and mCameraId stay unset.
        if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            isFlashAvailable = false;
            showNoFlashError();
        } else {
            isFlashAvailable = true;
            mCameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
            // A CameraAccessException is only printed, which leaves mCameraId unset before
            // switchFlashLight runs.
            try {
                // Use the first camera id.
                mCameraId = mCameraManager.getCameraIdList()[0];
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            switchFlashLight(true);
        }



        Intent intent = getIntent();
        // The cast happens only when the extra is present; otherwise book stays null.
        if(intent.getSerializableExtra("book")!=null){
            book = (Book) intent.getSerializableExtra("book");
        }


        String device_metrix_json = sharedPref.getString("device_metrix_json", "");

        Matrix matrix = new Matrix();
        // Strings of two characters or fewer, including the empty default, count as nothing saved.
        if(device_metrix_json.length()>2){

            float[] values = ShareCalculation.loadMatrix(device_metrix_json);
            matrix.setValues(values);

            mellefen_device_image.changeMatrix(matrix);

        }else{
            // With no saved matrix the overlay starts 300 px left and 900 px up;
            // LibraryBookActivity.setImage uses the same fallback so both screens agree.
            matrix.postTranslate(-300,-900);
            mellefen_device_image.changeMatrix(matrix);
        }


    }

    private CameraManager mCameraManager;
    private String mCameraId;
    private boolean isFlashAvailable = false;


    public void showNoFlashError() {
        DialogueAlerts.showErrorMessage(this, "فلاش گوشی در دسترس نیست.");
    }



    /**
     * On API 23 and later the torch is toggled by camera id without holding the camera open. Below
     * that, turning on opens the legacy Camera, sets the mode chosen by getFlashOnParameter and
     * starts a preview on an unattached SurfaceTexture. Turning off stops the preview and releases
     * it. Any exception, including the RuntimeException from getFlashOnParameter, is printed and
     * swallowed, so the screen keeps running without light.
     */
    public void switchFlashLight(boolean status_flash) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mCameraManager.setTorchMode(mCameraId, status_flash);
            }else{

                if(status_flash){

                    camera = Camera.open();
                    Camera.Parameters p = camera.getParameters();
                    p.setFlashMode(getFlashOnParameter());
                    camera.setParameters(p);
                    camera.setPreviewTexture(new SurfaceTexture( 0 ));
                    camera.startPreview();
                    camera.autoFocus(new Camera.AutoFocusCallback(){
                        public void onAutoFocus(boolean b, Camera camera){}
                    });

                }else{
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first supported mode in the order torch, on, auto. For example, a camera listing
     * only on and auto gets FLASH_MODE_ON.
     */
    private String getFlashOnParameter() {
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();

        // Check if flash on parameter is supported by the device
        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return Camera.Parameters.FLASH_MODE_TORCH;
        } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            return Camera.Parameters.FLASH_MODE_ON;
        } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
            return Camera.Parameters.FLASH_MODE_AUTO;
        } else {
            // No usable flash mode
            throw new RuntimeException();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // LibraryBookActivity.onBackPressed sets this flag, so when this screen resumes with the
        // flag set it closes as well instead of showing again.
        if(VariableStore.getInstance().isGoBackLibrary()){
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Only a legacy camera that this screen opened is released; on API 23 and later the torch
        // stays on for the attach screen below, which switches it off when it closes.
        if (camera != null)
            switchFlashLight(false);
        super.onBackPressed();
        // The exit animation mirrors the reading direction: right-to-left layouts slide in from
        // the right.
        if(VariableStore.getInstance().isRightToLeft()){
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }else{
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        }
    }



}
