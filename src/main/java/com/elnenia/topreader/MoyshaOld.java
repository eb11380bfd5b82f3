/*
 * Keeps a reference to the main activity; its constructor only stores it.
 */
package com.elnenia.topreader;

public class MoyshaOld
{
	String theword = "", tekst = "", predl2, url2 = "";
	
	MainActivity mainActivity;
	
	public MoyshaOld(MainActivity activity)
	{
		mainActivity = activity;
	}
}
