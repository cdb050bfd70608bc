/*
 * Shows a fading splash image for about two seconds, records the app's package name and its
 * installer in AppState, then opens MainActivity and closes itself. The wait runs on a separate
 * thread so the UI thread stays free to draw the splash.
 */
package com.welberio.phototools.ui;

import io.fabric.sdk.android.Fabric;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.welberio.phototools.common.AppState;
import com.welberio.phototools.common.AppStoreUtils;
import com.welberio.phototools.free.R;

public class SplashActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts first, before the rest of startup runs.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.splash_activity);
        AppState.currentPackageName =  this.getApplicationContext().getPackageName();
        // Both values are stored in AppState before the wait begins, so they are set before
        // MainActivity is started.
        AppState.installerPackage = AppStoreUtils.getInstallerPackageName(this, AppState.currentPackageName);

        Thread myThread = new Thread(){
            @Override
            public void run(){
                try{
                    sleep(2000);
                }catch(InterruptedException e){
                    Log.d("Exception","Exception"+e);
                }finally{
                    // Started in finally, so an interrupted sleep still moves on to MainActivity,
                    // unless the user has already left the splash with Back.
                    if (!isFinishing()) {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    }
                }

                // finish runs on this background thread after the launch attempt, so the splash
                // closes whether or not MainActivity was started.
                finish();
            }
        };
        myThread.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        // Runs each time the window gains focus, reloading the image and replaying fade_in.
        // dontAnimate turns off Glide's own transition so only the fade plays.
        if(hasFocus) {
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            ImageView splashImage = (ImageView) findViewById(R.id.splashImage);
            Glide.with(this)
                    .load(R.drawable.splash)
                    .centerCrop()
                    .dontAnimate()
                    .into(splashImage);
            splashImage.startAnimation(fadeIn);
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
