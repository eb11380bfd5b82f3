/*
 * Reads an EPUB into one plain-text string in which each chapter start from the table of contents
 * is preceded by a line of underscores and the ==ßѣ== marker, counting those starts in
 * partsKounter. ReadEpub first walks the table of contents into the parallel lists glavy (titles)
 * and hrefy (hrefs). izStrait and Iskomye then consult those lists for every spine document, so
 * the walk must come before the document loop. It also writes a title-and-author header into
 * MainActivity.epubHuy and hands the chapter titles to mainActivity.bookMaker.glavyTitles.
 */
package com.elnenia.topreader;

import android.content.Context;
import android.text.Html;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Spine;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

public class MyEpub7 {
        public int BUFFER = 2048;
        public String epubDir;
        public String epubFile;
        public String epubPath;
        String sborka;
        Context Context; // вообще не обязателен
    MainActivity mainActivity;
    int partsKounter;
    ArrayList<String> glavy;
    ArrayList<String> hrefy;
    ArrayList<String> realGlavy;
    /**
     * sborka and partsKounter are set only here, so calling ReadEpub again on the same object
     * appends a second copy of the text and keeps counting.
     */
    public MyEpub7(MainActivity mAct, String EpubDir, String EpubFile) {
        this.partsKounter =0;
        this.mainActivity = mAct;
        this.sborka = "";
        this.epubDir = EpubDir;
        this.epubFile = EpubFile;
    }


