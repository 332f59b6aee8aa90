/*
 * Shows a full-screen launch image, then starts MainActivity after a five-second timer that runs
 * on a background thread, and finishes. onCreate reads a first-run flag from private preferences
 * into last_open_th and writes the flag on the first run. That run shows bundled drawables, while
 * later runs read an image URL from a per-layout text file under DCIM on external storage and hand
 * it to Picasso. Each image is chosen by two checks, the screen size class (normal or large) and
 * the orientation. onConfigurationChanged repeats the same choice for the new orientation and
 * relies on onCreate having already set imgViewSplash and last_open_th.
 */
package com.pririvio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Full-screen launch screen shown for five seconds before MainActivity. On the first launch it
 * shows bundled drawables. On later launches it shows an image whose URL is read from a text file
 * on external storage, and falls back to the bundled drawable when that file does not exist or is empty.
 */
public class Splashscreen extends Activity
{

    /**
     * Target of every setImageResource and Picasso load below. It is bound in onCreate, so
     * onConfigurationChanged must not run before onCreate. The two name strings that follow build
     * both the preference names and the splash file paths, so changing them moves both.
     */
    ImageView imgViewSplash;
    // SD card Directory Name for the kept Splash Images
    String   directory_name = "App",
             file_n_data_prefix_name =  "ritz_medic",
             last_open_th;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setContentView comes after requestWindowFeature because window features can no longer be
        // requested once content is set. The ImageView lookup on the next line needs the layout
        // inflated here.
        setContentView(R.layout.splash);
        imgViewSplash = (ImageView) findViewById(R.id.splash_screen);
        // CHECK WHETHER APP OPEN FIRST TIME OR NOT. IF FIRST TIME "last_open_th" WILL BE NULL.
        SharedPreferences open_count = getSharedPreferences(file_n_data_prefix_name + "_open_time", Context.MODE_PRIVATE);
        // Reads key ritz_medic_open_th from preference file ritz_medic_open_time. Any stored value
        // means a repeat run, and only the null default marks the first run. The value is kept in
        // the field so onConfigurationChanged can tell the two runs apart.
        last_open_th = open_count.getString(file_n_data_prefix_name + "_open_th", null);

