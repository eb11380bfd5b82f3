/*
 * Checks the home shelf after a restart: books put into the library's lists in one MainActivity
 * are listed by a fresh one, newest first, once the first has been paused, stopped and destroyed.
 */
package com.elnenia.topreader;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void homeScreenShowsShelfSavedBeforeRestart() {
        ActivityController<MainActivity> first = Pomoshnik.start();
        MainActivity a = first.get();
        assertEquals(View.VISIBLE, a.homeHolder.getVisibility());
        assertEquals("start", a.Ekran);
        // The three lists run in parallel; one index describes one book.
        a.biblioteka.BookPath.addAll(Arrays.asList("/sdcard/a.txt", "/sdcard/b.fb2"));
        a.biblioteka.BookName.addAll(Arrays.asList("a", "«B»\nAuthor"));
        a.biblioteka.BookPercent.addAll(Arrays.asList(0.5f, 0.25f));
        // The full shutdown is what stores the shelf for the next start.
        first.pause().stop().destroy();

        MainActivity b = Pomoshnik.start().get();
        ListView shelf = b.findViewById(R.id.lvHome);
        Pomoshnik.pauza(200);
        assertEquals(2, shelf.getAdapter().getCount());
        // newest (last in the lists) first
        assertEquals("«B»\nAuthor", ((Product) shelf.getAdapter().getItem(0)).name);
        assertEquals(0.25f, b.biblioteka.BookPercent.get(1), 0f);
        assertEquals(View.VISIBLE, b.findViewById(R.id.homeFiles).getVisibility());
    }
}
