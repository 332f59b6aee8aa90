/*
 * Shows a full-screen splash layout for five seconds on a background thread, then opens
 * MainActivity and finishes itself so Back does not return here.
 */
package com.renralia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class Splashscreen extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        Thread runTimer = new Thread(){
            public void run(){
                try{
                    sleep(5000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }finally {
                    Intent openMainActivity = new Intent(Splashscreen.this, MainActivity.class);
                    // An interrupted sleep still reaches this block, and skipping startActivity
                    // when finishing stops a splash the user already left from launching
                    // MainActivity.
                    if (!isFinishing()) startActivity(openMainActivity);
                    finish();
                }
            }
        };
        runTimer.start();
    }
}
