/*
 * Builds GCM messages the way the host delivers them and checks that each brand turns one into a
 * single notification. Two nested parameterized classes cover the two ways brands receive
 * messages. In one, a wakeful broadcast receiver starts a service; in the other, the message
 * resolves straight to a service. Each class supplies its own deliver method as a Delivery, which
 * must return only after handling ends. Both classes reuse the same scenarios and the shared
 * assertPosted checks.
 */
package com.beldano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;

import java.util.List;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

/** A GCM message, delivered as the host would, becomes the brand's notification. */
@RunWith(Enclosed.class)
public class PushNotificationTest {

    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    static Intent message(String brand, String link, String picture) {
        // The category is the brand's package, so only that brand's component resolves the intent.
        // msg_id 42 becomes the notification id and the tap intent's request code, as assertPosted
        // checks.
        return new Intent(RECEIVE).addCategory("com." + brand)
                .putExtra("from", "sender")
                .putExtra("msg_data", "Weekend offer")
                .putExtra("url_link", link)
                .putExtra("msg_id", "42")
                .putExtra("picture", picture);
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void assertPosted(String brand, String url, boolean bigPicture) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Exactly one notification must exist, so a message may not post twice, and a later one
        // with the same id must replace the earlier one.
        assertEquals(1, shadowOf(notifications()).size());
        Notification notification = shadowOf(notifications()).getNotification(42);
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Weekend offer", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ShadowPendingIntent tap = shadowOf(notification.contentIntent);
        assertTrue(tap.isActivityIntent());
        assertEquals(42, tap.getRequestCode());
        assertEquals("com." + brand + ".MainActivity", tap.getSavedIntent().getComponent().getClassName());
        // The tap opens the brand's MainActivity with url_link in its url extra, or with webUrl
        // when the link is blank.
        assertEquals(url, tap.getSavedIntent().getStringExtra("url"));

        if (bigPicture) {
            assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
            assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        } else {
            // With no style set, the notification has no template extra at all, so null means a
            // plain notification.
            assertNull(notification.extras.getString(Notification.EXTRA_TEMPLATE));
        }
    }

    static String webUrl(String brand) throws Exception {
        return ReflectionHelpers.getStaticField(Class.forName("com." + brand + ".MainActivity"), "webUrl");
    }

    /** Hands a message to a brand as the host would, and waits until it is handled. */
    interface Delivery {
        void deliver(Intent message) throws Exception;
    }

    static void messagePostsNotificationWithBigPicture(String brand, Delivery delivery) throws Exception {
        // The picture is 4×3, and the server stays open only while delivering, so it must be
        // fetched exactly once before deliver returns.
        try (PictureServer server = new PictureServer(4, 3)) {
            delivery.deliver(message(brand, "https://example.org/offer", server.url()));
            assertEquals(1, server.requests.get());
        }
        assertPosted(brand, "https://example.org/offer", true);
    }

    static void blankLinkAndEmptyPicture(String brand, Delivery delivery) throws Exception {
        // A link of only spaces counts as blank and falls back to webUrl, and an empty picture
        // string must give no big picture.
        delivery.deliver(message(brand, "  ", ""));
        assertPosted(brand, webUrl(brand), false);
    }

    /** The brands whose GCMBroadcastReceiver hands the message to an IntentService. */
    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class Receivers {

        @Parameters(name = "{0}")
        public static List<Object[]> brands() {
            return Brands.of("beldano", "jalvolin", "obladex", "rennevia", "renralia");
        }

        private final String brand;

        public Receivers(String brand) {
            this.brand = brand;
        }

        /** Resolves the message to this brand's receiver alone, and runs it and its service. */
        private void deliver(Intent message) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Resolving through the package manager checks the manifest: exactly one receiver must
            // match, and it must be guarded by the GCM send permission, so only senders holding
            // that permission reach it.
            List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(message, 0);
            assertEquals(1, receivers.size());
            assertEquals("com." + brand + ".GCMBroadcastReceiver", receivers.get(0).activityInfo.name);
            assertEquals("com.google.android.c2dm.permission.SEND", receivers.get(0).activityInfo.permission);

            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                    .getDeclaredConstructor().newInstance();
            // onReceive is called directly on a fresh instance, as the system does for each
            // broadcast. The wake lock it takes must already be held before the service runs.
            receiver.onReceive(app, message);
            PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
            assertTrue(wakeLock.isHeld());

            Intent started = shadowOf(app).getNextStartedService();
            assertEquals("com." + brand + ".GCMIntentService", started.getComponent().getClassName());
            // startCommand(0, 1) passes flags 0 and start id 1 to the service.
            Robolectric.buildService(Brands.<Service>activity(brand, "GCMIntentService"), started).create().startCommand(0, 1);
            // Release of the wake lock is the sign that the service finished. await gives up after
            // ten seconds, and the assert that follows then fails.
            Brands.await(() -> !wakeLock.isHeld(), 10000);
            assertFalse(wakeLock.isHeld());
        }

