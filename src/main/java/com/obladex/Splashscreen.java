/*
 * Shows a fullscreen splash layout for five seconds on a background thread, then opens
 * MainActivity and finishes itself so the splash leaves the back stack.
 */
package com.obladex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class Splashscreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //全屏幕
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Comes after requestWindowFeature, because a window feature must be requested before
        // content is set.
        setContentView(R.layout.splash);
        Thread runTimer = new Thread(){
            public void run(){
                try{
                    sleep(1000*5);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }finally{
                    Intent openMainActivity  = new Intent(Splashscreen.this, MainActivity.class);
                    // The finally block still launches MainActivity if the sleep is interrupted,
                    // and isFinishing skips the launch when the user has already left the splash.
                    if (!isFinishing()) startActivity(openMainActivity);
                    finish();
                }
            }
        };
        runTimer.start();
    }
}
