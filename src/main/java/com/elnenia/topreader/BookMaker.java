/*
 * Splits the loaded book text into screen-sized pages, caches the pages and a chapter table
 * through mainActivity.biblioteka, and shows one page at a time with every word turned into a
 * tappable span. bookStarter waits for tvContent's next layout to read its size and paint, then
 * starts HardWorker, which either builds pages with a StaticLayout and saves them, or splits the
 * cached text back into pages. HardWorker.onPostExecute builds the contents list, restores the
 * reading position and calls update, which renders page mCurrentIndex. Word taps either start
 * translation lookups or grow a multi-word selection that borrows sentence fragments from
 * neighbouring pages. The reading position is stored as a fraction of the last page index by
 * bookPercenter.
 */
package com.elnenia.topreader;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BookMaker {
    private MainActivity mainActivity;

    /**
     * Set by bookStarter from the library lookup; HardWorker uses it to choose between loading
     * cached pages and paginating from scratch.
     */
    public Boolean izBazy=false;
    /**
     * The last tapped word and its index on the page, kept so that oxford, engeng and engrus can
     * repeat the lookup in another dictionary.
     */
    public String slovoOxford="";
    public int indexOxford=0;
    /**
     * Character offsets of the current long-tap selection within the displayed page; 77777 in both
     * is the state in which the next long tap starts a new selection, and update restores it on
     * every page change.
     */
    public int oldNach=77777;
    public int oldKon=77777;
    /**
     * Selected text built by long taps, with from and to holding its offsets on the page.
     */
    CharSequence vydeleno="";
    int from=0;
    int to=0;


    private TextPaint mPaint;
    private int mWidth;
    private int mHeight;
    private float mSpacingMult;
    private float mSpacingAdd;
    private boolean mIncludePad;
    /**
     * mPages holds the plain page texts used for display, while mPagesMode holds the same pages
     * with a marker appended to every thousandth one, used only for the cached copy written by
     * getAll.
     */
    private List<CharSequence> mPages;
    private List<CharSequence> mPagesMode;
    /**
     * The Spannable currently shown in tvContent, onto which word spans and highlight spans are
     * set.
     */
    public Spannable spans;
    /**
     * Chapter start pages (1-based) and chapter titles, paired by index, as shown in the contents
     * list.
     */
    ArrayList<Integer> glavyPages;
    ArrayList<String> glavyTitles;


    public BookMaker(MainActivity mainActivity){this.mainActivity=mainActivity;}


    // ============================================================================================
    // ============================================ BOOK INIT =====================================
    // ============================================================================================

    public void bookStarter() {
        // In night mode (doba) the text gets paperColor unless custom colours are on; in day mode
        // it is always black.
        mainActivity.tvContent.setVisibility(View.VISIBLE);

        if (mainActivity.doba){
            if ( mainActivity.izCustomColors== false){
                mainActivity.tvContent.setTextColor(mainActivity.getResources().getColor(R.color.paperColor));}
        }else{mainActivity.tvContent.setTextColor(mainActivity.getResources().getColor(R.color.AbsoluteBlack));}


        if (mainActivity.izNoMenu){mainActivity.hideTopBar();}
        else{mainActivity.showTopBar(false);}



        // поиск данной книги в базе
        try {
            // Whether this path is already cached decides, in HardWorker, if pages are rebuilt or
            // read back.
            izBazy = mainActivity.biblioteka.BookInBase(mainActivity.globalPathName);
            System.out.println("+++++++++++++++"+mainActivity.globalPathName);
            mainActivity.but1.setVisibility(View.INVISIBLE);
            mainActivity.but3.setVisibility(View.INVISIBLE);
            mainActivity.but2.setVisibility(View.VISIBLE);

            mainActivity.rebookTomorrow=false;
            mainActivity.onesecond.setText(mainActivity.getString(R.string.onesecond4));
            // The overlay message differs for a reflow started by rebook and for a plain book
            // open.
            if (mainActivity.izrebook){mainActivity.onesecond.setText(mainActivity.getString(R.string.onesecond2));}

            glavyPages = new ArrayList<>();

            // =========== Тут начинается пагинация  ================================================
            mainActivity.tvContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call so that each bookStarter call
                    // runs exactly one pagination; later relayouts of tvContent do not restart it.
                    // The pre-Jelly Bean branch uses the older removal method name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mainActivity.tvContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mainActivity.tvContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    System.out.println("же mPagination");

                    mWidth = mainActivity.tvContent.getWidth();
                    mHeight = mainActivity.tvContent.getHeight();
                    mPaint = mainActivity.tvContent.getPaint();
                    mSpacingMult = mainActivity.tvContent.getLineSpacingMultiplier();
                    mSpacingAdd = mainActivity.tvContent.getLineSpacingExtra();
                    mIncludePad = mainActivity.tvContent.getIncludeFontPadding();
                    // Fresh lists are needed before HardWorker runs because addPage appends to
                    // both and mPagesMode is set to null after a save.
                    mPages = new ArrayList<CharSequence>();
                    mPagesMode = new ArrayList<CharSequence>();
                    new HardWorker().execute();
                    System.out.println("mPaginationзапустился");
                    mainActivity.mainpage = false;
                }
            });
            // =========== Тут закончилась пагинация  ===============================================

        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("Ошибка Букстартера");
        }
    }

    // ============================================================================================
    // ============================================ REBOOK ========================================
    // ============================================================================================

    public void rebook(){
        System.out.println("ДЕЛАЮ РЕБУК"+mainActivity.biblioteka.BookPath.get((mainActivity.biblioteka.BookPath.size()-1)));
        mainActivity.izrebook=true;
        // Storing the current position as a fraction before the text is cleared lets
        // HardWorker.onPostExecute map it onto the new page count.
        bookPercenter();
        mainActivity.shader10.setVisibility(View.VISIBLE);
        mainActivity.onesecond.setVisibility(View.VISIBLE);
        mainActivity.onesecond.setText(mainActivity.getString(R.string.onesecond2));
        mainActivity.tvContent.setText("");
        bookStarter();
    }

    // ============================================================================================
    // ============================================ BACKBOOK =================================
    // ============================================================================================


    private void addPage(CharSequence page) {
        // The page goes into mPages unchanged; the copy in mPagesMode gets a marker appended when
        // the page count reaches 1000, 2000 and so on up to 9000. The single | evaluates every
        // comparison, with the same result as ||.
        mPages.add(page);
        int i = mPages.size();
        if(i==1000|i==2000|i==3000|i==4000|i==5000|i==6000|i==7000|i==8000|i==9000){
            page=page + "77tysch77";
        }
        mPagesMode.add(page);
    }

    public int size() {
        return mPages.size();
    }

    /**
     * Returns the current page with the unfinished sentence tail from the previous page in front
     * and the sentence head from the next page behind, so the text starts and ends on sentence
     * boundaries.
     */
    public String backbook() {

        String rezerv="";
        String nach="", kon="";

        String page="";

        try {
            if (mainActivity.mCurrentIndex > 0){
                rezerv = mPages.get((mainActivity.mCurrentIndex -1)).toString();
                // The codes are the characters newline, '.', '?' and '!'; the chain keeps the
                // largest index, so nach is the text after the last boundary. Example: previous
                // page "He ran. Then she" gives '.' at 6 and nach " Then she". With no boundary at
                // all the index falls to 0 and nach is everything but the first character.
                int perenos =rezerv.lastIndexOf(10);
                int tochka =rezerv.lastIndexOf(46);
                int vospos =rezerv.lastIndexOf(63);
                int vosk =rezerv.lastIndexOf(33);
                if (tochka==-1){tochka=0;}
                if (vospos>tochka){}else{vospos=tochka;}
                if (vosk>vospos){}else{vosk=vospos;}
                if (perenos>vosk){}else{perenos=vosk;}

                nach=rezerv.substring(perenos+1,rezerv.length());
            }


            if (mainActivity.mCurrentIndex < mPages.size()-1){
                rezerv =mPages.get((mainActivity.mCurrentIndex +1)).toString();
                // Here the chain keeps the earliest boundary found before the first '.', and kon
                // runs up to and including it. Example: next page "end. More" gives kon "end.";
                // with '?' at 4 and '.' at 10 the '?' wins. If the page has no '.', every index
                // collapses to 0 and kon is just the first character.
                int perenos =rezerv.indexOf(10);
                int tochka =rezerv.indexOf(46);
                int vospos =rezerv.indexOf(63);
                int vosk =rezerv.indexOf(33);

                if (tochka==-1){tochka=0;}
                if (vospos<tochka&vospos!=-1){}else{vospos=tochka;}
                if (vosk<vospos&vosk!=-1){}else{vosk=vospos;}
                if (perenos<vosk&perenos!=-1){}else{perenos=vosk;}
                kon=rezerv.substring(0,perenos+1);
            }

             page= nach + mPages.get(mainActivity.mCurrentIndex).toString() + kon;
        }catch (Exception ex) {
            // Any failure while building the fragments falls back to the bare current page.
            page = mPages.get(mainActivity.mCurrentIndex).toString();
        }

        return page;
    }

    /**
     * Same boundary search as backbook, but returns the two fragments separately as [previous
     * tail, next head] for completing a long-tap selection; the debug prints show the raw indices
     * on the next page.
     */
    public ArrayList SiblingPredl() {
        ArrayList<String> SiblingPredl = new ArrayList<>();
        try {

        String rezerv="";
            String nach="";
            if (mainActivity.mCurrentIndex > 0){
                rezerv = mPages.get((mainActivity.mCurrentIndex -1)).toString();
                int perenos =rezerv.lastIndexOf(10);
                int tochka =rezerv.lastIndexOf(46);
                int vospos =rezerv.lastIndexOf(63);
                int vosk =rezerv.lastIndexOf(33);
                if (tochka==-1){tochka=0;}
                if (vospos>tochka){}else{vospos=tochka;}
                if (vosk>vospos){}else{vosk=vospos;}
                if (perenos>vosk){}else{perenos=vosk;}

                nach=rezerv.substring(perenos+1,rezerv.length());
            }

            String kon="";
            if (mainActivity.mCurrentIndex < mPages.size()-1){
                rezerv =mPages.get((mainActivity.mCurrentIndex +1)).toString();
                int perenos =rezerv.indexOf(10);
                int tochka =rezerv.indexOf(46);
                int vospos =rezerv.indexOf(63);
                int vosk =rezerv.indexOf(33);
                System.out.println("perenos="+perenos);
                System.out.println("tochka="+tochka);
                System.out.println("vospos="+vospos);
                System.out.println("vosk="+vosk);



                if (tochka==-1){tochka=0;}
                if (vospos<tochka&vospos!=-1){}else{vospos=tochka;}
                if (vosk<vospos&vosk!=-1){}else{vosk=vospos;}
                if (perenos<vosk&perenos!=-1){}else{perenos=vosk;}
                kon=rezerv.substring(0,perenos+1);
            }

            // A one-character fragment, which is what the no-'.' fallback for the next page
            // produces, is dropped so that no stray letter is added to a selection.
            if (nach.length()==1){
                nach="";
            }

            if(kon.length()==1){
                kon="";
            }
            SiblingPredl.add(nach);
            SiblingPredl.add(kon);



            } catch (Exception ex) {
            ex.printStackTrace();
            // On failure both slots are still filled, because callers read indexes 0 and 1 without
            // checking.
            SiblingPredl.add("");
            SiblingPredl.add("");
        }

        return SiblingPredl;
    }


    public String getAll() {
        // Produces the cached form of the book; HardWorker splits it back on the same separator
        // when loading from the library.
        return TextUtils.join("77konezz77", mPagesMode);
    }

    public CharSequence get(int page) {
        // Returns null for any index outside the page list, which makes update skip rendering.
        return (page >= 0 && page < mPages.size()) ? mPages.get(page) : null;
    }

    // ============================================================================================
    // ========================================= UPDATE ===========================================
    // ============================================================================================


    public void update() {

        oldKon=77777; oldNach=77777;    // данные для выделения слов
        mainActivity.izMarkVBufere=false;    // выделение слов при перелистывании

        // The page seeker is redrawn on every page change when it is enabled.
        if (mainActivity.izPageSeeker){mainActivity.skroller.invalidate();}

        // The Belka text colour is applied only when contra and doba are both on; every other
        // combination leaves the colour as it is.
        if (mainActivity.contra&!mainActivity.doba){}
        else {
            if(mainActivity.contra){
                mainActivity.tvContent.setTextColor(mainActivity.getResources().getColor(R.color.Belka));
            }
        }


        mainActivity.mAdViewHolder.setVisibility(View.GONE);
        // An ad request is made at most once per REQUEST_TIMEOUT milliseconds; last records the
        // time of the most recent one.
        if (System.currentTimeMillis() - mainActivity.last> mainActivity.REQUEST_TIMEOUT) {
            mainActivity.last = System.currentTimeMillis();
            mainActivity.Reklama();
        }

        CharSequence c = get(mainActivity.mCurrentIndex);
        if (c != null) {
            mainActivity.maxsize=size()-1;      // число страниц в книге
            // The counter shows the 1-based page number over the total page count.
            mainActivity.colPages.setText( mainActivity.mCurrentIndex + 1 + "\n" + size());
            mainActivity.seekBar0.setMax(size() - 1);
            mainActivity.ManualSeekSet(mainActivity.mCurrentIndex);


            // ------------- Преобразование в слова каждое слово в спан  ---------------------------
            String haha = c.toString();
            // The page text is cleaned and trimmed first, and all span offsets below refer to this
            // cleaned string, not to the stored page.
            String fornavig = mainActivity.ShitCleaner2(haha).trim();




            TextView tv = mainActivity.tvContent;

            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(fornavig, TextView.BufferType.SPANNABLE);
            // BufferType.SPANNABLE makes getText return a Spannable, so the cast holds and spans
            // can be added without setting the text again.
            spans = (Spannable) tv.getText();


            BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
            // Japanese uses the Japanese word breaker, since the US rules do not split text
            // written without spaces.
            if(mainActivity.Dictionary.equals("othersja"))
            { iterator = BreakIterator.getWordInstance(Locale.JAPAN);}

            iterator.setText(fornavig);
            int start = iterator.first();
            // pageWords is rebuilt for each page; the counter hi gives each span the position of
            // its word in this list, so index n in a span matches pageWords.get(n).
            mainActivity.perevodchik.pageWords = new ArrayList<>();

            int hi=0;

            for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
                // Only segments starting with a letter or digit count as words; spaces and
                // punctuation get no span and no index.
                if (Character.isLetterOrDigit(fornavig.substring(start, end).charAt(0))) {
                    String slovo = fornavig.substring(start, end);
                    mainActivity.perevodchik.pageWords.add(slovo.toLowerCase());
                    ClickableSpan clickableSpan = getClickableSpan(start, end, slovo, hi);
                    hi++;
                    spans.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }

            // Saving the position on every render keeps the stored fraction current for the next
            // book open or reflow.
            bookPercenter();


            } // if c not null
    } // end update

    // =================================================================================================
    // ============================================ ClickableSpan ======================================
    // =================================================================================================

    private ClickableSpan getClickableSpan(final int nach, final int kon, final String word, final int IndexSlova) {

        // The span keeps the word's start and end offsets in the displayed text together with its
        // index in pageWords; these offsets only hold until update replaces the text.
        return new ClickableSpan() {
            final String mWord;
            {mWord = word;}

            @Override
            public void onClick(View widget) {
                mainActivity.odinraz=false;
                mainActivity.izRussianFlash=false;
                mainActivity.autohidePause=false;



                // A tap cancels any pending sentence request on either translator and hides its
                // loading animation.
                if (mainActivity.gosha.NadoPredlozhenie){
                    mainActivity.preloader.clearAnimation();
                    mainActivity.preloaderholder.setVisibility(View.GONE);
                    mainActivity.gosha.NadoPredlozhenie=false;
                }
                if (mainActivity.moysha.NadoPredlozhenie){
                    mainActivity.preloader.clearAnimation();
                    mainActivity.preloaderholder.setVisibility(View.GONE);
                    mainActivity.moysha.NadoPredlozhenie=false;
                }
                slovoOxford=word;
                indexOxford=IndexSlova;
                // The length of the displayed text is used below to tell whether a selection
                // reaches the end of the page.
                int konetsitati=((TextView) widget).length();


                if(mainActivity.izLongTap==true){

                    mainActivity.ResetText();    // Убираем нахер всю выделенность

                    spans.setSpan(new BackgroundColorSpan(mainActivity.getResources().getColor(R.color.zelekt)), nach, kon, 0);

                    // When a selection already exists the new word extends it. Example: existing
                    // selection 10..15 and a tap at 20..25 gives 10..25 with oldKon 25; a tap at
                    // 3..7 gives 3..15 with oldNach 3. A tap inside the existing range also takes
                    // the second branch and moves only the start.
                    if ((oldKon!=77777)&(oldNach!=77777)){

                        from=0; to=0;
                        if (nach>=oldKon) {
                            // добавляем к текущему
                            spans.setSpan(new BackgroundColorSpan(mainActivity.getResources().getColor(R.color.zelekt)), oldNach, kon, 0);
                            from=oldNach; to=kon;
                            vydeleno=mainActivity.tvContent.getText().subSequence(oldNach,kon); oldKon=kon;}
                                else{
                            // добавляем к прошлому
                            spans.setSpan(new BackgroundColorSpan(mainActivity.getResources().getColor(R.color.zelekt)),nach,oldKon, 0);
                            from=nach;to=oldKon;
                            vydeleno=mainActivity.tvContent.getText().subSequence(nach,oldKon); oldNach=nach;

                        }
                        ArrayList<String> SiblingPredl=SiblingPredl();

                        // A selection starting at the first character of the page is prefixed with
                        // the unfinished sentence from the previous page.
                        if (from==0){ vydeleno=(SiblingPredl.get(0)+" "+vydeleno.toString()).trim();}

                        // A selection reaching the end of the page is completed with the head of
                        // the next page's first sentence, unless it already ends with '.', '?',
                        // '!' or a newline.
                        if (to>=konetsitati){
                            String hi=vydeleno.toString();

                            if (hi.endsWith(".")){}else{
                                if (hi.endsWith("?")){}else{
                                    if (hi.endsWith("!")){}else{
                                        if (hi.endsWith("!")){}else{
                                            if (hi.endsWith("\n")){}else{
                                                vydeleno=(hi+" "+SiblingPredl.get(1)).trim();
                                            }
                                        }
                                    }
                                }
                            }



                        }
                        }
                        else{
                        // First long tap: the word alone becomes the selection and the selection
                        // UI is started.
                        oldNach=nach; oldKon=kon; vydeleno=mainActivity.tvContent.getText().subSequence(nach,kon);

                        mainActivity.SelektInit();
                    }








                    mainActivity.izMarkVBufere=true;
                }
                else {
                    // Normal tap: the word is coloured (red2 at night, red by day) and the
                    // dictionary lookup starts; multi-result lookup runs only for the engrus and
                    // engeng dictionaries.
                    mainActivity.izEverTrans = true;
                    mainActivity.izMarkVBufere = false;

                    if (mainActivity.doba){
                        spans.setSpan(new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.red2)), nach, kon, 0);
                    }
                    else{spans.setSpan(new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.red)), nach, kon, 0);}

                    mainActivity.perevodchik.skolko=0;
                    mainActivity.perevodchik.PerevodStarter(mWord.toString(),IndexSlova,mainActivity.Dictionary);

                    if (mainActivity.Dictionary.equals("engrus")||mainActivity.Dictionary.equals("engeng")){
                        mainActivity.perevodchik.PerevodMultiStarter(mWord.toString(),IndexSlova,mainActivity.Dictionary,mainActivity.WordSerialNumber);
                    }

                    // TransPred on gosha runs only when izGosha and izOthers are both true; the
                    // moysha branch below has the same shape with izChooseYandex.
                    if (mainActivity.izGosha&!mainActivity.izOthers){}else{
                        if (mainActivity.izGosha){
                            mainActivity.gosha.TransPred("SLOVO",mWord.toString());
                        }
                    }
                    if (mainActivity.izChooseYandex&!mainActivity.izOthers){}else{
                        if (mainActivity.izChooseYandex){

                            mainActivity.moysha.TransWord(mWord.toString());
                        }
                    }
                    if (mainActivity.YandexNeeded) mainActivity.yasha.TransWord(mWord.toString());
                }
                }

            // The empty body replaces ClickableSpan's default drawing, which underlines the text
            // and gives it the link colour, so words keep their normal look.
            @Override
            public void updateDrawState(TextPaint ds) {
           }
        };
    }


    /**
     * Each call switches the stored word's lookup between the two dictionaries; the flag is
     * flipped at once, while the lookup itself runs after 300 ms, once wtransHide2 has been
     * called.
     */
    public void oxford(){
        mainActivity.wtransHide2();
        final Handler handler3 = new Handler();
        if(mainActivity.izRussianFlash==false){handler3.postDelayed(new Runnable() {public void run() {engrus();}}, 300);}
        else{handler3.postDelayed(new Runnable() {public void run() {engeng();}}, 300);}
        mainActivity.izRussianFlash=!(mainActivity.izRussianFlash);
    }

    public void engeng(){
        mainActivity.Dictionary="engeng";
        mainActivity.odinraz=false;
        mainActivity.perevodchik.skolko=0;
        mainActivity.perevodchik.PerevodStarter(slovoOxford, indexOxford, mainActivity.Dictionary);
        mainActivity.perevodchik.PerevodMultiStarter(slovoOxford, indexOxford, mainActivity.Dictionary, mainActivity.WordSerialNumber);
    }

    public void engrus(){
        mainActivity.Dictionary="engrus";
        // engrus sets odinraz to true and engeng sets it to false; both reset skolko and rerun the
        // single and multi lookups for slovoOxford.
        mainActivity.odinraz=true;
        mainActivity.perevodchik.skolko=0;
        mainActivity.perevodchik.PerevodStarter(slovoOxford, indexOxford, mainActivity.Dictionary);
        mainActivity.perevodchik.PerevodMultiStarter(slovoOxford, indexOxford, mainActivity.Dictionary, mainActivity.WordSerialNumber);
    }

    // ============================================================================================
    // ============================================= PERCENTER ====================================
    // ============================================================================================

    public void bookPercenter() {
        // The position is stored as current index divided by last index. Example: 201 pages and
        // index 50 give 50/200 = 0.25.
        float a = size() - 1;
        float b = mainActivity.mCurrentIndex;

        // The entry at the index of the last BookPath element is removed and the new fraction is
        // appended, so the fraction stays tied to the book currently open.
        mainActivity.biblioteka.BookPercent.remove(mainActivity.biblioteka.BookPath.size() - 1);
        mainActivity.biblioteka.BookPercent.add((1 / a * b));
    }

    // ============================================================================================
    // ============================================== PAGINATION ========================================
    // ============================================================================================

     class HardWorker extends AsyncTask<Void, Integer, Void> {

        public HardWorker(){}

        @Override
        protected void onPreExecute() {
            mainActivity.KillBanner();
            // Clearing izrebook here, on the UI thread before doInBackground, means that in
            // doInBackground it becomes true only when BookIsOld reports that the cached pages
            // were made with other settings.
            mainActivity.izrebook=false;
            mainActivity.roller_skroll.scrollTo(0,0);
            mainActivity.oglav_holder_scroll.scrollTo(0,0);
        }

        @Override
        public Void doInBackground(Void... arg0) {

            // The chapter lists must exist before OglFromBase, which appends to them.
            if(izBazy){
                glavyTitles=new ArrayList<>();
                glavyPages=new ArrayList<>();
                // книга уже сохранена - извлекаем главы из базы
                OglFromBase();

                // ------- ПРОВЕРКА БАЗЫ  на отношении настроек и книги
                if (mainActivity.biblioteka.BookIsOld(mainActivity.globalPathName
                        ,mainActivity.izFull
                        ,mainActivity.izPortret
                        ,mainActivity.FontLook
                        ,mainActivity.isAntikva
                        ,mainActivity.izNavHide)){ mainActivity.izrebook=true;
                }
            }

            // The single | evaluates both sides, with the same result as ||; pages are rebuilt
            // when the book is not cached or the cache is stale.
            if(izBazy==false|mainActivity.izrebook){
                // книги нет ни в базе - начинаем генерить страницы с нуля и сохранять их в базу

                // StaticLayout + getLineBottom
                StaticLayout layout = new StaticLayout(mainActivity.mText, mPaint, mWidth, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, mIncludePad);
                final int last = layout.getLineCount();
                final CharSequence text = layout.getText();

                int page = 0;
                int bottom = mHeight;
                int linkBottom=0;

                glavyPages=new ArrayList<Integer>();

                for (int i = 0; i < last; i++) {
                    linkBottom=layout.getLineBottom(i);
                  if (bottom < linkBottom) {
                        // linkBottom is reused from here on as a character offset: the start of
                        // the first line that does not fit, where this page ends and the next
                        // begins.
                        linkBottom=layout.getLineStart(i);
                        String hi2=text.subSequence(page,layout.getLineStart(i)).toString();

                        // метка начала главы
                        if (hi2.contains("==ßѣ==")){
                            // For a page containing the chapter marker, one entry is added per
                            // split gap, each holding the 1-based number of the page about to be
                            // added (mPages.size()+1).
                            String[] hi3 =TextUtils.split(hi2, "==ßѣ==");
                            if (hi3.length>1){
                                for(int oo=0;oo<(hi3.length-1);oo++){
                                    glavyPages.add(mPages.size()+1);
                                }}
                            // If nothing but whitespace follows the last marker, the chapter
                            // really starts on the following page, so the last entry is replaced
                            // by mPages.size()+2.
                            if (hi2.substring(hi2.lastIndexOf("==ßѣ==")+7).trim().equals("")){
                                glavyPages.remove((glavyPages.size()-1));
                                glavyPages.add(mPages.size()+2);
                            }


                        }

                        addPage(text.subSequence(page,linkBottom));
                      bottom = layout.getLineTop(i) + mHeight;
                     page = linkBottom;

                    }
                    // The final line always closes the last page with whatever text remains since
                    // the previous break.
                    if (i == last - 1) {
                        addPage(text.subSequence(page, layout.getLineEnd(i)));
                        break;
                    }
                }



                // Если книга уже есть и данные устарели - удаляем её из базы как строку и из других таблиц как значение
                if (izBazy) {
                    // A stale copy is removed from the library and from BookPathInBase before the
                    // fresh pages are written.
                    mainActivity.biblioteka.DeleteBook(mainActivity.globalPathName);
                    // пока удаляем, а после загрузки - снова сохраним
                    int indexInBase =mainActivity.biblioteka.BookPathInBase.indexOf(mainActivity.globalPathName);
                    if(indexInBase!=-1){mainActivity.biblioteka.BookPathInBase.remove(indexInBase);}
                    System.out.println("удаляем ее из базы");
                }

                // Сохраняем книгу в базу.

                mainActivity.biblioteka.WritteBook(mainActivity.globalPathName, getAll()
                        ,mainActivity.izFull
                        ,mainActivity.izPortret
                        ,mainActivity.FontLook
                        ,mainActivity.isAntikva
                        ,mainActivity.izNavHide
                        ,TextUtils.join("163846912", glavyTitles).concat("жжыыжж").concat(TextUtils.join("163846912", glavyPages)));
                // mPagesMode is needed only for this save, and bookStarter creates a new list
                // before each pagination.
                mPagesMode =null;

                mainActivity.saveText();

            }
            else{
                System.out.println("будем загруженный из базы файл делить на страницы моим разделителем который в нем должен быть");

                String[] kuski=null;
                // TextUtils.split takes a regular expression, so either of the two separators ends
                // a page.
                kuski=TextUtils.split(mainActivity.biblioteka.BookFromBase(mainActivity.globalPathName), "(77konezz77)|(77huy77)");
                for (int i=0;i<kuski.length;i++){addPage(kuski[i]);}

            }


            System.out.println("кончилась работа по пажинации в таске");
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... a) {
            super.onProgressUpdate(a);
        }

        @Override
        protected void onPostExecute(Void Rezult) {
            super.onPostExecute(Rezult);
            System.out.println("после выполнения работа по пажинации в таске");
            // onPostExecute runs on the UI thread, so the overlay, contents list and scroller can
            // be updated directly once the pages exist.
            mainActivity.shader10.startAnimation(mainActivity.FileHideAnim);
            mainActivity.shader10.setVisibility(View.GONE);
            mainActivity.onesecond.setVisibility(View.GONE);
            Oglavlenie();
            mainActivity.skroller.MakeSkroll(size());

            // переход на сохранённую позицию в книге
            if (mainActivity.bookLoaded==false){
                System.out.println("Книга до этого не была загружена в данный момент как главная но становится ей");
                float a = size() - 1;
                float b = Math.round(mainActivity.biblioteka.BookPercent.get((mainActivity.biblioteka.BookPath.size() - 1)) * a);
                if (b >= a) {
                    b = a - 1;
                }
                if (b <= 0) {
                    b = 0;
                }
                mainActivity.mCurrentIndex = (int) b;

                System.out.println("mCurrentIndex = (int) b = " + mainActivity.mCurrentIndex);
                System.out.println("mPagination.size = (int) a = " + a);
                mainActivity.bookLoaded = true;
            }




            // При рефлоу
            if (mainActivity.izrebook){
                System.out.println("Сработала допхерня из ребук");
                System.out.println("mCurrentIndex = (int) b = " + mainActivity.mCurrentIndex);
                mainActivity.izrebook=false;
                // After regeneration the fraction is scaled by the last page index, as bookPercenter
                // stored it, and clamped to 0..size-2.
                float a = size() - 1;
                float b = Math.round(mainActivity.biblioteka.BookPercent.get((mainActivity.biblioteka.BookPath.size() - 1)) * a);

                if (b >= a) {
                    b = a - 1;
                }
                if (b<=0){b=0;}
                mainActivity.mCurrentIndex = (int) b;
                mainActivity.ManualSeekSet(mainActivity.mCurrentIndex);
                System.out.println("допхерня посчитала");
                System.out.println("mCurrentIndex = (int) b = " + mainActivity.mCurrentIndex);
                System.out.println("mPagination.size = (int) a = " + a);
            }
            // update renders the restored page, which also stores the position again through
            // bookPercenter.
            update();

            mainActivity.colPagesGroup.setVisibility(View.VISIBLE);
        }
    }
    // ============================================================ END PAGINATION


    public void Oglavlenie(){
        try {

        LinearLayout Holderik=mainActivity.findViewById(R.id.oglav_holder);
        Holderik.removeAllViews();
        LayoutInflater inflater = mainActivity.getLayoutInflater();

        // The contents button is shown only for books with more than four chapters; otherwise the
        // panel is closed and izOgl is cleared.
        if(glavyTitles.size()>4){
            mainActivity.ogl_btn.setVisibility(View.VISIBLE);
            if (mainActivity.izOgl){
            mainActivity.oglav_holder_scroll.setVisibility(View.VISIBLE);
        }else{
                mainActivity.oglav_holder_scroll.setVisibility(View.GONE);
        }

        }else{
            mainActivity.izOgl=false;
            mainActivity.ogl_btn.clearAnimation();
            mainActivity.ogl_btn.setVisibility(View.GONE);
            mainActivity.oglav_holder_scroll.setVisibility(View.GONE);
        }


        for(int i=0;i<glavyTitles.size();i++) {
            View view = inflater.inflate(R.layout.item_contents, Holderik, false);

            TextView contents_name = view.findViewById(R.id.contents_name);
            // A title or page entry missing for a row is shown as "-" instead of aborting the
            // list.
            try {contents_name.setText(glavyTitles.get(i));} catch (Exception ex) {
                ex.printStackTrace();
                contents_name.setText("-");}

            TextView contents_page = view.findViewById(R.id.contents_page);
            try {contents_page.setText(glavyPages.get(i).toString());}catch (Exception ex) {
                ex.printStackTrace();
                contents_page.setText("-");}

                contents_name.setTextSize(mainActivity.font);
                contents_page.setTextSize(mainActivity.font*0.8f);


                            if (mainActivity.isAntikva) {
                                contents_name.setTypeface(mainActivity.Alisa);
                                contents_page.setTypeface(mainActivity.Alisa);
                            } else {
                                contents_name.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                                contents_page.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                            }

            Holderik.addView(view);
            final int pageIndex = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Process contents
                    if (pageIndex<glavyPages.size()){mainActivity.mCurrentIndex=(glavyPages.get(pageIndex)).intValue()-1;}
                    else{
                        mainActivity.myToast.setText(mainActivity.getString(R.string.ogl_error));
                        mainActivity.myToast.show();
                        if (!glavyPages.isEmpty()) mainActivity.mCurrentIndex=glavyPages.get(glavyPages.size()-1)-1;
                    }
                    mainActivity.ManualSeekSet(mainActivity.mCurrentIndex);
                    mainActivity.bookMaker.update();
                    System.out.println("mainActivity.mCurrentIndex=" + mainActivity.mCurrentIndex);

                    // visual effect
                    final LinearLayout contents_holder = v.findViewById(R.id.contents_holder);
                    contents_holder.setBackgroundColor(mainActivity.getResources().getColor(R.color.selectedColor));
                    final Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        public void run() {
                            contents_holder.setBackgroundColor(mainActivity.getResources().getColor(R.color.Transpar));}}, 150);
                    final Handler handler3 = new Handler();
                    handler3.postDelayed(new Runnable() {public void run() {mainActivity.CloseAllPopups(0);}}, 200);

                                }
                            });
                        }
                    } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


        public void OglFromBase() {
            // Reads the chapter string written by HardWorker and appends titles and page numbers
            // to the lists the caller has already created; an empty string adds nothing.
            String Book =mainActivity.biblioteka.OglFromBase(mainActivity.globalPathName);

            try {
                // The stored string is split into the titles half and the pages half, and each
                // half is split again on the numeric separator.
                if (!Book.equals("")) {
                String[] kuski2 =TextUtils.split(Book, "жжыыжж");

                String[] kuski=TextUtils.split(kuski2[0], "163846912");
                String[] kuski3=TextUtils.split(kuski2[1], "163846912");

                    for(int i=0;i<kuski.length;i++){glavyTitles.add(kuski[i]);}
                    // A missing pages half or a page number that does not parse aborts the load,
                    // and both lists are reset to empty, so titles and pages are never left partly
                    // filled.
                    for(int i=0;i<kuski3.length;i++){glavyPages.add(Integer.valueOf(kuski3[i].trim()));}}
            } catch (Exception ex) {
                ex.printStackTrace();
                glavyTitles=new ArrayList<>();
                glavyPages=new ArrayList<>();
        }

    }


} // END BOOK MAKER
