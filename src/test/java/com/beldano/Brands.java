package com.beldano;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** The nine brands, and helpers that the brand tests share. */
final class Brands {

    static final String[] NAMES = {
            "beldano", "jalvolin", "lanlevel", "norrimex", "obladex", "pririvio", "rennevia", "renralia", "weldelio"};

    static List<Object[]> all() {
        return of(NAMES);
    }

    static List<Object[]> of(String... names) {
        List<Object[]> list = new ArrayList<>();
        for (String name : names) {
            list.add(new Object[] {name});
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    static <T> Class<T> activity(String brand, String simpleName) throws ClassNotFoundException {
        return (Class<T>) Class.forName("com." + brand + "." + simpleName);
    }

    /**
     * Waits up to timeoutMillis of wall clock for work on other threads, moving Robolectric's clock
     * too, since some of that work (Picasso's dispatcher) is timed by it.
     */
    static void await(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private Brands() {
    }
}
