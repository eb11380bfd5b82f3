package com.elnenia.topreader;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class RealPathUtil {

    /**
     * Reads the DATA column of the first row for a content URI. Returns null when the query gives
     * no cursor or no row.
     */
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        String result = null;

        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        if (cursor != null) {
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) result = cursor.getString(column_index);
            cursor.close();
        }
        return result;
    }

    /**
     * Same lookup done directly through ContentResolver, reading the DATA column of the first row.
     */
    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
        //берем путь к файлу, пришедшему через контент-провайдер

        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        String newpath = cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return newpath;

    }


    /**
     * For document URIs, the part after the colon is used as the image id: "image:42" gives "42",
     * and an id without a colon, such as "42", is used whole. That id is looked up among external
     * images, and an empty string is returned when no row matches.
     */
    public static String getRealPathFromURI_API19(final Context context, final Uri uri) {
        String repath = "";

        final String wholeID = DocumentsContract.getDocumentId(uri);

        // the part after the first colon, or the whole id when it has none
        final String id = wholeID.substring(wholeID.indexOf(':') + 1);

        final String[] column = {MediaStore.Images.Media.DATA};

        // where id is equal to
        final String sel = MediaStore.Images.Media._ID + "=?";

        final Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{id}, null);

        final int columnIndex = cursor.getColumnIndex(column[0]);

        if (cursor.moveToFirst()) {
            repath = cursor.getString(columnIndex);
        }

        cursor.close();
        return repath;
    }
}
