/*
 * Shows the splash layout full screen with no title bar for five seconds, then opens MainActivity
 * and finishes. The wait runs on a separate thread so the UI thread stays free.
 */
package com.beldano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class Splashscreen extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        Thread runTimer = new Thread() {
            public void run() {

                try {

                    sleep(5000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {

                    // The finally block runs even after an interrupt, so the splash always moves
                    // on.
                    Intent openMainActivity = new Intent(
                            Splashscreen.this, MainActivity.class);
                    // Skips launching MainActivity if the user has already left the splash.
                    if (!isFinishing()) startActivity(openMainActivity);
                    // Removes the splash from the back stack so Back does not return to it.
                    finish();

                }
            }

        };

        runTimer.start();

    }

}
