/*
 * Robolectric tests that drive MainActivity through its file browser, the opening of txt, fb2,
 * epub, zip and csv books, the shelf backed by books.db, page turning and books handed over by
 * other apps. Each test sets up its files with fayl, starts the activity with start(), and acts on
 * it through views, back presses and touch events. Many results do not hold at once, so the tests
 * poll with zhdat before asserting and reset bookLoaded before a second open. Biblioteka, MyZip,
 * readFileSD and getRealPathFromURI are also called directly, without the screens in front of
 * them.
 */
package com.elnenia.topreader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elnenia.topreader.Pomoshnik.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KnigiTest {

    // ---------------------------------------------------------------- browse

    @Test
    public void browserListsFoldersThenFilesWithBackRowAndFollowsBackKey() throws Exception {
        // The shelf folder mixes two folders whose names differ in case, an epub, an fb2, an
        // unsupported .doc and a dot-named file, so one listing shows the sorting, the icons and
        // the filtering together.
        fayl("shelf/Zeta/x.txt", "x");
        fayl("shelf/alpha/y.txt", "y");
        fayl("shelf/b.fb2", "b");
        fayl("shelf/A.epub", "a");
        fayl("shelf/notes.doc", "n");
        fayl("shelf/.hidden.txt", "h");
        MainActivity a = start().get();
        browser(a);
        klik(a, "shelf");
        // The listing is not ready when klik returns, so the test waits until the alpha row is
        // there.
        zhdat(() -> row(a, "alpha") >= 0);
        ListView lv = a.findViewById(R.id.lvMain);
        List<String> names = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        // Each row is a Product, and its name and image are collected in adapter order.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((Product) lv.getAdapter().getItem(i)).name);
            icons.add(((Product) lv.getAdapter().getItem(i)).image);
        }
        // Traced order: the back row named after the folder comes first; then the folders, alpha
        // before Zeta because case is ignored; then the files, with .epub and .fb2 dropped from
        // their names, while notes.doc keeps its extension. .hidden.txt gets no row.
        assertEquals(Arrays.asList("shelf", "alpha", "Zeta", "A", "b", "notes.doc"), names);
        // Icons follow the row kind: back, closed folder for both folders, the epub and fb2 book
        // icons, and the plain file icon for .doc.
        assertEquals(Arrays.asList(R.drawable.ic_back, R.drawable.ic_folder_close, R.drawable.ic_folder_close,
                R.drawable.ic_epubb, R.drawable.ic_fb2b, R.drawable.ic_file), icons);
        // Inside shelf, globalReturn holds the storage root, the folder a back press leads to.
        assertEquals(Environment.getExternalStorageDirectory().getPath(), a.globalReturn);

        klik(a, "notes.doc");
        // An unsupported extension only gives a toast, and the browser stays.
        assertEquals(a.getString(R.string.not_supported_format), toast());

        a.onBackPressed();   // back to the parent folder: the root, which has no back row
        zhdat(() -> row(a, "alpha") < 0 && row(a, "shelf") == 0);   // the root's list, not the old one
        assertEquals("zakroy", a.globalReturn);
        a.onBackPressed();   // "zakroy": the browser closes
        // Closing the browser returns to the start screen with the home holder showing.
        assertEquals("start", a.Ekran);
        assertEquals(View.VISIBLE, a.homeHolder.getVisibility());
    }

    @Test
    public void folderThatCannotBeListedGivesErrorAndHome() throws Exception {
        // A plain file is passed to fillData as if it were a folder, so listing it fails.
        File notFolder = fayl("plain.txt", "text");
        MainActivity a = start().get();
        a.fillData(notFolder.getPath());
        // After the error toast the activity falls back to home, and mCurrentPath is reset to the
        // root.
        zhdat(() -> a.getString(R.string.nortonloaderror).equals(toast()));
        assertEquals(View.VISIBLE, a.homeHolder.getVisibility());
        assertEquals(a.root, a.mCurrentPath);
        // a folder that is gone by the next browse lists the root, and a book there opens from it
        File gone = fayl("old/x.txt", "x");
        browser(a);
        klik(a, "old");
        zhdat(() -> row(a, "x") >= 0);
        // The file goes first, because File.delete does not remove a folder that still holds
        // something.
        gone.delete();
        gone.getParentFile().delete();
        // Going home and back into the browser starts a new browse from the deleted folder.
        a.showHome();
        browser(a);
        zhdat(() -> row(a, "plain") >= 0);
        klik(a, "plain");
        zhdat(() -> a.bookLoaded);
        // The whole file, with no trailing break, becomes the page text.
        assertEquals("text", a.tvContent.getText().toString());
    }

    // ---------------------------------------------------------------- open and read

    @Test
    public void txtInUtf8PagesToTheViewAndIsStored() throws Exception {
        // tekst(200) gives enough sentences for more than five pages, beginning with the sentence
        // asserted below.
        fayl("war.txt", tekst(200));
        MainActivity a = start().get();
        otkryt(a, "war");
        assertTrue(a.bookMaker.size() > 5);
        // colPages shows the 1-based page and the page count on two lines, so the first page reads
        // "1" then the count.
        assertEquals("1\n" + a.bookMaker.size(), a.colPages.getText().toString());
        assertTrue(a.tvContent.getText().toString().startsWith("The black cat sat on the mat number 0."));
        // The book is stored in books.db under its full path, and the newest shelf name, at the
        // end of BookName, is the file name without .txt.
        assertTrue(a.biblioteka.BookInBase(a.root + "/war.txt"));
        assertEquals("war", a.biblioteka.BookName.get(a.biblioteka.BookName.size() - 1));
        assertEquals(View.VISIBLE, a.mAdViewHolder.getVisibility());   // unpaid: the ad placeholder shows
        // a page holds no more than the view can show, and its last line lies above the placeholder
        assertTrue(a.tvContent.getLayout().getHeight() <= a.tvContent.getHeight());
        // getLocationInWindow fills x and y, so index 1 is the top of each view.
        int[] page = new int[2], ad = new int[2];
        a.tvContent.getLocationInWindow(page);
        a.mAdViewHolder.getLocationInWindow(ad);
        // The page's top plus the height of its laid-out text must not pass the top of the ad
        // placeholder.
        assertTrue(page[1] + a.tvContent.getLayout().getHeight() <= ad[1]);
    }

    @Test
    public void txtInCp1252IsReadAgainInThatEncoding() throws Exception {
        // In windows-1252 each accented letter is a single byte that is not valid UTF-8, so the
        // first decoding fails and the file is read again as CP1252.
        fayl("cafe.txt", "Un café naïve à Paris.".getBytes(Charset.forName("windows-1252")));
        MainActivity a = start().get();
        otkryt(a, "cafe");
        assertEquals("Un café naïve à Paris.", a.tvContent.getText().toString());
        // the older reader, too, tries CP1252 once: 0x81 has no letter there either
        fayl("odd.txt", new byte[]{'a', (byte) 0x81, 'b'});
        // readFileSD is given the name, the folder, a flag and UTF-8. The result ends in <br/>,
        // and the 0x81 byte, which has no letter in either encoding, becomes U+FFFD.
        assertEquals("a\uFFFDb<br/>", new readFileSD("odd.txt", a.root, false, "UTF-8").LoadedBook());
    }

    @Test
    public void fb2TitleAndAuthorNameTheShelfAndWindows1251IsDecoded() throws Exception {
        // The XML declaration names windows-1251, and the bytes below are encoded in it, so the
        // Cyrillic decodes only if that declaration is honoured.
        String fb2 = "<?xml version=\"1.0\" encoding=\"windows-1251\"?><FictionBook><description><title-info><author>"
                + "<first-name>Лев</first-name><last-name>Толстой</last-name></author><book-title>Война и мир</book-title>"
                + "</title-info></description><body><p>Ну что, князь, Генуя и Лукка стали не больше как поместьями.</p></body></FictionBook>";
        fayl("tolstoy.fb2", fb2.getBytes(Charset.forName("windows-1251")));
        MainActivity a = start().get();
        otkryt(a, "tolstoy");
        // The shelf name is the title in «» quotes, a line break, then first and last name.
        assertEquals("«Война и мир»\nЛев Толстой", a.biblioteka.BookName.get(a.biblioteka.BookName.size() - 1));
        assertTrue(a.tvContent.getText().toString().startsWith("Ну что, князь, Генуя и Лукка"));   // no description before the body
    }

    @Test
    public void epubTocTitlesBecomeContentsAndATitleJumpsToItsPage() throws Exception {
        fayl("emma.epub", epub("Emma", 6));
        MainActivity a = start().get();
        otkryt(a, "emma");
        assertEquals("«Emma»\nJane Austen", a.biblioteka.BookName.get(a.biblioteka.BookName.size() - 1));
        // The contents button shows only for a book that has contents.
        assertEquals(View.VISIBLE, a.ogl_btn.getVisibility());
        a.ogl_btn.performClick();
        assertEquals(View.VISIBLE, a.oglav_holder_scroll.getVisibility());
        ViewGroup contents = a.findViewById(R.id.oglav_holder);
        // One contents row for each of the six chapters.
        assertEquals(6, contents.getChildCount());
        View chapter4 = contents.getChildAt(3);
        assertEquals("Chapter 4", ((TextView) chapter4.findViewById(R.id.contents_name)).getText().toString());
        // The row shows a 1-based page, while mCurrentIndex is 0-based: a row reading 9 gives
        // index 8.
        int page = Integer.parseInt(((TextView) chapter4.findViewById(R.id.contents_page)).getText().toString());
        chapter4.performClick();
        assertEquals(page - 1, a.mCurrentIndex);
        assertTrue(a.tvContent.getText().toString().contains("Chapter 4"));
        // The contents close only after a delay, so the test waits before checking that they are
        // gone.
        pauza(300);
        assertEquals(View.GONE, a.oglav_holder_scroll.getVisibility());
        // no page shows the service marks
        for (int i = 0; i < a.bookMaker.size(); i++) {
            a.mCurrentIndex = i;
            a.bookMaker.update();
            assertFalse(a.tvContent.getText().toString().contains("==ßѣ=="));
        }
    }

    @Test
    public void zipHoldingFb2AndCsvOpenAsText() throws Exception {
        String fb2 = "<FictionBook><description><title-info><book-title>Inside</book-title></title-info></description>"
                + "<body><p>Zipped words here.</p></body></FictionBook>";
        fayl("pack.zip", zip("texts/inside.fb2", fb2.getBytes("UTF-8"), "cover.jpg", new byte[]{1, 2, 3}));   // in a folder, a picture after it
        fayl("words.csv", "cat,\"кот\"\n");
        MainActivity a = start().get();
        otkryt(a, "pack");
        assertTrue(a.tvContent.getText().toString().contains("Zipped words here."));
        // With no author the second line is a single space.
        assertEquals("«Inside»\n ", a.biblioteka.BookName.get(a.biblioteka.BookName.size() - 1));
        // bookLoaded still holds from the first book, so it is cleared before the second open.
        a.bookLoaded = false;
        otkryt(a, "words");
        // The csv is shown as plain text, with its quotes kept and the final line break gone.
        assertEquals("cat,\"кот\"", a.tvContent.getText().toString());
    }

    @Test
    public void brokenBooksGiveTheToastOfTheirType() throws Exception {
        // Four failures, each with its own toast: an empty txt, an epub with only a mimetype
        // entry, a zip with no book in it, and a file deleted after it was listed.
        fayl("empty.txt", "");
        fayl("broken.epub", zip("mimetype", "application/epub+zip".getBytes()));
        fayl("nobook.zip", zip("cover.jpg", new byte[]{1, 2, 3}));
        File gone = fayl("gone.txt", "soon gone");
        MainActivity a = start().get();
        browser(a);
        klik(a, "empty");
        zhdat(() -> a.getString(R.string.txtfb2error).equals(toast()));
        // After each error the list comes back, and the next row is waited for before it is
        // tapped.
        zhdat(() -> row(a, "broken") >= 0);
        klik(a, "broken");
        zhdat(() -> a.getString(R.string.epuberror).equals(toast()));
        zhdat(() -> row(a, "nobook") >= 0);
        klik(a, "nobook");
        zhdat(() -> a.getString(R.string.not_supported_format2).equals(toast()));
        zhdat(() -> row(a, "gone") >= 0);
        // The file is deleted after its row is listed, so the tap reaches a path that no longer
        // exists.
        gone.delete();
        klik(a, "gone");
        zhdat(() -> a.getString(R.string.filelisterror).equals(toast()));
        assertFalse(a.bookLoaded);
    }

    // ---------------------------------------------------------------- shelf and reopen

    @Test
    public void shelfReopensFromBooksDbAtThePlaceAfterRestart() throws Exception {
        File war = fayl("war.txt", tekst(200));
        ActivityController<MainActivity> first = start();
        MainActivity a = first.get();
        otkryt(a, "war");
        // Seven taps on next move from index 0 to 7.
        for (int i = 0; i < 7; i++) a.findViewById(R.id.nextBtn).performClick();
        assertEquals(7, a.mCurrentIndex);
        String page = a.tvContent.getText().toString();
        // The first activity is torn down fully, so the second start must restore the shelf from
        // storage.
        first.pause().stop().destroy();
        // the file changes; the shelf reads the stored pages
        fayl("war.txt", "Different text now.");
        MainActivity b = start().get();
        ListView shelf = b.findViewById(R.id.lvHome);
        // Row 0 of the shelf is the only book, war.
        shelf.performItemClick(shelf.getAdapter().getView(0, null, shelf), 0, 0);
        zhdat(() -> b.bookLoaded);
        assertEquals(7, b.mCurrentIndex);
        // The same page text proves the pages came from books.db and not from the changed file.
        assertEquals(page, b.tvContent.getText().toString());
        assertTrue(war.exists());
    }

    @Test
    public void shelfBookWhoseFileIsGoneCanBeTakenOff() throws Exception {
        File gone = fayl("gone.txt", tekst(3));
        MainActivity a = start().get();
        otkryt(a, "gone");
        a.showHome();
        gone.delete();
        ListView shelf = a.findViewById(R.id.lvHome);
        // With the file gone, tapping its shelf row brings up a dialog, and its positive button
        // takes the book off.
        shelf.performItemClick(shelf.getAdapter().getView(0, null, shelf), 0, 0);
        zhdat(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal happens after the click, so the test pauses before checking.
        pauza(100);
        assertFalse(a.biblioteka.BookPath.contains(gone.getPath()));
        assertFalse(a.biblioteka.BookInBase(gone.getPath()));
        // The shelf list, books.db and BookPath all lose the book.
        assertEquals(0, shelf.getAdapter().getCount());
    }

    @Test
    public void shelfKeepsElevenBooksDroppingTheOldest() throws Exception {
        // Twelve files, ba to bl, since 'a' + 0 to 'a' + 11 runs from a to l.
        for (int i = 0; i < 12; i++) fayl("b" + (char) ('a' + i) + ".txt", "Book " + i + ".");
        MainActivity a = start().get();
        for (int i = 0; i < 12; i++) {
            a.bookLoaded = false;
            otkryt(a, "b" + (char) ('a' + i));
        }
        // Twelve opens with a cap of eleven drop exactly one book, the first opened.
        assertEquals(11, a.biblioteka.BookPath.size());
        assertFalse(a.biblioteka.BookName.contains("ba"));
        // The newest book sits at the end, index 10.
        assertEquals("bl", a.biblioteka.BookName.get(10));
        // the dropped book leaves books.db too
        assertFalse(a.biblioteka.BookInBase(a.root + "/ba.txt"));
    }

    // ---------------------------------------------------------------- move through a book

    @Test
    public void pagesTurnByButtonsSeekBarStripAndStayInStep() throws Exception {
        fayl("war.txt", tekst(200));
        MainActivity a = start().get();
        otkryt(a, "war");
        a.findViewById(R.id.nextBtn).performClick();
        a.findViewById(R.id.nextBtn).performClick();
        // Next, next, prev: index 0 goes to 2, then back to 1, shown as page "2".
        a.findViewById(R.id.prevBtn).performClick();
        assertEquals(1, a.mCurrentIndex);
        assertEquals("2\n" + a.bookMaker.size(), a.colPages.getText().toString());
        // The seek bar's progress follows mCurrentIndex.
        assertEquals(1, a.seekBar0.getProgress());

        // A right key press moves the seek bar by its key increment, and the page follows.
        a.seekBar0.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int sought = 1 + a.seekBar0.getKeyProgressIncrement();   // the seek bar's step grows with the book
        assertEquals(sought, a.mCurrentIndex);
        // Left to right, sought + 1 is added as ints before the string joins, so the label shows
        // the 1-based page.
        assertEquals(sought + 1 + "\n" + a.bookMaker.size(), a.colPages.getText().toString());

        // The strip gives each page a cell roller_size wide, so x = 4.5 cells falls in cell 4,
        // index 4.
        float box = a.getResources().getDimension(R.dimen.roller_size);
        long t = SystemClock.uptimeMillis();
        a.skroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, box * 4.5f, 5, 0));
        // The up event comes 2 px from the down within 50 ms, and counts as a tap on the same
        // cell.
        a.skroller.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, box * 4.5f + 2, 5, 0));
        assertEquals(4, a.mCurrentIndex);
        assertEquals(4, a.seekBar0.getProgress());
        assertEquals("5\n" + a.bookMaker.size(), a.colPages.getText().toString());

        // at the strip's right edge the last page, not past it
        a.skroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, box * a.bookMaker.size(), 5, 0));
        a.skroller.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, box * a.bookMaker.size(), 5, 0));
        // x = size × cell width would be cell size, one past the end, so the index is held at size
        // - 1.
        assertEquals(a.bookMaker.size() - 1, a.mCurrentIndex);
        assertEquals(a.bookMaker.size() + "\n" + a.bookMaker.size(), a.colPages.getText().toString());
        // Next on the last page leaves the index where it is.
        a.findViewById(R.id.nextBtn).performClick();
        assertEquals(a.bookMaker.size() - 1, a.mCurrentIndex);
    }

    // ---------------------------------------------------------------- open from another app

    @Test
    public void viewIntentWithFileAddressOpensTheBook() throws Exception {
        File book = fayl("given/handed.txt", tekst(5));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(book));
        // setup runs the activity through its start with the view intent, so the open begins
        // without any tap.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        zhdat(() -> a.bookLoaded);
        assertEquals(book.getPath(), a.globalPathName);
        assertTrue(a.tvContent.getText().toString().startsWith("The black cat sat on the mat number 0."));
        // In fresh storage this book is the only shelf entry, at index 0.
        assertEquals("handed", a.biblioteka.BookName.get(0));
    }

    /** Another app's provider that hands a book over by content address. */
    public static class Provider extends ContentProvider {
        /**
         * Static, so the test can set the path the provider reports before the activity queries
         * it. Null gives an empty cursor.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A single DATA column, the path the activity reads from the address.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            if (path != null) cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void viewIntentWithContentAddressOpensTheBookItNames() throws Exception {
        Provider.path = fayl("given/fromapp.txt", tekst(5)).getPath();
        // Registered under the authority used in the content address below.
        Robolectric.setupContentProvider(Provider.class, "other.app.files");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://other.app.files/books/7"));
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        zhdat(() -> a.bookLoaded);
        assertEquals(Provider.path, a.globalPathName);
        assertEquals("fromapp", a.biblioteka.BookName.get(0));
        // a document address whose id has no colon is looked up by the whole id
        Provider.path = fayl("given/fromdocs.txt", tekst(5)).getPath();
        // The same provider now answers for MediaStore, where the document id 42 is looked up.
        Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
        // Registering other.app.docs for PROVIDER_INTERFACE lets DocumentsContract.isDocumentUri
        // accept the address as a document.
        ResolveInfo docs = new ResolveInfo();
        docs.providerInfo = new ProviderInfo();
        docs.providerInfo.authority = "other.app.docs";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), docs);
        Intent doc = new Intent(Intent.ACTION_VIEW, DocumentsContract.buildDocumentUri("other.app.docs", "42"));
        MainActivity b = Robolectric.buildActivity(MainActivity.class, doc).setup().get();
        zhdat(() -> b.bookLoaded);
        assertEquals(Provider.path, b.globalPathName);
        // an address that gives no row has no path
        Provider.path = null;
        // With no row from the cursor, getpaz returns null.
        assertEquals(null, new getRealPathFromURI().getpaz(a, intent.getData()));
    }

    // ---------------------------------------------------------------- books.db, unpacking and chapters

    @Test
    public void bibliotekaComparesSettingsAndPrunesBooksOffTheShelf() {
        // Biblioteka is used without an activity, on the application context.
        Biblioteka b = new Biblioteka(RuntimeEnvironment.getApplication());
        // The path is put on the shelf before writing, so the write keeps it in books.db.
        b.BookPath.add("/a.txt");
        b.WritteBook("/a.txt", "p1 77konezz77 p2", true, false, 3, true, false, "");
        // The stored book is old when any one of the five settings differs: passing 4 in place of
        // 3 in the third one is enough.
        assertFalse(b.BookIsOld("/a.txt", true, false, 3, true, false));
        assertTrue(b.BookIsOld("/a.txt", false, false, 3, true, false));
        assertTrue(b.BookIsOld("/a.txt", true, true, 3, true, false));
        assertTrue(b.BookIsOld("/a.txt", true, false, 4, true, false));
        assertTrue(b.BookIsOld("/a.txt", true, false, 3, false, false));
        assertTrue(b.BookIsOld("/a.txt", true, false, 3, true, true));
        // The stored pages come back as written, compared after trim.
        assertEquals("p1 77konezz77 p2", b.BookFromBase("/a.txt").trim());

        // a second book written while the first is off the shelf takes the first out of books.db
        b.BookPath.clear();
        b.BookPath.add("/b.txt");
        b.WritteBook("/b.txt", "q", false, false, 0, false, false, "");
        assertFalse(b.BookInBase("/a.txt"));
        assertTrue(b.BookInBase("/b.txt"));
        // BookPathInBase now lists only the book still on the shelf.
        assertEquals(Arrays.asList("/b.txt"), b.BookPathInBase);
    }

    @Test
    public void myZipSkipsEntriesLeadingOutOfItsFolder() throws Exception {
        // The single entry's name climbs two folders up.
        fayl("evil.zip", zip("../../evil.txt", "x".getBytes()));
        String result = new MyZip(RuntimeEnvironment.getApplication(), Environment.getExternalStorageDirectory().getPath(), "evil.zip").raspakovka();
        // With that entry skipped, nothing is unpacked and raspakovka reports NO-FILES.
        assertEquals("NO-FILES", result);
        // Nothing appears in the folder above the app's files folder.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "evil.txt").exists());
    }

    @Test
    public void chapterPagesPointAtThePagesWhereChaptersStart() throws Exception {
        fayl("emma.epub", epub("Emma", 5));
        MainActivity a = start().get();
        otkryt(a, "emma");
        // One glavyPages entry per chapter, each a 1-based page number.
        assertEquals(5, a.bookMaker.glavyPages.size());
        for (int i = 0; i < 5; i++) {
            // The stored page minus one gives the index whose rendered text must hold the chapter
            // heading.
            a.mCurrentIndex = a.bookMaker.glavyPages.get(i) - 1;
            a.bookMaker.update();
            assertTrue("chapter " + (i + 1), a.tvContent.getText().toString().contains("Chapter " + (i + 1)));
        }
        // The first two chapters start on different pages, so the numbers are not all the same.
        assertNotEquals(a.bookMaker.glavyPages.get(0), a.bookMaker.glavyPages.get(1));
    }
}
