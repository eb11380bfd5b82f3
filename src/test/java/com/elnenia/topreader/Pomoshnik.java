package com.elnenia.topreader;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: starting the activity, letting its tasks and frames run, making book files. */
final class Pomoshnik {
    private Pomoshnik() {
    }

    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        zhdat(() -> controller.get().perevodchik != null);
        return controller;
    }

    /** Runs the main looper, time going on, until the condition holds (background tasks run meanwhile). */
    static void zhdat(BooleanSupplier uslovie) {
        long konec = System.currentTimeMillis() + 30000;
        while (!uslovie.getAsBoolean()) {
            if (System.currentTimeMillis() > konec) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending tasks and frames run for a while. */
    static void pauza(int ms) {
        long konec = System.currentTimeMillis() + ms;
        zhdat(() -> System.currentTimeMillis() > konec);
    }

    static File fayl(String name, byte[] data) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }
}
