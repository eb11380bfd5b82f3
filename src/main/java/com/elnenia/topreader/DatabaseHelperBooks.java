package com.elnenia.topreader;

import android.content.Context;

/**
 * books.db: one row of mybooks per paged book, its display settings and its text in booktext0..9.
 */
public class DatabaseHelperBooks extends DatabaseHelper {
    public DatabaseHelperBooks(Context context, String name) {
        super(context, name, "CREATE TABLE mybooks (bookpath TEXT, izfull INTEGER, izportret INTEGER, fontlook INTEGER,"
                + " isantikva INTEGER, reserv1 INTEGER, reserv4 TEXT, booktext0 TEXT, booktext1 TEXT, booktext2 TEXT,"
                + " booktext3 TEXT, booktext4 TEXT, booktext5 TEXT, booktext6 TEXT, booktext7 TEXT, booktext8 TEXT,"
                + " booktext9 TEXT)");
    }
}
