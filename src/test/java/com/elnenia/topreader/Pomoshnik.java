/*
 * Shared helpers for the Robolectric tests of MainActivity. They start the activity with external
 * storage mounted, write files and build EPUB or ZIP bytes in memory, and drive the screen by
 * clicking list rows and tapping word spans. zhdat is the one waiting loop; pauza wraps it with a
 * clock condition, and browser and otkryt wait on the activity's Ekran, fileHolder and bookLoaded
 * fields. The UI helpers end by waiting, so a caller can assert straight after them.
 */
package com.elnenia.topreader;

import android.os.Environment;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: starting the activity, letting its tasks and frames run, making books, tapping. */
final class Pomoshnik {
    /**
     * Only static helpers; the private constructor keeps instances from being made.
     */
    private Pomoshnik() {
    }

    /**
     * Storage is marked mounted before setup() so the activity sees it while it is created and
     * resumed; the 100 ms pause then lets start-up tasks post their results.
     */
    static ActivityController<MainActivity> start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the device's storage is there
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        pauza(100);
        return controller;
    }

    /** Runs the main looper, time going on, until the condition holds (background tasks run meanwhile). */
    static void zhdat(BooleanSupplier uslovie) {
        // The deadline is in wall-clock time, 30 s from now; fail throws an AssertionError, which
        // ends the loop and the test.
        long konec = System.currentTimeMillis() + 30000;
        while (!uslovie.getAsBoolean()) {
            if (System.currentTimeMillis() > konec) fail("timed out");
            // The condition is checked before any idling, so one that already holds returns at
            // once. Each round moves the paused main looper 50 ms on, running what falls due in
            // that span; the short real sleep gives background threads time to post to it.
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
        // Real time, not looper time: every round of zhdat moves the looper 50 ms and sleeps about
        // 5 ms, so pauza(100) can take around 20 rounds and move the looper clock well past 100
        // ms.
        long konec = System.currentTimeMillis() + ms;
        zhdat(() -> System.currentTimeMillis() > konec);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Creates the parent folders, overwrites any file already there, and returns it so a test can
     * delete it after it is listed.
     */
    static File fayl(String name, byte[] data) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Text is written as UTF-8 bytes.
     */
    static File fayl(String name, String text) throws IOException {
        return fayl(name, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Paragraphs of English sentences, enough for many pages. */
    static String tekst(int abzacy) {
        // One line per paragraph, each carrying its index; tekst(2) gives two lines, ending
        // "number 0" and "number 1".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < abzacy; i++) sb.append("The black cat sat on the mat number ").append(i).append(". She has taken the book.\n");
        return sb.toString();
    }

    static byte[] epub(String title, int glavy) throws IOException {
        Book book = new Book();
        book.getMetadata().addTitle(title);
        book.getMetadata().addAuthor(new Author("Jane", "Austen"));
        for (int i = 1; i <= glavy; i++) {
            // Each newline of tekst becomes a paragraph break; the trailing newline leaves an
            // empty last <p></p>.
            String html = "<html><head><title>c</title></head><body><h1>Chapter " + i + "</h1>\n<p>"
                    + tekst(12).replace("\n", "</p>\n<p>") + "</p></body></html>";
            book.addSection("Chapter " + i, new Resource(html.getBytes(StandardCharsets.UTF_8), "ch" + i + ".html"));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new EpubWriter().write(book, out);
        return out.toByteArray();
    }

    /** A ZIP of the given entries, in order: name, data, name, data... */
    static byte[] zip(Object... entries) throws IOException {
        // Entries must alternate String name and byte[] data; an odd count or a wrong type throws.
        // Closing the ZipOutputStream writes the central directory before the bytes are taken.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                zip.write((byte[]) entries[i + 1]);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** Opens the file browser from the home screen, as the user does. */
    static void browser(MainActivity a) {
        // 0 is View.VISIBLE; the wait needs both the screen name and the shown holder.
        a.findViewById(R.id.homeFiles).performClick();
        zhdat(() -> a.Ekran.equals("file") && a.fileHolder.getVisibility() == 0);
    }

    /**
     * Position of the first row whose Product name equals the given name, or -1 when nothing is
     * listed or no row matches.
     */
    static int row(MainActivity a, String name) {
        ListView lv = a.findViewById(R.id.lvMain);
        if (lv.getAdapter() == null) return -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((Product) lv.getAdapter().getItem(i)).name.equals(name)) return i;
        }
        return -1;
    }

    static void klik(MainActivity a, String name) {
        ListView lv = a.findViewById(R.id.lvMain);
        int i = row(a, name);
        if (i < 0) throw new AssertionError(name + " not listed");
        // The row view is built through the adapter, and the position is passed as the id as well.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    /** Browses to the book and opens it; waits till its pages show. */
    static void otkryt(MainActivity a, String name) {
        browser(a);
        klik(a, name);
        zhdat(() -> a.bookLoaded);
        // After bookLoaded turns true, 100 ms more lets the page text lay out.
        pauza(100);
    }

    /** Taps the n-th (from 0) occurrence of the word on the page, as a finger on the word span. */
    static void tap(MainActivity a, String word, int n) {
        Spannable text = (Spannable) a.tvContent.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // n is decremented only when the word matches, because && stops first; n = 1 picks the
            // second matching span in the order getSpans returns them.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word) && n-- == 0) {
                span.onClick(a.tvContent);
                return;
            }
        }
        // Reached when fewer than n + 1 spans hold the word.
        throw new AssertionError(word + " not on the page");
    }
}
