/*
 * Launches each brand's Splashscreen activity under Robolectric, once per brand name that
 * Brands.all supplies. It checks that the splash image fills the screen in a fullscreen window and
 * that nothing is started at first. It then checks that the brand's MainActivity follows about
 * five seconds later while the splash finishes.
 */
package com.beldano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Each brand's launcher: the splash layout full screen, then after 5 s that brand's MainActivity. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SplashLaunchTest {

    @Parameters(name = "{0}")
    public static List<Object[]> brands() {
        return Brands.all();
    }

    private final String brand;

    public SplashLaunchTest(String brand) {
        this.brand = brand;
    }

    @Test
    public void showsSplashFullScreenThenOpensItsMainActivityAfterFiveSeconds() throws Exception {
        // Taken before setup so the elapsed time covers the whole launch; the 4900 ms bound leaves
        // 100 ms of slack below the 5000 ms delay.
        long started = System.currentTimeMillis();
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Brands.activity(brand, "Splashscreen")).setup();
        Activity splash = controller.get();

        ImageView image = splash.findViewById(R.id.splash_screen);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().height);
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Polls for up to 10 s, twice the expected delay; peek leaves the intent queued so that
        // getNextStartedActivity on the next line can still take it.
        Brands.await(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(System.currentTimeMillis() - started >= 4900);
        // The expected class is built from the brand name, so brand norrimex expects
        // com.norrimex.MainActivity.
        assertEquals("com." + brand + ".MainActivity", next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
