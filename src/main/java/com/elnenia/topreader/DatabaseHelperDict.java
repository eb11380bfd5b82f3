package com.elnenia.topreader;

import android.content.Context;

/**
 * dictionary.db: the reader's vocabulary, one row of dict per word and language.
 */
public class DatabaseHelperDict extends DatabaseHelper {
    public DatabaseHelperDict(Context context, String name) {
        super(context, name, "CREATE TABLE dict (num INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, perevod TEXT, lang TEXT)");
    }
}
