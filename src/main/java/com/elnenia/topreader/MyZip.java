/*
 * Extracts from a ZIP archive every entry whose extension is TXT, FB2 or EPUB into a ZIPPO folder
 * under the app's files directory. It returns the path of the last file written, or NO-FILES when
 * there is none. raspakovka first empties and recreates that folder, so each call keeps only the
 * books from the current archive, and it needs the Context given to the constructor to find the
 * files directory.
 */
package com.elnenia.topreader;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MyZip {
    public int BUFFER = 2048;
    public String ZipDir;
    public String ZipFile;
    Context Context; // вообще не обязателен

    MyZip(Context ct, String ZipDir, String ZipFile) {
        this.Context = ct;
        this.ZipDir = ZipDir;
        this.ZipFile = ZipFile;

    }
    public String raspakovka() {
        String result = "NO-FILES";
        String imyafaila = "";
        String derictory = Context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "ZIPPO";
        File pezippo = new File(derictory);
        // Only plain files are deleted before the folder itself is removed; mkdir then recreates
        // it.
        if (pezippo.exists()) {// мы уже что-то распаковывали. удаляем
            File Kud = new File("" + pezippo);
            for (File kuta : Kud.listFiles())
                if (kuta.isFile())
                    kuta.delete();


            pezippo.delete();
        }
        pezippo.mkdir();
        ZipInputStream zis = null;
        try {
            //get the zip file content
            zis = new ZipInputStream(new FileInputStream(ZipDir+File.separator + ZipFile));
            //get the zipped file list entry
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                String fileName = ze.getName();
                // Takes the text after the last dot and compares it ignoring case, so books/a.Fb2
                // gives Fb2 and is kept. A name with no dot is compared whole, since lastIndexOf
                // returns -1.
                imyafaila = fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length());
                System.out.println("imyafaila===========" + imyafaila);
                if (imyafaila.equalsIgnoreCase("TXT") || imyafaila.equalsIgnoreCase("FB2") || imyafaila.equalsIgnoreCase("EPUB")) {
                    String target = derictory + File.separator + fileName;
                    // записи, ведущие за пределы папки распаковки, пропускаем
                    if (!new File(target).getCanonicalPath().startsWith(pezippo.getCanonicalPath() + File.separator)) {
                        ze = zis.getNextEntry();
                        continue;
                    }
                    // result is overwritten for each book, so with several books only the last
                    // extracted path is returned.
                    result = target;
                    System.out.println("imyafaila===========" + result);
                    File newFile = new File(result);
                    // a book stored inside a folder of the archive gets that folder made first
                    newFile.getParentFile().mkdirs();
                    byte[] buffer = new byte[BUFFER];
                    FileOutputStream fos = new FileOutputStream(newFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
                    int bytesRead;
                    try {
                        // zis.read returns -1 at the end of the current entry, not of the archive,
                        // so each loop copies just one book; the output is closed even if a write
                        // fails.
                        while ((bytesRead = zis.read(buffer, 0, BUFFER)) != -1) {
                            bos.write(buffer, 0, bytesRead);
                        }
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                }
                ze = zis.getNextEntry();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // a missing or broken archive, or a failed write, leaves no book to open
            result = "NO-FILES";
        } finally {
            try {
                if (zis != null) zis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;

    }
}
