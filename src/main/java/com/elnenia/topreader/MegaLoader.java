/*
 * Chooses a reader by file extension and returns the book text, recording a status that
 * KnigoLoader reads through StatusCode after LoadTheBook. TXT and CSV go through readFileSD7 with
 * false and FB2 with true. EPUB goes through MyEpub7. ZIP is unpacked by MyZip, and the extension
 * of the extracted file picks one of the same readers.
 */
package com.elnenia.topreader;

import android.content.Context;

public class MegaLoader
{
	String Dirname, Filename, Ekran;
	Context Context;
	String knizka;
	/**
	 * The status starts as "NOP" and changes only to "OK" or "NO-FILES", so an empty or null
	 * result leaves "NOP".
	 */
	public String StatusMessage = "NOP";
	Boolean BookError=false;
	MainActivity mainActivity;
	
	public MegaLoader(MainActivity activity, Context context, String Dir, String File)
	{
		Dirname = Dir;
		Filename = File;
		Context = context;
		mainActivity = activity;
		// The title carried in epubHuy is cleared for every new load.
		mainActivity.epubHuy="";
	}
	
	public String LoadTheBook()
    {
		// The ifs below are independent, but equalsIgnoreCase means at most one of them can match
		// a given extension.
		String exten = Filename.substring(Filename.lastIndexOf(".") + 1, Filename.length());
		
		if (exten.equalsIgnoreCase("TXT"))
		{
			knizka = new readFileSD7(Filename, Dirname, false, "UTF-8").LoadedBook();
		}
		if (exten.equalsIgnoreCase("CSV"))
		{
			knizka = new readFileSD7(Filename, Dirname, false, "UTF-8").LoadedBook();
		}
		if (exten.equalsIgnoreCase("FB2"))
		{
			knizka = new readFileSD7(Filename, Dirname, true, "UTF-8").LoadedBook();
		}
		if (exten.equalsIgnoreCase("EPUB"))
		{
			System.out.println("ВХОДВЕПАБВХОДВЕПАБВХОДВЕПАБ");
			MyEpub7 me = new MyEpub7(mainActivity, Dirname, Filename);
			knizka = me.ReadEpub();
		}
		if (exten.equalsIgnoreCase("ZIP"))
		{
			MyZip MZ = new MyZip(Context, Dirname, Filename);
			String pocketBook = MZ.raspakovka();
			if (pocketBook.equals("NO-FILES"))
			{
				StatusMessage = "NO-FILES";
			}
			else
			{
				// The value from raspakovka is split at the last "/" into directory and file name,
				// and at the last dot for the extension. For example, "/x/y/book.fb2" gives
				// "/x/y", "book.fb2" and "fb2".
				String UnzipedDir = pocketBook.substring(0, pocketBook.lastIndexOf("/"));
				String UnzipedFile = pocketBook.substring(pocketBook.lastIndexOf("/") + 1, pocketBook.length());
				String UnzipedExt = pocketBook.substring(pocketBook.lastIndexOf(".") + 1, pocketBook.length());
				
				if (UnzipedExt.equalsIgnoreCase("TXT"))
					knizka = new readFileSD7(UnzipedFile, UnzipedDir, false, "UTF-8").LoadedBook();
				if (UnzipedExt.equalsIgnoreCase("FB2"))
					knizka = new readFileSD7(UnzipedFile, UnzipedDir, true, "UTF-8").LoadedBook();
				if (UnzipedExt.equalsIgnoreCase("EPUB"))
				{
					MyEpub7 me = new MyEpub7(mainActivity, UnzipedDir, UnzipedFile);
					knizka = me.ReadEpub();
				}
			}
		}
		
		// A null result becomes "ERROR" and the status is left unchanged. Non-empty text sets "OK"
		// unless the archive held no files.
		if (knizka != null)
		{	
			if (!knizka.equals("") && !StatusMessage.equals("NO-FILES"))
			{
				StatusMessage = "OK";
			}
		}
		else
		{
			knizka = "ERROR";
		}
		return knizka;
    }
	
	public String StatusCode()
	{
		return StatusMessage;
	}
}
