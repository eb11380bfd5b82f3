package com.elnenia.topreader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database of the app by name. Without a schema the database is the asset of the same
 * name (vseslovari.db), copied in place once by updateDataBase; with one, onCreate makes its
 * tables, as DatabaseHelperBooks and DatabaseHelperDict do.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private final Context mContext;
    private final String DB_NAME;
    private final String[] schema;

    public DatabaseHelper(Context context, String name) {
        this(context, name, new String[0]);
    }

    DatabaseHelper(Context context, String name, String... schema) {
        super(context, name, null, 1);
        mContext = context;
        DB_NAME = name;
        this.schema = schema;
    }

    public void updateDataBase() throws IOException {
        File dbFile = mContext.getDatabasePath(DB_NAME);
        if (schema.length > 0 || dbFile.exists()) return;
        dbFile.getParentFile().mkdirs();
        InputStream in = mContext.getAssets().open(DB_NAME);
        OutputStream out = new FileOutputStream(dbFile);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        out.close();
        in.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : schema) db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