    public String ReadEpub() {
        System.out.println("ЭХРАЗЕРАЗ");
        EpubReader epubReader = new EpubReader();
        epubPath =epubDir+"/"+epubFile;
        InputStream epubInputStream = null;

            try {
                epubInputStream = new FileInputStream(epubPath);
                Book book = epubReader.readEpub(epubInputStream);

                List<TOCReference> tocReferences = book.getTableOfContents().getTocReferences();
                glavy = new ArrayList<String>();
                hrefy = new ArrayList<String>();
                realGlavy = new ArrayList<String>();
                logTableOfContents(tocReferences, 0);

                String sep="";

                MainActivity.epubHuy="";
                // Log the book's title
                List tit =book.getMetadata().getTitles();
                String avtor="";

                if(!book.getMetadata().getAuthors().isEmpty())

                    for (Iterator<Author> i = book.getMetadata().getAuthors().iterator(); i.hasNext(); ) {
                            Author bb =  i.next();

                            avtor=((bb.getFirstname()+" "+bb.getLastname()));
                            // безымянного автора не показываем
                            if (avtor.equals("Unknown") || avtor.equals(" Unknown")||avtor.equals("Unknown ")){
                                avtor="";}
                    }

                avtor=(tit.isEmpty()?"":"«"+tit.get(0) +"»") + "\n" +avtor;

                MainActivity.epubHuy=avtor;
                String str = "";
                Spine spine = book.getSpine();

                for (int kol = 0; kol < spine.size(); kol++) { // пошли по файлам
                    if (spine.getResource(kol) != null) {
                        // The text is taken from book.getContents() at the spine index and read
                        // whole as UTF-8; its href decides which table-of-contents entries point
                        // into it.
                        InputStream is = book.getContents().get(kol).getInputStream();
                        String mFile = book.getContents().get(kol).getHref();
                        str = convertStreamToString(is);// в str содержимое файла

                        // True when a table-of-contents entry names this file without a fragment,
                        // meaning a chapter begins at the top of the file; in that case the
                        // separator is put before the text.
                        Boolean straight = izStrait(mFile);
                        System.out.println(kol+"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<значит прямой ссылки на файл нет ");
                        ArrayList<String> iskoMoe = Iskomye(mFile); //  массив искомых
                        // Each fragment is tried with single quotes first, then double quotes. It
                        // adds one to partsKounter per fragment, even when replaceAll changes
                        // several occurrences of that id.
                        for(int insi=0; insi<iskoMoe.size(); insi++){
                            String iskom = "id='"+iskoMoe.get(insi)+"'";
                            String flask = "id=\""+iskoMoe.get(insi)+"\"";
                            System.out.println(iskom);
                            System.out.println(flask);
                            if(str.contains(iskom)){
                                partsKounter++;
                                // The id attribute and the rest of its tag up to > are swapped for
                                // the separator, so <h2 id='c1' class='x'>Title becomes <h2
                                // ><div>_______________</div><div>==ßѣ==</div>Title.
                                str = str.replaceAll(iskom+".*?[>]","><div>_______________</div><div>==ßѣ==</div>");
                            }
                            else if(str.contains(flask)){
                                partsKounter++;
                                str = str.replaceAll(flask+".*?[>]","><div>_______________</div><div>==ßѣ==</div>");
                            }
                        }
                            // Cuts off the head, so its title and style text never reach the
                            // output.
                            if (str.contains("<body")){
                                str=str.substring(str.indexOf("<body"));
                            }

                        if (str.contains("</code>")){
                            // Html.fromHtml treats a plain newline as a space, so the newline
                            // after a closing code tag is made a <br/> to keep the line break.
                            str=str.replaceAll("(</code>\n)", "</code><br/>");
                        }

                        sep = "";
                        if(straight){
                            partsKounter++;
                            sep="<div>_______________</div>==ßѣ==";
                        }


                        str = str.replaceAll("(<img.+?/>)|(<title>.+?</title>)|(\"http://.+\\n)", "") ; // здесь замена
                        // Likewise, a blank line (two newlines not preceded by a third) becomes a
                        // <br/> before the conversion.
                        str=str.replaceAll("(?<!\n)\n\n","<br/>");


                        // The separator goes in before the conversion, so its underscores and the
                        // ==ßѣ== text reach the result as plain text while every tag is dropped.
                        str = Html.fromHtml(sep +str).toString();
                    }
                    System.out.println("partsKounter="+partsKounter);
                    sborka=sborka+str;
                    // a spine entry without a resource must not add this file's text again
                    str = "";
                }
                // glavyTitles is replaced by a fresh list holding every table-of-contents title,
                // nested ones included, in walk order.
                mainActivity.bookMaker.glavyTitles = new ArrayList<>();
                for (int ncompos = 0; ncompos<glavy.size();ncompos++){
                    mainActivity.bookMaker.glavyTitles.add(glavy.get(ncompos));
                }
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
            // If an exception occurs partway, whatever sborka gathered so far is returned.
            return sborka;
        }

        /**
         * Returns an empty string for a null stream. Otherwise it reads 1024 chars at a time into
         * a StringWriter and closes the stream even when reading fails.
         */
        private String convertStreamToString(InputStream is) throws IOException {


            if (is != null) {
                Writer writer = new StringWriter();

                char[] buffer = new char[1024];
                try {
                    Reader reader = new BufferedReader(
                            new InputStreamReader(is, StandardCharsets.UTF_8));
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


        /**
         * Walks depth-first, parent before its children, so the title and href at the same index
         * of glavy and hrefy belong to the same entry; a null child list ends that branch.
         */
        private void logTableOfContents(List<TOCReference> tocReferences, int depth) {

            if (tocReferences == null) {
                return;
            }


            for (TOCReference tocReference : tocReferences) {
                StringBuilder tocString = new StringBuilder();

                for (int i = 0; i < depth; i++) {
                    tocString.append("\t");
                }

                glavy.add(tocReference.getTitle());
                hrefy.add(tocReference.getCompleteHref());


                logTableOfContents(tocReference.getChildren(), depth + 1);
            }
        }

        private Boolean izStrait(String file){ // сюда файлы в виде кусочков тока, без #

            // indexOf gives the first exact match, so when hrefs repeat only the first matching
            // title goes into realGlavy.
            int kur = hrefy.indexOf(file);
            if (kur >=0){
                realGlavy.add(glavy.get(kur));
                return true;
            }

            return false;
        }

        /**
         * Splits each href at its first #. For ch1.xhtml#sec2 the file part is ch1.xhtml, and sec2
         * is kept when nopefile is ch1.xhtml. Hrefs with no # are ignored, and matches keep
         * table-of-contents order.
         */
        private ArrayList Iskomye( String nopefile){ //гдайти в массиве хрефов начинающиеся с nopefile, и с #
            ArrayList al = new ArrayList<String>();
            for(int nop=0; nop<hrefy.size(); nop++){
                if(hrefy.get(nop).contains("#")){
                    String file = hrefy.get(nop).substring(0,hrefy.get(nop).indexOf("#"));
                    String sub = hrefy.get(nop).substring(hrefy.get(nop).indexOf("#")+1);
                    if(file.equals(nopefile)){
                        al.add(sub);
                    }
                }
            }
            return al;
        }

}
