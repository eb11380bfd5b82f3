/*
 * Robolectric tests of tapping words in a plain-text book. Each test writes TEXT to words.txt and
 * opens it with kniga, then slovo taps a word and waits until perevodchik.skolko reaches the
 * number of lookups the current Dictionary makes. Settings such as Dictionary, autohide, izTrans,
 * autoSound and izRobot are set straight on the activity before a tap. The checks read the popup's
 * views wtrans0, wtrans and wtrans2 and their holders, and the shadowed text-to-speech and WebView
 * for spoken words.
 */
package com.elnenia.topreader;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.elnenia.topreader.Pomoshnik.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlovaTest {

    /**
     * The tests tap words chosen from this text: inflected forms, an unknown word, a French
     * sentence with an elided article, and "The" and "chat" at the start and end of the page.
     */
    static final String TEXT = "The black cat sat on the mat. She has taken the book. He went home. Maybe he jumps. "
            + "The mice ran. I saw it. They lay down. A zzyzx word. He is running. They will be running. "
            + "Running is fun. The dog [and] the house. L'homme et le chat.";

    /**
     * The file words.txt is listed in the browser as "words", the name otkryt clicks.
     */
    static MainActivity kniga() throws Exception {
        fayl("words.txt", TEXT);
        MainActivity a = start().get();
        otkryt(a, "words");
        return a;
    }

    /** Taps the word and waits till the popup has the lookups' answers. */
    static void slovo(MainActivity a, String word, int n) {
        tap(a, word, n);
        // engrus and engeng wait for two finished lookups, every other dictionary for one; with
        // frarus the wait ends at skolko >= 1.
        int tasks = a.Dictionary.equals("engrus") || a.Dictionary.equals("engeng") ? 2 : 1;
        zhdat(() -> a.perevodchik.skolko >= tasks);
        pauza(100);
    }

    static String popup(MainActivity a) {
        // Joins the headword line and the meaning text with " | ", so one assertEquals checks
        // both.
        return a.wtrans0.getText() + " | " + a.wtrans.getText();
    }

    // ---------------------------------------------------------------- translate a tapped word

    @Test
    public void tappedWordShowsTranscriptionMeaningsAndCollocations() throws Exception {
        MainActivity a = kniga();
        slovo(a, "cat", 0);
        assertEquals(View.VISIBLE, a.wtransHolder.getVisibility());
        // Headword first, then transcription and meanings.
        assertEquals("cat | [kæt]\nкот, кошка, котик, котёнок;\n\nкиска, кошачий", popup(a));
        assertEquals(View.VISIBLE, a.wtrans2.getVisibility());
        // The collocations come from the words before "cat" on the page.
        assertEquals("black cat—чёрная кошка\n\nthe black cat—та самая чёрная кошка", a.wtrans2.getText().toString());
    }

    @Test
    public void shortenedFormsAndRedirectsGiveTheBaseWordWithHints() throws Exception {
        MainActivity a = kniga();
        // A form that is not a headword shows a hint and its base word on the first line, and the
        // base word's entry below.
        slovo(a, "jumps", 0);
        assertEquals("возможно, jump | [dʒʌmp]\nпрыгать, прыжок", popup(a));
        slovo(a, "mice", 0);
        assertEquals("возможно, mouse | [maʊs]\nмышь, мышка", popup(a));
        slovo(a, "taken", 0);
        assertEquals("возможно, take", a.wtrans0.getText().toString());
        assertTrue(popup(a), a.wtrans.getText().toString().endsWith(
                a.getString(R.string.modalpresperf).trim() + " taken " + a.getString(R.string.presperf)));
        slovo(a, "went", 0);
        assertTrue(popup(a), a.wtrans.getText().toString().endsWith("Форма «went" + a.getString(R.string.form555default)));
        slovo(a, "running", 0);
        assertTrue(popup(a), a.wtrans.getText().toString().endsWith(
                a.getString(R.string.amisareingmodal).trim() + " running " + a.getString(R.string.amisareing)));
        // The second "running" stands in "will be running", so a different pair of hint strings
        // ends the text.
        slovo(a, "running", 1);
        assertTrue(popup(a), a.wtrans.getText().toString().endsWith(
                a.getString(R.string.willbeingmodal).trim() + " running " + a.getString(R.string.willbeing)));
        // The capitalised form at a sentence start gets the running form note, not the "is
        // running" hint.
        slovo(a, "Running", 0);
        assertTrue(popup(a), a.wtrans.getText().toString().endsWith("Форма «running" + a.getString(R.string.form999default)));
        slovo(a, "saw", 0);
        // "saw" is both a word and a past form, so both appear on the first line.
        assertEquals("saw, see", a.wtrans0.getText().toString());
        assertTrue(popup(a), a.wtrans.getText().toString().startsWith("[siː]\nвидеть, смотреть, пила"));
        slovo(a, "lay", 0);
        // No hint here, only the plain meaning.
        assertEquals("lay | класть", popup(a));
        slovo(a, "zzyzx", 0);
        assertEquals("zzyzx | Перевод не найден (Англо-русский)", popup(a));
    }

    @Test
    public void oxfordSwitchesBetweenEngengAndEngrusForTheSameWord() throws Exception {
        MainActivity a = kniga();
        a.Dictionary = "engeng";
        slovo(a, "cat", 0);
        assertEquals("cat | a small domesticated carnivorous mammal with soft fur\n\na wild animal of the cat family", popup(a));
        assertEquals(View.VISIBLE, a.oxfordHolder.getVisibility());
        // The first click switches to Russian meanings; the second returns to English definitions,
        // and Dictionary still reads engeng after both.
        a.oxfordHolder.performClick();
        // Both the new text and two finished lookups are needed before the next click.
        zhdat(() -> a.wtrans.getText().toString().contains("кот") && a.perevodchik.skolko >= 2);
        assertEquals(View.VISIBLE, a.wtransHolder.getVisibility());
        a.oxfordHolder.performClick();
        zhdat(() -> a.wtrans.getText().toString().startsWith("a small domesticated") && a.perevodchik.skolko >= 2);
        assertEquals("engeng", a.Dictionary);
    }

    @Test
    public void frenchElidedArticleIsDroppedAndPopupHidesItself() throws Exception {
        MainActivity a = kniga();
        a.Dictionary = "frarus";
        a.autohide = true;
        slovo(a, "L'homme", 0);
        assertEquals("homme | мужчина, человек", popup(a));
        // With autohide on, 3400 ms of real time is enough for the popup to hide itself.
        pauza(3400);
        assertEquals(View.GONE, a.wtransHolder.getVisibility());
    }

    @Test
    public void transcriptionIsLeftOutWhenOffAndCollocationsWorkAtThePageEdges() throws Exception {
        MainActivity a = kniga();
        a.izTrans = false;
        // With izTrans off the meaning has no transcription.
        slovo(a, "The", 0);   // first word of the page: only the phrases after it
        assertEquals("the black cat—та самая чёрная кошка", a.wtrans2.getText().toString());
        slovo(a, "chat", 0);  // last word of the page
        assertEquals("chat | Перевод не найден (Англо-русский)", popup(a));
        slovo(a, "book", 0);
        assertEquals("book | книга, книжка, бронировать", popup(a));
    }

    // ---------------------------------------------------------------- speak a word

    @Test
    public void wordIsSpokenByTheBuiltInVoiceOrTheVoiceAddress() throws Exception {
        MainActivity a = kniga();
        a.autoSound = true;
        slovo(a, "cat", 0);
        assertEquals("cat", shadowOf(a.tts).getLastSpokenText());
        a.izRobot = false;
        a.autoSound = false;
        slovo(a, "book", 0);
        // With autoSound off, the tap alone loads no speech address.
        assertFalse(String.valueOf(shadowOf(a.webView).getLastLoadedUrl()).contains("text=book"));
        a.findViewById(R.id.speakBtn).performClick();
        assertTrue(shadowOf(a.webView).getLastLoadedUrl().contains("text=book&lang=en-GB"));
        a.Dictionary = "frarus";
        slovo(a, "chat", 0);
        a.findViewById(R.id.speakBtn).performClick();
        // The lang parameter follows Dictionary: en-GB for the English dictionary, fr after
        // switching to frarus.
        assertTrue(shadowOf(a.webView).getLastLoadedUrl().contains("text=chat&lang=fr"));
    }
}
