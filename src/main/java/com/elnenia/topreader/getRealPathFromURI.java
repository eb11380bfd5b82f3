package com.elnenia.topreader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class getRealPathFromURI {
    int column_index;
    Cursor cursor = null;

    /**
     * The path string is read out before the finally block closes the cursor, so the returned
     * value does not depend on the open cursor. No cursor or no row gives null.
     */
    public String getpaz(Context context, Uri contentUri) {
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) return null;
            column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (!cursor.moveToFirst()) return null;
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
