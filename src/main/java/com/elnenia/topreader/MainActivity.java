/*
 * Runs the reader's single screen: onCreate finds every view, builds the helper objects around
 * this activity and wires the listeners, then loads the saved state, applies it, shows the shelf
 * and opens any file the activity was started with. Screens are switched by HideScreens followed
 * by making one holder visible and setting Ekran, which onBackPressed reads to choose where Back
 * goes. Boolean settings are public fields reached by name through Flag, using the FLAGS names and
 * the checkboxes' tags. saveText and loadText store those settings in the activity's preferences,
 * along with the shelf's lists as JSON arrays.
 */
package com.elnenia.topreader;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.speech.tts.TextToSpeech;
import android.text.style.BackgroundColorSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The reader's one screen: the shelf, the file browser, the book, the vocabulary and the settings
 * are holders of one layout, shown one at a time. Ekran names the one on show.
 */
public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    public static String epubHuy = "";

    /**
     * Each helper is constructed in onCreate with this activity and reaches the views and settings
     * through these public fields.
     */
    public Biblioteka biblioteka;
    public BookMaker bookMaker;
    public Perevodchik perevodchik;
    public UserDict userDict;
    public Golos golos;
    public Gosha gosha;
    public Moysha moysha;
    public Yasha yasha;
    public Skroller skroller;
    public KnigoLoader knigoLoader;
    public ImportCSV importCSV;
    TextToSpeech tts;

    // настройки, которые сохраняются (FLAGS) и читаются остальными классами
    public boolean doba, contra, izCustomColors, izNoMenu, izFull, izPortret, isAntikva, izNavHide;
    /**
     * loadText uses a field's current value as the default for a missing preference, so these
     * initial values are what a first run gets.
     */
    public boolean izTrans = true, autohide, autoSound, izRobot = true, izAutoAdd, izNewFirst = true, izOneClick;
    public boolean izShiza, izSomeOnline = true, izNoBackTap, izLongTap, onlyKosher, izBulgar, izChooseYandex;
    public boolean YandexNeeded, izGosha = true, izOthers;
    /**
     * FontLook is the position of fontSeek; ApplySettings turns it into a text size of 14 +
     * FontLook * 2, so the default 2 gives 18.
     */
    public int FontLook = 2;
    /**
     * Dictionary holds one of the codes of R.array.dict_codes, matched to the spinner by position;
     * ApplySettings sets izOthers when the code starts with "others".
     */
    public String Dictionary = "engrus", Vocablang = "engrus", wordOrder = "num", YandexID = "";
    /**
     * Each name must be a public boolean field of this class, because Flag finds it by reflection;
     * izGosha and izOthers are left out since ApplySettings derives them anew from izChooseYandex
     * and Dictionary.
     */
    static final String[] FLAGS = {"doba", "contra", "izCustomColors", "izNoMenu", "izFull", "izPortret", "isAntikva",
            "izNavHide", "izTrans", "autohide", "autoSound", "izRobot", "izAutoAdd", "izNewFirst", "izOneClick", "izShiza",
            "izSomeOnline", "izNoBackTap", "izLongTap", "onlyKosher", "izBulgar", "izChooseYandex", "YandexNeeded"};
    // настройки, от которых зависят страницы книги
    static final List<String> KNIZHNYE = Arrays.asList("izFull", "izPortret", "FontLook", "isAntikva", "izNavHide");

    // состояние
    public boolean izReklama = true;
    /**
     * These fields are not saved; bookVirgin decides whether showHome, userVocInit, ShowSettings
     * and onBackPressed offer a way back to the book.
     */
    public boolean bookLoaded, bookVirgin = true, mainpage = true, migalka = true, izOgl, isPopup, autohidePause;
    public boolean odinraz, odinrazYasha, izEverTrans, izKlikScroller, izPageSeeker = true, izRussianFlash;
    public boolean izSelection, izNadoImport, izOnliner, izYandexId, izrebook, rebookTomorrow, izMarkVBufere;
    /**
     * Ekran is set to "start", "book", "voc" or "settings" by the screen methods here, and
     * onBackPressed also tests for "file"; globalReturn "zakroy" means the browser has no folder
     * to step back to.
     */
    public String Ekran = "start", globalPathName = "", globalReturn = "zakroy", GlobalURLforDialog = "";
    public String ExportPermission = "", mCurrentPath, root, rootSD, mText = "";
    public File topreader;
    /**
     * mCurrentIndex is the zero-based page on show, moved by TurnPage and by seekBar0, whose
     * progress is that same index.
     */
    public int mCurrentIndex, WordSerialNumber, ZanudaEpub, ZanudaZip, maxsize, position2;
    public float font;
    public long last;
    public final long REQUEST_TIMEOUT = 60000;
    /**
     * Alisa is the typeface that ApplySettings gives tvContent when isAntikva is on.
     */
    public Typeface Alisa = Typeface.SERIF;
    public Animation FileShowAnim, FileHideAnim, TransPopAnim, loadinganim;
    public Toast myToast;

    // виды
    public TextView tvContent, colPages, onesecond, wtrans0, wtrans, wtrans2, yantrans, ubut1, ubut2;
    public View fakir, homeHolder, fileHolder, wtransHolder, colPagesGroup, but1, but2, but3, but4, ReadBookBtn;
    public View mAdViewHolder, PereDopHolder, PereDopHolder2, YaPredHolder, YaPredHolder2, zelTrans;
    public View engengHolder, engengHolder2, oxfordHolder, oxfordHolder2, preloader, preloaderholder, shader10;
    public View ogl_btn, VocDropdown, ddEng, ddEng2, ddEsp, ddFra, ddDeu, ddIta, ddPor, ddHin, ddCze, ddJap;
    public View rootHolder, topBar, vocHolder, vocMenu, settingsHolder, importLabel;
    public ScrollView oglav_holder_scroll;
    public HorizontalScrollView roller_skroll;
    public LinearLayout roller_holder, settingsList;
    public SeekBar seekBar0, fontSeek;
    public CompoundButton YandConSwitcher;
    public ToggleButton selectBtn;
    public Spinner dictSpinner;
    public EditText yandexKey;
    public ListView lvHome;
    public WebView webView, onlinerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The views are looked up before any helper is built, because the helpers are given this
        // activity and use these public fields.
        tvContent = findViewById(R.id.tvContent);
        colPages = findViewById(R.id.colPages);
        onesecond = findViewById(R.id.onesecond);
        wtrans0 = findViewById(R.id.wtrans0);
        wtrans = findViewById(R.id.wtrans);
        wtrans2 = findViewById(R.id.wtrans2);
        yantrans = findViewById(R.id.yantrans);
        ubut1 = findViewById(R.id.ubut1);
        ubut2 = findViewById(R.id.ubut2);
        fakir = findViewById(R.id.fakir);
        homeHolder = findViewById(R.id.homeHolder);
        fileHolder = findViewById(R.id.fileHolder);
        wtransHolder = findViewById(R.id.wtransHolder);
        colPagesGroup = findViewById(R.id.colPagesGroup);
        but1 = findViewById(R.id.but1);
        but2 = findViewById(R.id.but2);
        but3 = findViewById(R.id.but3);
        but4 = findViewById(R.id.but4);
        ReadBookBtn = findViewById(R.id.ReadBookBtn);
        mAdViewHolder = findViewById(R.id.mAdViewHolder);
        PereDopHolder = findViewById(R.id.PereDopHolder);
        PereDopHolder2 = findViewById(R.id.PereDopHolder2);
        YaPredHolder = findViewById(R.id.YaPredHolder);
        YaPredHolder2 = findViewById(R.id.YaPredHolder2);
        zelTrans = findViewById(R.id.zelTrans);
        engengHolder = findViewById(R.id.engengHolder);
        engengHolder2 = findViewById(R.id.engengHolder2);
        oxfordHolder = findViewById(R.id.oxfordHolder);
        oxfordHolder2 = findViewById(R.id.oxfordHolder2);
        preloader = findViewById(R.id.preloader);
        preloaderholder = findViewById(R.id.preloaderholder);
        shader10 = findViewById(R.id.shader10);
        ogl_btn = findViewById(R.id.ogl_btn);
        VocDropdown = findViewById(R.id.VocDropdown);
        ddEng = findViewById(R.id.ddEng);
        ddEng2 = findViewById(R.id.ddEng2);
        ddEsp = findViewById(R.id.ddEsp);
        ddFra = findViewById(R.id.ddFra);
        ddDeu = findViewById(R.id.ddDeu);
        ddIta = findViewById(R.id.ddIta);
        ddPor = findViewById(R.id.ddPor);
        ddHin = findViewById(R.id.ddHin);
        ddCze = findViewById(R.id.ddCze);
        ddJap = findViewById(R.id.ddJap);
        rootHolder = findViewById(R.id.rootHolder);
        topBar = findViewById(R.id.topBar);
        vocHolder = findViewById(R.id.vocHolder);
        vocMenu = findViewById(R.id.vocMenu);
        settingsHolder = findViewById(R.id.settingsHolder);
        importLabel = findViewById(R.id.importLabel);
        oglav_holder_scroll = findViewById(R.id.oglav_holder_scroll);
        roller_skroll = findViewById(R.id.roller_skroll);
        roller_holder = findViewById(R.id.roller_holder);
        settingsList = findViewById(R.id.settingsList);
        seekBar0 = findViewById(R.id.seekBar0);
        fontSeek = findViewById(R.id.fontSeek);
        YandConSwitcher = findViewById(R.id.YandConSwitcher);
        selectBtn = findViewById(R.id.selectBtn);
        dictSpinner = findViewById(R.id.dictSpinner);
        yandexKey = findViewById(R.id.yandexKey);
        lvHome = findViewById(R.id.lvHome);
        webView = findViewById(R.id.webView);
        onlinerView = findViewById(R.id.onlinerView);

        // The browser starts at the external storage root, and checkPermissions creates the
        // topreader folder there.
        root = Environment.getExternalStorageDirectory().getPath();
        rootSD = root;
        mCurrentPath = root;
        topreader = new File(root, "topreader");
        // A single Toast is reused by SelektInit, so a new message replaces the one on show
        // instead of queueing behind it.
        myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        FileShowAnim = AnimationUtils.loadAnimation(this, R.anim.fileshow);
        FileHideAnim = AnimationUtils.loadAnimation(this, R.anim.filehide);
        TransPopAnim = AnimationUtils.loadAnimation(this, R.anim.transpop);
        loadinganim = AnimationUtils.loadAnimation(this, R.anim.loading);

        // biblioteka has to exist before loadText, which appends the saved shelf to its lists;
        // loadText also runs before every helper built after it, so the saved settings are already
        // in the fields.
        biblioteka = new Biblioteka(this);
        loadText();
        bookMaker = new BookMaker(this);
        userDict = new UserDict(this);
        golos = new Golos(this);
        gosha = new Gosha(this);
        yasha = new Yasha(this);
        // With JavaScript on, the page in onlinerView can call Android.otvet(text), which reaches
        // Otvetchik.
        onlinerView.getSettings().setJavaScriptEnabled(true);
        onlinerView.addJavascriptInterface(new Otvetchik(), "Android");
        moysha = new Moysha(this);
        perevodchik = new Perevodchik(this, this);
        skroller = new Skroller(this, this);
        // The Skroller view is placed in roller_holder and fills it in both directions.
        roller_holder.addView(skroller, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The UK voice is set only when the engine reports SUCCESS; if it does not, tts keeps its
        // default language.
        tts = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) tts.setLanguage(Locale.UK);
        });

        // навигация
        but1.setOnClickListener(v -> OpenBrowser());
        findViewById(R.id.homeFiles).setOnClickListener(v -> OpenBrowser());
        but2.setOnClickListener(v -> showHome());
        but3.setOnClickListener(v -> ReturnToBook());
        ReadBookBtn.setOnClickListener(v -> ReturnToBook());
        but4.setOnClickListener(v -> vocMenu.setVisibility(vocMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        findViewById(R.id.homeVocab).setOnClickListener(v -> userVocInit());
        findViewById(R.id.homeSettings).setOnClickListener(v -> ShowSettings());
        // showHome lists the shelf newest first, so list position p maps to index size - 1 - p;
        // with three books, tapping the top row (p 0) opens BookPath.get(2).
        lvHome.setOnItemClickListener((av, view, position, id) -> OpenBook(new File(biblioteka.BookPath.get(biblioteka.BookPath.size() - 1 - position)), true));

        // книга
        findViewById(R.id.prevBtn).setOnClickListener(v -> TurnPage(-1));
        findViewById(R.id.nextBtn).setOnClickListener(v -> TurnPage(1));
        seekBar0.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // ManualSeekSet moves the bar from code; only the user's move turns the page
                if (fromUser) {
                    // Only a drag by the user sets the page here, and bookMaker.update then
                    // redraws it.
                    mCurrentIndex = progress;
                    bookMaker.update();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Returning true consumes the touch, so the view also receives the ACTION_UP; KeyFinder
        // gets the x where the finger went down, and KeyFinder2 the x where it lifted.
        skroller.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) skroller.KeyFinder(event.getX());
            if (event.getAction() == MotionEvent.ACTION_UP) skroller.KeyFinder2(event.getX());
            return true;
        });
        ogl_btn.setOnClickListener(v -> {
            izOgl = !izOgl;
            oglav_holder_scroll.setVisibility(izOgl ? View.VISIBLE : View.GONE);
        });
        // Turning selection mode off clears the highlights, the mark in the clipboard and the
        // popups; turning it on only sets izLongTap. Both are saved, because izLongTap is one of
        // FLAGS.
        selectBtn.setOnCheckedChangeListener((b, isChecked) -> {
            izLongTap = isChecked;
            if (!isChecked) {
                ResetText();
                bookMaker.oldNach = 77777;
                bookMaker.oldKon = 77777;
                izMarkVBufere = false;
                CloseAllPopups(0);
            }
            saveText();
        });

        // окошко перевода
        View.OnClickListener govori = v -> golos.Govori(false);
        findViewById(R.id.speakBtn).setOnClickListener(govori);
        findViewById(R.id.speakBtn2).setOnClickListener(govori);
        View.OnClickListener vSlovar = v -> vSlovar();
        findViewById(R.id.addBtn).setOnClickListener(vSlovar);
        findViewById(R.id.addBtn2).setOnClickListener(vSlovar);
        oxfordHolder.setOnClickListener(v -> bookMaker.oxford());
        oxfordHolder2.setOnClickListener(v -> bookMaker.oxford());
        // Each of the three sentence controls hands the text to a different helper: gosha with the
        // needed sentence from perevodchik, moysha and yasha.
        YaPredHolder.setOnClickListener(v -> gosha.TransPred("PREDL", perevodchik.neededPredl));
        YaPredHolder2.setOnClickListener(v -> moysha.TransPred());
        zelTrans.setOnClickListener(v -> yasha.TransPred());

        // словарик
        ubut1.setOnClickListener(v -> {
            // The vocabulary's order flips between "num" and "word"; it is saved, and the list is
            // rebuilt in the new order.
            wordOrder = wordOrder.equals("num") ? "word" : "num";
            saveText();
            userDict.showUser();
        });
        // The dropdown toggles, and MyDics fills it only when it opens.
        ubut2.setOnClickListener(v -> {
            if (VocDropdown.getVisibility() == View.VISIBLE) VocDropdown.setVisibility(View.GONE);
            else {
                VocDropdown.setVisibility(View.VISIBLE);
                userDict.MyDics();
            }
        });
        // Each language entry carries its code in its tag, and SetLang receives that tag as a
        // String.
        for (View dd : new View[]{ddEng, ddEng2, ddEsp, ddFra, ddDeu, ddIta, ddPor, ddHin, ddCze, ddJap}) {
            dd.setOnClickListener(v -> {
                userDict.SetLang((String) v.getTag());
                saveText();
            });
        }
        // Every child of exportHolder exports through ExportCSV, using its own tag as the
        // argument.
        ViewGroup exportHolder = findViewById(R.id.exportHolder);
        for (int i = 0; i < exportHolder.getChildCount(); i++) {
            exportHolder.getChildAt(i).setOnClickListener(v -> userDict.ExportCSV((String) v.getTag()));
        }
        // Import reuses the file browser; izNadoImport makes Back from the browser return to the
        // vocabulary until HideImport clears it.
        findViewById(R.id.importBtn).setOnClickListener(v -> {
            izNadoImport = true;
            OpenBrowser();
        });
        findViewById(R.id.deleteVocBtn).setOnClickListener(v -> showDialog1(7));

        // настройки
        NastroykiPokaz();   // also hands the checkboxes and YandConSwitcher their listener
        fontSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The check skips a position the bar already has, so setting the bar from code to
                // the saved FontLook does not repage the book.
                if (progress != FontLook) {
                    FontLook = progress;
                    Nastroyki("FontLook");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dictSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's position indexes R.array.dict_codes; when NastroykiPokaz selects
                // the saved code, the code matches Dictionary and nothing is saved again.
                String kod = getResources().getStringArray(R.array.dict_codes)[position];
                if (!kod.equals(Dictionary)) {
                    Dictionary = kod;
                    Nastroyki("Dictionary");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The settings are applied only after loadText and NastroykiPokaz, and the shelf is shown
        // before any incoming file, so a file from the intent opens on top of it.
        ApplySettings();
        showHome();
        OpenIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the running activity is reused, a new VIEW intent opens its book just as the first
        // one does.
        OpenIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps settings and the shelf in the preferences even if the
        // process is killed afterwards.
        saveText();
    }

    @Override
    protected void onDestroy() {
        // The speech engine is released before the activity is torn down.
        tts.shutdown();
        super.onDestroy();
    }

    // ============================================================================================
    // ====================================== ЭКРАНЫ ==============================================
    // ============================================================================================

    void HideScreens() {
        // Every screen holder, including the book's text and its overlay, is hidden together with
        // all popups; the caller then shows one of them.
        for (View v : new View[]{homeHolder, fileHolder, vocHolder, settingsHolder, tvContent, fakir}) {
            v.setVisibility(View.GONE);
        }
        CloseAllPopups(0);
    }

    public void showHome() {
        HideScreens();
        HideImport();
        showTopBar(false);
        Ekran = "start";
        homeHolder.setVisibility(View.VISIBLE);
        Knopki(View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
        // The back-to-book button appears only once a book has been opened.
        ReadBookBtn.setVisibility(bookVirgin ? View.GONE : View.VISIBLE);
        // на полке последняя открытая книга сверху
        ArrayList<Product> polka = new ArrayList<>();
        // The loop walks BookName from the end, so the most recently added book is at the top;
        // doba picks the icon for the night colours.
        for (int i = biblioteka.BookName.size() - 1; i >= 0; i--) {
            polka.add(new Product(biblioteka.BookName.get(i), doba ? R.drawable.ic_filew : R.drawable.ic_file));
        }
        lvHome.setAdapter(new BoxAdapter(this, polka, doba));
    }

    public void fillData(String path) {
        HideScreens();
        // The listing for the path is built by Norton, which is given this activity.
        new Norton(path, this);
    }

    void OpenBrowser() {
        migalka = true;
        fillData(mCurrentPath);
    }

    void ReturnToBook() {
        HideScreens();
        HideImport();
        Ekran = "book";
        tvContent.setVisibility(View.VISIBLE);
        fakir.setVisibility(View.VISIBLE);
        colPagesGroup.setVisibility(View.VISIBLE);
        Knopki(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
        // With izNoMenu, the book is shown without the top bar.
        if (izNoMenu) hideTopBar();
    }

    public void userVocInit() {
        HideScreens();
        HideImport();
        Ekran = "voc";
        vocHolder.setVisibility(View.VISIBLE);
        // Only the vocabulary screen shows the menu button, and the back-to-book button only when
        // a book exists.
        Knopki(View.INVISIBLE, View.VISIBLE, bookVirgin ? View.INVISIBLE : View.VISIBLE, View.VISIBLE);
        userDict.showUser();
    }

    void ShowSettings() {
        HideScreens();
        Ekran = "settings";
        // The controls are refreshed from the fields each time, so they match values changed since
        // the last visit.
        NastroykiPokaz();
        settingsHolder.setVisibility(View.VISIBLE);
        Knopki(View.INVISIBLE, View.VISIBLE, bookVirgin ? View.INVISIBLE : View.VISIBLE, View.INVISIBLE);
    }

    /** The top bar's buttons: books, shelf, back to the book, the vocabulary's menu. */
    void Knopki(int knigi, int polka, int kKnige, int menu) {
        but1.setVisibility(knigi);
        but2.setVisibility(polka);
        but3.setVisibility(kKnige);
        but4.setVisibility(menu);
    }

    public void hideTopBar() {
        topBar.setVisibility(View.GONE);
    }

    public void showTopBar(boolean migni) {
        topBar.setVisibility(View.VISIBLE);
        if (migni) topBar.startAnimation(FileShowAnim);
    }

    public void ShowImport() {
        importLabel.setVisibility(View.VISIBLE);
    }

    public void HideImport() {
        importLabel.setVisibility(View.GONE);
        izNadoImport = false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes any popup or table of contents; from the browser it goes to
        // globalReturn, then to the vocabulary while importing, then to the shelf or the book;
        // from the shelf it leaves the app; from the book, or with no book, it goes to the shelf;
        // otherwise it goes to the book. For example, from the settings with a book open, Back
        // returns to the book.
        if (isPopup || izOgl || wtransHolder.getVisibility() == View.VISIBLE) {
            CloseAllPopups(0);
        } else if (Ekran.equals("file")) {
            if (!globalReturn.equals("zakroy")) fillData(globalReturn);
            else if (izNadoImport) userVocInit();
            else if (bookVirgin) showHome();
            else ReturnToBook();
        } else if (Ekran.equals("start")) {
            super.onBackPressed();
        } else if (Ekran.equals("book") || bookVirgin) {
            showHome();
        } else {
            ReturnToBook();
        }
    }

    public void showDialog1(int id) {
        // Every dialog starts with a No button that does nothing; case 6 replaces it with Keep.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setNegativeButton(R.string.no, null);
        switch (id) {
            case 3: // книги с полки больше нет
                // The path is copied into a final local, so the Yes button removes the book that
                // was named when the dialog was built, even if GlobalURLforDialog changes
                // meanwhile.
                final String path = GlobalURLforDialog;
                builder.setMessage(getString(R.string.book_gone) + "\n" + path)
                        .setPositiveButton(R.string.yes, (d, w) -> UbratKnigu(path));
                break;
            case 5:
                builder.setMessage(R.string.import_ask).setPositiveButton(R.string.yes, (d, w) -> importCSV.startReadCSV());
                break;
            case 6:
                builder.setMessage(R.string.import_over)
                        .setPositiveButton(R.string.replace, (d, w) -> importCSV.startAdd(true))
                        .setNegativeButton(R.string.keep, (d, w) -> importCSV.startAdd(false));
                break;
            case 7:
                builder.setMessage(R.string.delete_all).setPositiveButton(R.string.yes, (d, w) -> userDict.DeleteVoc());
                break;
        }
        builder.show();
    }

    // ============================================================================================
    // ====================================== КНИГИ ===============================================
    // ============================================================================================

    void OpenBook(File file, boolean fromRecent) {
        // The shade and the wait message stay on screen while KnigoLoader opens the book from its
        // folder and file name; fromRecent tells the loader whether the book came from the shelf.
        shader10.setVisibility(View.VISIBLE);
        onesecond.setVisibility(View.VISIBLE);
        onesecond.setText(getString(R.string.onesecond));
        knigoLoader = new KnigoLoader(file.getParent(), file.getName(), fromRecent, this);
    }

    void OpenIntent(Intent intent) {
        // Only ACTION_VIEW intents carrying data go on; a file URI gives its path directly, a
        // document URI goes through the API 19 helper, and any other URI goes through the 11-to-18
        // helper.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) return;
        Uri uri = intent.getData();
        String path;
        try {
            if ("file".equals(uri.getScheme())) path = uri.getPath();
            else if (DocumentsContract.isDocumentUri(this, uri)) path = RealPathUtil.getRealPathFromURI_API19(this, uri);
            else path = RealPathUtil.getRealPathFromURI_API11to18(this, uri);
        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        }
        // A failed lookup, or an empty path, ends in a long error toast and opens nothing.
        if (path == null || path.equals("")) {
            Toast.makeText(this, getString(R.string.filelisterror), Toast.LENGTH_LONG).show();
            return;
        }
        File file = new File(path);
        // The browser's folder becomes the book's folder, so the next OpenBrowser lists the files
        // next to it.
        mCurrentPath = file.getParent();
        OpenBook(file, false);
    }

    void UbratKnigu(String path) {
        // BookPath, BookName and BookPercent are parallel lists, so one index is removed from all
        // three to keep them aligned; a path not on the shelf is still passed to DeleteBook.
        int i = biblioteka.BookPath.indexOf(path);
        if (i >= 0) {
            biblioteka.BookPath.remove(i);
            biblioteka.BookName.remove(i);
            biblioteka.BookPercent.remove(i);
        }
        biblioteka.DeleteBook(path);
        saveText();
        showHome();
    }

    void TurnPage(int kuda) {
        // A move outside 0..size-1 is ignored; with five pages, TurnPage(1) on page 4 does
        // nothing, and so does TurnPage(-1) on page 0.
        if (!bookLoaded) return;
        int page = mCurrentIndex + kuda;
        if (page < 0 || page >= bookMaker.size()) return;
        mCurrentIndex = page;
        bookMaker.update();
    }

    public void ManualSeekSet(int page) {
        // Moving the bar from code reports fromUser false, so seekBar0's listener does not redraw
        // the page again.
        seekBar0.setProgress(page);
    }

    /**
     * Takes out of a page the service marks that the loaders put into the text: the chapter mark
     * and the thousand-page mark.
     */
    public String ShitCleaner2(String page) {
        return page.replace("==ßѣ==", "").replace("77tysch77", "");
    }

    public void Reklama() {
        // приложение не куплено: вместо баннера показывается заглушка
        if (izReklama) mAdViewHolder.setVisibility(View.VISIBLE);
    }

    public void KillBanner() {
        mAdViewHolder.setVisibility(View.GONE);
    }

    // ============================================================================================
    // ====================================== ПЕРЕВОД =============================================
    // ============================================================================================

    public void CloseAllPopups(int zaderzhka) {
        // A positive delay posts a call with 0 on a Handler of the current thread;
        // CloseAllPopups(500) closes everything about half a second later.
        if (zaderzhka > 0) {
            new Handler().postDelayed(() -> CloseAllPopups(0), zaderzhka);
            return;
        }
        wtransHolder.setVisibility(View.GONE);
        VocDropdown.setVisibility(View.GONE);
        vocMenu.setVisibility(View.GONE);
        oglav_holder_scroll.setVisibility(View.GONE);
        // The preloader's animation is cleared before its holder is hidden.
        preloader.clearAnimation();
        preloaderholder.setVisibility(View.GONE);
        izOgl = false;
        isPopup = false;
    }

    public void AutoHider(int zaderzhka) {
        // autohidePause is read when the delay runs out, not when AutoHider is called, so setting
        // it in the meantime keeps the popup open.
        new Handler().postDelayed(() -> {
            if (!autohidePause) {
                wtransHolder.setVisibility(View.GONE);
                isPopup = false;
            }
        }, zaderzhka);
    }

    /** Hides the popup while the other dictionary looks the word up. */
    public void wtransHide2() {
        wtransHolder.clearAnimation();
        wtransHolder.setVisibility(View.GONE);
    }

    /** Leaves the popup to a sentence: the word's extras and controls go. */
    public void wtransHide3() {
        for (View v : new View[]{wtrans2, yantrans, PereDopHolder, PereDopHolder2}) v.setVisibility(View.GONE);
    }

    public void speakOut(String slovo) {
        // QUEUE_FLUSH cuts off any speech still playing, and "slovo" is the utterance id.
        tts.speak(slovo, TextToSpeech.QUEUE_FLUSH, null, "slovo");
    }

    void vSlovar() {
        // готовый перевод пишем сразу, иначе его запишет задача перевода, когда закончит
        if (perevodchik.perevodGotov) userDict.WritteWord();
        else perevodchik.vSlovar = true;
    }

    public void SelektInit() {
        // The reused toast explains selection mode, while the popup shows the selected text and
        // only the sentence controls.
        myToast.setText(getString(R.string.selekt));
        myToast.show();
        wtrans0.setText(getString(R.string.select));
        wtrans.setText(bookMaker.vydeleno);
        wtransHide3();
        YaPredHolder.setVisibility(View.VISIBLE);
        YaPredHolder2.setVisibility(View.VISIBLE);
        zelTrans.setVisibility(View.GONE);   // Yasha translates the tapped sentence, not a selection
        wtransHolder.setVisibility(View.VISIBLE);
        isPopup = true;
    }

    public void ResetText() {
        // There is nothing to clear before bookMaker has built spans; only BackgroundColorSpan
        // highlights are removed, and other spans stay.
        if (bookMaker.spans == null) return;
        for (BackgroundColorSpan span : bookMaker.spans.getSpans(0, bookMaker.spans.length(), BackgroundColorSpan.class)) {
            bookMaker.spans.removeSpan(span);
        }
    }

    public void YaInit(String kod) {
        // The codes "401", "402" and "404" have their own messages, and any other code gets ya999;
        // in every case YandexNeeded is turned off, the switch is moved back without firing its
        // listener, and this is saved.
        int text = R.string.ya999;
        if (kod.equals("401")) text = R.string.ya401;
        if (kod.equals("402")) text = R.string.ya402;
        if (kod.equals("404")) text = R.string.ya404;
        Toast.makeText(this, getString(text), Toast.LENGTH_LONG).show();
        YandexNeeded = false;
        Tiho(YandConSwitcher, false);
        saveText();
    }

    /** The page in onlinerView answers perevod(text) through this bridge. */
    class Otvetchik {
        /**
         * Methods called from the page's JavaScript do not run on the UI thread, so the text is
         * passed to moysha through runOnUiThread.
         */
        @JavascriptInterface
        public void otvet(final String text) {
            runOnUiThread(() -> moysha.AfterMath(text));
        }
    }

    // ============================================================================================
    // ====================================== СЛОВАРИК ============================================
    // ============================================================================================

    public void zalupa2() {
        // выбор слов закончен: список строится заново
        izSelection = false;
        // WordLister is called after izSelection is cleared, so the list is built in its normal
        // mode.
        userDict.WordLister();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The vocabulary's context menu has the single item Delete.
        menu.add(0, UserDict.CM_DELETE_ID, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any other item is left to the default handling.
        if (item.getItemId() != UserDict.CM_DELETE_ID) return super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // удаление идёт тем же путём, что и удаление нажатием в режиме izOneClick
        boolean oneClick = izOneClick;
        // izOneClick is forced on only for this one click, so the tap deletes the row, and then it
        // is restored, so the user's setting is left as it was.
        izOneClick = true;
        userDict.lvSimple.performItemClick(info.targetView, info.position, info.id);
        izOneClick = oneClick;
        return true;
    }

    public boolean checkPermissions() {
        // Below Android 6.0 the permission comes with installation; the topreader folder is
        // created only once writing is allowed.
        boolean mozhno = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (mozhno) topreader.mkdirs();
        return mozhno;
    }

    public void setPermissions() {
        // The request code 1 is not checked when the result comes back.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An export that waited for the permission is run once it is granted, and ExportPermission
        // is cleared so it does not run again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && !ExportPermission.equals("")) {
            userDict.ExportCSV(ExportPermission);
            ExportPermission = "";
        }
    }

    // ============================================================================================
    // ====================================== НАСТРОЙКИ ===========================================
    // ============================================================================================

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Switching on takes the trimmed key from yandexKey, resets izYandexId and lets yasha
        // start; switching off only clears YandexNeeded. The return keeps the switch out of the
        // flag path below.
        if (button == YandConSwitcher) {
            if (isChecked) {
                YandexID = yandexKey.getText().toString().trim();
                izYandexId = false;
                yasha.Vkl();
            } else {
                YandexNeeded = false;
            }
            saveText();
            return;
        }
        // Each checkbox's tag names its boolean field, so one listener serves them all.
        String name = (String) button.getTag();
        Flag(name, isChecked);
        Nastroyki(name);
    }

    /** A setting changed: it is applied and saved, and a book on show is paged anew for its pages' settings. */
    void Nastroyki(String name) {
        // The setting is applied and saved first, and the book is repaged only for names in
        // KNIZHNYE while a book is loaded; for example, doba just recolours, while izFull repages.
        ApplySettings();
        saveText();
        if (KNIZHNYE.contains(name) && bookLoaded) bookMaker.rebook();
    }

    void ApplySettings() {
        // izOthers and izGosha are recomputed on every call; font sizes are in sp, so FontLook 3
        // gives 20.
        izOthers = Dictionary.startsWith("others");
        izGosha = !izChooseYandex;
        font = 14 + FontLook * 2;
        tvContent.setTextSize(font);
        tvContent.setTypeface(isAntikva ? Alisa : Typeface.DEFAULT);
        rootHolder.setBackgroundColor(getResources().getColor(doba ? R.color.nightColor : R.color.paperColor));
        // At night the text is Belka with contra and paperColor without it; by day it is
        // AbsoluteBlack on paperColor.
        tvContent.setTextColor(getResources().getColor(doba ? (contra ? R.color.Belka : R.color.paperColor) : R.color.AbsoluteBlack));
        if (izFull) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(izPortret ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // With izNavHide, the navigation bar is hidden in sticky immersive mode; otherwise all
        // system UI flags are cleared.
        getWindow().getDecorView().setSystemUiVisibility(izNavHide
                ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0);
    }

    /** Puts the saved values into the settings' controls without running their listeners. */
    void NastroykiPokaz() {
        // Only CheckBox children are set, each from the field its tag names; any other child of
        // settingsList is skipped.
        for (int i = 0; i < settingsList.getChildCount(); i++) {
            View cb = settingsList.getChildAt(i);
            if (cb instanceof CheckBox) Tiho((CheckBox) cb, Flag((String) cb.getTag()));
        }
        fontSeek.setProgress(FontLook);
        // The saved code is found by its position in R.array.dict_codes.
        dictSpinner.setSelection(Arrays.asList(getResources().getStringArray(R.array.dict_codes)).indexOf(Dictionary));
        yandexKey.setText(YandexID);
        Tiho(YandConSwitcher, YandexNeeded);
        selectBtn.setChecked(izLongTap);
    }

    /** Sets a control from code, so that its listener doesn't take it for the user's choice. */
    void Tiho(CompoundButton button, boolean checked) {
        // The listener is removed so setChecked fires nothing, and then it is set to this
        // activity, which is how every button passed here comes to report to onCheckedChanged.
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }

    /** The boolean field that a name of FLAGS or a checkbox's tag stands for. */
    boolean Flag(String name) {
        try {
            // getField finds only public fields; an unknown name prints its stack trace and reads
            // as false.
            return getClass().getField(name).getBoolean(this);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return false;
        }
    }

    void Flag(String name, boolean value) {
        try {
            // An unknown name prints its stack trace and changes nothing.
            getClass().getField(name).setBoolean(this, value);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    /** Stores the settings and the shelf: BookPath, BookName, BookPercent and the paths in books.db. */
    public void saveText() {
        // getPreferences is private to this activity. Each list goes in as a JSON array of
        // strings, so the percent 0.5 is stored as "0.5".
        SharedPreferences.Editor ed = getPreferences(MODE_PRIVATE).edit();
        for (String name : FLAGS) ed.putBoolean(name, Flag(name));
        ed.putInt("FontLook", FontLook);
        ed.putString("Dictionary", Dictionary);
        ed.putString("Vocablang", Vocablang);
        ed.putString("wordOrder", wordOrder);
        ed.putString("YandexID", YandexID);
        ed.putString("BookPath", Spisok(biblioteka.BookPath));
        ed.putString("BookName", Spisok(biblioteka.BookName));
        ed.putString("BookPercent", Spisok(biblioteka.BookPercent));
        ed.putString("BookPathInBase", Spisok(biblioteka.BookPathInBase));
        // apply writes to disk in the background and does not report failure.
        ed.apply();
    }

    void loadText() {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        // A missing key keeps the field's current value, which is its initial value on a first
        // run.
        for (String name : FLAGS) Flag(name, sp.getBoolean(name, Flag(name)));
        FontLook = sp.getInt("FontLook", FontLook);
        Dictionary = sp.getString("Dictionary", Dictionary);
        Vocablang = sp.getString("Vocablang", Vocablang);
        wordOrder = sp.getString("wordOrder", wordOrder);
        YandexID = sp.getString("YandexID", YandexID);
        // The saved entries are appended to whatever biblioteka's lists already hold; a missing
        // key gives "[]" and adds nothing.
        biblioteka.BookPath.addAll(Spisok(sp.getString("BookPath", "[]")));
        biblioteka.BookName.addAll(Spisok(sp.getString("BookName", "[]")));
        // The percents come back as strings and are parsed again, so "0.5" becomes 0.5f.
        for (String percent : Spisok(sp.getString("BookPercent", "[]"))) biblioteka.BookPercent.add(Float.valueOf(percent));
        biblioteka.BookPathInBase.addAll(Spisok(sp.getString("BookPathInBase", "[]")));
    }

    /**
     * Every element is stored through String.valueOf, so a list of floats becomes strings: [1.5]
     * is written as ["1.5"].
     */
    static String Spisok(List<?> spisok) {
        JSONArray array = new JSONArray();
        for (Object o : spisok) array.put(String.valueOf(o));
        return array.toString();
    }

    /**
     * Text that is not valid JSON prints its stack trace and gives an empty list, or the entries
     * read before the failure.
     */
    static List<String> Spisok(String json) {
        List<String> spisok = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) spisok.add(array.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return spisok;
    }
}
