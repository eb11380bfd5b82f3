/*
 * Imports word and translation pairs from a CSV file into the user dictionary through a chain of
 * AsyncTasks. startReadCSV runs LoadCSV off the main thread; LoadCSV fills uword and uperevod and
 * returns a status. On OK, MarchAsin looks for words already in the dictionary and then either
 * calls showDialog1(6) or starts AddAsin without overwriting, while startAdd(true) runs AddAsin in
 * overwrite mode. The parsed lists are shared between the stages, so LoadCSV must finish before
 * either later task runs.
 */
package com.elnenia.topreader;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ImportCSV {



    /**
     * File name and directory given to the constructor, which LoadCSV joins with a slash.
     */
    private String FILENAME_SD;
    private String DIR_SD;
    ReadCSVAsin readCSVAsin;
    MarchAsin marchAsin;
    AddAsin addAsin;
    private String LoadedBook;
    private StringBuilder sb;

    /**
     * Pairs parsed by LoadCSV and kept aligned by index: uperevod.get(i) is the translation of
     * uword.get(i).
     */
    ArrayList<String> uword;
    ArrayList<String> uperevod;

    MainActivity mainActivity;
    Toast toast1;


    public ImportCSV(MainActivity mainActivity_, String zagruzka, String Dir) {

        FILENAME_SD = zagruzka;
        DIR_SD = Dir;
        mainActivity = mainActivity_;

    }


    /**
     * Returns a status string that ReadCSVAsin maps to a toast. OK means at least one pair was
     * parsed and EMPTY means none was, which also happens when external storage is not mounted,
     * since the lists stay empty. NOFILE and ERROR cover failures, and BAD is returned as soon as
     * a line lacks a comma or a double quote.
     */
    public String LoadCSV() {

        uword = new ArrayList<String>();
        uperevod = new ArrayList<String>();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            String sdPath = DIR_SD + "/" + FILENAME_SD;



            try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(new FileInputStream(sdPath), "UTF-8"))) {
                String line;
                sb = new StringBuilder();




                while ((line = br.readLine()) != null) {

                   // This check ends the whole load and abandons later lines, whereas a line that
                   // passes it but fails to parse is only skipped.
                   if (!line.contains(",") || !line.contains("\"")) return "BAD";

                    try {

                        // The word is everything before the first comma followed by a quote. The
                        // translation runs from after that pair to the line's end, minus the last
                        // character, which is taken as the closing quote: dog,"perro" gives dog
                        // and perro. A line such as a,b" has both characters but no comma-quote
                        // pair, so indexOf returns -1, substring throws, and the line is dropped.
                        String slovo = line.substring(0,line.indexOf(",\""));
                        String perevod = line.substring(line.indexOf(",\"")+2,line.length()-1);

                        uword.add(slovo);
                        uperevod.add(perevod);

                    }catch (Exception e){e.printStackTrace();}

                }
                LoadedBook = sb.toString().replaceAll("\\s", "  ");
                sb = null;

            } catch (FileNotFoundException e) {
                System.out.println("111======================FILE NOT FOUND");
                e.printStackTrace();
                return "NOFILE";
            }

            catch (Exception e) {
                e.printStackTrace();
                return "ERROR";
            }


        }
        else
            Log.d("---", "SD-карта недоступна: " + Environment.getExternalStorageState());


        if (uword.size()>0) return "OK";
        else return "EMPTY";

    }




    public void startReadCSV(){
        readCSVAsin = new ReadCSVAsin();
        readCSVAsin.execute();
    }



    public void startAdd(Boolean izOver){
        addAsin = new AddAsin(izOver );
        addAsin.execute();
    }




    /**
     * rezult starts empty, so a throw out of LoadCSV falls to the generic error toast; only OK
     * continues to the duplicate check.
     */
    class ReadCSVAsin extends AsyncTask<Void, Void, Void> {

        String rezult="";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
                try {
                    rezult=LoadCSV();
                } catch (Exception e) {e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            System.out.println("rezult=" + rezult);


            if (rezult.equals("OK")) {
                marchAsin = new MarchAsin();
                marchAsin.execute();
            }else {

                String toast2;
                if (rezult.equals("EMPTY")) toast2="Файл пуст";
                else if(rezult.equals("ERROR")) toast2="Ошибка";
                else if(rezult.equals("NOFILE")) toast2="Файла не существует";
                else if(rezult.equals("BAD")) toast2="В файле не обнаружено данных разделенных запятой";
                else toast2 ="Ошибка";

                Toast.makeText(mainActivity, toast2,   Toast.LENGTH_SHORT).show();

            }
        }
    }





    /**
     * Scans in the background for the first imported word already in userDict.uword. On a hit,
     * showDialog1(6) is called and nothing is written here; otherwise the import proceeds without
     * overwriting.
     */
    class MarchAsin extends AsyncTask<Void, Void, Void> {

        Boolean izMatch=false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {

            for (int i = 0; i < uword.size(); i++) {
                if (mainActivity.userDict.uword.contains(uword.get(i))) {
                    izMatch=true;
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (izMatch) mainActivity.showDialog1(6);
            else startAdd(false);

        }
    }




    /**
     * Writes the pairs between OpenBase and CloseBase, keeps userDict's uword, uperevod and ulang
     * lists aligned by index, and tags each new entry with Vocablang.
     */
    class AddAsin extends AsyncTask<Void, Void, Void> {

        Boolean izOver=false;

        public AddAsin(Boolean iz) {
            izOver = iz;
        }

        @Override
        protected void onPreExecute() {
            mainActivity.shader10.setVisibility(View.VISIBLE);
            mainActivity.onesecond.setVisibility(View.VISIBLE);
            mainActivity.onesecond.setText(mainActivity.getString(R.string.onesecond5));
        }

        @Override
        protected Void doInBackground(Void... params) {

            mainActivity.userDict.OpenBase();

            // In overwrite mode, an existing word loses its first matching entry in all three
            // lists and in the store via DeleteImport. The new pair is then appended, so it moves
            // to the end. A word repeated in the file ends up with its later line.
            if (izOver) {

                for (int i = 0; i < uword.size(); i++) {

                    String slovo = uword.get(i);
                    String perevod = uperevod.get(i);


                    if (mainActivity.userDict.uword.contains(slovo)) {

                        int index = mainActivity.userDict.uword.indexOf(slovo);

                        mainActivity.userDict.uword.remove(index);
                        mainActivity.userDict.uperevod.remove(index);
                        mainActivity.userDict.ulang.remove(index);

                        mainActivity.userDict.DeleteImport(slovo);
                    }

                    mainActivity.userDict.uword.add(slovo);
                    mainActivity.userDict.uperevod.add(perevod);
                    mainActivity.userDict.ulang.add(mainActivity.Vocablang);

                    mainActivity.userDict.WritteWordImport(slovo, perevod);

                }

            }


 else {

                // In keep mode, only words absent from userDict.uword are added. A word repeated
                // in the file keeps its first line, because that line is already in uword when the
                // repeat is checked.
                for (int i = 0; i < uword.size(); i++) {

                    String slovo = uword.get(i);
                    String perevod = uperevod.get(i);

                    if (!mainActivity.userDict.uword.contains(slovo)) {

                        mainActivity.userDict.uword.add(slovo);
                        mainActivity.userDict.uperevod.add(perevod);
                        mainActivity.userDict.ulang.add(mainActivity.Vocablang);

                        mainActivity.userDict.WritteWordImport(slovo, perevod);
                    }
                }
            }



            mainActivity.userDict.CloseBase();
            return null;
        }

        /**
         * Hides the overlay shown in onPreExecute, reports success and calls userVocInit once the
         * lists have been changed.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mainActivity.shader10.setVisibility(View.GONE);
            mainActivity.onesecond.setVisibility(View.GONE);

            toast1 = Toast.makeText(mainActivity, mainActivity.getString(R.string.word_aded2), Toast.LENGTH_SHORT);
            toast1.show();
            mainActivity.userVocInit();
        }
    }


}
