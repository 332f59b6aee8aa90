/*
 * Checks, for three brands, which picture the Splashscreen activity puts in its splash ImageView.
 * On a first launch it should show a bundled portrait or landscape drawable. On a later launch it
 * should show a picture fetched over HTTP from an address stored in a file, falling back to the
 * bundled one when that file is missing or empty. Tests stage state through preferences() and
 * storeAddress before launch(), and Picasso's singleton is cleared before each test.
 */
package com.beldano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The three splash screens that choose their picture by screen, first launch and stored address. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SplashPictureTest {

    /**
     * Each row gives the brand, the name prefix, then the phone portrait, landscape and large
     * portrait drawable names; for pririvio and weldelio the prefix differs from the brand name.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> brands() {
        return Arrays.asList(
                new Object[] {"norrimex", "norrimex", "msplash13990", "tsplash13990", "tvsplash13990"},
                new Object[] {"pririvio", "ritz_medic", "msplash", "tsplash491140", "tvsplash491140"},
                new Object[] {"weldelio", "sds_food", "msplash491255", "tsplash491255", "tvsplash491255"});
    }

    private final String brand;
    private final String prefix;
    private final int portrait;
    private final int landscape;
    private final int largePortrait;
    private PictureServer server;

    public SplashPictureTest(String brand, String prefix, String portrait, String landscape, String largePortrait) {
        this.brand = brand;
        this.prefix = prefix;
        this.portrait = drawable(portrait);
        this.landscape = drawable(landscape);
        this.largePortrait = drawable(largePortrait);
    }

    private static int drawable(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "drawable", RuntimeEnvironment.getApplication().getPackageName());
    }

    @Before
    public void freshPicasso() {
        // Clears Picasso's stored singleton so the next load builds a new instance for this test's
        // application rather than reusing one from an earlier test.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.close();
        }
    }

    private SharedPreferences preferences() {
        // The first-launch flag is read and written here; for prefix norrimex the file is
        // norrimex_open_time and the key is norrimex_open_th.
        return RuntimeEnvironment.getApplication().getSharedPreferences(prefix + "_open_time", Context.MODE_PRIVATE);
    }

    private ActivityController<Activity> launch() throws Exception {
        return Robolectric.buildActivity(Brands.<Activity>activity(brand, "Splashscreen")).setup();
    }

    private static ImageView image(Activity splash) {
        return splash.findViewById(R.id.splash_screen);
    }

    /** The drawable resource that the splash shows, whether set directly or through Picasso. */
    private static int shownResource(ImageView image) {
        Drawable drawable = image.getDrawable();
        // The bitmap's source resource id is tried first, and only when it is positive; otherwise
        // the id recorded on the drawable's own shadow is returned.
        if (drawable instanceof BitmapDrawable && shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId() > 0) {
            return shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId();
        }
        return shadowOf(drawable).getCreatedFromResId();
    }

    private void awaitResource(ImageView image, int resource) throws InterruptedException {
        // The null check comes first so that shownResource is not handed a missing drawable while
        // the picture is still loading.
        Brands.await(() -> image.getDrawable() != null && shownResource(image) == resource, 10000);
        assertEquals(resource, shownResource(image));
    }

    private void storeAddress(String file, String address) throws IOException {
        // Address files sit under DCIM/App_splash on external storage; mkdirs creates that folder
        // on a fresh test file system before the writer opens the file.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/App_splash");
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, file))) {
            writer.write(address);
        }
    }

    private void laterLaunch() {
        // Uses commit rather than apply so the flag is stored before launch() runs; "1" is the
        // value the first-launch test expects the splash to write.
        preferences().edit().putString(prefix + "_open_th", "1").commit();
    }

    @Test
    public void firstLaunchOnPhonePortraitShowsBundledPortraitAndWritesFlag() throws Exception {
        assertNull(preferences().getString(prefix + "_open_th", null));
        Activity splash = launch().get();
        awaitResource(image(splash), portrait);
        assertEquals("1", preferences().getString(prefix + "_open_th", null));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void firstLaunchOnLargeLandscapeShowsBundledLandscape() throws Exception {
        awaitResource(image(launch().get()), landscape);
    }

    @Test
    public void laterLaunchLoadsTheStoredAddressFromTheServer() throws Exception {
        // The test expects this server's picture to arrive as a 3 by 2 bitmap after exactly one
        // request.
        server = new PictureServer(3, 2);
        laterLaunch();
        storeAddress(prefix + "_splash", server.url() + "\n");

        ImageView image = image(launch().get());
        Brands.await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 3, 10000);
        assertEquals(1, server.requests.get());
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(3, shown.getWidth());
        assertEquals(2, shown.getHeight());
    }

    @Test
    @Config(qualifiers = "large-port")
    public void laterLaunchWithoutStoredFileShowsBundledPicture() throws Exception {
        laterLaunch();
        awaitResource(image(launch().get()), largePortrait);
    }

    @Test
    @Config(qualifiers = "large-land")
    public void laterLaunchWithEmptyStoredFileShowsBundledPicture() throws Exception {
        laterLaunch();
        // The large-screen file name is prefix plus _tablet_splash, where the phone test uses
        // prefix plus _splash; an empty address must fall back to the landscape drawable.
        storeAddress(prefix + "_tablet_splash", "");
        awaitResource(image(launch().get()), landscape);
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() throws Exception {
        Activity splash = launch().get();
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        // Waits up to 6 s, past the 5 s launch delay, for an activity that must never appear, so
        // the null check runs only after the delay has had time to fire.
        Brands.await(() -> shadowOf(splash).peekNextStartedActivity() != null, 6000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void rotationSwitchesToTheLandscapeChoice() throws Exception {
        ActivityController<Activity> controller = launch();
        Activity splash = controller.get();
        awaitResource(image(splash), portrait);

        // The plus sign adds landscape to the current qualifiers instead of replacing them, and
        // configurationChange then delivers the new configuration; the checks keep reading the
        // first activity object.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, splash.getResources().getConfiguration().orientation);
        awaitResource(image(splash), landscape);
    }
}
