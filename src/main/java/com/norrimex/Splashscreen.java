/*
 * Shows a full-screen splash image for five seconds, then opens MainActivity. onCreate reads a
 * first-launch flag from shared preferences and sets it. The flag decides whether the image comes
 * from bundled drawables or from a URL kept in a text file on external storage. A background
 * thread waits, then starts MainActivity and finishes this activity. onConfigurationChanged
 * repeats the image choice for the new orientation using the flag value read in onCreate, so it
 * relies on onCreate having run.
 */
package com.norrimex;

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

public class Splashscreen extends Activity {

    /**
     * Joined with "_splash" to name the storage subdirectory under DCIM.
     */
    String directory_name = "App";
    /**
     * One prefix shared by the preference file name, the preference key and the three splash file
     * names.
     */
    String file_n_data_prefix_name = "norrimex";

    /**
     * Holds the value read before this launch wrote the key, so it stays null for the whole first
     * launch, rotations included.
     */
    String last_open_th;
    ImageView imgViewSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws. Together
        // with FLAG_FULLSCREEN it hides both the title and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash);
        imgViewSplash = (ImageView) findViewById(R.id.splash_screen);

        SharedPreferences open_count;
        // Reads preference file "norrimex_open_time", key "norrimex_open_th". The key is null
        // only before the first launch and is then set to "1". Only the null check matters, never
        // the value.
        open_count = getSharedPreferences(file_n_data_prefix_name+"_open_time", Context.MODE_PRIVATE);
        last_open_th = open_count.getString(file_n_data_prefix_name+"_open_th", null);
        // The first launch shows only bundled drawables. Later launches read an image URL from a
        // file in external storage and fall back to the drawable when that file is missing or empty.
        if (last_open_th == null)
        {
            // apply writes in the background. The next launch finds "1" and takes the storage
            // branch.
            SharedPreferences.Editor editor = open_count.edit();
            editor.putString(file_n_data_prefix_name+"_open_th", "1");
            editor.apply();

            // Only NORMAL and LARGE screens are handled; SMALL, XLARGE and undefined orientation
            // keep whatever the layout sets.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
            {
                // Orientation is checked inside each size branch. ORIENTATION_UNDEFINED matches
                // neither check and leaves the layout's image.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    // Normal screens set the drawable directly here, while large screens below
                    // load it through Picasso.
                    imgViewSplash.setImageResource(R.drawable.msplash13990);
                }
                else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    imgViewSplash.setImageResource(R.drawable.tsplash13990);
                }
            }
            else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
            {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    // Large landscape shares the landscape drawable with normal screens; only
                    // large portrait has a drawable of its own.
                    Picasso.with(this).load(R.drawable.tsplash13990).into(imgViewSplash);
                }
                else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Picasso.with(this).load(R.drawable.tvsplash13990).into(imgViewSplash);
                }
            }
        }

        else
        {

            // Directory is <external storage>/DCIM/App_splash. File names: norrimex_splash for
            // normal portrait, norrimex_tablet_splash for landscape on either size, and
            // norrimex_tablet_vertical_splash for large portrait.
            File root = Environment.getExternalStorageDirectory();
            // FileInputStream throws FileNotFoundException when a splash file below is absent, is
            // a directory or cannot be opened, which routes that case to the drawable fallback.
            File dir = new File(root.getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM
                    + File.separator + directory_name+"_splash");

            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
            {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    // The file's text is taken as the image URL or path that Picasso loads.
                    File splash_file = new File(dir, file_n_data_prefix_name+"_splash");
                    try {
                        FileInputStream fileInputStream = new FileInputStream(splash_file);

                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        String input;
                        StringBuilder stringBuilder = new StringBuilder();

                        while ((input = bufferedReader.readLine()) != null) {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();

                        // A file that is empty or holds only whitespace yields a blank path, which
                        // Picasso rejects with IllegalArgumentException. The catch below then
                        // shows the bundled drawable.
                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        Picasso.with(this).load(R.drawable.msplash13990).into(imgViewSplash);
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    // Normal landscape reads the same tablet file as large landscape.
                    File splash_file = new File(dir, file_n_data_prefix_name+"_tablet_splash");
                    try {
                        FileInputStream fileInputStream = new FileInputStream(splash_file);

                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        String input;
                        StringBuilder stringBuilder = new StringBuilder();

                        while ((input = bufferedReader.readLine()) != null) {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();

                        // Picasso loads asynchronously; the five-second timer starts without
                        // waiting for the image to arrive.
                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        Picasso.with(this).load(R.drawable.tsplash13990).into(imgViewSplash);
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
            {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    // Same file and fallback drawable as the normal-landscape branch above.
                    File splash_file = new File(dir, file_n_data_prefix_name+"_tablet_splash");
                    try {
                        FileInputStream fileInputStream = new FileInputStream(splash_file);

                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        String input;
                        StringBuilder stringBuilder = new StringBuilder();

                        while ((input = bufferedReader.readLine()) != null) {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();

                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        Picasso.with(this).load(R.drawable.tsplash13990).into(imgViewSplash);
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    // Only large portrait uses the vertical file, and its fallback is the
                    // large-portrait drawable.
                    File splash_file = new File(dir, file_n_data_prefix_name+"_tablet_vertical_splash");
                    try {
                        FileInputStream fileInputStream = new FileInputStream(splash_file);

                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        String input;
                        StringBuilder stringBuilder = new StringBuilder();

                        while ((input = bufferedReader.readLine()) != null) {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();

                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        Picasso.with(this).load(R.drawable.tvsplash13990).into(imgViewSplash);
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The wait runs on its own thread, so the main thread stays free to draw the splash and
        // finish image loads.
        Thread runTimer = new Thread(){

            @Override
            public void run()
            {
                try {
                    // A fixed five seconds that does not depend on whether the image has loaded.
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Because this is in finally, an interrupted sleep ends the splash early
                    // instead of leaving it open.
                    Intent openMainActivity = new Intent(Splashscreen.this, MainActivity.class);
                    // isFinishing is true when the user has already left the splash, for example
                    // with Back, during the wait. MainActivity is then not started.
                    if (!isFinishing()) startActivity(openMainActivity);
                    // Finishing removes the splash from the back stack, so Back from MainActivity
                    // does not return here.
                    finish();
                }
            }
        };
        runTimer.start();
    }

    /**
     * Runs when the system hands a configuration change to this running activity instead of
     * recreating it. onCreate and the timer thread therefore do not run again, and only the image
     * is refreshed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // The directory is rebuilt each time, with the same path as in onCreate.
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + directory_name+"_splash");

        imgViewSplash = (ImageView) findViewById(R.id.splash_screen);
        // Screen size comes from the current resources, but orientation comes from newConfig. A
        // device whose size is SMALL or XLARGE gets no refresh.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            // Uses the flag value captured in onCreate, so rotations during the first launch keep
            // using drawables even though the preference already holds "1".
            if (last_open_th == null)
            {
                // Unlike onCreate, the first-launch normal-screen case loads the drawables through
                // Picasso.
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Picasso.with(this).load(R.drawable.msplash13990).into(imgViewSplash);
                } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Picasso.with(this).load(R.drawable.tsplash13990).into(imgViewSplash);
                }
            }
            else
            {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Portrait on a normal screen reads the plain splash file, as in onCreate.
                    File splash_file = new File(dir, file_n_data_prefix_name+"_splash");
                    try {
                        FileInputStream fileInputStream = new FileInputStream(splash_file);

                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        String input;
                        StringBuilder stringBuilder = new StringBuilder();

                        while ((input = bufferedReader.readLine()) != null) {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();

                        // The same URL read and fallback as the matching branch in onCreate. A
                        // change to a file name or drawable has to be made in both methods to keep
                        // rotation consistent.
                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        Picasso.with(this).load(R.drawable.msplash13990).into(imgViewSplash);
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    // Landscape on a normal screen reads the tablet file, sharing it with large
                    // screens.
                    File splash_file = new File(dir, file_n_data_prefix_name+"_tablet_splash");
                    try {
                        FileInputStream fileInputStream = new FileInputStream(splash_file);

                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        String input;
                        StringBuilder stringBuilder = new StringBuilder();

                        while ((input = bufferedReader.readLine()) != null) {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();

                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        Picasso.with(this).load(R.drawable.tsplash13990).into(imgViewSplash);
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            // First launch on a large screen again uses drawables only, chosen by the new
            // orientation.
            if (last_open_th == null)
            {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Picasso.with(this).load(R.drawable.tvsplash13990).into(imgViewSplash);
                } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Picasso.with(this).load(R.drawable.tsplash13990).into(imgViewSplash);
                }
            }
            else
            {
                // On large screens landscape uses the tablet file and portrait the tablet_vertical
                // file. Each falls back to its matching drawable when the file is missing or empty.
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    File splash_file = new File(dir, file_n_data_prefix_name+"_tablet_splash");
                    try {
                        FileInputStream fileInputStream = new FileInputStream(splash_file);

                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        String input;
                        StringBuilder stringBuilder = new StringBuilder();

                        while ((input = bufferedReader.readLine()) != null) {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();

                        // The URL is read from storage again on every rotation, so the file's
                        // current contents apply.
                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        Picasso.with(this).load(R.drawable.tsplash13990).into(imgViewSplash);
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    // Large portrait reads the vertical file here too, matching onCreate.
                    File splash_file = new File(dir, file_n_data_prefix_name+"_tablet_vertical_splash");

                    try {
                        FileInputStream fileInputStream = new FileInputStream(splash_file);

                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        String input;
                        StringBuilder stringBuilder = new StringBuilder();

                        while ((input = bufferedReader.readLine()) != null) {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();

                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        // Falls back to the large-portrait drawable when the file is missing or
                        // blank.
                        Picasso.with(this).load(R.drawable.tvsplash13990).into(imgViewSplash);
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
