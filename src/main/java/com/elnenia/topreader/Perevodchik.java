/*
 * Looks up dictionary translations for a tapped word and for the short phrases around it, then
 * shows the results in the reader's popup. The constructor starts BaseWorker, which opens the
 * SQLite dictionary in the background; every lookup reads that connection from mDb. PerevodStarter
 * and PerevodMultiStarter run two AsyncTasks. One runs MainPerevod on the single word; the other
 * runs Slovosochetania on neighbouring word combinations. Both tasks write into shared fields
 * (skolko, perevodGotov, vSlovar, izSlovaNet, multiNePustoy) and into mainActivity's views.
 * Proverka reveals the popup once both results have arrived. Grammar hints come from Vremena,
 * which uses the words before and after the tapped word, as collected by PredlActive from the
 * current page's sentences.
 */
package com.elnenia.topreader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Perevodchik {
	
	
	private MainActivity mainActivity;
	
	Context Context;
	
	/**
	 * Candidate phrases built by SochMaker for the most recent phrase lookup; each entry becomes
	 * one bound argument in Perevod2's OR query.
	 */
	public List<String> Sochetania;
	int SkokaSlov;
	String selection;	
	String[] selectionArgs;
	private String Dictionary;
	ArrayList<String> itogs;
	/**
	 * Counts finished lookup tasks; within this class it is only ever incremented, and Proverka
	 * treats the value 2 as both tasks for one word being done.
	 */
	public int skolko = 0;
    SingleWordPerevod singleWordPerevod;
    MultiPerevod multiPerevod;
    /**
     * Set by MultiPerevod once its phrase lookup returns non-empty text for the still-current
     * word; Proverka then makes the phrase view visible.
     */
    public Boolean multiNePustoy = false;
    String orderBy;
    String[] columns;
    ContentValues cv;
    Cursor c = null;
    Handler Preloader;
    

	/**
	 * Assigned only when BaseWorker's background work finishes; Perevod and Perevod2 query it
	 * directly.
	 */
	private SQLiteDatabase mDb;		
    private DatabaseHelper mDBHelper;
    public SQLiteDatabase mDbBooks;
    public DatabaseHelperBooks mDBHelperBooks;
    
    
    /**
     * Text of the current sentence after the tapped word, each word preceded by a space; filled by
     * PredlActive and searched by Vremena for helper words.
     */
    String Posle = "";
    ArrayList<String> Predlozh;
	/**
	 * Up to four words of the current sentence before the tapped word, with ’ replaced by ', so
	 * they can match the contraction lists exactly.
	 */
	ArrayList<String> Does;
	String neededPredl = "";
    /**
     * True when MainPerevod found no translation at all; MultiPerevod then skips auto-adding the
     * word to the user dictionary.
     */
    Boolean izSlovaNet = false;
    int ExportCur = 0;
    /**
     * Marks that a 555/888/999 reference carried an extra "++;" part, so the headword shows both
     * the tapped form and its base form.
     */
    Boolean izPluses = false;
    
    public Boolean vSlovar = false;
    /**
     * Set when a word's lookup is complete; for engrus it is set by MultiPerevod, for other
     * dictionaries by SingleWordPerevod.
     */
    public Boolean perevodGotov = false;
    ArrayList<String> PresPeftVariants;
    ArrayList<String> PastPeftVariants;
    ArrayList<String> BeenVariants;
    ArrayList<String> WasWereVariants;
    ArrayList<String> AmIsAreVariants;
    ArrayList<String> BeingVariants;
    ArrayList<String> WillBeVariants;
    ArrayList<String> SVariants;
    ArrayList<String> HelpWords;
    ArrayList<String> HelpWords2;
    ArrayList<String> JustBe;
    String Stranica = "";
    
    /**
     * Words of the current page in reading order; every index passed to the lookup methods points
     * into this list.
     */
    public List<String> pageWords = new ArrayList<>();
	
	/**
	 * Fills the auxiliary-verb and helper-word lists that Vremena matches against, then starts
	 * opening the database asynchronously. Lookups depend on mDb, which is set only after that
	 * background task has run.
	 */
	public Perevodchik(Context context, MainActivity activity){		
		
		this.mainActivity = activity;
		
		PresPeftVariants = new ArrayList<String>();
		PresPeftVariants.add("have");
		PresPeftVariants.add("has");
		PresPeftVariants.add("i've");
		PresPeftVariants.add("you've");
		PresPeftVariants.add("we've");
		PresPeftVariants.add("they've");
		// He's, she's and it's sit in both this list and AmIsAreVariants, so one contraction can
		// raise both the perfect and the am/is/are flags.
		PresPeftVariants.add("he's");    //этот уже может быть is
		PresPeftVariants.add("she's");
		PresPeftVariants.add("it's");
		PresPeftVariants.add("haven't");
		PresPeftVariants.add("hasn't");
		
		PastPeftVariants = new ArrayList<String>();
		PastPeftVariants.add("had");
		PastPeftVariants.add("hadn't");
		PastPeftVariants.add("i'd");
		PastPeftVariants.add("you'd");
		PastPeftVariants.add("he'd");
		PastPeftVariants.add("she'd");
		PastPeftVariants.add("it'd");
		PastPeftVariants.add("we'd");
		PastPeftVariants.add("you'd");
		PastPeftVariants.add("they'd");
		
		BeenVariants = new ArrayList<String>();
		BeenVariants.add("been");
		
		WasWereVariants = new ArrayList<String>();
		WasWereVariants.add("was");
		WasWereVariants.add("were");
		WasWereVariants.add("wasn't");
		WasWereVariants.add("weren't");
		
		AmIsAreVariants = new ArrayList<String>();
		AmIsAreVariants.add("am");
		AmIsAreVariants.add("is");
		AmIsAreVariants.add("are");
		AmIsAreVariants.add("i'm");
		AmIsAreVariants.add("he's");   //не только has
		AmIsAreVariants.add("she's");
		AmIsAreVariants.add("it's");
		AmIsAreVariants.add("you're");
		AmIsAreVariants.add("we're");
		AmIsAreVariants.add("they're");
		AmIsAreVariants.add("aren't");
		AmIsAreVariants.add("isn't");
		
		BeingVariants = new ArrayList<String>();
		BeingVariants.add("being");
		
		WillBeVariants = new ArrayList<String>();
		WillBeVariants.add("will");
		WillBeVariants.add("i'll");
		WillBeVariants.add("you'll");
		WillBeVariants.add("she'll");
		WillBeVariants.add("he'll");
		WillBeVariants.add("it'll");
		WillBeVariants.add("they'll");
		WillBeVariants.add("we'll");
		WillBeVariants.add("shall");
		WillBeVariants.add("won't");
		
		SVariants = new ArrayList<String>();
		SVariants.add("'s");
		
		HelpWords = new ArrayList<String>();
		HelpWords.add("never");
		HelpWords.add("ever");
		HelpWords.add("already");
		HelpWords.add("yet");
		HelpWords.add("often");
		HelpWords.add("lately");
		HelpWords.add("just");
		HelpWords.add("once");
		HelpWords.add("recently");
		HelpWords.add("before");
		HelpWords.add("today");
		HelpWords.add("this week");
		HelpWords.add("this year");
		HelpWords.add("for an hour");
		HelpWords.add("for a long time");
		HelpWords.add("since");
		// Helper words are matched as substrings of Posle, so "ince" also matches inside "since"
		// and "for" would match inside "before".
		HelpWords.add("ince");
		
		HelpWords2 = new ArrayList<String>();
		HelpWords2.add("lately");
		HelpWords2.add("recently");
		HelpWords2.add("since");
		HelpWords2.add("for");
		HelpWords2.add("while");
		
		JustBe = new ArrayList<String>();
		JustBe.add("be");
		
		Context = context;
		new BaseWorker().execute();

	}
	
	/**
	 * Returns a two-item list: the headword line to display and the translation text with any
	 * grammar hint. It first collects the sentence context, then looks up the lowercased word,
	 * trimming up to three trailing letters if needed. It then follows a numeric-prefix reference
	 * to another word form and picks a display case from the outcome. When mainActivity.izOthers
	 * is true, it skips the lookup and returns the word with an empty translation.
	 */
	public ArrayList<String> MainPerevod(final String slovoMaxus, int index, String Dictionary){
		
		// Must run before Vremena, which reads the Does and Posle lists filled here.
		PredlActive(index);
		
		vSlovar = false;
		perevodGotov = false;
		
		itogs = new  ArrayList<String>();
		
		String slovo = slovoMaxus.toLowerCase();
		
		this.Dictionary = Dictionary;
						
		String perevod3 = "";
		String sokr = "";
		int numberSokr = 0;
		
		String dobavka = "";
		
		int ScladS0 = slovo.length();
		
		System.out.println("mainActivity.izOthers="+mainActivity.izOthers);
		
		if(mainActivity.izOthers == false){
				
			perevod3 = Perevod(slovo);           
			
			int ScladS = perevod3.length();
			
			String Results = "";
						
			if (!perevod3.equals("")) Results = "EST-PEREVOD";         
			
			// Only words longer than three characters are trimmed, so cutting three letters always
			// leaves at least one. For example, "walked" tries "walke" and then "walk".
			if(perevod3.equals("") && ScladS0 > 3){                          //если в переводчике нет этого слова
				
				sokr = slovo.substring(0, ScladS0-1);
				perevod3 = Perevod(sokr);
				
				if(perevod3.equals("")){                         //если все равно нет, поробуем отрезать побольше букв
					sokr = slovo.substring(0, ScladS0-2);
					perevod3 = Perevod(sokr);
				}
				if(perevod3.equals("")){ 						 //если все равно нет, поробуем отрезать еще больше букв
					sokr = slovo.substring(0, ScladS0-3);
					perevod3 = Perevod(sokr);
				}	
				
				if(!perevod3.equals("")) Results = "EST-PEREVOD-POSLE-USECHKI";
	            
				ScladS = perevod3.length();
			}
			
			izPluses = false;
			
			// In engrus, a translation that starts with 777, 555, 888 or 999 is a reference to
			// another entry, and the rest of the string names that entry. trippl is taken once,
			// before any branch rewrites perevod3, so at most one of the four branches runs.
			if(ScladS>3 && !perevod3.equals("") && Dictionary.equals("engrus")){             //перевод с кодом 777/555/888/999 отсылает к другой форме слова
				
				String trippl = perevod3.substring(0, 3);  
				
				if(trippl.equals("777")){
					
					sokr = perevod3.substring(3, perevod3.length());
					perevod3 = Perevod(sokr);
					Results =  "EST-PEREVOD-777";
				}	
				
				if(trippl.equals("555")){    						
					
					sokr = perevod3.substring(3, perevod3.length());
					
					// For a payload such as "go++;went", the last '+' is at 3. dobavka becomes
					// ";went " (the text after it plus a space), and sokr becomes "go", because
					// the cut at numberSokr-1 also drops the first '+'.
					if(sokr.contains("++;")){
						izPluses = true;
						numberSokr = sokr.lastIndexOf("+");
						sokr = sokr.substring(numberSokr+1, sokr.length());
						dobavka = sokr+" ";
						sokr = perevod3.substring(3, perevod3.length());
						numberSokr = sokr.lastIndexOf("+");
						sokr = sokr.substring(0, numberSokr-1);
					}
					perevod3 = Perevod(sokr);			
					Results = "EST-PEREVOD-555";
				}	
				
				if(trippl.equals("888")){
					
					sokr = perevod3.substring(3, perevod3.length());
					
					if(sokr.contains("++;")){
						izPluses = true;						
						numberSokr = sokr.lastIndexOf("+");						
						sokr = sokr.substring(numberSokr+1, sokr.length());						
						dobavka = sokr+" ";
						sokr = perevod3.substring(3, perevod3.length());
						numberSokr = sokr.lastIndexOf("+");
						sokr = sokr.substring(0, numberSokr-1);
					}	
					perevod3 = Perevod(sokr);
					Results = "EST-PEREVOD-888";
				}	
				
				if(trippl.equals("999")){
					
					sokr = perevod3.substring(3, perevod3.length());
					
					if(sokr.contains("++;")){
						izPluses = true;						
						numberSokr = sokr.lastIndexOf("+");						
						sokr = sokr.substring(numberSokr+1, sokr.length());						
						dobavka = sokr+" ";
						sokr = perevod3.substring(3, perevod3.length());
						numberSokr = sokr.lastIndexOf("+");
						sokr = sokr.substring(0, numberSokr-1);
					}
					perevod3 = Perevod(sokr);
					Results = "EST-PEREVOD-999";
				}	
				
				// The reference resolved to nothing. With a dobavka this maps to case 6 below.
				// Without one, the result string matches no switch case, so Resultss stays -1 and
				// the headword stays empty.
				if(perevod3.equals("")){            
					if(!dobavka.equals("")){
						Results = "NE-HVATAET-PEREVODA-555-777-888-999-NO-EST-DOBAVKA";
					}
					else{
						Results = "NE-HVATAET-PEREVODA-555-777-888-999";
					}	
				}	
			}			
		    
			String YaPerevod = "";	
			String DopText = "";
			String DopYazyki = "";
			izSlovaNet = false;
			
			int Resultss = -1;
			
			// Maps the outcome string to a small number. Cases 3 to 5 pass the reference code on
			// to Vremena for a tense hint; case 7 is the empty string, meaning nothing was found
			// at all.
			switch(Results) {
		         case "EST-PEREVOD":
		        	 Resultss = 0; break; 
		         case "EST-PEREVOD-POSLE-USECHKI":
		        	 Resultss = 1; break;
		         case "EST-PEREVOD-777":
		        	 Resultss = 2; break;
		         case "EST-PEREVOD-555":
		        	 Resultss = 3; break;
		         case "EST-PEREVOD-888":
		        	 Resultss = 4; break;
		         case "EST-PEREVOD-999":
		        	 Resultss = 5; break;	         
		         case "NE-HVATAET-PEREVODA-555-777-888-999-NO-EST-DOBAVKA":
		        	 Resultss = 6; break;	         
		         case "":
		        	 Resultss = 7; break;
                 
		      } 	
			
			switch(Resultss) {
	         case 0:
	        	 YaPerevod = slovo;    
	        	 break;
	         case 1:
	        	 YaPerevod = this.Context.getString(R.string.maybe)+" "+sokr;  
	        	 break;  
	         case 2:
	        	 YaPerevod = this.Context.getString(R.string.maybe)+" "+sokr;  
	        	 break;
	         case 3:
	        	 DopText = Vremena(index, 555);
	        	 if(izPluses==true){
	        		 YaPerevod = slovo+", "+sokr;
	        	 }else{
	        	     YaPerevod = this.Context.getString(R.string.maybe)+" "+sokr; 
	        	 }	
	        	 break;
	         case 4:
	        	 DopText = Vremena(index, 888); 
	        	 if(izPluses==true){
	        		 YaPerevod = slovo+", "+sokr;
	        	 }else{
	        	     YaPerevod = this.Context.getString(R.string.maybe)+" "+sokr; 
	        	 }	
	        	 break;	
	         case 5:
	        	 DopText = Vremena(index, 999);     
	        	 if(izPluses==true){
	        		 YaPerevod = slovo+", "+sokr;
	        	 }else{
	        	     YaPerevod = this.Context.getString(R.string.maybe)+" "+sokr; 
	        	 }	
	        	 break;		
	         case 6:
	        	 int pl555len = dobavka.length();
		         // Drops the first character of the extra text, such as the ';' in ";went ",
		         // before it is appended to the translation.
		         dobavka = dobavka.substring(1, pl555len);
		         YaPerevod = slovo;
	        	 break;
	         case 7:
	        	 izSlovaNet = true;
	        	 
	           	 // For a missing word, the message names the language pair; engeng uses its own
	           	 // "no definition" text instead.
	           	 DopYazyki = this.Context.getString(R.string.eng_rus2);
	           	 if (Dictionary.equals("esprus")) DopYazyki = this.Context.getString(R.string.esp_rus2);
	           	 if (Dictionary.equals("frarus")) DopYazyki = this.Context.getString(R.string.fra_rus2);
	           	 
	           	 perevod3 = this.Context.getString(R.string.notrans)+" ("+DopYazyki+")";
	           	 
	           	 if (Dictionary.equals("engeng")) perevod3 = this.Context.getString(R.string.nodef);
	           	 
	           	 YaPerevod = slovo;
	        	 break;
	        }
			
			
			// The user dictionary records the base form that actually produced the translation
			// (the trimmed or referenced word) when there is one, otherwise the tapped word.
			if(!Results.equals("")){
				if(!sokr.equals("")){
					mainActivity.userDict.slovo = sokr;
				}	
				else{
					mainActivity.userDict.slovo = slovo;
				}	
			}	
	       				
			itogs.add(YaPerevod); 
			// The second item joins the translation, any extra word form and the tense hint;
			// SingleWordPerevod later splits it on ';'.
			itogs.add(perevod3+dobavka.trim()+DopText);
			
			mainActivity.userDict.perevodSlova = perevod3;
			
		}
		else{
			
			itogs.add(slovo); 
			itogs.add("");
		}
				
		return itogs;

	}
	
	/**
	 * Returns true if any string in SutVremeni equals any word in Do. The break only leaves the
	 * inner loop, so later list entries are still compared, but the result cannot change back to
	 * false.
	 */
	public Boolean SutVremeni(ArrayList<String> Do, ArrayList<String> SutVremeni, int index){
		
		Boolean itog = false;
		
		for(int i = 0; i < SutVremeni.size(); i++){
			for(int j = 0; j < Do.size(); j++){	
				if(SutVremeni.get(i).equals(Do.get(j))) {
					itog = true;
					break;
				}		
			}	
		}
		
		return itog;
		
	}	
	
	/**
	 * Returns true as soon as any list entry occurs anywhere inside Do as a substring.
	 */
	public Boolean SutVremeni2(String Do, ArrayList<String> SutVremeni){
		
		Boolean itog = false;
		
		for(int i = 0; i < SutVremeni.size(); i++){
				
			if(!(Do.indexOf(SutVremeni.get(i))==-1)) {
					itog = true;
					break;
			}		
				
		}	
		
		return itog;
		
	}
	
	/**
	 * Builds grammar-hint text for a word that a 555/888 (form) or 999 (continuous) code pointed
	 * to. It matches auxiliary lists against the preceding words in Does and helper words against
	 * Posle. Each matching pattern appends a localized explanation, with the word framed by spaces
	 * in dor. If nothing matches, it adds a default hint; for 999 that happens only when the word
	 * ends in "ing". Other codes return an empty string.
	 */
	public String  Vremena(int index, int Resultss){
		
		String DopText = "";
		
		// Needs a valid index into pageWords; an index out of range throws here.
		String dor = " "+pageWords.get(index)+" ";
		
		Boolean PresPerfect = false;
		Boolean PastPerfect = false;
		Boolean WasWere = false;
		Boolean AmIsAre = false;
		Boolean Been = false;
		Boolean Being = false;
		Boolean WillBe = false;
		Boolean S = false;
		Boolean BeBe = false;
		
		Boolean ContContForms = false;
		
		if(Resultss==555 || Resultss==888){
			
			PresPerfect = SutVremeni(Does, PresPeftVariants, index);
			PastPerfect = SutVremeni(Does, PastPeftVariants, index);
			WasWere = SutVremeni(Does, WasWereVariants, index);
			AmIsAre = SutVremeni(Does, AmIsAreVariants, index);
			Been = SutVremeni(Does, BeenVariants, index);
			Being = SutVremeni(Does, BeingVariants, index);
			WillBe = SutVremeni(Does, WillBeVariants, index);
			S = SutVremeni(Does, SVariants, index);                   //"'s"
			ContContForms = SutVremeni2(Posle, HelpWords);
			BeBe = SutVremeni(Does, JustBe, index);
			
			if(WillBe){
				
				if(BeBe){
					DopText = this.Context.getString(R.string.modalwillbe)+dor+this.Context.getString(R.string.willbe);
				}
				
				if(PresPerfect){
					DopText = DopText+this.Context.getString(R.string.modalwillHasHave)+dor+this.Context.getString(R.string.willHasHave);
				}			
					
				if(PresPerfect && Been){
					DopText = DopText+this.Context.getString(R.string.modalwillhavebeen)+dor+this.Context.getString(R.string.willhavebeen);
				}
						
			}	
			
			if(AmIsAre){
				
				DopText = DopText+this.Context.getString(R.string.modalamisare)+dor+this.Context.getString(R.string.amisare);		
				
				if(Being){
					DopText = DopText+this.Context.getString(R.string.modalamisarebeing)+dor+this.Context.getString(R.string.amisarebeing);
				}		
			}	
			
			if(WasWere){
				
				DopText = DopText+this.Context.getString(R.string.modalwaswere)+dor+this.Context.getString(R.string.waswere);
				
				if(Being){
					DopText = DopText+this.Context.getString(R.string.modalwaswerebeing)+dor+this.Context.getString(R.string.waswerebeing);
				}
			}
					
			if(PresPerfect){
				DopText = DopText+this.Context.getString(R.string.modalpresperf)+dor+this.Context.getString(R.string.presperf);
				
				if(Been){
					DopText = DopText+this.Context.getString(R.string.modalpassive)+dor+this.Context.getString(R.string.passive);
				}	
			}
					
			if(PastPerfect){
				
				DopText = DopText+this.Context.getString(R.string.modalpastperf)+dor+this.Context.getString(R.string.pastperf);
				
				if(Been){
					DopText = DopText+this.Context.getString(R.string.modalpastpassive)+dor+this.Context.getString(R.string.pastpassive);
				}	
			}
						
			
			// This replaces any text built above rather than appending to it. For example, with
			// "he's done it since", "he's" sets both PresPerfect and AmIsAre, and "since" in Posle
			// sets ContContForms, so only the present-perfect hint is kept.
			if(PresPerfect && AmIsAre && ContContForms){
				DopText = this.Context.getString(R.string.modalpresperf)+dor+this.Context.getString(R.string.presperf);
			}			
					
						
			if(DopText.equals("")){	
				
				if(Resultss==555){	
					DopText = this.Context.getString(R.string.nomodal)+dor.trim()+this.Context.getString(R.string.form555default);
				}
				
				else{
					DopText = this.Context.getString(R.string.nomodal)+dor.trim()+this.Context.getString(R.string.form888default);
				}	
				
			}	
			
		}
		
		//Форма Continuous
		if(Resultss==999){		
			
			PresPerfect = SutVremeni(Does, PresPeftVariants, index);
			PastPerfect = SutVremeni(Does, PastPeftVariants, index);
			WasWere = SutVremeni(Does, WasWereVariants, index);
			AmIsAre = SutVremeni(Does, AmIsAreVariants, index);
			Been = SutVremeni(Does, BeenVariants, index);
			Being = SutVremeni(Does, BeingVariants, index);
			WillBe = SutVremeni(Does, WillBeVariants, index);
			S = SutVremeni(Does, SVariants, index);
			ContContForms = SutVremeni2(Posle, HelpWords);
			BeBe = SutVremeni(Does, JustBe, index);
			
			if(WillBe){
				
				if(BeBe){
					DopText = DopText+this.Context.getString(R.string.willbeingmodal)+dor+this.Context.getString(R.string.willbeing);
				}	 	
				
				if(Been && PresPerfect){
					DopText = DopText+this.Context.getString(R.string.modalwillhavebeen)+dor+this.Context.getString(R.string.willhavebeening);  
				} 	
				
				if(Being && Been && PresPerfect){
					DopText = DopText+this.Context.getString(R.string.willperfectcontpassivemodal)+dor+this.Context.getString(R.string.willperfectcontpassiv);
				}	
						
			}	
			
			if(AmIsAre){
				DopText = DopText+this.Context.getString(R.string.amisareingmodal)+dor+this.Context.getString(R.string.amisareing);
			}	
			
			
			if(WasWere){
				DopText = DopText+this.Context.getString(R.string.waswereingmodal)+dor+this.Context.getString(R.string.waswereing);
			}	
					
			if(PresPerfect && Been){
				DopText = DopText+this.Context.getString(R.string.presperfcontmodal)+dor+this.Context.getString(R.string.presperfcont);
			}	
					
			if(PastPerfect && Been){
				DopText = DopText+this.Context.getString(R.string.pastperfcontmodal)+dor+this.Context.getString(R.string.pastperfcont);
			}	
			
			// Covers a passive continuous reading where "'s" appears on its own before the word,
			// as no present-perfect or am/is/are form did.
			if(!PresPerfect && !AmIsAre && S && ContContForms && Been){
				DopText = DopText+this.Context.getString(R.string.modalpassive)+dor+this.Context.getString(R.string.presperfcont);
			}	
			
			if(DopText.equals("") && dor.trim().endsWith("ing")){	
				DopText = this.Context.getString(R.string.nomodal)+dor.trim()+this.Context.getString(R.string.form999default);
			}	
			
		}
		
		return DopText;
	}
	
	/**
	 * Builds up to five phrases around the word: with the next word, the previous word, the next
	 * two, the previous two, and one on each side. All are then looked up in a single query. For
	 * index 0 on a three-word page, only the two forward phrases exist, so the selection holds two
	 * placeholders.
	 */
	public String SochMaker(String slovo, int index, String Dictionary){
		
		String strpred = " ";
		int SlozSlova = 0;
		String itog = "";
		this.Dictionary = Dictionary;
		
		SkokaSlov = pageWords.size();
		
		Sochetania = new ArrayList<String>();
		
		if(index<SkokaSlov-1) Sochetania.add(slovo + strpred + pageWords.get(index + 1));	
		if(index>0) Sochetania.add(pageWords.get(index-1) + strpred + slovo);     
		if(index<SkokaSlov-2) Sochetania.add(slovo + strpred + pageWords.get(index + 1) + strpred + pageWords.get(index + 2));
		if(index>1) Sochetania.add(pageWords.get(index-2) + strpred + pageWords.get(index-1) + strpred + slovo);
		if(index>0 && index<SkokaSlov-1) Sochetania.add(pageWords.get(index - 1) + strpred + slovo + strpred + pageWords.get(index + 1));
		
		SlozSlova = Sochetania.size(); 
		
		String[] args = new String[0];
		String[] VariantSochetaniy = Sochetania.toArray(args);
		String selection = "word = ?";
		
		// Adds one "OR word = ?" for each candidate after the first, so the number of placeholders
		// always equals the number of args passed to Perevod2.
		if(SlozSlova>1){
			for(int i = 0; i < SlozSlova-1; i++){
		        selection = selection + " OR word = ?"; 
			}	
		}	
		
		itog = Perevod2(selection, VariantSochetaniy);
		return itog;
	}
	
	/**
	 * Lowercases the word so it matches the stored phrase keys, then delegates to SochMaker.
	 */
	public String Slovosochetania(String slovo, int index, String Dictionary){
		
		slovo = slovo.toLowerCase();
		
		return SochMaker(slovo, index, Dictionary);
	}
	
	/**
	 * Queries the table named by this.Dictionary for an exact match and returns the trimmed
	 * translation, or "" when no row exists. The column set and the transcription prefix depend on
	 * mainActivity.Dictionary, which is read separately from this.Dictionary.
	 */
	public String Perevod(String slovo) {
		String dictionpler = "";		
		
		cv=new ContentValues();
		
		if (mainActivity.Dictionary.equals("engrus")){
			columns=new String[]{"perevod", "trans"};
		}
		else{
			columns=new String[]{"perevod"};
		}		
		
		selection= "word = ?";	
			
		orderBy="word";
				
		selectionArgs=new String[]{slovo};
		
		try {
			c = mDb.query(Dictionary, columns, selection, selectionArgs, null, null, null);
						
			if (c != null) {
			    if (c.moveToFirst()) {
			    		int pclm = c.getColumnIndex("perevod");
		    			int trans = c.getColumnIndex("trans");				    	
					    do {
					    	
					    	String perevod = c.getString(pclm);
					    	
					    	// остаётся только перевод из последней найденной строки
					    	if(mainActivity.Dictionary.equals("engrus") && mainActivity.izTrans){
					    		String transKriptor = c.getString(trans);	
						    	if(transKriptor!=null && !transKriptor.equals("")){
						    		// With transcription enabled, the result is the transcription
						    		// in square brackets, a newline, then the translation.
						    		dictionpler = "".concat("["+transKriptor+"]"+"\n"+perevod);
						    	}	
						    	else{
						    		dictionpler = "".concat(perevod);
						    	}
					    	}
					    	else{
					    		dictionpler = "".concat(perevod);
					    	}	

				    		if (dictionpler==null){
				    			dictionpler = "";
					    	}	
					    } while (c.moveToNext());
				   }
			    c.close();
			 }
			 else
				 Log.d("888", "Cursor is null");
			
			TimeUnit.SECONDS.sleep(0);
		}
		catch (InterruptedException e){
            e.printStackTrace();
		}		
		
		// In engeng entries, '}' separates definitions; each one becomes a blank-line break.
		if(Dictionary.equals("engeng")) dictionpler = dictionpler.replaceAll("[}]", "\n\n");
		
		dictionpler = dictionpler.trim();
		
		return dictionpler;
		
	}
	
	/**
	 * Runs the OR query built by SochMaker and joins every matching row as "phrase—translation"
	 * followed by a blank line. The engrus dictionary keeps its phrases in a separate engrussents
	 * table. It returns "" when nothing matches.
	 */
	public String Perevod2(String SelectorStr, String[] SelectorArr) {
		
		String dictionpler = "";
		
		cv=new ContentValues();
		columns=new String[]{"word", "perevod"};
			 	
		selection = SelectorStr;
		
		orderBy="word";
				
		selectionArgs=SelectorArr;
		
		String TabN = Dictionary;
		if (Dictionary.equals("engrus")) TabN = "engrussents";
		
		try {
			c = mDb.query(TabN, columns, selection, selectionArgs, null, null, null);
			
			if (c != null) {
			    if (c.moveToFirst()) {		    			
			    	do {
						String columnNames[] = c.getColumnNames();        
				    	// g tells the first column (word), which gets the dash, from the second
				    	// (perevod), which gets the blank line; this depends on the column order
				    	// in columns.
				    	int g = 1;
				        for (String columnName : columnNames) {   				       
				        			Log.d("zahod", "zahod");
				        			if(g==1){
				        				g++;
				        				dictionpler = dictionpler.concat(c.getString(c.getColumnIndex(columnName)))+"—";
				        			}	
				        			else{
				        				dictionpler = dictionpler.concat(c.getString(c.getColumnIndex(columnName)))+"\n"+"\n";
				        			}	                
				        }
				        Log.d("shitso----", dictionpler);
				    } while (c.moveToNext());
				   }
			    c.close();
			 }
			 else
				 Log.d("888", "Cursor is null");
			
			TimeUnit.SECONDS.sleep(0);
		}
		catch (InterruptedException e){
            e.printStackTrace();
		}		
		
		dictionpler = dictionpler.trim();
		
		return dictionpler;
	}

	/**
	 * Starts the single-word task, which shows the popup and fills wtrans0 and wtrans.
	 */
	public void PerevodStarter(String slovo, int index, String Dictionary){
		
		singleWordPerevod = new SingleWordPerevod(slovo.toString(), index, Dictionary);
		singleWordPerevod.execute();
		
	}
	
	/**
	 * Starts the phrase task. WordSerialNumber is captured so the task can discard its result if
	 * another word has been tapped since.
	 */
	public void PerevodMultiStarter(String slovo, int index, String Dictionary, int WordSerialNumber){
		
		multiPerevod = new MultiPerevod(slovo, index, Dictionary, WordSerialNumber);
		multiPerevod.execute();
		
	}
	
    /**
     * Translates one tapped word off the main thread and updates the popup views. It also bumps
     * mainActivity.WordSerialNumber, which MultiPerevod compares against its own value. The word
     * "zzz6912" is handled as a special case that skips the view setup and hides the popup after
     * 100 ms.
     */
    class SingleWordPerevod extends AsyncTask<Void, Void, Void> {
    	
    	ArrayList<String> itogs;
    	String slovo = "";
    	int index = 0;
    	String itog = "";
    	String Dictionary = "engrus";
    	  	
        public SingleWordPerevod(String slovo, int index, String Dictionary){
        	mainActivity.golos.slovo = slovo;
        	this.Dictionary = Dictionary;
        	this.slovo = slovo;
        	this.index = index;
        }

	    @Override
        protected void onPreExecute() {
	        super.onPreExecute();
	        
			mainActivity.userDict.perevodSochetaniy = "";
	        
	        itogs = new  ArrayList<String>();
	        
	        if(!slovo.equals("zzz6912")){
	        	
	        	if (mainActivity.autoSound){
		 			
		 			mainActivity.golos.Govori(false);
		 			
		 		}
	        	
	        	if (mainActivity.izShiza){
		 			mainActivity.PereDopHolder2.setVisibility(View.VISIBLE);
		 		}
		 		else{
		 			mainActivity.PereDopHolder.setVisibility(View.VISIBLE);
		 		}	
	        	
	        	if (mainActivity.izSomeOnline){
	        		
		 			mainActivity.YaPredHolder.setVisibility(View.VISIBLE);
		 			mainActivity.YaPredHolder2.setVisibility(View.VISIBLE);
		 			mainActivity.zelTrans.setVisibility(View.VISIBLE);
		 		}
		 		else{
		 			mainActivity.YaPredHolder.setVisibility(View.GONE);
		 			mainActivity.YaPredHolder2.setVisibility(View.GONE);
		 			mainActivity.zelTrans.setVisibility(View.GONE);
		 		}
	        	
	        	System.out.println("Должен быть видим!");
	        	
	        	if(mainActivity.Dictionary.equals("engeng")){
	        		mainActivity.engengHolder.setVisibility(View.VISIBLE);
	        		mainActivity.oxfordHolder.setVisibility(View.VISIBLE);
	        		mainActivity.engengHolder2.setVisibility(View.VISIBLE);
	        		mainActivity.oxfordHolder2.setVisibility(View.VISIBLE);
	        	}	
	        	else{
	        		if(mainActivity.odinraz == false) {
	         			mainActivity.engengHolder.setVisibility(View.GONE);
	         			mainActivity.oxfordHolder.setVisibility(View.GONE);
	         			mainActivity.engengHolder2.setVisibility(View.GONE);
	         			mainActivity.oxfordHolder2.setVisibility(View.GONE);
	         		}	
	        	}	

	        mainActivity.wtrans2.setVisibility(View.GONE);
	        
	        if(mainActivity.Dictionary.equals("esprus")||mainActivity.Dictionary.equals("frarus")){
	        	
	        	// For esprus and frarus, a word whose second character is an apostrophe loses its
	        	// first two characters. For example, "l'homme" becomes "homme", which is then
	        	// looked up. mainActivity.golos.slovo was already set with the unstripped word.
	        	if(slovo.length() > 3){
	        		String artikl = slovo.substring(1, 2);
	        		
	        		System.out.println("art="+artikl);
	        		
	 	        	if(artikl.equals("'")||artikl.equals("’")||artikl.equals("ʼ")){
		        		int dot = 2;
		        		slovo = slovo.substring(dot);
		        	}	
	        	}
	        }	
	        
	        mainActivity.wtrans.setText("");   
	        mainActivity.wtrans2.setText("");
	        
	        } 
	        
	        // Each single-word lookup advances the serial number, so older phrase tasks no longer
	        // match and their results are dropped.
	        mainActivity.WordSerialNumber++;   
	        
	    }
	
	    @Override
	    protected Void doInBackground(Void... voids) {                               
	
	    	// If MainPerevod throws, itogs is still the list created in onPreExecute, so the error
	    	// lines added here become items 0 and 1 for onPostExecute.
	    	try{
	    		itogs = MainPerevod(slovo, index, Dictionary);            
	    	}
	    	catch(Exception e){           		
					e.printStackTrace();             
	        			
	        			itogs.add("Ошибка перевода");
	        			itogs.add("Вышлите скриншот на почту разработчика - support@mail.example");
	    	}	
	        return null;
	                
	    }

		@Override
		protected void onPostExecute(Void aVoid) {
	        super.onPostExecute(aVoid);	 
	        
	        skolko++;
	        
	        String origInit = itogs.get(1);	        
	        
	        // Rejoins the ';'-separated meanings with ", " and puts ";" plus a blank line after
	        // every fourth meaning. For example, "a;b;c;d;e;f" becomes "a, b, c, d;" followed by a
	        // blank line and "e, f". For engeng the limit is 9999 and the separator is ", ", so no
	        // break is inserted there.
	        String Perevody[] = TextUtils.split(origInit, ";");
	        
	        String dobavka = ";\n\n";
	        if(mainActivity.Dictionary.equals("engeng")) dobavka = ", ";
	        
	        int ShetikCC = 3;
	        if(mainActivity.Dictionary.equals("engeng")) ShetikCC = 9999;
	        
	        String upgradInit = "";
	        int Shetik = 0;
	        
	        for(int i = 0; i<  Perevody.length; i++){		        	
	        	
	        	Shetik++;
	        	
	        	String zpt = ", ";		        			        	
	 		   	
	        	if(Shetik>ShetikCC && i <  Perevody.length-1){
	        		Shetik = 0;        		
			   		zpt = dobavka;
	        	}	
	        	
			   	if(i ==  Perevody.length-1){
			   		zpt = "";
			   	} 
				   	
		   		String v4to = Perevody[i].trim()+zpt;		   		
		   		upgradInit += v4to;
	        }	        	
		   	
		   	
	        mainActivity.wtrans0.setText(itogs.get(0)); 
	        mainActivity.wtrans.setText(upgradInit); 
	        
	        mainActivity.isPopup = true; 
	        
	        // odinraz forces a single lookup with another dictionary; after it is shown, the
	        // dictionary switches back to engeng.
	        if(mainActivity.odinraz == true){
	        	mainActivity.odinraz = false;
	        	mainActivity.Dictionary = "engeng";
	        }	
	        
	        Proverka();
	        
	        if(slovo.equals("zzz6912")){
	        	mainActivity.AutoHider(100);
	        }	
	        else{
				if(mainActivity.autohide == true){
					mainActivity.AutoHider(3200);       
				}	
			}	
	       
	        // For engrus, saving the word and marking it ready are left to MultiPerevod, which
	        // finishes with the phrase result.
	        if(!mainActivity.Dictionary.equals("engrus")){
	        	perevodGotov = true;
		        if(vSlovar == true) {	
		        	mainActivity.userDict.WritteWord(); 
		        	vSlovar = false;
	        	}
	        }	
	        
		}
		
    }
    
    /**
     * Looks up the phrases around a word off the main thread. It shows them only if the result is
     * non-empty and no newer word has been tapped. It then marks the lookup as done and may save
     * the word to the user dictionary.
     */
    class MultiPerevod extends AsyncTask<Void, Void, Void> {
    	
    	int WordSerialNumber0 = 0;   
	    String rezult = "";
	    String slovo = "";  
	    int index = 0;    
	    String itog = "";
	    String Dictionary = "engrus";   
	    
    	public MultiPerevod(String slovo, int index, String Dictionary, int WordSerialNumber){
    		    		
    		this.Dictionary = Dictionary;  
    		this.slovo = slovo;  
    		this.index = index;    		
    		WordSerialNumber0 = WordSerialNumber;
    		// Clears the stored phrase translation while the new lookup is created, so an old
    		// phrase cannot be saved with the new word.
    		mainActivity.userDict.perevodSochetaniy = rezult;
    		
    	}   	

	    @Override
        protected void onPreExecute() {
	        
	        multiNePustoy = false;	
	        
	        mainActivity.wtrans2.setVisibility(View.GONE);
	        
	    }
	
	    @Override
	    protected Void doInBackground(Void... voids) {                               
	
	    	try{
	    		rezult = Slovosochetania(slovo, index, Dictionary);            
	    	}
	    	catch(Exception e){           			
	    		rezult = "";
				e.printStackTrace();	 				       			 
	    	}	
	    	
	        return null;
	                
	    }

		@Override
		protected void onPostExecute(Void aVoid) {
	        super.onPostExecute(aVoid);
	        
	        skolko++;
	        
	        if(!rezult.equals("") && WordSerialNumber0 == mainActivity.WordSerialNumber){
	        	
	        	mainActivity.userDict.perevodSochetaniy = rezult; 
	        	mainActivity.wtrans2.setText(rezult);			
				multiNePustoy = true;
	        	
			}	
	        
	        perevodGotov = true;
	        
	        Proverka();
	        
	        // && binds tighter than ||, so the word is saved when vSlovar is set, or when auto-add
	        // is on and a translation was found. The 900 ms delay runs on the main thread through
	        // a Handler.
	        if(vSlovar == true || mainActivity.izAutoAdd && !izSlovaNet) { 
	        	
	        		new Handler().postDelayed(new Runnable() {
	        			
			    		@Override
			    		public void run() 
			    		{
			    			mainActivity.userDict.WritteWord(); //добавим слово в словарь, переведя его						
			    			vSlovar = false;
			    		}
			    		
			    	}, 900);	
	        		
	        	}
	        
		}
	
    }
    
    /**
     * Reveals the translation popup. For engrus and engeng it waits until skolko reaches exactly
     * 2, meaning both lookup tasks have finished. Other dictionaries show it whenever izOthers is
     * false. The slide-in animation plays unless izNoBackTap is set.
     */
    public void Proverka(){
        
        if (mainActivity.izOthers == false){	
        	
        	mainActivity.wtrans.setVisibility(View.VISIBLE); 
        	
        	if (mainActivity.izChooseYandex){
        		
        		if (mainActivity.Dictionary.equals("engeng")){
        			
        		   
        		}	
       		}
	        
       }	
       
       if(mainActivity.Dictionary.equals("engrus") || mainActivity.Dictionary.equals("engeng")){
    	   if (skolko==2) {
    		   if(multiNePustoy == true) mainActivity.wtrans2.setVisibility(View.VISIBLE);
    		   	
    		   	mainActivity.wtransHolder.setVisibility(View.VISIBLE);
    			if(!mainActivity.izNoBackTap) mainActivity.wtransHolder.startAnimation(mainActivity.TransPopAnim);

    	   }
       }
       else{
    	   if (mainActivity.izOthers == false){        		  	   
    		   mainActivity.wtransHolder.setVisibility(View.VISIBLE);
    		   if(!mainActivity.izNoBackTap) mainActivity.wtransHolder.startAnimation(mainActivity.TransPopAnim);	       
	       }	
       }
    }	   
	
	
 /**
  * Opens the dictionary database off the main thread. updateDataBase runs before the readable
  * connection is taken, and only then is mDb assigned.
  */
 class BaseWorker extends AsyncTask<Void, Integer, Void> {         	
	    
	    public BaseWorker(){
	    	
			
	    }
	    
	    @Override
	    protected void onPreExecute() {
			
			
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	    	
	    	mDBHelper = new DatabaseHelper(Context, "vseslovari.db");          
	        
	        try {
	            mDBHelper.updateDataBase();
	        } catch (IOException mIOException) {
	            // An IOException from updating the database becomes an Error, which is not caught
	            // by the Exception handlers in the lookup tasks.
	            throw new Error("UnableToUpdateDatabase");
	        }
	        
	        try {
	            mDb = mDBHelper.getReadableDatabase();          
	        } catch (SQLException mSQLException) {
	            throw mSQLException;
	        }
	    	
	        return null;
	    }
	
	    
	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	    }
 }
	
	
	/**
	 * Finds the sentence containing word index by adding up each sentence's word count. From that
	 * sentence it fills Does with up to four preceding words and Posle with the words that follow.
	 * Take sentences of 6 and 8 words and index 12. The second sentence starts at 6, and 6+5 <=
	 * 12, so Does takes words 8 to 11 and Posle takes 13. This only lines up if WordKounter counts
	 * words the same way pageWords splits them.
	 */
	public void PredlActive(int index){
									
		Does = new ArrayList<String>(); 
		
		Posle = "";
		
		Predlozh = PredloMaker();
		
		int predl = 0;
		
		int onhave = 0;
		int songkounter = 0;
		
		for(int i = 0; i<Predlozh.size(); i++){
			
			int Sergeants = WordKounter(Predlozh.get(i)); 
			
			songkounter = predl + Sergeants;
			
			if (songkounter > index){
								
				neededPredl = Predlozh.get(i);
				
				// Once the word is at least five words into its sentence, only the four words
				// right before it are kept; otherwise the window starts at the sentence start.
				if(predl+5<=index){   //В формах we took и we had taken смотрим только на 4 слова выше доже если там и шесть слов предложение
					onhave = index-4;
				}	
				else{
					onhave = predl;
				}	
				
				if (onhave<0) onhave = 0;
				
				if (index>pageWords.size()) index = pageWords.size();
								
				for(int h = onhave; h<index; h++){
					Does.add(pageWords.get(h).replaceAll("[’]", "'"));
				}	
							
				int k;
							
				// Caps the sentence end at the page's word count so that the Posle loop cannot
				// read past pageWords.
				if(songkounter>=pageWords.size()){
					songkounter = pageWords.size();
				}
				
				
				for(k=index+1; k<songkounter; k++){
					Posle = Posle + " " + pageWords.get(k);
				}
				
				ExportCur = i;
				
				// Setting i past the list size ends the search after the first sentence that
				// contains the index.
				i = 99999;
				
			}
			
			predl = songkounter;
					
		}
	}	
	
	/**
	 * Splits the current page's text, after ShitCleaner2, into sentences with the US-locale
	 * sentence BreakIterator. Each substring keeps its trailing whitespace and punctuation.
	 */
	public ArrayList<String> PredloMaker(){
		
		String story = mainActivity.ShitCleaner2(mainActivity.bookMaker.get(mainActivity.mCurrentIndex).toString()); 
		
		ArrayList<String> sentences = new ArrayList<String>();
		
		story = story.replace(";", ",");
		
		BreakIterator iterator = BreakIterator.getSentenceInstance(Locale.US);
	    iterator.setText(story);
	    int start = iterator.first();
	    for (int end = iterator.next();
	         end != BreakIterator.DONE;
	         start = end, end = iterator.next()){
	    	sentences.add(story.substring(start,end));
	    }
		
		return sentences;
	}
	
	
	public int WordKounter(String predl) {
		
		ArrayList<String> Wordosi = new ArrayList<String>();
		
		BreakIterator boundary = BreakIterator.getWordInstance(Locale.US);
	   
	    boundary.setText(predl);

	    int start = boundary.first();
	    for (int end = boundary.next();
	         end != BreakIterator.DONE;
	         start = end, end = boundary.next()) {
	    	
	    	String IntrepidWord = predl.substring(start,end);
	    	
	    	if(Character.isLetterOrDigit(IntrepidWord.charAt(0))){
	    		Wordosi.add(IntrepidWord);
	        }	
	    }	
		       
		return Wordosi.size();
	}
    
}
