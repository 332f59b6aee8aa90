/*
 * Picks a splash image from launch history, screen size class and orientation, then hands off to
 * MainActivity after a timed wait on a background thread. onCreate reads an open marker from
 * shared preferences, writes it when absent, and keeps the value it read in last_open_th.
 * onConfigurationChanged checks that value to repeat the same bundled-or-stored choice for the new
 * orientation. Stored sources are text files in a folder under the external DCIM directory, one
 * per layout variant. Their lines are joined and passed to Picasso as the image path.
 */
package com.weldelio;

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
 * Full-screen splash held for five seconds before MainActivity opens. The first launch shows
 * bundled drawables. Later launches load an image source read from text files under external
 * storage, and fall back to the bundled drawable when a file is missing or empty.
 */
public class Splashscreen extends Activity {
    /**
     * Single target for both setImageResource fallbacks and Picasso loads.
     */
    ImageView imgViewSplash;
    /**
     * Holds the value read before the first write, so it stays null for the whole first session.
     * Rotations in that session keep using bundled drawables until the next launch.
     */
    String last_open_th;
    /**
     * With the "_splash" suffix this names the folder under DCIM, giving "App_splash".
     */
    String directory_name = "App";
    /**
     * Shared prefix for the preference file, the preference key and every splash file. For
     * example: "sds_food_open_time", "sds_food_open_th", "sds_food_splash".
     */
    String file_n_data_prefix_name = "sds_food";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        imgViewSplash = (ImageView) findViewById(R.id.splash_screen);

        SharedPreferences open_count = getSharedPreferences(file_n_data_prefix_name+"_open_time", Context.MODE_PRIVATE);

        // Null means the key was never written, which is what marks the first launch.
        last_open_th = open_count.getString(file_n_data_prefix_name+"_open_th", null);

        if( last_open_th == null )
        {
            SharedPreferences.Editor editor = open_count.edit();
            // Only the key's presence is tested later; the value "1" is never read back or
            // incremented.
            editor.putString(file_n_data_prefix_name+"_open_th", "1");
            editor.apply();
            // Small and xlarge screens match no branch and keep the layout's own image.
            if( ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_NORMAL )
            {
                // An orientation that is neither portrait nor landscape matches no branch and
                // leaves the layout's image in place.
                if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
                {
                    imgViewSplash.setImageResource(R.drawable.msplash491255);
                }else if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
                {
                    imgViewSplash.setImageResource(R.drawable.tsplash491255);
                }
            }else if( ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_LARGE )
            {
                if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
                {
                    imgViewSplash.setImageResource(R.drawable.tsplash491255);
                }else if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
                {
                    imgViewSplash.setImageResource(R.drawable.tvsplash491255);
                }
            }
        }else
        {
            // The folder path is the external storage root plus DCIM/App_splash; the same path is
            // rebuilt in onConfigurationChanged.
            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root.getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + directory_name+"_splash");

