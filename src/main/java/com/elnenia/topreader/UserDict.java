/*
 * Keeps the reader's personal vocabulary in the SQLite table "dict" of dictionary.db, where each
 * row holds a word, its translation text and a language code, and shows the words of the selected
 * language in a ListView. Words come in through WritteWord (after a WordInBase check) or the
 * import helpers, and leave through tap-to-delete or DeleteVoc; ExportCSV writes the loaded list
 * to a text file. showUser starts Asin, which runs ArrayFormer and allTable off the UI thread to
 * fill the parallel lists uword, uperevod and ulang, after which WordLister builds the adapter
 * from them on the UI thread. All methods share one SQLiteDatabase field, UserBaza: most open and
 * close it themselves, while InsertMass, DeleteImport, MyDicsCount and Stroka expect the caller to
 * have opened it. MyDicsAsin checks which language codes have any words and shows only the
 * matching dropdown entries.
 */
package com.elnenia.topreader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UserDict {
	
	Asin asin;
	/**
	 * Query arguments shared by WordInBase, WordInBase2, MyDicsCount and Stroka; each overwrites
	 * them just before its own query, so a value here only reflects the last query run, and
	 * MyDicsCount writes them from a background thread.
	 */
	String[] columns;
	String selection;
	String orderBy;
	String[] selectionArgs;
	ContentValues cv;
	public static final int CM_DELETE_ID = 1;
	/**
	 * Rows for the SimpleAdapter, one map per word, built by WordLister; its order is the order on
	 * screen, which is the reverse of uword when newest-first ordering applies.
	 */
	ArrayList<Map<String, Object>> data;
	public Map<String, Object> m;
    /**
     * Parallel lists filled by allTable: index i of uword, uperevod and ulang belongs to the same
     * table row, so removals must hit the lists at the same index.
     */
    ArrayList<String> uword;
    ArrayList<String> uperevod;
    ArrayList<String> ulang;
    ArrayList<Boolean> victims;
    /**
     * Map keys that WordLister's from array binds to the wlslovo and wlperevod views.
     */
    final String ATTRIBUTE_NAME_TEXT = "text";
    final String ATTRIBUTE_NAME_WORD = "word";
    ListView lvSimple;
    SimpleAdapter sAdapter;
    private MainActivity mainActivity;
    private DatabaseHelperDict UserBazaHelper;
    /**
     * Input for WritteWord, set before it is called; perevodSlova and perevodSochetaniy are reset
     * to empty after a successful insert.
     */
    public String slovo = ""; 
    public String perevodSlova="";
    public String perevodSochetaniy = "";
    Boolean virgin  =true;
    /**
     * Shared database handle: OpenBase replaces it with a writable one, ArrayFormer with a
     * readable one, and CloseBase closes whichever is held at that moment.
     */
    private SQLiteDatabase UserBaza;
    Toast toast1;
    
    

    /**
     * Runs updateDataBase on the dictionary.db helper before any query; an IOException there is
     * rethrown as an Error, so no UserDict is built on a database that failed to update.
     */
    public UserDict(MainActivity mainActivity) {
    	this.mainActivity = mainActivity;
    	UserBazaHelper = new DatabaseHelperDict(this.mainActivity,"dictionary.db");//создание объекта для создания и управления версиями БД

    	try {
    		UserBazaHelper.updateDataBase();
    	} catch (IOException mIOException) {
    		throw new Error("UnableToUpdateDatabase");
    	}
    }





    public void OpenBase() {
    	try {
    		UserBaza = UserBazaHelper.getWritableDatabase();//получение БД для управления ею
    	} catch (SQLException mSQLException) {
    		throw mSQLException;
    	}
    }
    
    /**
     * Closes whatever handle UserBaza holds, including the readable one left open by ArrayFormer.
     */
    public void CloseBase() {
        UserBaza.close();
    }
    
    
    /**
     * Opens, inserts one row and closes again; any failure is printed and swallowed, so the caller
     * cannot tell whether the row was stored.
     */
    public void InsertBook(ContentValues cv) {
		try {
			OpenBase();
			UserBaza.insert("dict", null, cv);//Запись в таблицу dict содержимого Content Values
			CloseBase();
			System.out.println("ЗАПИСАЛ="+ cv);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Ошибка инсерта книги в базу");
		}
	}
    
    /**
     * Same insert as InsertBook but without opening or closing, for batches where the caller keeps
     * UserBaza open across many rows.
     */
    public void InsertMass(ContentValues cv) {
		try {
			UserBaza.insert("dict", null, cv);//Запись в таблицу dict содержимого Content Values
			System.out.println("ЗАПИСАЛ="+ cv);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Ошибка инсерта книги в базу");
		}
	}
    
    
    /**
     * Deletes only in the language currently shown (Vocablang), so the same word stored under
     * another code stays; every matching row of that language goes.
     */
    public void DeleteBook(String what) {
		try {
			OpenBase();
			UserBaza.delete("dict", "word=? AND lang=?", new String[] {what,  mainActivity.Vocablang});//Удаляем слово текущего словаря
			CloseBase();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Ошибка удаления книги");
		}
	}
    
    /**
     * Batch variant of DeleteBook that relies on the caller having opened UserBaza.
     */
    public void DeleteImport(String what) {
		try {
			UserBaza.delete("dict", "word=? AND lang=?", new String[] {what, mainActivity.Vocablang});//Удаляем слово текущего словаря
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Ошибка удаления книги");
		}
	}
    
    /**
     * Removes every row of the current language, then empties the in-memory lists and refreshes
     * the adapter, so the screen goes blank without a reload.
     */
    public void DeleteVoc() {
		try {
			OpenBase();
			UserBaza.delete("dict", "lang=?", new String[] {mainActivity.Vocablang});//Удаляем все слова текущего словаря
			CloseBase();
			data.clear();
		     uword.clear();
			 uperevod.clear();
		     sAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Ошибка удаления словаря");
		}
	}

      
    /**
     * Saves slovo under mainActivity.Dictionary, not Vocablang, unless WordInBase already finds it
     * under that code; when it does and izAutoAdd is off, a toast reports it instead.
     */
    public void WritteWord()
	{
		System.out.println("Входв  WritteBook");
	    try{    
	    
	    //Проверяем наличие слова в базе
	    if (WordInBase(slovo) != true)  
		{	    System.out.println("СЛОВА ТОЧНО НЕТ");
		    	ContentValues cv = new ContentValues();
		    	// Each line break is doubled before storage, and allTable collapses "\n\n" back to
		    	// "\n" when loading, so the stored text survives the round trip.
		    	String mystr = perevodSlova.replaceAll("\n", "\n\n");
		    	//Приготовили контент валуес для инсертации
				cv.put("word", slovo);
				// A non-empty perevodSochetaniy is appended after a line of three spaces. Example:
				// perevodSlova "a\nb" and perevodSochetaniy "c" are stored as "a\n\nb\n   \nc" and
				// load as "a\nb\n   \nc"; REWORD export later splits on that three-space run.
				if (perevodSochetaniy.equals("")) {cv.put("perevod", mystr);	}
		        else {cv.put("perevod", mystr+"\n"+"   " +"\n" +perevodSochetaniy);}	
		        cv.put("lang", mainActivity.Dictionary);
		        InsertBook(cv);
		        // Clearing both fields keeps the next WritteWord from reusing this word's
		        // translation.
		        perevodSochetaniy = "";
		        perevodSlova = "";
		        if (mainActivity.izAutoAdd) { }
	        }
	       else {if (!mainActivity.izAutoAdd) {toast1 = Toast.makeText( //Выводим сообщение: Слово уже в словаре
		    		   mainActivity,  
				    	mainActivity.getString(R.string.word_is), Toast.LENGTH_SHORT);  
				    	toast1.show(); 
	       }
	    } } catch (Exception e) {  e.printStackTrace();    }
	}
	
	
/**
 * Stores an imported pair under Vocablang as given, without WritteWord's duplicate check or
 * line-break doubling; it goes through InsertMass, so UserBaza must already be open.
 */
public void WritteWordImport(String myword, String myperevod)
	{
		System.out.println("Входв  WritteBookImport");
	    try{    
		    //Приготовили контент валуес для инсертации
		    ContentValues cv = new ContentValues();
		    cv.put("word", myword);
		    	
		    String mystr = myperevod;
		    
			cv.put("perevod", mystr);
			cv.put("lang", mainActivity.Vocablang);
		    InsertMass(cv);

	    } catch (Exception e) {  e.printStackTrace();    }
	}

	
	/**
	 * Opens the base, selects word and lang for rows matching mystr in mainActivity.Dictionary,
	 * and closes it again. The loop leaves the last column of the last row in staptitle, so the
	 * result is true once a matching row has a non-empty lang; an exception yields false.
	 */
	public Boolean WordInBase(String mystr) {
		Boolean inbase = false;
		String staptitle = "";
		OpenBase(); System.out.println("word=" + mystr);
		 try {

	            cv = new ContentValues();
	            // Columns are listed as word then lang, which is why the inner loop ends on the
	            // lang value.
	            columns = new String[] {"word", "lang"};
	            selection = "word=? AND lang=?";
	            orderBy = "word";
	            selectionArgs = new String[] {mystr, mainActivity.Dictionary};
			 Cursor cursor = UserBaza.query("dict", columns, selection, selectionArgs, null, null, orderBy);
			 if (cursor!=null) {
			 if (cursor.moveToFirst()) {
			     do {
			         String[] names = cursor.getColumnNames();
			         staptitle="";
			     	for (String name : names) {
						staptitle= cursor.getString(cursor.getColumnIndex(name));
						}
					    }
					    while (cursor.moveToNext());
					 } 

					 cursor.close();
					} else Log.d("888", "Cursor is null");
			 
			 if (staptitle.equals("") != true) {System.out.println("в базе"); 
				inbase = true;}
			 CloseBase();
			 
		 } catch (Exception e) {System.out.println("Ошибка проверки наличия слова в базе"); e.printStackTrace(); inbase = false;}
		return inbase;
	 }  
	
	
	
	
	
	public void MyDics() {
		new MyDicsAsin().execute();	
		}
	/**
	 * Expects UserBaza to be open already; MyDicsAsin opens it in onPreExecute and closes it in
	 * onPostExecute. The result is true only when some word of the language is stored.
	 */
	public Boolean MyDicsCount(String mylang) {
		Boolean gut =false;

		try {
			
			cv = new ContentValues();
            columns = new String[] {"lang"};
            selection = "lang = ?";
            orderBy = "lang";
            selectionArgs = new String[] {mylang};
			 // Only the row count matters; a null cursor or a thrown exception leaves gut at
			 // false.
			 Cursor cursor = UserBaza.query("dict", columns, selection, selectionArgs, null, null, "lang");
			 if (cursor!=null) {
				 gut = cursor.getCount() > 0;
					 cursor.close();} else Log.d("888", "Cursor is null");
		}  catch (Exception e) {e.printStackTrace();}
		return gut;
	}
	
	/**
	 * Unlike WordInBase, finds the word in every language and compares each returned lang with
	 * mainActivity.Dictionary, so a word stored only under other codes gives false. Opens and
	 * closes the base itself.
	 */
	public Boolean WordInBase2(String mystr) {
		Boolean inbase = false;
		String staptitle = "";
		OpenBase();
		 try {

	            cv = new ContentValues();
	            columns = new String[] {"lang"};
	            selection = "word = ?";
	            orderBy = "word";
	            selectionArgs = new String[] {mystr};
			 Cursor cursor = UserBaza.query("dict", columns, selection, selectionArgs, null, null, "word");
			 if (cursor!=null) {
				 
				 
			 if (cursor.moveToFirst()) {
			     do {
			         String[] names = cursor.getColumnNames();
			         
			     	for (String name : names) {
						staptitle= cursor.getString(cursor.getColumnIndex(name));
						if (staptitle.equals(mainActivity.Dictionary)) {
							System.out.println("в базе точно есть такого языка слово"); 
			     				inbase = true;	
						}}}
					    while (cursor.moveToNext());
					 } 

					 cursor.close();
					} else Log.d("888", "Cursor is null");
			 
			 
			 CloseBase();
			 
		 } catch (Exception e) {System.out.println("Ошибка проверки наличия язфка в базе"); e.printStackTrace(); inbase = false;}
		return inbase;
	 } 
	
	
	
	
	
	/**
	 * Refreshes the list screen: shows but4, labels ubut1 from wordOrder ("num" selects usbut12),
	 * relabels ubut2 for Vocablang, then starts a new Asin, which loads rows in the background and
	 * builds the list afterwards.
	 */
	public void showUser() {
		System.out.println("USER++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++" + mainActivity.Vocablang);
		mainActivity.but4.setVisibility(View.VISIBLE);
		if (mainActivity.wordOrder.equals("num")) {mainActivity.ubut1.setText(mainActivity.getString(R.string.usbut12));
		} else mainActivity.ubut1.setText(mainActivity.getString(R.string.usbut1));
		LangChanger2();
		asin = new  Asin();
		asin.execute();
	}

    /**
     * Runs on Asin's worker thread. The three lists are replaced with new empty ones before
     * filling, so a reload never appends to old rows, and UserBaza is left open as a readable
     * handle.
     */
    public  void ArrayFormer()	{  
    	
    	uword = new ArrayList<String>();
        uperevod = new ArrayList<String>();
        ulang = new ArrayList<String>();      
       
        try {UserBaza =  UserBazaHelper.getReadableDatabase();     
        } catch (SQLException mSQLException) {throw mSQLException;}
    		allTable(mainActivity.Vocablang);
    	     
    	
		  }//arrayformer
    
	/**
	 * Reads all columns of rows in language myvklang, ordered by the column named in
	 * mainActivity.wordOrder. With no rows the lists stay empty and the cursor is still closed.
	 */
	public void allTable(String myvklang) 
	{
		Cursor c = UserBaza.query("dict", null, "lang= ?", new String[] {myvklang}, null, null, mainActivity.wordOrder);
    	if (c.moveToFirst())  {   		
    		int wordColIndex = c.getColumnIndex("word");
    	    int perevodColIndex = c.getColumnIndex("perevod");
    	    int langColIndex = c.getColumnIndex("lang");
    	
    	    do {
    	    uword.add(c.getString(wordColIndex));   	
    	    // Undoes the line-break doubling done by WritteWord.
    	    uperevod.add(c.getString(perevodColIndex).replaceAll("\n\n", "\n"));
    	    ulang.add(c.getString(langColIndex));
    	  } while (c.moveToNext());
    	}
    
        c.close();
    			
        
        }//allTable
    		/**
    		 * Returns the values of every column, as strings in the table's column order, for each
    		 * row whose num equals j, appended one row after another; an empty list means no such
    		 * row. Needs UserBaza open.
    		 */
    		public ArrayList<String> Stroka(int j) {

    		ArrayList<String> ListArrayString = new ArrayList<String>();
    		cv = new ContentValues();
            columns = null;
            selection = "num= ?";
            orderBy = "num";
            selectionArgs = new String[] {""+j};
    		// делаем запрос строки из таблицы dict, получаем Cursor
    		try {
    		 Cursor cursor = UserBaza.query("dict", columns, selection, selectionArgs , null, null, orderBy);


    		// ставим позицию курсора на первую строку выборки
    		// если в выборке нет строк, вернется false

    		if (cursor!=null) {
    		if (cursor.moveToFirst()) {
    		    do {
    		        String[] names = cursor.getColumnNames();
    		        
    		        	for (String name : names) {
    		        		ListArrayString.add(cursor.getString(cursor.getColumnIndex(name)));
    		         }}
    		       
    		    while (cursor.moveToNext());
    		} 
    		// Закрываем курсор при завершении работы с ним
    		cursor.close();
    		} else Log.d("888", "Cursor is null");
    		 	// sleep(0) returns at once; the InterruptedException it declares is why the catch
    		 	// below exists.
    		 	TimeUnit.SECONDS.sleep(0);

    		} catch (InterruptedException e) {
    		e.printStackTrace();
    		} 

    		return ListArrayString;
    		}
    
    
    
    /**
     * Builds adapter rows from uword and uperevod, picks the item layout and wires tap handling.
     * Must run on the UI thread after ArrayFormer has filled the lists; any exception is printed
     * and the list is left as it was.
     */
    public void WordLister() {
    
    	try {
    	int FontLook = 0;
        data = new ArrayList<Map<String, Object>>();
        // With izNewFirst set and rows ordered by num, rows are added from last to first, so the
        // row with the highest num is shown on top.
        if (mainActivity.izNewFirst==true && mainActivity.wordOrder.equals("num")) {   
        	for (int i = uword.size()-1; i>=0; i--) {
        	m = new HashMap<String, Object>();
        	m.put(ATTRIBUTE_NAME_TEXT, uword.get(i));
            // Each translation shown gets a trailing newline.
            m.put(ATTRIBUTE_NAME_WORD, uperevod.get(i)+"\n");
            data.add(m);
            }
        	}
        else {
        // перебираем массивы uword и uperevod
        for (int i = 0; i < uword.size(); i++) {
            //Заполняем HashMap своими данными
            m = new HashMap<String, Object>();
            m.put(ATTRIBUTE_NAME_TEXT, uword.get(i));
            m.put(ATTRIBUTE_NAME_WORD, uperevod.get(i)+"\n");
            data.add(m);
        }
        }
        String[] from = { ATTRIBUTE_NAME_TEXT, ATTRIBUTE_NAME_WORD};
        // массив ID View-компонентов, в которые будут вставлять данные
        int[] to = { R.id.wlslovo, R.id.wlperevod };
        lvSimple = mainActivity.findViewById(R.id.lvSimple);
        // FontLook 0 to 7 selects a base, _m or _l variant, with ranges that differ per branch.
        // Example: doba true, isAntikva false and FontLook 4 gives wordlistblack_m; doba false,
        // isAntikva true and FontLook 2 gives wordlist_antikva. Other FontLook values fall to the
        // default, which in the doba antikva branch is the plain wordlistblack.
        int maylayout = R.layout.wordlist;
        if (mainActivity.doba == true) {
        	if(mainActivity.isAntikva == true) {FontLook = mainActivity.FontLook; maylayout = R.layout.wordlistblack_antikva;
            switch (FontLook) {
            
                case 0: maylayout = R.layout.wordlistblack_antikva;
                        break;
                case 1: maylayout = R.layout.wordlistblack_antikva;
                        break;
                case 2: maylayout = R.layout.wordlistblack_antikva_m;
                        break;
                case 3: maylayout = R.layout.wordlistblack_antikva_m;
                        break;
                case 4: maylayout = R.layout.wordlistblack_antikva_m;
                        break;
                case 5: maylayout = R.layout.wordlistblack_antikva_l;
                        break;
                case 6: maylayout = R.layout.wordlistblack_antikva_l;
                        break;
                case 7: maylayout = R.layout.wordlistblack_antikva_l;
                        break;
                default:  maylayout = R.layout.wordlistblack; 
                        break;
            }}
        else {FontLook = mainActivity.FontLook;maylayout = R.layout.wordlistblack; switch (FontLook) {
            case 0: maylayout = R.layout.wordlistblack;
                    break;
            case 1: maylayout = R.layout.wordlistblack;
                    break;
            case 2: maylayout = R.layout.wordlistblack;
                    break;
            case 3: maylayout = R.layout.wordlistblack_m;
                    break;
            case 4: maylayout = R.layout.wordlistblack_m;
                    break;
            case 5: maylayout = R.layout.wordlistblack_l;
                    break;
            case 6: maylayout = R.layout.wordlistblack_l;
                    break;
            case 7: maylayout = R.layout.wordlistblack_l;
                    break;
            default: maylayout = R.layout.wordlistblack; 
                    break;
        }}
        // The doba branch uses divider colour devider2 and the other branch devider; both get a
        // 1-pixel divider height below.
        ColorDrawable sage = new ColorDrawable(mainActivity.getResources().getColor(R.color.devider2));
        lvSimple.setDivider(sage);
        } else
        {
        	if(mainActivity.isAntikva == true) {System.out.println("mainActivity.isAntikva"+ mainActivity.isAntikva);FontLook = mainActivity.FontLook;maylayout = R.layout.wordlist_antikva_m; switch (FontLook) {
            case 0: maylayout = R.layout.wordlist_antikva;
                    break;
            case 1: maylayout = R.layout.wordlist_antikva;
                    break;
            case 2: maylayout = R.layout.wordlist_antikva;
                    break;
            case 3: maylayout = R.layout.wordlist_antikva_m;
                    break;
            case 4: maylayout = R.layout.wordlist_antikva_m;
                    break;
            case 5: maylayout = R.layout.wordlist_antikva_l;
                    break;
            case 6: maylayout = R.layout.wordlist_antikva_l;
                    break;
            case 7: maylayout = R.layout.wordlist_antikva_l;
                    break;
            default: maylayout = R.layout.wordlist; 
                    break;
        }}
        else {FontLook = mainActivity.FontLook;maylayout = R.layout.wordlist;switch (FontLook) {
            case 0: maylayout = R.layout.wordlist;
                    break;
            case 1: maylayout = R.layout.wordlist;
                    break;
            case 2: maylayout = R.layout.wordlist;
                    break;
            case 3: maylayout = R.layout.wordlist_m;
                    break;
            case 4: maylayout = R.layout.wordlist_m;
                    break;
            case 5: maylayout = R.layout.wordlist_l;
                    break;
            case 6: maylayout = R.layout.wordlist_l;
                    break;
            case 7: maylayout = R.layout.wordlist_l;
                    break;
            default: maylayout = R.layout.wordlist; 
                    break;
        }
        }
        ColorDrawable sage = new ColorDrawable(mainActivity.getResources().getColor(R.color.devider));
        lvSimple.setDivider(sage);
        }
   
        sAdapter = new SimpleAdapter(mainActivity, data, maylayout,
         from, to);
  
        lvSimple.setDividerHeight(1);
        // устанавливаем под список адаптер
        lvSimple.setAdapter(sAdapter);
		lvSimple.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);



        lvSimple.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 @Override
        	public void onItemClick(AdapterView<?> parent, View view,
        			int position, long id) {



        		    TextView clicked = (TextView) view
        		        .findViewById(R.id.wlslovo);
        		    String myword = clicked.getText().toString();
        		    // With izOneClick set, a tap removes the word from screen, lists and database;
        		    // otherwise the tapped word's text goes to golos.slovo and Govori(true) is
        		    // called.
        		    if (mainActivity.izOneClick==true) {

        		    	String myRuword = uword.get(position);
        		        // data is indexed by screen position, so it is removed before position is
        		        // converted to a uword index.
        		        data.remove(position);
        		        // при обратном порядке позиция в списке не совпадает с индексом в uword
        		        if (mainActivity.izNewFirst==true && mainActivity.wordOrder.equals("num")) {
        		        	// In reversed display the screen position counts from the end of
        		        	// uword: with 5 words, tapping position 0 maps to index 4.
        		        	position = uword.size()-1-position;
        		        	myRuword = uword.get(position);
        		        }
        		        uword.remove(position);
        		        
        		        uperevod.remove(position); 
        		    	// DeleteBook matches by word text and Vocablang, so every stored row with
        		    	// this word in the current language is removed.
        		    	DeleteBook(myRuword);
        		  sAdapter.notifyDataSetChanged();}                              
            else	{mainActivity.golos.slovo = myword;
        			mainActivity.golos.Govori(true);
        			
        			
              }

        		    
        		
        	}
        });

        

    	// Registers the list so long presses reach MainActivity's context-menu callbacks.
    	mainActivity.registerForContextMenu(lvSimple); // получаем оповещения о событиях в лист виу
    	}
    catch(Exception e)    {e.printStackTrace(); System.out.println("Ошибка");   	}

    	  }//WordLister
    
    public void Sorter(Boolean vozrast) {
        if (vozrast==true) { }
        
    }	
        
	/**
	 * Stores the code in Vocablang, relabels ubut2 for the ten known codes (an unknown code keeps
	 * the old label), hides VocDropdown and reloads through showUser.
	 */
	public void SetLang(String setlang) {
		
		mainActivity.Vocablang = setlang;
		
  	  switch (mainActivity.Vocablang) {
		
		case "engrus":	mainActivity.ubut2.setText(mainActivity.getString(R.string.eng_rus2)); break;
		case "engeng":	mainActivity.ubut2.setText(mainActivity.getString(R.string.eng_eng2)); break;
		case "esprus":	mainActivity.ubut2.setText(mainActivity.getString(R.string.esp_rus2)); break;
		case "frarus":	mainActivity.ubut2.setText(mainActivity.getString(R.string.fra_rus2)); break;
		case "othersit":	mainActivity.ubut2.setText(mainActivity.getString(R.string.ita_rus2)); break;
		case "othersde":	mainActivity.ubut2.setText(mainActivity.getString(R.string.deu_rus2)); break;
		case "otherspt":	mainActivity.ubut2.setText(mainActivity.getString(R.string.por_rus2)); break;
		case "othershi":	mainActivity.ubut2.setText(mainActivity.getString(R.string.hin_rus2)); break;
		case "otherscs":	mainActivity.ubut2.setText(mainActivity.getString(R.string.cze_rus2)); break;
		case "othersja":	mainActivity.ubut2.setText(mainActivity.getString(R.string.jap_rus2)); break;
		default:	break;
	 }
	mainActivity.VocDropdown.setVisibility(View.GONE);
	showUser();
}
	
	
	/**
	 * Maps a language code to its label string; an unknown code gives an empty string.
	 */
	public String LangName(String lang) {
	    
		String selLang = "";
		switch (lang) {
		
		case "engrus":	selLang = (mainActivity.getString(R.string.eng_rus2)); break;
		case "engeng":	selLang = (mainActivity.getString(R.string.eng_eng2)); break;
		case "esprus":	selLang = (mainActivity.getString(R.string.esp_rus2)); break;
		case "frarus":	selLang = (mainActivity.getString(R.string.fra_rus2)); break;
		case "othersde":	selLang = (mainActivity.getString(R.string.deu_rus2)); break;
		case "othersit":	selLang = (mainActivity.getString(R.string.ita_rus2)); break;
		case "otherspt":	selLang = (mainActivity.getString(R.string.por_rus2)); break;
		case "othershi":	selLang = (mainActivity.getString(R.string.hin_rus2)); break;
		case "otherscs":	selLang = (mainActivity.getString(R.string.cze_rus2)); break;
		case "othersja":	selLang = (mainActivity.getString(R.string.jap_rus2)); break;
		default:	break;
	 }
		return selLang;
	}
	
	/**
	 * Relabels ubut2 from the current Vocablang; showUser calls it on every refresh.
	 */
	public void LangChanger2() {
	    switch (mainActivity.Vocablang) {
			
			case "engrus":	mainActivity.ubut2.setText(mainActivity.getString(R.string.eng_rus2)); break;
			case "engeng":	mainActivity.ubut2.setText(mainActivity.getString(R.string.eng_eng2)); break;
			case "esprus":	mainActivity.ubut2.setText(mainActivity.getString(R.string.esp_rus2)); break;
			case "frarus":	mainActivity.ubut2.setText(mainActivity.getString(R.string.fra_rus2)); break;
			case "othersde":	mainActivity.ubut2.setText(mainActivity.getString(R.string.deu_rus2)); break;
			case "othersit":	mainActivity.ubut2.setText(mainActivity.getString(R.string.ita_rus2)); break;
			case "otherspt":	mainActivity.ubut2.setText(mainActivity.getString(R.string.por_rus2)); break;
			case "othershi":	mainActivity.ubut2.setText(mainActivity.getString(R.string.hin_rus2)); break;
			case "otherscs":	mainActivity.ubut2.setText(mainActivity.getString(R.string.cze_rus2)); break;
			case "othersja":	mainActivity.ubut2.setText(mainActivity.getString(R.string.jap_rus2)); break;
			default:	break;
		 }
	}
	

	/**
	 * Exports the in-memory lists, so the file holds the language last loaded by ArrayFormer, not
	 * the result of a fresh query.
	 */
	public void ExportCSV(String myformat)	 {
		File myfile;
		 final Handler handler = new Handler();
	      // Popups are closed 300 ms later on the handler's thread, whether or not the export
	      // succeeds.
	      handler.postDelayed(new Runnable() {
	    	    @Override
	    	    public void run() {
				        mainActivity.CloseAllPopups(0);
				        
				    }
     }, 300);
		if (mainActivity.checkPermissions()) {
    	// The file name is the language code, except that "others" codes become a three-letter
    	// prefix plus "rus", for example othersde gives deurus.
    	String filename = mainActivity.Vocablang;
    	switch (mainActivity.Vocablang) {
    	case "othersit": filename = "itarus"; break;
    	case "othersde":	filename = "deurus"; break;
    	case "otherspt":	filename = "porrus"; break;
    	case "othershi":	filename = "hinrus"; break;
    	case "otherscs":	filename = "czerus"; break;
    	case "othersja":	filename = "japrus"; break;
    	default:	break;
    	}
    	
    	String outputStr = "";
    	for (int i = 0; i < uword.size(); i++) {
    		// Each format first drops all line breaks from the translation. CLASSIC writes
    		// word,"translation"; TAB separates the two with a tab; TXT puts word and translation
    		// on their own lines followed by a blank line.
    		if (myformat.equals("CLASSIC")) {
    			String perevoda = uperevod.get(i).replaceAll("\n", "");
    			outputStr += uword.get(i) + ",\"" + perevoda.trim() + "\"\n";
    		}
    		if (myformat.equals("TAB")) {
    			String perevoda = uperevod.get(i).replaceAll("\n", "");
    			outputStr += uword.get(i) + "\t" + perevoda.trim() + "\n";
    		}
    		if (myformat.equals("TXT")) {
    			String perevoda = uperevod.get(i).replaceAll("\n", "");
    			outputStr += uword.get(i) + "\n" + perevoda.trim() + "\n\n";
    		}
    		// REWORD writes semicolon-separated quoted fields: every "]" closes a field and each
    		// run of three spaces becomes a field "example1". Example: word "go" with translation
    		// "[g] move   go home" becomes "go";"[g]";" move";"example1";"go home".
    		if (myformat.equals("REWORD")) {
    			String perevoda = uperevod.get(i).replaceAll("\n", "").replaceAll("]", "]\";\"")
    					.replaceAll("[ ][ ][ ]", "\";\"example1\";\"");
    			outputStr += "\"" + uword.get(i) + "\";\"" + perevoda.trim() + "\"\n";
    		}
    		if (myformat.equals("ANKIDROID")) { }
    		// LINGOQUIZ turns line breaks and semicolons into tabs and adds a tab after each "]";
    		// a translation without "]" gets an empty column after the word. Example: "a;b" gives
    		// the fields word, empty, a, b.
    		if (myformat.equals("LINGOQUIZ")) {
    			String perevoda = uperevod.get(i).replaceAll("\n", "\t").trim().replaceAll(";", "\t");
    			if (perevoda.contains("]")) {
    				outputStr += uword.get(i) + "\t" + perevoda.replaceAll("]", "]\t") + "\n";
    			}
    			else outputStr += uword.get(i) + "\t\t" + perevoda + "\n";
    		}
    	}
    	System.out.println(outputStr);
    	
    	try {
    		// TXT и REWORD пишутся в .txt, остальные форматы в .csv
    		if (!myformat.equals("TXT") && !myformat.equals("REWORD")) {
    			myfile = new File(mainActivity.topreader, filename + ".csv");
    		}
    		else myfile = new File(mainActivity.topreader, filename + ".txt");
    		// Any existing file of that name is deleted first; the writer then opens the same
    		// path, built again as a string.
    		if (myfile.exists()) myfile.delete();
    		BufferedWriter bw;
    		if (!myformat.equals("TXT") && !myformat.equals("REWORD")) {
    			// Text is written as UTF-8; the writer is closed in finally even if append fails,
    			// and the toast shows only after a successful write and close.
    			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream( mainActivity.topreader+"/"+filename+".csv"), "UTF-8"));
    		}
    		else bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream( mainActivity.topreader+"/"+filename+".txt"), "UTF-8"));
    		try {
    			bw.append(outputStr);
    		} finally {
    			bw.close();
    		}
    		toast1 = Toast.makeText(
    				mainActivity,  
    				mainActivity.getString(R.string.export), Toast.LENGTH_LONG);  
    		toast1.show();
    	}
    	catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
		}
		else {
	    	// Without storage permission nothing is written; the requested format is kept in
	    	// ExportPermission before setPermissions is called.
	    	mainActivity.ExportPermission = myformat;
	    	mainActivity.setPermissions();
		}
    }
	
	public void ImportCSV() {
	}
    
  
	/**
	 * Decides which language entries the dropdown shows: onPreExecute opens the base and hides all
	 * ten entries on the UI thread, doInBackground runs MyDicsCount for each code on that open
	 * handle, and onPostExecute closes the base and shows only entries whose code has rows. For
	 * the "others" codes the field names differ from the codes: itarus holds the result for
	 * othersit, and so on.
	 */
	class MyDicsAsin extends AsyncTask<Void, Void, Void>
    {	
		public Boolean engrus = false;
		public Boolean engeng = false;
		public Boolean frarus = false;
		public Boolean esprus = false;
		public Boolean itarus = false;
		public Boolean porrus = false;
		public Boolean deurus = false;
		public Boolean hinrus = false;
		public Boolean czerus = false;
		public Boolean japrus = false;
		
		@Override
		protected void onPreExecute() {
			OpenBase();
			mainActivity.ddEng.setVisibility(View.GONE);
			mainActivity.ddEng2.setVisibility(View.GONE);
			mainActivity.ddFra.setVisibility(View.GONE);
			mainActivity.ddEsp.setVisibility(View.GONE);
			mainActivity.ddDeu.setVisibility(View.GONE);
			mainActivity.ddIta.setVisibility(View.GONE);
			mainActivity.ddPor.setVisibility(View.GONE);
			mainActivity.ddHin.setVisibility(View.GONE);
			mainActivity.ddJap.setVisibility(View.GONE);
			mainActivity.ddCze.setVisibility(View.GONE);
			
		}
		

		@Override
		protected Void doInBackground(Void... params) {

			engrus = MyDicsCount("engrus");
			engeng = MyDicsCount("engeng");
			frarus = MyDicsCount("frarus");
			esprus = MyDicsCount("esprus");
			itarus = MyDicsCount("othersit");
			porrus = MyDicsCount("otherspt");
			deurus = MyDicsCount("othersde");
			hinrus = MyDicsCount("othershi");
			czerus = MyDicsCount("otherscs");
			japrus = MyDicsCount("othersja");

	    return null;
		} // doInBackground



		@Override  
		protected void onPostExecute(Void result)     {
		      super.onPostExecute(result);	    		
		      CloseBase(); //Закрываем базу
		      if (engrus==true) {
		    	  mainActivity.ddEng.setVisibility(View.VISIBLE);
		      }
		      
		      if (engeng==true) {
		    	  mainActivity.ddEng2.setVisibility(View.VISIBLE);
		      }
		      
		      if (frarus==true) {
		    	  mainActivity.ddFra.setVisibility(View.VISIBLE);
		      }
		      
		      if (esprus==true) {
		    	  mainActivity.ddEsp.setVisibility(View.VISIBLE);
		      }
		      
		      if (deurus==true) {
		    	  mainActivity.ddDeu.setVisibility(View.VISIBLE);
		      }
		      
		      if (itarus==true) {
		    	  mainActivity.ddIta.setVisibility(View.VISIBLE);
		      }
		      
		      if (porrus==true) {
		    	  mainActivity.ddPor.setVisibility(View.VISIBLE);
		      }
		      
		      if (hinrus==true) {
		    	  mainActivity.ddHin.setVisibility(View.VISIBLE);
		      }
		      
		      if (czerus==true) {
		    	  mainActivity.ddCze.setVisibility(View.VISIBLE);
		      }
		      
		      if (japrus==true) {
		    	  mainActivity.ddJap.setVisibility(View.VISIBLE);
		      }
			

		} // onPostExecute

        
    }	
	
		/**
		 * Loads the current language's rows with ArrayFormer off the UI thread, then on the UI
		 * thread either builds the list with WordLister or, when izSelection is set, calls
		 * KillBanner and another MainActivity method instead. A failure in ArrayFormer is printed
		 * and onPostExecute still runs.
		 */
		class Asin extends AsyncTask<Void, Void, Void>
    {
      
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
 
			
			try {
				ArrayFormer();
			}
						
			catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		} // doInBackground



		@Override  
		protected void onPostExecute(Void result)     {
		      super.onPostExecute(result);	
		      lvSimple = mainActivity.findViewById(R.id.lvSimple); 
		    if (mainActivity.izSelection==true) {
		    	mainActivity.KillBanner(); 
		    	mainActivity.zalupa2();  
		    }
		    else {
		    
			  WordLister();}

			
		} // onPostExecute

        
    }

	}
