/*
 * Tests of the online translators against a local HTTPS stub from TranslatorStub, which is started
 * before each test and stopped after it. The stub's address replaces both the gosha and the yandex
 * hosts through system properties, so every request in these tests reaches it. A book opened from
 * SlovaTest.TEXT is tapped to pick words or sentences. The tests then check the answers of gosha,
 * of moysha through a WebView script bridge, of Yandex behind a key switch, and of the othersde
 * dictionary, plus selection by two long taps.
 */
package com.elnenia.topreader;

import android.text.style.BackgroundColorSpan;
import android.text.Spannable;
import android.view.View;

import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.TranslatorStub;

import static com.elnenia.topreader.Pomoshnik.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    HttpsServer stub;

    @Before
    public void stubNaEtoyMashine() throws Exception {
        // Port 0 lets the system pick a free port. The keystore path comes from the stub.keystore
        // property.
        stub = TranslatorStub.start(0, System.getProperty("stub.keystore"), "changeit");
        String host = "https://localhost:" + stub.getAddress().getPort();
        // Both hosts point at the stub, so neither translator leaves this machine.
        System.setProperty("topreader.gosha.host", host);
        System.setProperty("topreader.yandex.host", host);
    }

    @After
    public void stop() {
        // A delay of 0 stops it at once, freeing the port before the next test.
        stub.stop(0);
    }

    static MainActivity kniga() throws Exception {
        // Every test in this class reads the same text as SlovaTest.
        fayl("words.txt", SlovaTest.TEXT);
        MainActivity a = start().get();
        otkryt(a, "words");
        return a;
    }

    /** The user types the key in the settings, turns the switch on and goes back to the book. */
    static void klyuch(MainActivity a, String key) {
        a.but2.performClick();
        a.findViewById(R.id.homeSettings).performClick();
        a.yandexKey.setText(key);
        a.YandConSwitcher.performClick();
        a.but3.performClick();
    }

    // ---------------------------------------------------------------- online sentences and words

    @Test
    public void goshaTranslatesTheTappedWordsSentence() throws Exception {
        MainActivity a = kniga();
        SlovaTest.slovo(a, "taken", 0);
        // The tap picked the sentence holding "taken", and this holder sends that sentence to
        // gosha.
        a.YaPredHolder.performClick();
        zhdat(() -> a.wtrans0.getText().toString().equals("Онлайн «Z»:"));
        // The translation, a dashed separator, then the original sentence.
        assertEquals("она взяла книгу.\n\n---------------\nShe has taken the book.", a.wtrans.getText().toString());
        assertEquals(View.VISIBLE, a.wtransHolder.getVisibility());
        // a request cancelled on its way takes the preloader down with it
        a.YaPredHolder.performClick();
        // A second request shows the preloader at once.
        assertEquals(View.VISIBLE, a.preloaderholder.getVisibility());
        a.gosha.cancelTask();
        // Cancelling must hide the preloader and clear izOnliner.
        zhdat(() -> a.preloaderholder.getVisibility() == View.GONE && !a.izOnliner);
    }

    @Test
    public void moyshaAsksThePageAndTheBridgeAnswerShows() throws Exception {
        MainActivity a = kniga();
        SlovaTest.slovo(a, "taken", 0);
        a.YaPredHolder2.performClick();
        assertEquals("javascript:perevod ('She%20has%20taken%20the%20book\\u002e')", shadowOf(a.onlinerView).getLastLoadedUrl());
        // The bridge object the page would call is named Android, and the test calls its otvet
        // method by reflection, as the page's script would.
        Object bridge = shadowOf(a.onlinerView).getJavascriptInterface("Android");
        bridge.getClass().getMethod("otvet", String.class).invoke(bridge, "она взяла книгу.");
        // The answer is shown after the call returns, so the test pauses.
        pauza(100);
        assertEquals("Онлайн «X»:", a.wtrans0.getText().toString());
        assertEquals("она взяла книгу.\n\n---------------\nShe has taken the book.", a.wtrans.getText().toString());
        // quotes are turned into ’ before they go into the page's script
        a.moysha.TransWord("don't");
        assertEquals("javascript:perevod ('don\\u2019t')", shadowOf(a.onlinerView).getLastLoadedUrl());
    }

    @Test
    public void othersDictionaryGoesOnlineOnlyInRussianOrBulgarian() throws Exception {
        MainActivity a = kniga();
        // The dictionary is set on the fields directly, without the spinner.
        a.Dictionary = "othersde";
        a.izOthers = true;
        tap(a, "cat", 0);
        zhdat(() -> a.wtrans.getText().toString().equals("кошка"));
        assertEquals("cat", a.wtrans0.getText().toString());
        // The online answer is also kept in userDict.perevodSlova.
        assertEquals("кошка", a.userDict.perevodSlova);
        // izBulgar switches the answers to Bulgarian.
        a.izBulgar = true;
        tap(a, "book", 0);
        zhdat(() -> a.wtrans.getText().toString().equals("книгата"));
        // each request moves to the next endpoint, staying on the last
        tap(a, "cat", 0);
        zhdat(() -> a.wtrans.getText().toString().equals("котка"));
        tap(a, "mat", 0);
        zhdat(() -> a.wtrans.getText().toString().equals("постелката"));
        // The message is aktiveKod itself, so a failure shows which endpoint is active.
        assertTrue(a.gosha.aktiveKod, a.gosha.aktiveKod.endsWith("/macros/s/SCRIPT_ID_AD_3/exec"));
    }

    @Test
    public void yandexSwitchWithGoodKeyTranslatesWordsAndSentences() throws Exception {
        MainActivity a = kniga();
        klyuch(a, "trnsl.1.1.test");
        zhdat(() -> a.YandexNeeded);
        // A key the stub accepts gives the ygood toast and leaves the switch on.
        assertEquals(a.getString(R.string.ygood), toast());
        assertTrue(a.YandConSwitcher.isChecked());
        SlovaTest.slovo(a, "cat", 0);
        // The word's Yandex translation shows with an em dash and the yandex label.
        zhdat(() -> a.yantrans.getText().toString().equals("кошка—" + a.getString(R.string.yandex)));
        assertEquals(View.VISIBLE, a.yantrans.getVisibility());
        // zelTrans sends the tapped word's sentence to Yandex.
        a.zelTrans.performClick();
        zhdat(() -> a.wtrans0.getText().toString().equals(a.getString(R.string.predl)));
        assertEquals("чёрная кошка сидела на коврике.", a.wtrans.getText().toString());
        SlovaTest.slovo(a, "dog", 0);   // a '[' in the translation stays in it
        a.zelTrans.performClick();
        zhdat(() -> a.wtrans.getText().toString().equals("собака [и] дом."));
    }

    @Test
    public void yandexSwitchGoesOffForARefusedKeyOrNoAnswer() throws Exception {
        MainActivity a = kniga();
        klyuch(a, "wrong");
        // A refused key gives ya401 and turns the switch and YandexNeeded off.
        zhdat(() -> a.getString(R.string.ya401).equals(toast()));
        assertFalse(a.YandConSwitcher.isChecked());
        assertFalse(a.YandexNeeded);
        // With the stub stopped, no answer comes, giving ya999 and the same switch-off.
        stub.stop(0);
        klyuch(a, "trnsl.1.1.test");
        zhdat(() -> a.getString(R.string.ya999).equals(toast()));
        assertFalse(a.YandConSwitcher.isChecked());
        assertFalse(a.YandexNeeded);
    }

    // ---------------------------------------------------------------- select text

    @Test
    public void twoLongTapsSelectTextThatTheTranslatorsTranslate() throws Exception {
        MainActivity a = kniga();
        klyuch(a, "trnsl.1.1.test");
        zhdat(() -> a.YandexNeeded);
        a.selectBtn.performClick();
        // The select button turns on izLongTap, so the next taps mark the ends of a selection.
        assertTrue(a.izLongTap);
        tap(a, "black", 0);
        assertEquals(View.VISIBLE, a.wtransHolder.getVisibility());
        assertEquals(View.VISIBLE, a.YaPredHolder.getVisibility());
        assertEquals(View.GONE, a.zelTrans.getVisibility());   // Yasha would translate no selection
        tap(a, "book", 0);
        // The selection runs from the first tapped word to the end of the second, across the
        // sentence break.
        assertEquals("black cat sat on the mat. She has taken the book", a.bookMaker.vydeleno.toString());
        assertTrue(a.izMarkVBufere);
        a.YaPredHolder.performClick();
        zhdat(() -> a.wtrans0.getText().toString().equals("Онлайн «Z»:"));
        assertEquals("чёрная кошка сидела на коврике. она взяла книгу\n\n---------------\n"
                + "black cat sat on the mat. She has taken the book", a.wtrans.getText().toString());
        Spannable page = (Spannable) a.tvContent.getText();
        // The selection is marked on the page with background spans.
        assertTrue(page.getSpans(0, page.length(), BackgroundColorSpan.class).length > 0);
        a.selectBtn.performClick();
        // A second press on the select button removes the marks and clears izMarkVBufere.
        assertEquals(0, page.getSpans(0, page.length(), BackgroundColorSpan.class).length);
        assertFalse(a.izMarkVBufere);
    }

    @Test
    public void selectionAtThePageEdgesIsCompletedFromTheNeighbouringPages() throws Exception {
        fayl("war.txt", tekst(200));
        MainActivity a = start().get();
        otkryt(a, "war");
        // Page two is opened so there is a previous page for the selection to complete from.
        a.findViewById(R.id.nextBtn).performClick();
        a.selectBtn.performClick();
        Spannable page = (Spannable) a.tvContent.getText();
        String text = page.toString();
        // Words are split on anything that is not a letter or digit.
        String first = text.split("[^\\p{L}\\p{N}]+")[0];
        String[] words = text.split("[^\\p{L}\\p{N}]+");
        String lastWord = words[words.length - 1];
        int lastIndex = 0;
        // Counting the last word's repeats sends the tap to its final occurrence, index count - 1.
        for (String w : words) if (w.equals(lastWord)) lastIndex++;
        // The end is tapped before the start, so the selection must come out in page order all the
        // same.
        tap(a, lastWord, lastIndex - 1);
        tap(a, first, 0);
        String sel = a.bookMaker.vydeleno.toString();
        // starts with the sentence the previous page left unfinished, ends where the next page ends it
        java.util.ArrayList<String> siblings = a.bookMaker.SiblingPredl();
        assertTrue(sel, sel.startsWith((siblings.get(0) + " " + text.substring(0, first.length())).trim()));
        // The end is checked only when the page stops mid-sentence.
        if (!text.trim().endsWith(".")) assertTrue(sel, sel.endsWith(siblings.get(1).trim()));
    }
}