        if(last_open_th == null) {
            // Writing "1" makes every later launch a repeat run. apply writes asynchronously, and
            // the field keeps its null for this instance, so rotations during the first run still
            // pick bundled drawables.
            SharedPreferences.Editor editor = open_count.edit();
            editor.putString(file_n_data_prefix_name + "_open_th", "1");
            editor.apply();
            // The mask isolates the size-class bits of screenLayout. Only NORMAL and LARGE choose
            // an image anywhere in this class, so other size classes, and orientations other than
            // portrait or landscape, leave the view with whatever the layout gave it.
            if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                // Phone Default Splash
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    imgViewSplash.setImageResource(R.drawable.msplash);
                }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    // Phone landscape reuses the same drawable as tablet landscape.
                    imgViewSplash.setImageResource(R.drawable.tsplash491140);
                }
            }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                // Tablet Default Splash
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    imgViewSplash.setImageResource(R.drawable.tsplash491140);
                }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    // Tablet portrait is the only case that uses the vertical tablet drawable.
                    imgViewSplash.setImageResource(R.drawable.tvsplash491140);
                }
            }
        }else {
            // GET THE SPLASH IMAGE PATH AND SHOW IT WHENEVER APP OPENED
            File root, dir, splash_file;
            root = Environment.getExternalStorageDirectory();
            // Resolves to <external storage root>/DCIM/App_splash. Each file in that folder holds
            // one image URL: ritz_medic_splash for phone portrait, ritz_medic_tablet_splash for
            // landscape on both size classes, and ritz_medic_tablet_vertical_splash for tablet
            // portrait.
            dir = new File(root.getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM  + File.separator + directory_name + "_splash");
            if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // SHOW PHONE VERTICAL SPLASH IMAGE
                    splash_file = new File(dir,  file_n_data_prefix_name + "_splash");
                    // Each of these blocks reads the file line by line and appends the lines with
                    // no separator, because readLine drops line ends. A URL split over two lines
                    // is therefore rejoined into one string, and an empty file yields an empty
                    // string.
                    try {
                        FileInputStream fileInputStream = new FileInputStream(splash_file);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();
                        String input;
                        while((input = bufferedReader.readLine()) != null) {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();
                        // Picasso loads asynchronously into the view. An empty string makes load
                        // throw IllegalArgumentException, and a missing file throws
                        // FileNotFoundException when opened. Both are caught below and replaced by
                        // the bundled drawable for this layout.
                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        imgViewSplash.setImageResource(R.drawable.msplash);
                        e.printStackTrace();
                    } catch (IOException e) {
                        // Any other read error is only logged, and the view keeps whatever image
                        // it already had.
                        e.printStackTrace();
                    }
                }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    // SHOW PHONE HORIZONTAL SPLASH IMAGE
                    splash_file = new File(dir,  file_n_data_prefix_name + "_tablet_splash");
                    // Phone landscape reads the same tablet_splash file as tablet landscape, so
                    // one URL serves both layouts.
                    try {
                        FileInputStream fileInputStream = new FileInputStream(splash_file);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();
                        String input;
                        while((input = bufferedReader.readLine()) != null) {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();
                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        // The fallback is the same drawable the first run would show for this
                        // layout.
                        imgViewSplash.setImageResource(R.drawable.tsplash491140);
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                // The tablet branch mirrors the phone branch, with landscape checked first. A
                // missing or empty file again falls back to the matching bundled drawable.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // SHOW TABLET HORIZONTAL SPLASH IMAGE
                    splash_file = new File(dir, file_n_data_prefix_name + "_tablet_splash");
                    try {
                        FileInputStream fileInputStream = new FileInputStream(splash_file);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();
                        String input;
                        while((input = bufferedReader.readLine()) != null) {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();
                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        imgViewSplash.setImageResource(R.drawable.tsplash491140);
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // SHOW TABLET VERTICAL SPLASH IMAGE
                    splash_file = new File(dir, file_n_data_prefix_name + "_tablet_vertical_splash");
                    // Tablet portrait reads its own vertical file and falls back to the vertical
                    // tablet drawable.
                    try {
                        FileInputStream fileInputStream = new FileInputStream(splash_file);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();
                        String input;
                        while ((input = bufferedReader.readLine()) != null) {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();
                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        imgViewSplash.setImageResource(R.drawable.tvsplash491140);
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The wait runs off the UI thread, so the five seconds don't block drawing the splash
        // image or Picasso's delivery into the view.
        Thread runTimer = new Thread(){
            public void run(){
                try{
                    // An interrupt cuts the wait short but still reaches the finally block, so the
                    // switch to MainActivity happens either way.
                    sleep(5000);
                } catch (InterruptedException e){
                    e.printStackTrace();
                } finally {
                    // open MainActivity on finish for 5 second.
                    Intent openMainActivity = new Intent(Splashscreen.this, MainActivity.class);
                    // isFinishing is true once the activity is already closing, for example after
                    // Back during the wait. In that case MainActivity is not started.
                    if (!isFinishing()) startActivity(openMainActivity);
                    // finish runs in every case, so the splash leaves the back stack and Back from
                    // MainActivity never returns to it.
                    finish();
                }
            }
        };
        runTimer.start();
    }

    // Switch To Correct Splashcreen Image base on screen Orientation Portrait Or Landscape
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs when the activity receives a configuration change instead of being recreated, so
        // onCreate does not run again and the image has to be re-chosen here. The size class comes
        // from the current resources, while the orientation comes from newConfig.
        super.onConfigurationChanged(newConfig);
        File root, dir, splash_file;
        root = Environment.getExternalStorageDirectory();
        // Same folder as in onCreate, so both methods read the same URL files.
        dir = new File(root.getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM  + File.separator + directory_name + "_splash");
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            // last_open_th holds the value onCreate read before it wrote the flag. The whole first
            // run therefore stays on bundled drawables even after rotating.
            if(last_open_th == null) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Phone Default Splash
                    imgViewSplash.setImageResource(R.drawable.msplash);
                }else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                    // Phone Default Splash
                    imgViewSplash.setImageResource(R.drawable.tsplash491140);
                }
            }else {
                // Uses the same file and fallback drawable as onCreate for phone portrait and
                // landscape.
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // SHOW PHONE VERTICAL SPLASH IMAGE
                    splash_file = new File(dir, file_n_data_prefix_name + "_splash");
                    try {
                        FileInputStream fileInputStream = new FileInputStream(splash_file);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();
                        String input;
                        while ((input = bufferedReader.readLine()) != null) {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();
                        // A new load into the same ImageView replaces any Picasso request still
                        // pending for it, so a slow earlier load does not overwrite the new image.
                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        imgViewSplash.setImageResource(R.drawable.msplash);
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // SHOW PHONE HORIZONTAL SPLASH IMAGE
                    splash_file = new File(dir, file_n_data_prefix_name + "_tablet_splash");
                    try {
                        FileInputStream fileInputStream = new FileInputStream(splash_file);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();
                        String input;
                        while ((input = bufferedReader.readLine()) != null) {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();
                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        imgViewSplash.setImageResource(R.drawable.tsplash491140);
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Tablet first run: landscape and portrait each get their own bundled drawable, as in
            // onCreate.
            if(last_open_th == null) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Tablet Default Splash
                    imgViewSplash.setImageResource(R.drawable.tsplash491140);
                } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Tablet Default Splash
                    imgViewSplash.setImageResource(R.drawable.tvsplash491140);
                }
            }else {
                // Tablet repeat run: landscape reads tablet_splash and portrait reads
                // tablet_vertical_splash, each with its bundled fallback.
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // SHOW TABLET HORIZONTAL SPLASH IMAGE
                    splash_file = new File(dir, file_n_data_prefix_name + "_tablet_splash");
                    try {
                        FileInputStream fileInputStream = new FileInputStream(splash_file);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();
                        String input;
                        while ((input = bufferedReader.readLine()) != null) {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();
                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        imgViewSplash.setImageResource(R.drawable.tsplash491140);
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // SHOW TABLET VERTICAL SPLASH IMAGE
                    splash_file = new File(dir, file_n_data_prefix_name + "_tablet_vertical_splash");
                    try {
                        FileInputStream fileInputStream = new FileInputStream(splash_file);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();
                        String input;
                        while ((input = bufferedReader.readLine()) != null) {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();
                        // Last case of the rotation handler. As in every branch, only a missing
                        // file or an empty URL triggers the fallback.
                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        imgViewSplash.setImageResource(R.drawable.tvsplash491140);
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
