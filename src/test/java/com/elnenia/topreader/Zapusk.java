package com.elnenia.topreader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README.md): runs MainActivity under Robolectric, with the book named by
 * -Dkniga handed over as a VIEW intent when given, and writes what the screen shows to -Dekran.
 * Not one of the tests: Surefire runs it only when named with -Dtest=Zapusk.
 */
@RunWith(RobolectricTestRunner.class)
public class Zapusk {

    @Test
    public void zapusk() throws Exception {
        String kniga = System.getProperty("kniga", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (!kniga.isEmpty()) intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(kniga).getAbsoluteFile()));
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        if (kniga.isEmpty()) Pomoshnik.pauza(500);
        else Pomoshnik.zhdat(() -> a.bookLoaded || a.Ekran.equals("start") || a.Ekran.equals("file"));
        Pomoshnik.pauza(300);

        View ekran = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(ekran.getWidth(), ekran.getHeight(), Bitmap.Config.ARGB_8888);
        ekran.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("ekran", "target/ekran.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Экран: " + a.Ekran + (a.bookLoaded ? ", страница " + a.colPages.getText().toString().replace("\n", " из ") : "") + " -> " + png);
    }
}
