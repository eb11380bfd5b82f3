/*
 * Robolectric tests of the settings screen, reached from home. Changing the font size or face
 * re-pages the open book while a shader shows, keeps the reader at the same fraction of the book,
 * and stores the new pages in books.db. After a restart the settings are read back, and shelf
 * pages stored under matching settings are used as they are. The dictionary spinner decides
 * whether online dictionaries are used, and the flags change the translator and colours.
 */
package com.elnenia.topreader;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.elnenia.topreader.Pomoshnik.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NastroykiTest {

    /**
     * Home first, then the settings entry there.
     */
    static void nastroyki(MainActivity a) {
        a.but2.performClick();
        a.findViewById(R.id.homeSettings).performClick();
    }

    /**
     * Checkboxes are found by a tag equal to their setting's name.
     */
    static CheckBox flag(MainActivity a, String name) {
        return a.settingsList.findViewWithTag(name);
    }

    @Test
    public void displayChangeRepagesAtTheSamePlaceAndSettingsSurviveARestart() throws Exception {
        fayl("war.txt", tekst(200));
        ActivityController<MainActivity> first = start();
        MainActivity a = first.get();
        otkryt(a, "war");
        for (int i = 0; i < 10; i++) a.findViewById(R.id.nextBtn).performClick();
        int pages = a.bookMaker.size();
        // Place is the reader's fraction through the book: with 31 pages, index 10 gives 10/30 =
        // 1/3.
        float place = 10f / (pages - 1);

        nastroyki(a);
        a.fontSeek.setProgress(5);
        // 0 is View.VISIBLE and 8 View.GONE: the shader shows until re-paging ends.
        assertEquals(0, a.shader10.getVisibility());   // the book is being paged anew
        zhdat(() -> a.shader10.getVisibility() == 8);
        int bigger = a.bookMaker.size();
        assertTrue(bigger > pages);
        // The index is the old fraction of the new count: 1/3 of 46 pages rounds 15.33 to 15.
        assertEquals(Math.round(place * bigger), a.mCurrentIndex);
        assertEquals(24f, a.tvContent.getTextSize(), 0.01f);

        flag(a, "isAntikva").performClick();
        assertEquals(Typeface.SERIF, a.tvContent.getTypeface());
        zhdat(() -> a.shader10.getVisibility() == 8);
        // books.db holds the book paged with the serif face now
        assertFalse(a.biblioteka.BookIsOld(a.globalPathName, false, false, 5, true, false));
        int serif = a.bookMaker.size();
        a.but3.performClick();
        assertEquals("book", a.Ekran);
        first.pause().stop().destroy();

        MainActivity b = start().get();
        assertEquals(5, b.FontLook);
        assertTrue(b.isAntikva);
        nastroyki(b);
        assertTrue(flag(b, "isAntikva").isChecked());
        assertEquals(5, b.fontSeek.getProgress());
        // the same settings: the stored pages are taken as they are
        b.but2.performClick();
        android.widget.ListView shelf = b.findViewById(R.id.lvHome);
        shelf.performItemClick(shelf.getAdapter().getView(0, null, shelf), 0, 0);
        zhdat(() -> b.bookLoaded);
        // The same page count as the serif paging, since the stored pages are reused.
        assertEquals(serif, b.bookMaker.size());
        assertFalse(b.biblioteka.BookIsOld(b.globalPathName, false, false, 5, true, false));
    }

    @Test
    public void dictionaryChoiceDecidesOnlineOnlyAndNightColoursShow() throws Exception {
        fayl("words.txt", "El gato y el hombre.");
        MainActivity a = start().get();
        otkryt(a, "words");
        nastroyki(a);
        a.dictSpinner.setSelection(4);   // othersde
        zhdat(() -> a.Dictionary.equals("othersde"));
        assertTrue(a.izOthers);
        a.dictSpinner.setSelection(2);   // esprus
        zhdat(() -> a.Dictionary.equals("esprus"));
        assertFalse(a.izOthers);
        flag(a, "doba").performClick();
        flag(a, "izChooseYandex").performClick();
        assertFalse(a.izGosha);
        a.but3.performClick();
        tap(a, "gato", 0);
        // skolko counts the translations done, so at least one means the tap was answered.
        zhdat(() -> a.perevodchik.skolko >= 1);
        assertEquals("gato | кот, кошка", a.wtrans0.getText() + " | " + a.wtrans.getText());
        assertEquals(a.getResources().getColor(R.color.paperColor), a.tvContent.getCurrentTextColor());
        assertEquals(a.getResources().getColor(R.color.nightColor), ((ColorDrawable) a.rootHolder.getBackground()).getColor());
    }
}
