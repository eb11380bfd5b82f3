/*
 * Tests of the user vocabulary built from the reader's popup: adding words, sorting, filtering by
 * language, automatic adding, deleting rows, exporting in each format and importing CSV files.
 * triSlova opens the word book and adds three words; slovar opens the vocabulary screen and waits
 * for its adapter; spisok reads the words the rows show; da presses a button on the latest alert
 * dialog; importiruy walks to the import browser and picks a file. Tests check the shown rows and
 * the activity's userDict lists uword and uperevod, which hold the words in the order they were
 * added.
 */
package com.elnenia.topreader;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elnenia.topreader.Pomoshnik.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlovarTest {

    /** Opens the word book and adds cat, book and mice (stored as mouse) from the popup. */
    static MainActivity triSlova() throws Exception {
        // "mice" is stored as "mouse", the base word its popup shows.
        fayl("words.txt", SlovaTest.TEXT);
        MainActivity a = start().get();
        otkryt(a, "words");
        for (String w : new String[]{"cat", "book", "mice"}) {
            SlovaTest.slovo(a, w, 0);
            // slovo has already waited for the lookups, so the add button has a meaning to store.
            a.findViewById(R.id.addBtn).performClick();
        }
        return a;
    }

    static List<String> spisok(MainActivity a) {
        ListView lv = a.findViewById(R.id.lvSimple);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Reads the wlslovo view of each row as the adapter builds it, so the list is in
            // display order.
            words.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.wlslovo)).getText().toString());
        }
        return words;
    }

    static void slovar(MainActivity a) {
        // Goes through but2 and then the home screen's vocabulary button; the wait needs a
        // non-null adapter and the vocabulary holder shown.
        a.but2.performClick();
        a.findViewById(R.id.homeVocab).performClick();
        zhdat(() -> a.userDict.sAdapter != null && a.vocHolder.getVisibility() == 0);
        pauza(100);
    }

    static void da(int button) {
        // The latest dialog stays set after it closes, so a test showing a second dialog resets
        // ShadowAlertDialog first, or this wait would press an old one.
        zhdat(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        pauza(50);
    }

    // ---------------------------------------------------------------- vocabulary

    @Test
    public void addedWordsAreListedInOrderByLanguageAndAWordTwiceIsRefused() throws Exception {
        MainActivity a = triSlova();
        SlovaTest.slovo(a, "cat", 0);
        a.findViewById(R.id.addBtn).performClick();
        // Adding cat a second time is refused with the word_is toast.
        assertEquals(a.getString(R.string.word_is), toast());
        a.Dictionary = "frarus";
        SlovaTest.slovo(a, "L'homme", 0);
        a.findViewById(R.id.addBtn).performClick();
        slovar(a);
        // Newest first by default, and only English words: the French "homme" is not in this list.
        assertEquals(Arrays.asList("mouse", "book", "cat"), spisok(a));
        // ubut1's label shows which order its next click gives; clicking it switches to the order
        // the words were added.
        assertEquals(a.getString(R.string.usbut12), a.ubut1.getText().toString());
        a.ubut1.performClick();
        zhdat(() -> spisok(a).get(0).equals("book"));
        assertEquals(Arrays.asList("book", "cat", "mouse"), spisok(a));

        a.ubut2.performClick();
        zhdat(() -> a.ddFra.getVisibility() == 0);
        // The Spanish filter is hidden because no Spanish word is stored.
        assertEquals(View.GONE, a.ddEsp.getVisibility());   // no Spanish words: not offered
        a.ddFra.performClick();
        zhdat(() -> spisok(a).size() == 1);
        assertEquals(Arrays.asList("homme"), spisok(a));
        assertEquals(a.getString(R.string.fra_rus2), a.ubut2.getText().toString());
        a.ubut2.performClick();
        zhdat(() -> a.ddEng.getVisibility() == 0);
        a.ddEng.performClick();
        // Back on English, the three words show again.
        zhdat(() -> spisok(a).size() == 3);
    }

    @Test
    public void autoAddStoresEveryFoundWordByItself() throws Exception {
        fayl("words.txt", SlovaTest.TEXT);
        MainActivity a = start().get();
        otkryt(a, "words");
        a.izAutoAdd = true;
        SlovaTest.slovo(a, "book", 0);
        SlovaTest.slovo(a, "zzyzx", 0);
        // A second of real time lets the found word be stored; zzyzx has no translation and is not
        // stored.
        pauza(1000);
        slovar(a);
        assertEquals(Arrays.asList("book"), spisok(a));
    }

    @Test
    public void wordsGoByContextMenuOneClickOrAllAndARowIsHeard() throws Exception {
        MainActivity a = triSlova();
        slovar(a);
        ListView lv = a.findViewById(R.id.lvSimple);
        // a tap speaks the row
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        assertEquals("book", shadowOf(a.tts).getLastSpokenText());

        // context menu on the newest row: the newest word goes
        ContextMenu menu = new com.android.internal.view.menu.ContextMenuBuilder(a);
        a.onCreateContextMenu(menu, lv, null);
        assertEquals(a.getString(R.string.delete), menu.findItem(UserDict.CM_DELETE_ID).getTitle().toString());
        final android.view.View row = lv.getAdapter().getView(0, null, lv);
        a.onContextItemSelected(new RoboMenuItem(UserDict.CM_DELETE_ID) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        });
        assertEquals(Arrays.asList("book", "cat"), spisok(a));
        // The rows show book before cat, but uword keeps the order added: cat, then book.
        assertEquals(Arrays.asList("cat", "book"), a.userDict.uword);

        // one-click mode, words in number order: the tapped row goes
        a.izOneClick = true;
        a.izNewFirst = false;
        slovar(a);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals(Arrays.asList("book"), spisok(a));
        slovar(a);
        // Reopening the vocabulary shows the deletion still holds.
        assertEquals(Arrays.asList("book"), spisok(a));

        a.but4.performClick();
        a.findViewById(R.id.deleteVocBtn).performClick();
        // Deleting all words asks first; after the positive button the list is empty and stays
        // empty after reopening.
        da(DialogInterface.BUTTON_POSITIVE);
        assertTrue(spisok(a).isEmpty());
        slovar(a);
        assertTrue(spisok(a).isEmpty());
    }

    // ---------------------------------------------------------------- export

    @Test
    public void exportAsksForStorageThenWritesEachFormat() throws Exception {
        MainActivity a = triSlova();
        slovar(a);
        a.but4.performClick();
        // Without the storage permission the first export only requests it and writes no file.
        a.findViewById(R.id.exportHolder).findViewWithTag("CLASSIC").performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        File csv = new File(a.topreader, "engrus.csv");
        assertTrue(!csv.exists());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result callback with request code 1 and a granted result is what writes engrus.csv
        // into a.topreader.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Each line is the word, a comma, and a quoted field of transcription, meanings joined by
        // ";" and collocations.
        assertEquals("cat,\"[kæt]кот;кошка;котик;котёнок;киска;кошачий   black cat—чёрная кошкаthe black cat—та самая чёрная кошка\"\n"
                + "book,\"[bʊk]книга;книжка;бронировать\"\n"
                + "mouse,\"[maʊs]мышь;мышка\"\n", read(csv));
        assertEquals(a.getString(R.string.export), toast());

        a.but4.performClick();
        a.findViewById(R.id.exportHolder).findViewWithTag("TAB").performClick();
        // TAB rewrites engrus.csv; the later formats are clicked without pressing but4 again, TXT
        // and REWORD writing engrus.txt and LINGOQUIZ engrus.csv.
        assertTrue(read(csv).startsWith("cat\t[kæt]кот;"));
        a.findViewById(R.id.exportHolder).findViewWithTag("TXT").performClick();
        assertTrue(read(new File(a.topreader, "engrus.txt")).startsWith("cat\n[kæt]кот;"));
        a.findViewById(R.id.exportHolder).findViewWithTag("REWORD").performClick();
        assertTrue(read(new File(a.topreader, "engrus.txt")).startsWith(
                "\"cat\";\"[kæt]\";\"кот;кошка;котик;котёнок;киска;кошачий\";\"example1\";\"black cat—"));
        a.findViewById(R.id.exportHolder).findViewWithTag("LINGOQUIZ").performClick();
        assertTrue(read(csv).contains("\nbook\t[bʊk]\t\tкнига\tкнижка\tбронировать\n"));
    }

    static String read(File f) throws Exception {
        // Exported files are read back as UTF-8.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- import

    static void importiruy(MainActivity a, String name) {
        slovar(a);
        a.but4.performClick();
        a.findViewById(R.id.importBtn).performClick();
        zhdat(() -> a.fileHolder.getVisibility() == 0);
        // The import label is shown, and notes.txt is not listed while importing.
        assertEquals(0, a.findViewById(R.id.importLabel).getVisibility());
        assertEquals(-1, row(a, "notes"));   // only CSV files in import mode
        klik(a, name);
        // Confirms the import; the keep-or-replace question, when it comes, is answered by the
        // caller.
        da(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void importReplacesOrKeepsWordsAlreadyThere() throws Exception {
        // cat is already stored; dog and owl are new.
        fayl("import.csv", "cat,\"кошка\"\ndog,\"собака\"\nowl,\"сова\"\n");
        fayl("notes.txt", "not for import");
        MainActivity a = triSlova();
        importiruy(a, "import");
        // Keeping existing words gives five rows, and cat keeps its own meaning, starting with its
        // transcription.
        da(DialogInterface.BUTTON_NEGATIVE);   // keep
        zhdat(() -> a.getString(R.string.word_aded2).equals(toast()) && spisok(a).size() == 5);
        assertEquals(Arrays.asList("owl", "dog", "mouse", "book", "cat"), spisok(a));
        // Index 0 of uperevod is cat, the first word added: uword runs cat, book, mouse, dog, owl.
        assertTrue(a.userDict.uperevod.get(0).startsWith("[kæt]"));

        // Both shadows are reset so the waits below see only this import's dialog and toast.
        ShadowAlertDialog.reset();
        org.robolectric.shadows.ShadowToast.reset();
        importiruy(a, "import");
        // Replacing swaps cat's meaning for the file's, and the count stays at five with no
        // duplicates.
        da(DialogInterface.BUTTON_POSITIVE);   // replace
        zhdat(() -> a.getString(R.string.word_aded2).equals(toast()));
        zhdat(() -> spisok(a).get(0).equals("owl") && spisok(a).size() == 5);
        int cat = a.userDict.uword.indexOf("cat");
        assertEquals("кошка", a.userDict.uperevod.get(cat));
        slovar(a);
        assertEquals(5, spisok(a).size());
    }

    @Test
    public void emptyBadAndVanishedFilesGiveTheirToasts() throws Exception {
        fayl("empty.csv", "");
        fayl("bad.csv", "cat,\"кот\"\njust words\n");
        File gone = fayl("gone.csv", "cat,\"кот\"\n");
        // No words are added here, so the vocabulary starts empty.
        MainActivity a = start().get();
        importiruy(a, "empty");
        zhdat(() -> "Файл пуст".equals(toast()));
        importiruy(a, "bad");
        zhdat(() -> "В файле не обнаружено данных разделенных запятой".equals(toast()));
        slovar(a);
        a.but4.performClick();
        a.findViewById(R.id.importBtn).performClick();
        zhdat(() -> a.fileHolder.getVisibility() == 0);
        // The file is deleted after the browser has listed it, so its row can still be clicked.
        gone.delete();
        klik(a, "gone");
        da(DialogInterface.BUTTON_POSITIVE);
        zhdat(() -> "Файла не существует".equals(toast()));
        // None of the three failed imports adds a word.
        assertTrue(spisok(a).isEmpty());
    }
}
