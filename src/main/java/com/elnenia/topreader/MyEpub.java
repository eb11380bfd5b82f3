/*
 * Opens an EPUB file from a directory and file name, reads it with epublib, and turns its spine
 * documents into one string of plain text with <br/> tags, working line by line. Along the way it
 * writes a title-and-author header into the static MainActivity.epubHuy. The constructor only
 * stores the location, so ReadEpub does all the work and rereads the file on every call.
 */
package com.elnenia.topreader;

import android.content.Context;
import android.text.Html;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Spine;
import nl.siegmann.epublib.epub.EpubReader;

public class MyEpub {
        public int BUFFER = 2048;
        public String epubDir;
        public String epubFile;
        public String epubPath;
        String sborka;
        Context Context; // вообще не обязателен
    public MyEpub(Context ct, String EpubDir, String EpubFile) {
        this.Context = ct;
        this.epubDir = EpubDir;
        this.epubFile = EpubFile;
    }


    /**
     * Returns the assembled text, or null if reading fails before sborka is first assigned, since
     * exceptions are only printed and sborka starts unset.
     */
    public String ReadEpub() {
        System.out.println("ЭХРАЗЕРАЗ");
        EpubReader epubReader = new EpubReader();
        epubPath =epubDir+"/"+epubFile;
        InputStream epubInputStream = null;
        {
            try {
                epubInputStream = new FileInputStream(epubPath);
//    здесь сборка результр
                StringBuilder bu = new StringBuilder();

                Book book = epubReader.readEpub(epubInputStream);
                // Cleared first, so a failure in the metadata steps leaves an empty header rather
                // than the previous book's.
                MainActivity.epubHuy="";
                // Log the book's title
                List tit =book.getMetadata().getTitles();
                String avtor="";
                // The if has no braces, so it guards only the for loop. avtor is overwritten on
                // each pass, so only the last author's name is kept, and a name that joins to
                // Unknown with an empty half is blanked.
                if(!book.getMetadata().getAuthors().isEmpty())

                for (Iterator<Author> i = book.getMetadata().getAuthors().iterator(); i.hasNext(); ) {
                    Author bb = i.next();

                    avtor=((bb.getFirstname()+" "+bb.getLastname()));
                    // безымянного автора не показываем
                    if (avtor.equals("Unknown") || avtor.equals(" Unknown")||avtor.equals("Unknown ")){
                        avtor="";}
                }
                // For the title Dune and the author Frank Herbert, the header is «Dune», a
                // newline, then Frank Herbert; with no title the header starts with just the
                // newline.
                MainActivity.epubHuy=(tit.isEmpty()?"":"«"+tit.get(0) +"»") + "\n" +avtor;

                Spine spine = book.getSpine();
                for (int kol = 0; kol < spine.size(); kol++) {
                    String titles = book.getContents().get(kol).getHref();
                    String roof = titles.substring(titles.lastIndexOf('/') + 1, titles.length());
                    if (spine.getResource(kol) != null) {
                        BufferedReader Brd = new BufferedReader(new InputStreamReader(spine.getResource(kol).getInputStream()));
                        String line = "";
                        // пошли бежать строки
                        while ((line = Brd.readLine()) != null) {
                            // в конец ставим <br/>, если строка длинная и заканчивается на </code> или на </div>;
                            // пробел, если строка не заканчивается тегом
                            String Vstav = ((line.length() > 12) && (line.endsWith("</code>") || line.endsWith("</div>"))) ? "<br/>" : "";
                            // A line that does not end in a tag runs on into the next source line,
                            // so a space keeps the words of the two lines apart; this overrides
                            // the <br/> choice.
                            if (!line.endsWith(">")) {
                                Vstav = " ";
                            }
                            // Closing tags made of the listed letters and digits become the marker
                            // ß, and <br/> variants become ѣ, so that breaks survive
                            // Html.fromHtml, which drops tags. Image, title and style elements,
                            // and quoted http text running to a newline, are removed.
                            line = line.replaceAll("(</[pulh123^<]+>)", "ß").replaceAll("([<][b][r][/][>])|([<][b][r].[/][>])", "ѣ").replaceAll("(\"http://.+\\n)|(<img.+?/>)|(<title>.+?</title>)|(<style.+?</style>)","");
                            // A line left holding only markers is skipped, so empty paragraphs add
                            // no breaks. Otherwise, for <p>Hello</p>, the text Hello plus ß comes
                            // back from fromHtml and ß turns into <br/><br/>; a run of one marker
                            // collapses to a single break.
                            if (!(line.equals("ß") || line.equals("ѣ") || line.equals("ßѣ") || line.equals("ѣß"))) {
                                line = (Html.fromHtml(line) + Vstav).replaceAll("ß+", "<br/><br/>").replaceAll("ѣ+", "<br/>");
                                bu = bu.append(line);
                            }
                        }
                    }
                }
                sborka = bu.toString().replaceAll("(<img.+?/>)|(<title>.+?</title>)|(\"http://.+\\n)", "");
                sborka = bu.toString().replaceAll("\"http://.+\\n","");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (epubInputStream != null) epubInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            System.out.println("====================считалось");
            return sborka;
        }
    }
}
