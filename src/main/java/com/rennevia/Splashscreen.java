/*
 * Full-screen splash that sleeps five seconds on a background thread, then opens MainActivity and
 * finishes itself. If the activity is already finishing when the wait ends, it only calls finish,
 * so MainActivity is not started after the user has left the splash.
 */
package com.rennevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class Splashscreen extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        Thread runTimer = new Thread(){
            public void run(){
                try{
                    sleep(5000);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }finally{
                    Intent openMainActivity = new Intent(Splashscreen.this, MainActivity.class);
                    if (!isFinishing()) startActivity(openMainActivity);
                    finish();
                }
            }
        };
        runTimer.start();
    }
}
