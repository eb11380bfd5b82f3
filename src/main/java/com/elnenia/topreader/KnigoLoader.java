/*
 * Opens a book file on a background task, then either reports a load error or switches the main
 * activity to the reading screen and updates the recent-books shelf. The constructor works out the
 * extension and starts HardWorker at once. onPreExecute checks that the file exists and may show a
 * format hint. doInBackground fills mainActivity.mText, from the library store or through
 * MegaLoader. onPostExecute turns the outcome into UI changes. BookError carries the state between
 * the three phases: "FILE-NOT-FOUND", then "SECOND-CHECK", then "OK" or MegaLoader's status code.
 */
package com.elnenia.topreader;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class KnigoLoader
{
	private MainActivity mainActivity;
	private String exten;
	private String DirName;
	private String FileName;
	private String BookError = "";
	private MegaLoader mg;
	private Toast toast;
	private Boolean izBazy;
	private Boolean fromRecent;

	
	public KnigoLoader(String DirName, String Filename, Boolean fromRecent, MainActivity activity)
	{
		this.DirName = DirName;
		mainActivity = activity;
		this.FileName = Filename;
		this.fromRecent = fromRecent;
		// The extension is whatever follows the last dot. With no dot, lastIndexOf gives -1 and
		// the whole name becomes the extension, so "notes" yields "notes".
		exten = FileName.substring(FileName.lastIndexOf(".") + 1, FileName.length());
		izBazy = false;
		// Loading starts from the constructor, so creating a KnigoLoader is enough to open a book,
		// and every field the task reads must be assigned before this line.
		new HardWorker().execute();
	}
	
	class HardWorker extends AsyncTask<Void, Void, Void> 
	{ 
		public HardWorker() {};
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute(); 
			File file= new File(DirName + File.separator + FileName);
			
			if (file.exists())
			{
				BookError = "";
				// The EPUB hint is shown only while the ZanudaEpub counter is below 2, only when
				// the book is not opened from the recent list, and only when izReklama is set.
				// Because of the else-if, a file gets at most one hint.
				if (exten.equalsIgnoreCase("EPUB") && mainActivity.ZanudaEpub < 2 && !fromRecent && mainActivity.izReklama)
				{
					toast = Toast.makeText(mainActivity, mainActivity.getString(R.string.epub), Toast.LENGTH_LONG);
					toast.show();
					mainActivity.ZanudaEpub++;
				}
				else if (exten.equalsIgnoreCase("ZIP") && mainActivity.ZanudaZip < 2 && !fromRecent)
				{
					toast = Toast.makeText(mainActivity, mainActivity.getString(R.string.zip), Toast.LENGTH_LONG);
					toast.show();
					mainActivity.ZanudaZip++;
				}
			}
			else 
			{
				// This value makes doInBackground skip loading and sends onPostExecute into the
				// not-found branch.
				BookError = "FILE-NOT-FOUND";
			}
			
			mainActivity.Ekran = "book";
			mainActivity.homeHolder.setVisibility(View.GONE);
		}


		@Override
		protected Void doInBackground(Void... params)
		{
			if (!BookError.equals("FILE-NOT-FOUND"))
			{
				// Any value other than "FILE-NOT-FOUND" set here is replaced in onPostExecute by
				// "OK" or by MegaLoader's status.
				BookError ="SECOND-CHECK";
				
				try 
				{
					// The library key is built with "/", and the same key form is used for
					// BookFromBase below.
					izBazy = mainActivity.biblioteka.BookInBase(DirName + "/" + FileName);
					// Chapter titles get a fresh empty list before the new text is loaded.
					mainActivity.bookMaker.glavyTitles = new ArrayList<String>();
					if (!izBazy)
					{
						mg = new MegaLoader(mainActivity, mainActivity, DirName, FileName);
						mainActivity.mText= mg.LoadTheBook();
						// MegaLoader's own copy of the text is dropped once mText holds it. mg
						// itself is kept because onPostExecute still needs its StatusCode.
						mg.knizka = null;
					}
					else 
					{ 
						// Text from the library store has its two marker strings removed before
						// display.
						mainActivity.mText = mainActivity.biblioteka.BookFromBase(DirName + "/" + FileName).replaceAll("(77konezz77)|(77huy77)", "");
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					System.out.println("Ошибка Книгозагрузчика при бекграунде");
				}
			}
			return null; 
		}


		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);           
			int s = 0 ;
			String otpravka="";
			try
			{
				// Status resolution: a book found in the library store counts as "OK". Otherwise
				// MegaLoader's status is used, which is "OK", "NO-FILES" or the initial "NOP".
				if (!BookError.equals("FILE-NOT-FOUND"))
				{
					if (izBazy)
					{
						BookError = "OK";
					}
					else
					{
						BookError = mg.StatusCode();
					}
				}
				
				
				System.out.println("BookError=======" + BookError);
				if (BookError.equals("FILE-NOT-FOUND"))
				{
					mainActivity.shader10.startAnimation(mainActivity.FileHideAnim);
					mainActivity.shader10.setVisibility(View.GONE);
					mainActivity.onesecond.setVisibility(View.GONE);
					// A missing file opened from the recent list returns home and opens dialog 3
					// with the full path. From the file list, it shows a toast and refreshes the
					// current directory.
					if (fromRecent)
					{
						mainActivity.showHome();
						mainActivity.GlobalURLforDialog=DirName + File.separator + FileName;
						mainActivity.showDialog1(3);
					}
					else
					{
						String otpravka2 = mainActivity.getString(R.string.filelisterror);
						Toast.makeText(mainActivity, otpravka2, Toast.LENGTH_LONG).show();
						mainActivity.fillData(mainActivity.mCurrentPath);
					}
				}
				else if (!BookError.equals("OK"))
				{	
					// Picks an error message by extension. A ZIP archive with no readable book
					// inside gets the unsupported-format text. Any other extension, such as csv,
					// leaves otpravka as an empty string.
					switch (exten.toLowerCase())
					{
				  		case "txt":
				  		case "fb2":
				  			otpravka = mainActivity.getString(R.string.txtfb2error);
				  		break;
				  		
				  		case "epub":
				  			otpravka = mainActivity.getString(R.string.epuberror);
				  		break;

				  		case "zip":
				  			if (BookError.equals("NO-FILES"))
				  				otpravka = mainActivity.getString(R.string.not_supported_format2);
				  			else
			  					otpravka = mainActivity.getString(R.string.epuberror);
				  		break;

				  		default:
				  		break;
					}
				  	
					// Cancels any format hint still on screen so the error toast replaces it.
					if (toast != null) toast.cancel();
					toast = Toast.makeText(mainActivity, otpravka, Toast.LENGTH_LONG);
					toast.show();
					mainActivity.shader10.startAnimation(mainActivity.FileHideAnim);
					mainActivity.shader10.setVisibility(View.GONE);
					mainActivity.onesecond.setVisibility(View.GONE);
					if (fromRecent) 
					{
						mainActivity.showHome();
					}
					else
					{
						mainActivity.fillData(mainActivity.mCurrentPath);
					}
				}
				else
				{
					// Success path: reset to page 0, show the reading views, record the book on
					// the shelf, then hand over to bookStarter.
					mainActivity.mCurrentIndex = 0;
					mainActivity.tvContent.setText("");
					mainActivity.homeHolder.setVisibility(View.GONE);
					mainActivity.fileHolder.setVisibility(View.GONE);
					mainActivity.tvContent.setVisibility(View.VISIBLE);
					mainActivity.fakir.setVisibility(View.VISIBLE);
					mainActivity.ReadBookBtn.setVisibility(View.VISIBLE);
					mainActivity.Ekran = "book";
					mainActivity.bookLoaded = false;
					mainActivity.bookVirgin = false;
					
					int DlinaPolki = mainActivity.biblioteka.BookPath.size();
					String Name = DirName + File.separator + FileName;
					System.out.println("НУ ТАКИ ЖЕ НАДО ДЕЛАТЬ ПОЛКУ!" + DlinaPolki);
					// BookPath, BookName and BookPercent are parallel lists and must stay
					// index-aligned. A known book is copied to the end first, then the original at
					// s is removed. The copies lie after s, so they do not shift. For example,
					// [a,b,c] opening b gives s=1, then [a,b,c,b], then [a,c,b].
					if (mainActivity.biblioteka.BookPath.contains(Name))
					{
						// Move the already known book to the end of the recent list
						System.out.println("ТАКОВОЙ УЖЕ ЕСТЬ" + Name);
						s = mainActivity.biblioteka.BookPath.indexOf(Name);
						mainActivity.biblioteka.BookPath.add(mainActivity.biblioteka.BookPath.get(s));
						mainActivity.biblioteka.BookName.add(mainActivity.biblioteka.BookName.get(s));
						mainActivity.biblioteka.BookPercent.add(mainActivity.biblioteka.BookPercent.get(s));
						mainActivity.biblioteka.BookPath.remove(s);
						mainActivity.biblioteka.BookName.remove(s);
						mainActivity.biblioteka.BookPercent.remove(s);
					}
					else
					{
						System.out.println("НЕТУ==" + Name);
						// Caps the shelf: at 11 or more entries, the oldest entry at index 0 is
						// dropped before appending. A shelf of 11 goes to 10, then back to 11.
						if (DlinaPolki >= 11)
						{
							mainActivity.biblioteka.BookPath.remove(0);
							mainActivity.biblioteka.BookName.remove(0);
							mainActivity.biblioteka.BookPercent.remove(0);
						}
						mainActivity.biblioteka.BookPath.add(Name);
						// Display name: the extension is stripped, then replaced by epubHuy if
						// loading set it. Names longer than 47 characters keep their first 48
						// characters plus "...", so a 60-character name shows as 48 characters
						// followed by "...".
						FileName= FileName.substring(0, FileName.lastIndexOf('.'));
						if (!mainActivity.epubHuy.equals("")) FileName=mainActivity.epubHuy;
						if (FileName.length() > 47) FileName= FileName.substring(0, 48) + "...";	
						mainActivity.biblioteka.BookName.add(FileName);
						// epubHuy is cleared so the next book does not inherit this title.
						mainActivity.epubHuy="";
						mainActivity.biblioteka.BookPercent.add(0f);
					}
					mg = null;
					mainActivity.globalPathName = Name;
					mainActivity.bookMaker.bookStarter();
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				System.out.println("Ошибка Книгозагрузчика в построцессинге");
			}
		}
	}
}
