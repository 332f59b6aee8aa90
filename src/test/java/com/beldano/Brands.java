package com.beldano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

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

    /** Waits on the wall clock for an activity that a background thread starts. */
    static Intent awaitStartedActivity(Activity activity, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        if (next == null) {
            throw new AssertionError("no activity started within " + timeoutMillis + " ms");
        }
        return next;
    }

    private Brands() {
    }
}
