package com.welberio.phototools.ui;

import a.a.a.a.c;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.e;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.a.a.e_2;
import com.welberio.phototools.common.AppState;
import com.welberio.phototools.common.AppStoreUtils;
import com.welberio.phototools.free.R;

public class SplashActivity extends e{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c.a(this, new com.b.a.a_2());

        setContentView(R.layout.splash_activity);
        AppState.currentPackageName =  this.getApplicationContext().getPackageName();
        AppState.installerPackage = AppStoreUtils.getInstallerPackageName2(this, AppState.currentPackageName);

        Thread myThread = new Thread(){
            @Override
            public void run(){
                try{
                    // The splash stays up for 2000 ms.
                    sleep(2000);
                }catch(InterruptedException e){
                    Log.d("Exception","Exception"+e);
                }finally{
                    // Started in finally, so an interrupted sleep still moves on to MainActivity.
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }

                // Finishing removes the splash, so Back from MainActivity does not return to it.
                finish();
            }
        };
        myThread.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        // Runs each time the window regains focus, so the image is reloaded and faded in again.
        if(hasFocus) {
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            ImageView splashImage = (ImageView) findViewById(R.id.splashImage);
            e_2.a(this)
                    .a(Integer.valueOf(R.drawable.splash))
                    .b()
                    .a()
                    .a(splashImage);
            splashImage.startAnimation(fadeIn);
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