        @Test
        public void messagePostsNotificationWithBigPictureThatOpensTheLink() throws Exception {
            messagePostsNotificationWithBigPicture(brand, this::deliver);
        }

        @Test
        public void blankLinkOpensWebUrlAndEmptyPictureGivesNoBigPicture() throws Exception {
            blankLinkAndEmptyPicture(brand, this::deliver);
        }

        @Test
        public void sendErrorDeletedAndNonNumericIdMessagesPostNothing() throws Exception {
            // Two message types and a msg_id that is not a number must each be handled to the end,
            // with the wake lock released, yet post nothing.
            deliver(message(brand, "https://example.org/offer", "").putExtra("message_type", "send_error"));
            deliver(message(brand, "https://example.org/offer", "").putExtra("message_type", "deleted_messages"));
            deliver(message(brand, "https://example.org/offer", "").putExtra("msg_id", "offer"));
            assertEquals(0, shadowOf(notifications()).size());
        }
    }

    /** The brands whose GCMIntentService is a GcmListenerService. */
    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class Listeners {

        @Parameters(name = "{0}")
        public static List<Object[]> brands() {
            // These four brands receive messages in a service that the RECEIVE intent resolves to
            // directly, with no receiver in between.
            return Brands.of("lanlevel", "norrimex", "pririvio", "weldelio");
        }

        private final String brand;

        public Listeners(String brand) {
            this.brand = brand;
        }

        /** Resolves the message to this brand's listener alone and starts it. */
        private void deliver(Intent message) throws Exception {
            // queryIntentServices checks that the manifest filter maps the message to this brand's
            // service alone.
            List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(message, 0);
            assertEquals(1, services.size());
            assertEquals("com." + brand + ".GCMIntentService", services.get(0).serviceInfo.name);

            ServiceController<Service> listener =
                    Robolectric.buildService(Brands.<Service>activity(brand, "GCMIntentService"), message).create().startCommand(0, 1);
            // The listener counts as done once it stops itself, which is what isStoppedBySelf
            // reports.
            Brands.await(() -> shadowOf(listener.get()).isStoppedBySelf(), 10000);
            assertTrue(shadowOf(listener.get()).isStoppedBySelf());
        }

        @Test
        public void messagePostsNotificationWithBigPictureThatOpensTheLink() throws Exception {
            messagePostsNotificationWithBigPicture(brand, this::deliver);
        }

        @Test
        public void blankLinkOpensWebUrlAndEmptyPictureGivesNoBigPicture() throws Exception {
            blankLinkAndEmptyPicture(brand, this::deliver);
        }

        @Test
        public void messageWithoutPictureAfterOneWithPictureGetsNoBigPicture() throws Exception {
            // One service instance takes both messages, so any picture kept from the first message
            // would show in the second.
            Service listener = Robolectric.buildService(Brands.<Service>activity(brand, "GCMIntentService")).create().get();
            try (PictureServer server = new PictureServer(4, 3)) {
                listener.onStartCommand(message(brand, "", server.url()), 0, 1);
                // stopSelf with start id 1 marks the first message as done before the server
                // closes.
                Brands.await(() -> shadowOf(listener).getStopSelfId() == 1, 10000);
            }
            Intent withoutPicture = message(brand, "", null);
            // message() stores the picture key with a null value; removing it leaves the key
            // absent, which is the case tested here.
            withoutPicture.removeExtra("picture");
            listener.onStartCommand(withoutPicture, 0, 2);
            Brands.await(() -> shadowOf(listener).getStopSelfId() == 2, 10000);
            // Both messages use id 42, so the second notification replaces the first. A single
            // notification without a big picture shows that the earlier picture was not reused.
            assertPosted(brand, webUrl(brand), false);
        }
    }
}
