package com.beldano;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The three splash screens that choose their picture by screen, first launch and stored address. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SplashPictureTest {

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
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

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
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private SharedPreferences preferences() {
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
        if (drawable instanceof BitmapDrawable && shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId() > 0) {
            return shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId();
        }
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Picasso's dispatcher delivers on Robolectric's clock, so the clock moves while waiting. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private void awaitResource(ImageView image, int resource) throws InterruptedException {
        await(() -> image.getDrawable() != null && shownResource(image) == resource);
        assertEquals(resource, shownResource(image));
    }

    private void storeAddress(String file, String address) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/App_splash");
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, file))) {
            writer.write(address);
        }
    }

    private void laterLaunch() {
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
        byte[] png = png(3, 2);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/splash.png", exchange -> {
            requests.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        laterLaunch();
        storeAddress(prefix + "_splash",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/splash.png\n");

        ImageView image = image(launch().get());
        await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 3);
        assertEquals(1, requests.get());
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
    public void rotationSwitchesToTheLandscapeChoice() throws Exception {
        ActivityController<Activity> controller = launch();
        Activity splash = controller.get();
        awaitResource(image(splash), portrait);

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, splash.getResources().getConfiguration().orientation);
        awaitResource(image(splash), landscape);
    }

    /** A solid PNG of the given size. */
    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(new byte[] {(byte) 0xE0, 0x20, 0x40});
            }
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            raw.writeTo(deflate);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.write(int32(data.length));
        out.write(type.getBytes("US-ASCII"));
        out.write(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
