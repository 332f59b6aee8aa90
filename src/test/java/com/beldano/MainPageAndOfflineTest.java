/*
 * Runs each brand's MainActivity under Robolectric and checks two paths. Online, its WebView must
 * load the "url" extra when one is given, and the static webUrl otherwise. Offline, the test
 * follows the started-activity chain into Notnetwork, exercises that screen's controls, then
 * restores the network. The steps share one connectivity shadow and one running toast count, so
 * their order matters.
 */
package com.beldano;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Each brand's MainActivity online and offline, and its Notnetwork screen. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MainPageAndOfflineTest {

    /**
     * The name pattern labels each run with its brand, and each row becomes the constructor's only
     * argument.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> brands() {
        return Brands.all();
    }

    private final String brand;

    public MainPageAndOfflineTest(String brand) {
        this.brand = brand;
    }

    private Class<? extends Activity> mainActivity() throws Exception {
        // Each brand lives in its own package, so the class is loaded by name as
        // com.<brand>.MainActivity.
        return Brands.activity(brand, "MainActivity");
    }

    @Test
    public void onlineShowsTheHandedUrlOrElseWebUrl() throws Exception {
        Intent withUrl = new Intent().putExtra("url", "https://example.org/offer");
        // setup() runs the activity through create, start and resume, so onCreate has already
        // called loadUrl when the shadow is read.
        Activity main = Robolectric.buildActivity(mainActivity(), withUrl).setup().get();
        assertEquals("https://example.org/offer", shadowOf(findWebView(main)).getLastLoadedUrl());

        Activity plain = Robolectric.buildActivity(mainActivity()).setup().get();
        String webUrl = ReflectionHelpers.getStaticField(mainActivity(), "webUrl");
        // Each brand's default page must carry its own name, so a brand pointing at another
        // brand's site fails here.
        assertTrue(webUrl.contains(brand));
        assertEquals(webUrl, shadowOf(findWebView(plain)).getLastLoadedUrl());
    }

    @Test
    public void offlineChainFromMainActivityThroughNotnetworkBackToMainActivity() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes isNetworkAvailable return false; the previous value is kept
        // in network so the last step can bring the connection back.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity main = Robolectric.buildActivity(mainActivity()).setup().get();
        Intent toOffline = shadowOf(main).getNextStartedActivity();
        assertEquals("com." + brand + ".Notnetwork", toOffline.getComponent().getClassName());
        assertTrue(main.isFinishing());

        Activity offline = Robolectric.buildActivity(Brands.activity(brand, "Notnetwork"), toOffline).setup().get();
        TextView number = offline.findViewById(R.id.text_call);
        // The shown number is two spaces, a plus and at least eight digits; the spaces are trimmed
        // off before it goes into the tel: URI checked below.
        assertTrue(number.getText().toString().matches("  \\+\\d{8,}"));
        number.performClick();
        Intent dial = shadowOf(offline).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number.getText().toString().trim(), dial.getDataString());

        offline.findViewById(R.id.button_rf).performClick();
        assertEquals("Not Internet Connection!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        SwipeRefreshLayout swipe = offline.findViewById(R.id.swipe_container);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection to check that the activity registered itself, and to start a refresh without
        // a touch gesture.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        assertSame(offline, listener);
        listener.onRefresh();
        assertTrue(swipe.isRefreshing());
        // Looper time pins the end of the refresh: it is still running with no new toast at 4.9 s,
        // and stopped with a second toast at 5.0 s. No activity starts, because the network is
        // still absent.
        ShadowLooper.idleMainLooper(4900, MILLISECONDS);
        assertEquals(1, ShadowToast.shownToastCount());
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        assertFalse(swipe.isRefreshing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(offline).getNextStartedActivity());

        // With the network back, the same button starts MainActivity and shows no toast, so the
        // count stays at 2.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        offline.findViewById(R.id.button_rf).performClick();
        assertEquals(mainActivity().getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    private static WebView findWebView(Activity activity) {
        // MainActivity passes the WebView straight to setContentView, so it is the first child of
        // the content frame.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }
}
