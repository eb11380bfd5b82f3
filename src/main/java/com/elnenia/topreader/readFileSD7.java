/*
 * Reads a whole book file into one string, decoding it with a charset chosen by name, and returns
 * it from LoadedBook. For FB2, a declared Windows code page that differs from the current one
 * makes the method call itself to re-read the file. The text after the first body tag is then cut
 * out, MainActivity.epubHuy gets a «title» plus author line, and Html.fromHtml strips the markup.
 * Other files are returned as decoded text, re-read once as CP1252 if a replacement character
 * appears.
 */
package com.elnenia.topreader;

import android.text.Html;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class readFileSD7 {
    /**
     * Kept across calls: a recursive re-read overwrites it, the outer call returns it, and a
     * failed read leaves the previous value or null.
     */
    private String loadedBook;
    private Boolean izFB2;
    private String directory;
    private String filename;
    private String encoding;

    public readFileSD7(String filename, String directory, Boolean izFB2, String encoding) {
        this.filename = filename;
        this.directory = directory;
        this.izFB2 = izFB2;
        this.encoding = encoding;
    }

    public String LoadedBook() {
        // Set to false once a recursive call has produced the result, so this call skips
        // processing its own wrongly decoded text.
        Boolean output = true;
        InputStream in = null;
        try {
            System.out.println("ЗАШЕЛ");
            in = new FileInputStream(directory + "/" + filename);
            // convertStreamToString closes the stream itself.
            loadedBook = convertStreamToString(in, encoding);

            if (izFB2) {//Если текст в формате ФБ2
                // The recursive call stores its processed result in loadedBook, so the
                // windows-1251 check below tests that result rather than the raw file.
                if (!encoding.equals("CP1252") && (loadedBook.contains("encoding=\"windows-1252\"") || loadedBook.contains("encoding='windows-1252'"))) {
                    output = false;
                    encoding = "CP1252";
                    LoadedBook();
                }
                if (!encoding.equals("CP1251") && (loadedBook.contains("encoding=\"windows-1251\"") || loadedBook.contains("encoding='windows-1251'"))) {
                    output = false;
                    encoding = "CP1251";
                    LoadedBook();
                }
                if (output) {
                    String body = "";
                    if (loadedBook.contains("<body")) {
                        // body holds everything before the first "</body>", header included, and
                        // is only searched for author and title. A "<body" without "</body>"
                        // throws here, leaving the undecoded file text as the result.
                        body = loadedBook.substring(0, loadedBook.indexOf("</body>"));
                    }

                    String fname;
                    try {
                        fname = body.substring((body.indexOf("<first-name>") + 12), body.indexOf("</first-name>"));
                    } catch (Exception e) {
                        fname = "";
                        e.printStackTrace();
                    }
                    String lname;
                    try {
                        lname = body.substring((body.indexOf("<last-name>") + 11), body.indexOf("</last-name>"));
                    } catch (Exception e) {
                        lname = "";
                        e.printStackTrace();
                    }
                    String btitle;
                    try {
                        btitle = body.substring((body.indexOf("<book-title>") + 12), body.indexOf("</book-title>"));
                    } catch (Exception e) {
                        btitle = "";
                        e.printStackTrace();
                    }
                    String authr = fname + " " + lname;
                    if (!btitle.isEmpty()) {
                        MainActivity.epubHuy = "«" + btitle + "»\n" + authr;
                    } else MainActivity.epubHuy = "";
                    // Without a body tag the text starts at index 0 and the whole file is kept.
                    int startpoint = 0;
                    if (loadedBook.contains("<body")) {
                        // The text starts just after the first body tag, which may carry
                        // attributes.
                        startpoint = loadedBook.indexOf(">", loadedBook.indexOf("<body")) + 1;
                    }
                    // Everything from the first "<binary" onward is dropped.
                    if (loadedBook.contains("<binary")) {
                        loadedBook = loadedBook.substring(startpoint, loadedBook.indexOf("<binary"));
                    } else loadedBook = loadedBook.substring(startpoint);
                    if (loadedBook.contains("<emphasis>")) {
                        loadedBook = loadedBook.replaceAll("(<emphasis>)|(</emphasis>)", "");
                    }
                    // fromHtml removes the remaining tags and decodes entities, leaving plain
                    // text.
                    loadedBook = Html.fromHtml(loadedBook).toString();

                }
            } else {//Еслии текст НЕ в формате ФБ2
                // 65533 is U+FFFD, which the decoder puts in for bytes it cannot map; CP1252 is
                // never retried, which ends the recursion.
                String specialCharacter = Character.toString((char) 65533);
                if (!encoding.equals("CP1252") && loadedBook.contains(specialCharacter)) {
                    encoding = "CP1252";
                    LoadedBook();
                }
            }
        } catch (FileNotFoundException e) {
            System.out.println("111======================FILE NOT FOUND");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadedBook;
    }

    /**
     * Maps the names KOI8, CP1252 and CP1251 to their charsets and any other name to UTF-8, then
     * copies the text in 1024-char chunks. The stream is closed in finally even if decoding
     * throws, and a null stream gives an empty string.
     */
    private String convertStreamToString(InputStream is, String charset) throws IOException {
        if (is != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            Reader reader;
            try {
                if (charset.equals("KOI8")) {
                    reader = new BufferedReader(new InputStreamReader(is, "KOI8"));
                } else if (charset.equals("CP1252")) {
                    reader = new BufferedReader(new InputStreamReader(is, "Cp1252"));
                } else if (charset.equals("CP1251")) {
                    reader = new BufferedReader(new InputStreamReader(is, "Cp1251"));
                } else {
                    reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                }
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            return writer.toString();
        } else {
            return "";
        }
    }
}
