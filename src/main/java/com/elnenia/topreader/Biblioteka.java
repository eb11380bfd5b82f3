/*
 * Stores and retrieves books in the mybooks table of books.db, whose helper runs updateDataBase
 * once when the object is built. Each public operation opens a writable connection with OpenBase
 * and closes it with CloseBase, except BookParams, which needs a connection its caller has already
 * opened. WritteBook splits a book's text into chapter columns and inserts a row only when the
 * path is absent, and BookFromBase joins those columns back together. BookPathInBase tracks paths
 * inserted through this object, and WritteBook deletes from the table and the list any of them
 * missing from BookPath. The query methods share the columns, selection, selectionArgs and orderBy
 * fields as scratch space, overwriting them on every call.
 */
package com.elnenia.topreader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Biblioteka {
    public DatabaseHelperBooks mDBHelperBooks;
    /**
     * Null until OpenBase runs, and it still points at a closed database after CloseBase, so every
     * use must sit between those two calls.
     */
    public SQLiteDatabase mDbBooks;
    Context Context;
    /**
     * Paths inserted by WritteBook during this object's life; WritteBook compares them with
     * BookPath to find rows whose book is no longer on the shelf.
     */
    List<String> BookPathInBase;
    /**
     * The shelf's current paths; any tracked path missing from here is deleted by WritteBook.
     */
    List<String> BookPath;
    List<String> BookName;
    List<Float> BookPercent;
    /**
     * Scratch query arguments shared by all query methods; each call sets them again before
     * querying, so BookParams running inside BookIsOld does not depend on earlier values.
     */
    String[] columns;
    String selection;
    String[] selectionArgs;
    String orderBy;
    ContentValues cv;



    public Biblioteka(android.content.Context context){
        Context=context;
        BookPathInBase= new ArrayList<>();
        BookPath= new ArrayList<>();
        BookName= new ArrayList<>();
        BookPercent= new ArrayList<>();
        mDBHelperBooks = new DatabaseHelperBooks(Context,"books.db");

        // The database must be updated before any query runs; an IOException here becomes an
        // Error, so construction fails outright instead of leaving an object without its database.
        try {
            mDBHelperBooks.updateDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToUpdateDatabase");
        }

    }

    public void OpenBase(){

        try {
            // A SQLException from opening is rethrown unchanged, so callers that call this outside
            // a try see the failure.
            mDbBooks = mDBHelperBooks.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }
    /**
     * Requires a prior OpenBase; without it mDbBooks is null and this throws NullPointerException.
     */
    public void CloseBase(){
        mDbBooks.close();
    }




    public void DeleteBook(String CurrentPath){
        try {
            OpenBase();
            // Removes every row whose bookpath equals the argument; a path with no row deletes
            // nothing, and errors are printed and swallowed.
            mDbBooks.delete("mybooks", "bookpath=?", new String[]{CurrentPath});
            CloseBase();
        } catch (Exception e) {System.out.println("Ошибка удаления книги");}
    }


    public void DeleteAllBooks(){
        try {
            OpenBase();
            // A null where-clause removes every row of mybooks; BookPathInBase itself is left as
            // it is.
            mDbBooks.delete("mybooks", null, null);
            for (int i=0;i<BookPathInBase.size();i++){
                mDbBooks.delete("mybooks", "bookpath=?", new String[]{BookPathInBase.get(i)});
                System.out.println("---УДАЛЯЮ+"+BookPathInBase.get(i));
            }
            CloseBase();
        } catch (Exception e) {
            e.printStackTrace();

            System.out.println("Ошибка удаления книг");}
    }

    public void InsertBook(ContentValues cv){
        try {
            OpenBase();
            // The row id that insert returns, -1 when the row is rejected, is not examined here.
            mDbBooks.insert("mybooks", null, cv);
            CloseBase();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Ошибка инсерта книги в базу");
        }

    }




    /**
     * Reads one column for the given path and returns its values as one string, or "" when no row
     * matches or the query fails. It does not open the database, so the caller must already have
     * called OpenBase. With several matching rows the values are joined in bookpath order, e.g.
     * two rows holding "1" give "11".
     */
    public String BookParams(String Lalka,String param){
        // выдёргиваем параметр книги из базы данных

        String Result ="";
        try {
            cv = new ContentValues();
            columns = new String[] {param };
            selection = "bookpath = ?";
            orderBy = "bookpath";
            selectionArgs = new String[] { Lalka };
            Cursor cursor =
                    mDbBooks.query("mybooks", columns, selection,
                            selectionArgs, null, null, orderBy);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String[] Mycolumns=cursor.getColumnNames();
                        for (String columnName : Mycolumns) {
                            Result = Result.concat(cursor.getString(cursor
                                    .getColumnIndex(columnName)));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else{Log.d("888", "Cursor is null");}
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Ошибка метода вычитки каждого параметра книги из базы");
        }
        return Result;

    }



    // выдёргиваем книгу с параметрами из базы данных
    public String BookFromBase(String Lalka){

        // Queries booktext0 through booktext9 one column at a time and appends each value, so
        // chapters come back in column order without the separator WritteBook split on. Example: a
        // text split into three chapters returns those three joined, followed by the seven
        // single-space pads.
        String Result ="";
        Boolean gubonash=false;
        try {
            OpenBase();

            gubonash=false;
            cv = new ContentValues();
            Result ="";
            //берем всю книгу
            for (int i = 0; i < 10; i++) {

                columns = new String[] { "booktext"+i };
                selection = "bookpath = ?";
                orderBy = "bookpath";
                selectionArgs = new String[] { Lalka };
                Cursor cursor =
                        mDbBooks.query("mybooks", columns, selection,
                                selectionArgs, null, null, orderBy);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String[] Mycolumns=cursor.getColumnNames();
                            for (String columnName : Mycolumns) {
                                Result = Result.concat(cursor.getString(cursor
                                        .getColumnIndex(columnName)));
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                } else{Log.d("888", "Cursor is null");}
            }

            System.out.println("запрос bookpath="+Lalka );
            if (!Result.equals("")) {
                gubonash=true;
            }
            CloseBase();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Ошибка считывания книги из базы");
        }
        return Result;
    }



    //выдёргиваем оглавление с параметрами из базы данных
    public String OglFromBase(String Lalka){
        // Returns the reserv4 value WritteBook stored for this path, or "" when there is no row or
        // the query fails.
        String Result ="";
        Boolean gubonash;

        try {
            OpenBase();
            gubonash=false;
            cv = new ContentValues();
            columns = new String[] { "reserv4" };
            selection = "bookpath = ?";
            orderBy = "bookpath";
            selectionArgs = new String[] { Lalka };
            Cursor cursor =
                    mDbBooks.query("mybooks", columns, selection,
                            selectionArgs, null, null, orderBy);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Result ="";
                    do {
                        String[] Mycolumns=cursor.getColumnNames();
                        for (String columnName : Mycolumns) {
                            Result = Result.concat(cursor.getString(cursor
                                    .getColumnIndex(columnName)));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else{Log.d("888", "Cursor is null");Result ="";}

            System.out.println("запрос2 bookpath="+Lalka );
            if (!Result.equals("")) {
                gubonash=true;
            }

            CloseBase();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Ошибка считывания книги из базы");
        }
        return Result;

    }


    //проверяем есть ли книга с таким путем в базе
    public Boolean BookInBase(String Lalka){
        Boolean result =false;
        String Result ="";
        // OpenBase runs outside the try, so a failure to open the database reaches the caller
        // instead of producing false.
        OpenBase();
        try {
            cv = new ContentValues();
            columns = new String[] { "bookpath" };
            selection = "bookpath = ?";
            orderBy = "bookpath";
            selectionArgs = new String[] { Lalka };
            Cursor cursor =
                    mDbBooks.query("mybooks", columns, selection,
                            selectionArgs, null, null, orderBy);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Result ="";
                    do {

                        String[] Mycolumns=cursor.getColumnNames();
                        for (String columnName : Mycolumns) {
                            // Only the last row's value is kept; any matching row with a non-empty
                            // bookpath makes the result true.
                            Result = cursor.getString(cursor
                                    .getColumnIndex(columnName));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else{Log.d("888", "Cursor is null");Result ="";}

            if (!Result.equals("")) {
                result=true;
            }
            CloseBase();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Ошибка проверки наличия книги в базе");
        }
        return result;

    }


    //проверяем, не устарела ли книга в базе
    public Boolean BookIsOld(String Lalka,Boolean izFull,Boolean izPortret,int FontLook,Boolean isAntikva,Boolean reserv1){
        // Compares each stored setting with the one passed in and returns true when any of them
        // differs. Stored flags read back as "1" for true, so anything else, including "" for a
        // missing row, counts as false.
        Boolean result =false;
        Boolean isAntikva0;
        Boolean izFull0;
        Boolean izPortret0;
        Boolean reserv10;
        int FontLook0;
        String izfull="";
        String izportret="";
        String fontlook="";
        String isantikva="";
        String resserv1="";

        System.out.println("ВХОД В BookIsOld");
        try {
            // BookParams queries mDbBooks directly and depends on this open connection.
            OpenBase();
            izfull=BookParams(Lalka,"izfull");
            if (izfull.equals("1")){izFull0=true;}else {izFull0=false;}
            resserv1=BookParams(Lalka,"reserv1");
            if (resserv1.equals("1")){reserv10=true;}else {reserv10=false;}
            izportret=BookParams(Lalka,"izportret");
            if (izportret.equals("1")){izPortret0=true;}else {izPortret0=false;}
            isantikva=BookParams(Lalka,"isantikva");
            if (isantikva.equals("1")){isAntikva0=true;}else {isAntikva0=false;}
            fontlook=BookParams(Lalka,"fontlook");
            // An empty fontlook counts as 0. A non-numeric value throws NumberFormatException,
            // which is caught below before any comparison runs, so the method returns false.
            if (!fontlook.equals("")){
                FontLook0=Integer.parseInt(fontlook.trim());}
            else {FontLook0=0;}

            System.out.println("isantikva="+isantikva);
            System.out.println("izfull="+izfull);
            System.out.println("izportret="+izportret);
            System.out.println("fontlook="+fontlook);


            System.out.println("isAntikva0="+isAntikva0);
            System.out.println("izFull0="+izFull0);
            System.out.println("izPortret0="+izPortret0);
            System.out.println("FontLook0="+FontLook0);

            System.out.println("isAntikva="+isAntikva);
            System.out.println("izFull="+izFull);
            System.out.println("izPortret="+izPortret);
            System.out.println("FontLook="+FontLook);

            // One mismatch is enough: stored izfull "1" with izFull false, or stored fontlook "3"
            // with FontLook 2, sets result to true.
            if (izFull!=izFull0) {result=true;}
            if (reserv1!=reserv10) {result=true;}
            if (izPortret!=izPortret0) {result=true;}
            if (FontLook!=FontLook0) {result=true;}
            if (isAntikva!=isAntikva0) {result=true;}

            CloseBase();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Ошибка проверки параметров книги в базе");
        }
        return result;

    }



    /**
     * Inserts the book only when its path has no row yet; an existing row is kept unchanged even
     * if the settings differ, so refreshing a book requires deleting its row first.
     */
    public void WritteBook(String Lalka, String Text, Boolean izFull, Boolean izPortret, int FontLook, Boolean isAntikva, Boolean reserv1, String reserv4){
        System.out.println("Входв  WritteBook");
        boolean gubonash;
        try {
             gubonash=BookInBase(Lalka);
            if (!gubonash) {
                //юзается как разделитель
                String[] ChapsArray = TextUtils.split(Text, "[7][7][t][y][s][c][h][7][7]");
                ContentValues cv = new ContentValues();
                cv.put("bookpath", Lalka);
                // Boolean values are stored in SQLite as 1 or 0, which is why readers compare the
                // strings they get back against "1".
                cv.put("izfull", izFull);
                cv.put("izportret", izPortret);
                cv.put("izportret", izPortret);
                cv.put("fontlook", FontLook);
                cv.put("isantikva", isAntikva);
                cv.put("reserv1", reserv1);
                cv.put("reserv4", reserv4);
                // Chapter i goes into column booktext i, so the table needs a column for every
                // index the split produces.
                for (int i = 0; i < ChapsArray.length; i++) {
                    cv.put("booktext"+i, ChapsArray[i]);
                    System.out.println(i+"Запихнул книгу в базу");
                }
                // Unused chapter slots up to booktext9 get a single space, so BookFromBase reads a
                // value from each of the ten columns. Example: 4 chapters fill booktext0 to
                // booktext3, and booktext4 to booktext9 are padded.
                for (int ii = ChapsArray.length;  ii < 10; ii++) {
                    cv.put("booktext"+ii, " ");
                    System.out.println(ii+"Запихнул пустоту в базу");
                }
                InsertBook(cv);
                // A path is tracked only after a new insert, so rows that existed before this
                // object was created are never pruned here.
                BookPathInBase.add(Lalka);
            }

            // Runs on every call, including when the book already existed; a path just inserted
            // but missing from BookPath is deleted again at once.
            for (int i = 0; i < BookPathInBase.size(); i++) {
                if(!BookPath.contains(BookPathInBase.get(i))){
                    System.out.println("В списке базы есть книга которой нет на полке"+BookPathInBase.get(i));

                    // The existence check skips the delete when the row is already gone; either
                    // way the path leaves the list.
                    if(BookInBase(BookPathInBase.get(i))){
                        System.out.println("В самой базе она тоже стопудово есть");
                        DeleteBook(BookPathInBase.get(i));
                        System.out.println("удаляем ее из базы");
                    }
                    BookPathInBase.remove(i);
                    // после удаления следующий элемент сдвинулся на место i
                    i--;
                    System.out.println("удалияем ее из списка");
                }else System.out.println("КНига из базы совпадает с книгой из списка полки");

            }

        } catch (Exception e) {

            e.printStackTrace();
            System.out.println("Ошибка при записи книги в базу");
        }
    }

}
