/*
 * Asks for the CAMERA permission as soon as the screen opens, and again on each tap of the Allow
 * button. When the answer comes back granted, it starts MainActivity and finishes itself, so back
 * from the camera screen does not return here. A denial leaves the screen open for another tap.
 */
package com.zalsavex.ultramegazoomhdcamera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import hd.dslr.zoomcamera.war.R;

/**
 * Opened by the camera screen when CAMERA is not granted. It asks for the permission and, once granted,
 * opens the camera screen again and closes.
 */
public class PermissionsActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult matches, so results of other requests are
     * ignored.
     */
    private static final int REQUEST_CAMERA = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_permissions);
        findViewById(R.id.btnAllow).setOnClickListener(new AllowClickListener());
        requestCameraPermission();
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only element 0 is checked because only one permission is asked for. An empty result
        // array, as when the request is cancelled, counts as not granted.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    class AllowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            requestCameraPermission();
        }
    }
}
