package com.zalsavex.ultramegazoomhdcamera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import hd.dslr.zoomcamera.war.R;

/**
 * The launcher screen. Its button opens the camera screen, whose back button returns here.
 */
public class ZoomEXpert_SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_splash);
        findViewById(R.id.btnStart).setOnClickListener(new StartClickListener());
    }

    class StartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The camera screen starts a new splash on back, so this one closes.
            startActivity(new Intent(ZoomEXpert_SplashActivity.this, MainActivity.class));
            finish();
        }
    }
}
