package com.elnenia.topreader;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KnigiTest {

    static String tekst(int abzacy) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < abzacy; i++) sb.append("The black cat sat on the mat number ").append(i).append(". She has taken the book.\n");
        return sb.toString();
    }

    static void klik(MainActivity a, String name) {
        ListView lv = a.findViewById(R.id.lvMain);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((Product) lv.getAdapter().getItem(i)).name.equals(name)) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void txtOpensFromBrowserInPages() throws Exception {
        Pomoshnik.fayl("war.txt", tekst(200).getBytes(StandardCharsets.UTF_8));
        MainActivity a = Pomoshnik.start().get();
        a.findViewById(R.id.homeFiles).performClick();
        Pomoshnik.zhdat(() -> a.Ekran.equals("file") && a.fileHolder.getVisibility() == 0);
        klik(a, "war");
        Pomoshnik.zhdat(() -> a.bookLoaded);
        System.out.println("PAGES " + a.bookMaker.size() + " " + a.tvContent.getWidth() + "x" + a.tvContent.getHeight());
        assertTrue(a.bookMaker.size() > 1);
        assertEquals("1\n" + a.bookMaker.size(), a.colPages.getText().toString());
        assertTrue(a.tvContent.getText().toString().startsWith("The black cat sat on the mat number 0."));
    }
}