            if( ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_NORMAL )
            {
                if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    // Normal-size portrait reads sds_food_splash; every other variant uses a
                    // tablet-named file.
                    File splash_file = new File(dir, file_n_data_prefix_name+"_splash");

                    FileInputStream fileInputStream = null;
                    try
                    {
                        fileInputStream = new FileInputStream(splash_file);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String input;
                        // readLine strips line terminators, so a source split over several lines
                        // is joined with no separator. Lines "ab" and "cd" become "abcd".
                        while ( (input = bufferedReader.readLine()) != null)
                        {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();

                        // Picasso loads asynchronously and sets the image when it arrives, so the
                        // five-second timer below may end before it appears.
                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);

                    }catch (FileNotFoundException | IllegalArgumentException e)
                    {
                        // A missing or empty file falls back to the bundled drawable for the same size and
                        // orientation.
                        imgViewSplash.setImageResource(R.drawable.msplash491255);
                        e.printStackTrace();
                    }catch (IOException ioException)
                    {
                        // Other read failures set no fallback, leaving whatever image the layout
                        // supplied.
                        ioException.printStackTrace();
                    }
                }else if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
                {
                    // Normal-size landscape shares the tablet file and the landscape drawable with
                    // large-size landscape.
                    File splash_file = new File(dir, file_n_data_prefix_name+"_tablet_splash");
                    FileInputStream fileInputStream = null;
                    try
                    {
                        fileInputStream = new FileInputStream(splash_file);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String input;
                        while ( (input = bufferedReader.readLine()) != null)
                        {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();

                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);

                    }catch (FileNotFoundException | IllegalArgumentException e)
                    {
                        // Same fallback rule as the portrait branch, using the landscape drawable.
                        imgViewSplash.setImageResource(R.drawable.tsplash491255);
                        e.printStackTrace();
                    }catch (IOException ioException)
                    {
                        ioException.printStackTrace();
                    }
                }
            }else if( ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_LARGE )
            {
                if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
                {
                    // Large landscape reads the same file as normal landscape above.
                    File splash_file = new File(dir, file_n_data_prefix_name+"_tablet_splash");
                    FileInputStream fileInputStream = null;
                    try
                    {
                        fileInputStream = new FileInputStream(splash_file);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String input;
                        while ( (input = bufferedReader.readLine()) != null)
                        {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();

                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);

                    }catch (FileNotFoundException | IllegalArgumentException e)
                    {
                        // Falls back to the landscape drawable used by every landscape case.
                        imgViewSplash.setImageResource(R.drawable.tsplash491255);
                        e.printStackTrace();
                    }catch (IOException ioException)
                    {
                        ioException.printStackTrace();
                    }
                }else if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
                {
                    // Only large-size portrait reads the vertical tablet file and falls back to
                    // tvsplash491255.
                    File splash_file = new File(dir, file_n_data_prefix_name+"_tablet_vertical_splash");
                    FileInputStream fileInputStream = null;
                    try
                    {
                        fileInputStream = new FileInputStream(splash_file);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String input;
                        while ( (input = bufferedReader.readLine()) != null)
                        {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();

                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);

                    }catch (FileNotFoundException | IllegalArgumentException e)
                    {
                        imgViewSplash.setImageResource(R.drawable.tvsplash491255);
                        e.printStackTrace();
                    }catch (IOException ioException)
                    {
                        ioException.printStackTrace();
                    }
                }
            }
        }

        // Starts whatever image path was taken and whether or not Picasso has finished loading.
        Thread runTimer = new Thread() {
            @Override
            public void run() {
                try {
                    // Sleeping on this worker thread keeps the UI thread free to show the splash.
                    // An interrupt skips the rest of the wait and goes straight to the finally
                    // block.
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Intent openMainActivity = new Intent(Splashscreen.this, MainActivity.class);
                    // Skipped when the activity is already finishing, so MainActivity is not
                    // opened after the user leaves. finish still runs in either case.
                    if (!isFinishing()) startActivity(openMainActivity);
                    finish();
                }
            }
        };
        runTimer.start();
    }

    /**
     * The platform calls this only for changes the activity is declared to handle. Otherwise it
     * recreates the activity and onCreate chooses again. The timer is not restarted here, so the
     * original five-second hand-off still applies.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Same folder as in onCreate, rebuilt because it is not kept in a field.
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + directory_name+"_splash");

        // The size class comes from the current resources while orientation comes from newConfig.
        // Small and xlarge screens match neither branch and keep the current image.
        if( ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_NORMAL )
        {
            // Still null during the first-launch session even though onCreate wrote the
            // preference, so bundled drawables are used here.
            if( last_open_th == null )
            {
                // Mirrors the normal-size first-launch mapping in onCreate: portrait takes
                // msplash491255 and landscape takes tsplash491255.
                if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT )
                {
                    imgViewSplash.setImageResource(R.drawable.msplash491255);
                }else if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
                {
                    imgViewSplash.setImageResource(R.drawable.tsplash491255);
                }
            }else
            {
                if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT )
                {
                    // Same file and same missing-or-empty fallback as the normal portrait branch
                    // of onCreate.
                    File splash_file = new File(dir, file_n_data_prefix_name+"_splash");

                    FileInputStream fileInputStream = null;
                    try
                    {
                        fileInputStream = new FileInputStream(splash_file);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String input;
                        while ( (input = bufferedReader.readLine()) != null)
                        {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();

                        // Loads into the same view, replacing the image chosen for the previous
                        // orientation once the load completes.
                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);

                    }catch (FileNotFoundException | IllegalArgumentException e)
                    {
                        imgViewSplash.setImageResource(R.drawable.msplash491255);
                        e.printStackTrace();
                    }catch (IOException ioException)
                    {
                        // A read error here leaves the previous orientation's image in place.
                        ioException.printStackTrace();
                    }
                }else if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
                {
                    // Normal landscape again reads the tablet file, matching onCreate.
                    File splash_file = new File(dir, file_n_data_prefix_name+"_tablet_splash");
                    FileInputStream fileInputStream = null;
                    try
                    {
                        fileInputStream = new FileInputStream(splash_file);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String input;
                        while ( (input = bufferedReader.readLine()) != null)
                        {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();

                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);

                    }catch (FileNotFoundException | IllegalArgumentException e)
                    {
                        imgViewSplash.setImageResource(R.drawable.tsplash491255);
                        e.printStackTrace();
                    }catch (IOException ioException)
                    {
                        ioException.printStackTrace();
                    }
                }
            }
        }else if( ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_LARGE )
        {
            // Same first-session rule as the normal-size branch above.
            if( last_open_th == null )
            {
                // Mirrors the large-size first-launch mapping in onCreate: landscape takes
                // tsplash491255 and portrait takes tvsplash491255.
                if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
                {
                    imgViewSplash.setImageResource(R.drawable.tsplash491255);
                }else if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT )
                {
                    imgViewSplash.setImageResource(R.drawable.tvsplash491255);
                }
            }else
            {
                if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
                {
                    // Large landscape file and fallback match the large landscape branch of
                    // onCreate.
                    File splash_file = new File(dir, file_n_data_prefix_name+"_tablet_splash");
                    FileInputStream fileInputStream = null;
                    try
                    {
                        fileInputStream = new FileInputStream(splash_file);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String input;
                        while ( (input = bufferedReader.readLine()) != null)
                        {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();

                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);

                    }catch (FileNotFoundException | IllegalArgumentException e)
                    {
                        imgViewSplash.setImageResource(R.drawable.tsplash491255);
                        e.printStackTrace();
                    }catch (IOException ioException)
                    {
                        ioException.printStackTrace();
                    }
                }else if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT )
                {
                    // Large portrait reads the vertical tablet file, matching onCreate.
                    File splash_file = new File(dir, file_n_data_prefix_name+"_tablet_vertical_splash");
                    FileInputStream fileInputStream = null;
                    try
                    {
                        fileInputStream = new FileInputStream(splash_file);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String input;
                        while ( (input = bufferedReader.readLine()) != null)
                        {
                            stringBuilder.append(input);
                        }
                        bufferedReader.close();

                        Picasso.with(this).load(stringBuilder.toString()).into(imgViewSplash);

                    }catch (FileNotFoundException | IllegalArgumentException e)
                    {
                        // Missing or empty vertical file falls back to tvsplash491255, as in
                        // onCreate.
                        imgViewSplash.setImageResource(R.drawable.tvsplash491255);
                        e.printStackTrace();
                    }catch (IOException ioException)
                    {
                        ioException.printStackTrace();
                    }
                }
            }
        }
    }
}
