/*
 * Loads a book file from a given directory into one string, decoded with a chosen charset, and
 * returns it from LoadedBook. For FB2 it keeps only the first body section and puts a «title» plus
 * author line into MainActivity.epubHuy. For other files it marks each line end with "<br/>" and,
 * on an undecodable character, switches to Cp1252 and calls itself again.
 */
package com.elnenia.topreader;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class readFileSD {
    /**
     * Returned even when reading fails or storage is missing, so a failed call gives the previous
     * result or null; the recursive re-read also hands its text back through this field.
     */
    private String loadedBook;
    private Boolean fb2;
    private String DIR_SD;
    private String FILENAME_SD;
    private String encoding;
    private StringBuilder sb;

    public readFileSD(String filename, String directory, Boolean izFB2, String encode) {
        FILENAME_SD = filename;
        DIR_SD = directory;
        fb2 = izFB2;
        encoding = encode;
    }

    public String LoadedBook() {

        // проверяем доступность SD
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.d("---", "SD-карта не доступна: " + Environment.getExternalStorageState());

        } else {
            // получаем путь к SD
            File sdPath = new File(DIR_SD, FILENAME_SD);
            String fileLocation = DIR_SD + "/" + FILENAME_SD;
            BufferedReader fin = null;

            //----------------------------------------------------------        ЧТЕНИЕ ФАЙЛА
            try {

                InputStream fis = new FileInputStream(fileLocation);
                fin = new BufferedReader(new InputStreamReader(fis, encoding));
                sb = new StringBuilder();

                if (fb2) {//Если текст в формате ФБ2
                    String str;
                    String parted;
                    while ((str = fin.readLine()) != null) {
                        // A line ending in a tag is joined to the next with nothing between; any
                        // other line gets a trailing space so words split across lines stay apart.
                        if (str.endsWith(">")) {
                            parted = "";
                        } else {
                            parted = " ";
                        }
                        if (str.contains("<binary")) {
                            str = str.substring(0, str.indexOf("<binary"));
                        }
                        // The class [</] matches either '<' or '/', so "<body>" becomes
                        // "zzz\n55konezz55" and "</body>" becomes "<zzz\n55konezz55"; a body tag
                        // with attributes does not match.
                        str = str.replaceAll("([</]body[>])", "zzz\n55konezz55") + parted;
                        sb.append(str);
                    }
                    // Splitting on the marker puts the header in hz[0] and the first body's text
                    // in hz[1], which ends in the leftover "<zzz". With no bare body tag only one
                    // piece exists, hz[1] throws, and the catch below leaves loadedBook unchanged.
                    String[] hz = TextUtils.split(sb.toString(), "(55konezz55)");
                    // Every whitespace character, newlines included, becomes two spaces, so "a\nb"
                    // turns into "a  b".
                    loadedBook = hz[1].replaceAll("\\s", "  ");
                    sb = null;
                    String titl = hz[0].replaceAll("\\s", "  ");
                    String fname;
                    try {
                        // Adding 12 skips the 12-character opening tag; if a tag is missing the
                        // end index is -1, substring throws and the name becomes empty.
                        fname = titl.substring((titl.indexOf("<first-name>") + 12), titl.indexOf("</first-name>"));
                    } catch (Exception e) {
                        fname = "";
                        e.printStackTrace();
                    }
                    String lname;
                    try {
                        lname = titl.substring((titl.indexOf("<last-name>") + 11), titl.indexOf("</last-name>"));
                    } catch (Exception e) {
                        lname = "";
                        e.printStackTrace();
                    }
                    String btitle;
                    try {
                        btitle = titl.substring((titl.indexOf("<book-title>") + 12), titl.indexOf("</book-title>"));
                    } catch (Exception e) {
                        btitle = "";
                        e.printStackTrace();
                    }
                    String authr = fname + " " + lname;
                    if (!btitle.isEmpty()) {
                        MainActivity.epubHuy = "«" + btitle + "»\n" + authr;
                    } else MainActivity.epubHuy = "";

                } else {//Еслии текст НЕ в формате ФБ2

                    String str;
                    Boolean output = true;
                    while ((str = fin.readLine()) != null && output) {
                        for (int f = 0; f < str.length(); f++) {
                            // U+FFFD means the bytes did not decode in the current encoding;
                            // Cp1252 itself is not tried again
                            if (str.codePointAt(f) == 65533 && !encoding.equals("Cp1252")) {
                                output = false;
                                encoding = "Cp1252";


                                System.out.println("ОШИБКА КОДИРОВКИ");
                                break;
                            }
                        }
                        // Lines are appended only while decoding is clean, and readLine drops line
                        // breaks, so "<br/>" is the only line marker kept.
                        if (output) sb.append((str + "<br/>"));
                    }
                    if (!output) {
                        System.out.println("ЗАПУСК ПЕРЕКОДИРОВКИ");
                        // A fresh call reopens and reads the file with Cp1252 and stores its text
                        // in loadedBook, which this call then returns; this call's reader is
                        // closed afterwards in the finally block.
                        LoadedBook();
                    } else {

                        loadedBook = sb.toString().replaceAll("\\s", "  ");
                        sb = null;
                    }
                }
            } catch (FileNotFoundException e) {
                System.out.println("111======================FILE NOT FOUND");
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fin != null) fin.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return loadedBook;
    }

}
