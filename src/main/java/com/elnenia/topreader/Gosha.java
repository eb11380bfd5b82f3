/*
 * Fetches online translations of a word or sentence from a list of script endpoints and shows them
 * in MainActivity's popup. The constructor picks the endpoint list from the ad flag. TransPred
 * starts a Worker on the thread pool. The Worker's onPreExecute chooses the text to send and, for
 * sentences, colors it in the page and extends it with neighboring text; its doInBackground calls
 * getGoogle, which picks the languages and calls translate for the HTTP request; its onPostExecute
 * fills the popup views. Worker reads and writes many MainActivity fields directly, including
 * izOnliner, which is true while a request is pending.
 */
package com.elnenia.topreader;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Gosha {

    String aktiveKod;
    /**
     * Checked by onPostExecute before anything is shown. Each Worker sets it true in onPreExecute,
     * and because it is public, other code that clears it keeps a finished result from being
     * displayed.
     */
    public Boolean NadoPredlozhenie = true;
    /**
     * Index into kody for the next request. translate advances it after each call and clamps it to
     * the last index, so requests step through the endpoints once and then keep reusing the last
     * one.
     */
    int random_number = 0;
    /**
     * Holds only the most recently started Worker, so cancelTask cannot reach an earlier one still
     * running.
     */
    Worker worker;

    MainActivity mainActivity;
    ArrayList<String> kody;
    // scheme and host of the script endpoints; a run points them at this machine
    String host = System.getProperty("topreader.gosha.host", "https://script.google.com");

    public Gosha(MainActivity parent) {
        mainActivity = parent;

        kody = new ArrayList<String>();

        // The ad flag chooses between the three-entry and the four-entry endpoint list, and that
        // count is what the index clamp in translate works against.
        if (mainActivity.izReklama){
            kody.add(host + "/macros/s/SCRIPT_ID_AD_1/exec");
            kody.add(host + "/macros/s/SCRIPT_ID_AD_2/exec");
            kody.add(host + "/macros/s/SCRIPT_ID_AD_3/exec");
        }
        else { /////bez reklamy
            kody.add(host + "/macros/s/SCRIPT_ID_1/exec");
            kody.add(host + "/macros/s/SCRIPT_ID_2/exec");
            kody.add(host + "/macros/s/SCRIPT_ID_3/exec");
            kody.add(host + "/macros/s/SCRIPT_ID_4/exec");
        }

    }

    /**
     * Builds a GET URL with q (the URL-encoded UTF-8 text), target and source, and returns the
     * whole response body. readLine strips line breaks and lines are appended directly, so
     * multi-line replies come back joined. Example with four endpoints: calls use indexes 0, 1, 2
     * and 3; random_number is then 4, is clamped to 3, and the last endpoint serves every later
     * call. from and to are not encoded, so they must already be URL-safe codes.
     */
    private String translate(String from, String to, String text) throws IOException {

        if (random_number > kody.size()-1){
            random_number = kody.size()-1;
        }
        aktiveKod = kody.get(random_number);
        System.out.println("aktiveKod="+aktiveKod);
        random_number++;
        String urlStr = aktiveKod + "?q=" +
                URLEncoder.encode(text, "UTF-8") + "&target=" +
                to + "&source=" + from;
        URL url = new URL(urlStr);
        System.out.println(url);
        StringBuilder response = new StringBuilder();
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestProperty("User-Agent", "Mozilla/5.0");
        // getInputStream sends the request and throws IOException for connection failures and HTTP
        // error statuses; getGoogle turns these into a message string.
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String inputLine;
        try {
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        } finally {
            in.close();
        }
        return response.toString();

    }


    /**
     * Maps the current dictionary id to a source language code, falling back to en for any id not
     * listed. It asks for bg or ru output depending on izBulgar. Request failures do not
     * propagate: an IOException yields the yagoogle3 string and any other exception the yagoogle4
     * string, so callers receive an error message in the same slot as a translation.
     */
    public String getGoogle(String text) {

        String sourceLanguage = "en";

        switch(mainActivity.Dictionary) {
            case "esprus":
                sourceLanguage = "es";
                break;
            case "frarus":
                sourceLanguage = "fr";
                break;
            case "othersde":
                sourceLanguage = "de";
                break;
            case "othersit":
                sourceLanguage = "it";
                break;
            case "otherspt":
                sourceLanguage = "pt";
                break;
            case "othershi":
                sourceLanguage = "hi";
                break;
            case "otherscs":
                sourceLanguage = "cs";
                break;
            case "othersja":
                sourceLanguage = "ja";
                break;
        }

        String targetLanguage1 = "bg";
        String targetLanguage2 = "ru";

        String result = "";


        try {

            if (mainActivity.izBulgar) {
                result = translate(sourceLanguage, targetLanguage1, text);
            } else {
                result = translate(sourceLanguage, targetLanguage2, text);
            }


        } catch (IOException e) {
            result = mainActivity.getString(R.string.yagoogle3);
        } catch (Exception e) {
            e.printStackTrace();
            result = mainActivity.getString(R.string.yagoogle4);
        }




        return result;
    }



    /**
     * vid is compared against SLOVO and PREDL inside Worker; textPred is the text sent for SLOVO
     * and is replaced for PREDL. The thread-pool executor lets a new request start while an
     * earlier one is still blocked on the network, instead of queuing behind it.
     */
    public void TransPred(String vid, String textPred) {
        worker=new Worker(vid, textPred);
        worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void cancelTask() {
        // There is nothing to cancel before the first TransPred; cancel returns false when the
        // task has already finished.
        if (worker == null)
        {
            return;
        }

        // cancel(false) does not interrupt a request already under way; onCancelled then runs
        // instead of onPostExecute and hides the preloader.
        Log.d("==============","cancel result: "+worker.cancel(false));
    }



    /**
     * Runs one request: onPreExecute picks the text and prepares the UI on the main thread,
     * doInBackground only calls getGoogle, and onPostExecute or onCancelled restore the UI.
     */
    class Worker extends AsyncTask<Void, Integer, Void> {

        String type;
        String theWord;
        String goshaPerevel = "";
        String predl2;

        public Worker(String tOld, String wOld) {
            type = tOld;
            theWord = wOld;
        }


        @Override
        protected void onPreExecute() {

            // Stays true while a request is in flight; onPostExecute or onCancelled resets it.
            mainActivity.izOnliner = true;

            // This is the default for SLOVO, where the word is sent as given; the PREDL branches
            // below replace it.
            predl2 = theWord;

            NadoPredlozhenie = true;


            // For word requests in izOthers mode, the three popup text views stay hidden until the
            // result arrives.
            if (type.equals("SLOVO") && mainActivity.izOthers) {
                mainActivity.wtrans0.setVisibility(View.GONE);
                mainActivity.wtrans.setVisibility(View.GONE);
                mainActivity.wtrans2.setVisibility(View.GONE);
            }


            // Locates the current sentence inside the page's spannable text so it can be colored.
            // Its start is the summed length of the preceding Predlozh entries, minus the run of
            // newlines that opens the cleaned page text. Example: preceding sentences of length 10
            // and 15 with ExportCur 2 give 25; a page starting with two newlines shifts that to
            // 23.
            if (type.equals("PREDL") && !mainActivity.izMarkVBufere) {

                int ibef_predl =0;
                for (int i = 0; i < mainActivity.perevodchik.ExportCur; i++) {
                    ibef_predl = ibef_predl + mainActivity.perevodchik.Predlozh.get(i).length();
                }

                String ValBegOld = mainActivity.ShitCleaner2(mainActivity.bookMaker.get(mainActivity.mCurrentIndex).toString());

                int valknow = 0;
                // Counts only the leading newlines, because the loop stops at the first other
                // character.
                for (int i = 0; i < ValBegOld.length(); i++)
                    if (ValBegOld.codePointAt(i) == 0x000A) valknow++;
                    else break;
                ibef_predl = ibef_predl - valknow;


                int ibeg=ibef_predl;
                int iend=ibef_predl;
                int spansLength=ibef_predl;
                // The end is the start plus the current sentence length, clamped to the span text
                // length. If any lookup fails, the range collapses to empty at ibeg and
                // spansLength is set equal to it, so the end-of-text test below also holds.
                try {
                    iend = ibef_predl + mainActivity.perevodchik.Predlozh.get(mainActivity.perevodchik.ExportCur).length();
                    spansLength = mainActivity.bookMaker.spans.length();
                    if (iend >= spansLength) iend = spansLength;

                } catch (Exception e) {
                    e.printStackTrace();
                    iend = ibeg;
                    spansLength = iend;
                }

                // doba chooses between the red2 and red colors for the highlight.
                if (mainActivity.doba)
                    mainActivity.bookMaker.spans.setSpan(new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.red2)), ibeg, iend, 0);
                else
                    mainActivity.bookMaker.spans.setSpan(new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.red)), ibeg, iend, 0);




                // The text sent is neededPredl, not the substring just colored.
                predl2 = mainActivity.perevodchik.neededPredl.trim();
                ArrayList<String> SiblingsPredls = mainActivity.bookMaker.SiblingPredl();

                // A sentence starting at offset 0 gets the first SiblingPredl entry prepended with
                // no separator. One that runs to the end of spans without a closing ., ?, ! or
                // double quote gets the second entry appended after a space. Both lookups need the
                // list to hold at least two entries.
                if (ibeg==0)
                    predl2=SiblingsPredls.get(0)+predl2;

                if (iend >= spansLength
                        && !((predl2.endsWith(".")
                            ||predl2.endsWith("?")
                              ||predl2.endsWith("!")
                        ||predl2.endsWith("\""))))
                    predl2=predl2+" "+SiblingsPredls.get(1);


            }


            // With a marked selection, the selected text is sent as is, with no highlight and no
            // sibling text.
            if (type.equals("PREDL") && mainActivity.izMarkVBufere)
                predl2 = mainActivity.bookMaker.vydeleno.toString();


            if (!mainActivity.izMarkVBufere && type.equals("PREDL")){
                mainActivity.wtransHide3();
            }


            // The preloader shown here is hidden again by onPostExecute when NadoPredlozhenie is
            // true, or by onCancelled.
            mainActivity.preloaderholder.setVisibility(View.VISIBLE);
            mainActivity.preloader.startAnimation(mainActivity.loadinganim);

        }



        /**
         * Runs on a pool thread. getGoogle reports request failures as message text, so those
         * arrive in goshaPerevel as well.
         */
        @Override
        public Void doInBackground(Void... params) {

            goshaPerevel = getGoogle(predl2);

            return null;
        }




        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mainActivity.izOnliner = false;

            if (NadoPredlozhenie) {

                mainActivity.preloader.clearAnimation();
                mainActivity.preloaderholder.setVisibility(View.GONE);

                // Sentence results show a fixed label, then the translation, a dashed rule and the
                // source text. Word results use the word as the heading and the translation as the
                // body.
                if (type.equals("PREDL")) {
                    mainActivity.autohidePause =true;
                    if (mainActivity.izMarkVBufere){
                        mainActivity.wtrans0.setText("Онлайн «Z»:");
                        mainActivity.wtrans.setText(goshaPerevel + "\n\n---------------\n" + mainActivity.bookMaker.vydeleno);
                    }
                    else {
                        mainActivity.wtrans0.setText("Онлайн «Z»:");
                        mainActivity.wtrans.setText(goshaPerevel + "\n\n---------------\n" + predl2);
                    }
                }
                else {
                    mainActivity.wtrans0.setText(predl2);
                    mainActivity.wtrans.setText(goshaPerevel );
                    }

                mainActivity.isPopup = true;
                mainActivity.autohidePause =true;
                mainActivity.wtrans2.setVisibility(View.GONE);




                // In izOthers mode the holder is hidden, its children are made visible, and the
                // holder is shown again with the pop animation restarted.
                if (mainActivity.izOthers) {
                    mainActivity.wtransHolder.setVisibility(View.GONE);
                    mainActivity.wtrans0.setVisibility(View.VISIBLE);
                    mainActivity.wtrans.setVisibility(View.VISIBLE);
                    if (type.equals("SLOVO")) {
                        if (mainActivity.izShiza) {
                            mainActivity.PereDopHolder2.setVisibility(View.VISIBLE);
                        }else mainActivity.PereDopHolder.setVisibility(View.VISIBLE);
                    }
                    mainActivity.wtransHolder.setVisibility(View.VISIBLE);
                    mainActivity.wtransHolder.clearAnimation();
                    mainActivity.wtransHolder.startAnimation(mainActivity.TransPopAnim);
                }




                // Word results are stored on userDict as the current word and its translation. The
                // popup is then shown and, when autohide is on, scheduled to close after 3200 ms.
                if (type.equals("SLOVO")) {
                    mainActivity.userDict.perevodSlova = goshaPerevel;
                    mainActivity.userDict.slovo = theWord;

                    mainActivity.wtransHolder.setVisibility(View.GONE);
                    mainActivity.wtrans0.setVisibility(View.VISIBLE);
                    mainActivity.wtrans.setVisibility(View.VISIBLE);
                    if (mainActivity.izShiza) {
                        mainActivity.PereDopHolder2.setVisibility(View.VISIBLE);
                    }else mainActivity.PereDopHolder.setVisibility(View.VISIBLE);

                    mainActivity.wtransHolder.setVisibility(View.VISIBLE);

                    mainActivity.wtransHolder.clearAnimation();
                    mainActivity.wtransHolder.startAnimation(mainActivity.TransPopAnim);
                    if (mainActivity.autohide) {
                        mainActivity.autohidePause =false;
                        mainActivity.AutoHider(3200);
                    }
                }

                    // The Handler binds to the main looper because onPostExecute runs on the main
                    // thread. After 50 ms the holder is made visible. The animation starts here
                    // only for sentence results outside izOthers mode, which no branch above
                    // animates, and izNoBackTap suppresses even that.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mainActivity.wtransHolder.setVisibility(View.VISIBLE);
                            if (!mainActivity.izNoBackTap && !mainActivity.izOthers && !type.equals("SLOVO"))
                                mainActivity.wtransHolder.startAnimation(mainActivity.TransPopAnim);
                        }

                    }, 50L);


            }
        }




        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d("dgfdgdfg", "CancelCancelCancelCancelCancelCancelCancelCancelCancel");
            // onPostExecute doesn't run for a cancelled request, so its resets are made here
            mainActivity.izOnliner = false;
            mainActivity.preloader.clearAnimation();
            mainActivity.preloaderholder.setVisibility(View.GONE);

        }
    }


}
