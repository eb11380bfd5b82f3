/*
 * Sends a sentence or a word to a translation page hosted in the activity's onlinerView WebView,
 * and shows the result in the translation popup. TransPred and TransWord set type to "PREDL" or
 * "SLOVO" and pass their text to ReadWebView, which encodes it and calls the page's perevod
 * function. AfterMath receives the translated text and fills wtrans0 and wtrans. The fields type,
 * predl2 and theword carry the request over to AfterMath, so AfterMath always reflects the latest
 * request.
 */
package com.elnenia.topreader;

import android.os.Handler;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.ArrayList;

public class Moysha
{
	String theword ="", dlaperevoda = "", predl2, type = "PREDL";
	public Boolean NadoPredlozhenie = true;
	MainActivity mainActivity;
	
	public Moysha(MainActivity activity)
	{
		mainActivity = activity;
		// Loads the asset page whose script ReadWebView later calls through javascript:perevod.
		mainActivity.onlinerView.loadUrl("file:///android_asset/index.html");
	}
	
	public void ReadWebView(String text)
	{
		NadoPredlozhenie = true;
		
		// Single spaces become "%20", so "good day" becomes "good%20day".
		text = TextUtils.join("%20", TextUtils.split(text, "[ ]"));
		System.out.println("text=" + text);
		// Double quotes and apostrophes are all turned into ’.
		dlaperevoda = text.replaceAll("([\"''])", "’");
		System.out.println("dlaperevoda=" + dlaperevoda);
		if (type.equals("SLOVO") && mainActivity.izOthers)
		{
			mainActivity.wtrans.setVisibility(View.GONE);
			mainActivity.wtrans2.setVisibility(View.GONE);
		}
		mainActivity.onlinerView.loadUrl("javascript:perevod ('" + scriptString(dlaperevoda) + "')");
		mainActivity.izOnliner = true;
		// In sentence mode with no selection, wtransHide3 is called as soon as the request is
		// sent.
		if (!mainActivity.izMarkVBufere && type.equals("PREDL")) mainActivity.wtransHide3();
	}
	
	private static String scriptString(String value)
	{
		String[] parts = value.split("%20", -1);
		for (int p = 0; p < parts.length; p++)
		{
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < parts[p].length(); i++)
			{
				char c = parts[p].charAt(i);
				if (Character.isLetterOrDigit(c)) sb.append(c);
				else sb.append(String.format("\\u%04x", (int) c));
			}
			parts[p] = sb.toString();
		}
		return TextUtils.join("%20", parts);
	}
	
	public void TransPred()
	{
		mainActivity.preloaderholder.setVisibility(View.VISIBLE);
		mainActivity.preloader.startAnimation(mainActivity.loadinganim);
		predl2 = "";
		
		// With a selection, the selected text is translated, with line breaks turned into spaces.
		if (mainActivity.izMarkVBufere)
		{
			predl2 = mainActivity.bookMaker.vydeleno.toString();
			predl2 = predl2.replaceAll("\n", " ").trim();
		}
		else
		{
			// Without a selection, the highlight start st is the total length of the sentences
			// before ExportCur, minus the page's leading line breaks. With earlier sentences of 10
			// and 15 characters and one leading newline, g=25 and st=24.
			int g = 0, tochka = 0, i = 0;
			for (i = 0; i < mainActivity.perevodchik.ExportCur; i++)
			{
				g = mainActivity.perevodchik.Predlozh.get(i).length() + g;
			}
			
			String polka3 = mainActivity.bookMaker.get(mainActivity.mCurrentIndex).toString();
			polka3 = mainActivity.ShitCleaner2(polka3);
			
			// Count leading line breaks of the page
			for (i = 0; i < polka3.length(); i++)
			{
				if (polka3.codePointAt(i) == 10)
				{
					tochka++;
				}
				else
				{
					break;
				}
			}
			int st = g - tochka;
			int en, vsego;
			
			try
			{
				// The end is clamped to the spans length. If the lookup throws, the range becomes
				// empty (st to st) and vsego equals en, so the end-of-page branch below is taken.
				en = mainActivity.perevodchik.Predlozh.get(mainActivity.perevodchik.ExportCur).length() + st;
				vsego = mainActivity.bookMaker.spans.length(); // Тута spans
				if (en >= vsego) en = vsego;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				en = st;
				vsego = en;
			}
			// doba picks red2 instead of red for the sentence highlight.
			if (mainActivity.doba)
			{
				mainActivity.bookMaker.spans.setSpan(new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.red2)), st, en, 0); // Тута spans
			}
			else
			{
				mainActivity.bookMaker.spans.setSpan(new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.red)), st, en, 0); // Тута spans
			}
			// Вывод предложения
			predl2 = mainActivity.perevodchik.neededPredl.trim();
			
			ArrayList<String> siblingPredl = mainActivity.bookMaker.SiblingPredl();
			
			// A sentence starting at offset 0 is prefixed with the first element of SiblingPredl.
			if (st == 0 )
			{
				predl2 = (siblingPredl.get(0) + " " + predl2).replaceAll("\n", " ").trim();
			}
			
			// At the end of the spans, a sentence without ".", "?" or "!" gets the second element
			// of SiblingPredl appended.
			if (en >= vsego)
			{
				if (!predl2.endsWith(".") && !predl2.endsWith("?") && !predl2.endsWith("!"))
				{
					predl2 = predl2 + " " + siblingPredl.get(1);
				}
				predl2 = predl2.replaceAll("\n", " ").trim();
			}
			System.out.println("===============predl2=========" + predl2);
		}
		type = "PREDL";
		ReadWebView(predl2);
	}
	
	public void TransWord(String word)
	{
		mainActivity.preloaderholder.setVisibility(View.VISIBLE);
		mainActivity.preloader.startAnimation(mainActivity.loadinganim);
	    theword = word;
		type = "SLOVO";
		ReadWebView(theword);
	}
	
	public void AfterMath(String otpravka)
	{
		// NadoPredlozhenie is set to true by every ReadWebView call, so this body runs for each
		// request unless something clears the flag in between.
		mainActivity.izOnliner = false;
		if (NadoPredlozhenie)
		{
			mainActivity.preloader.clearAnimation();
			mainActivity.preloaderholder.setVisibility(View.GONE);
			if (type.equals("PREDL"))
			{
				mainActivity.autohidePause = true;
				// Sentence mode shows the translation above a divider, followed by the source: the
				// selection when one exists, otherwise predl2.
				if (mainActivity.izMarkVBufere)
				{
					mainActivity.wtrans0.setText("Онлайн «X»:");
					mainActivity.wtrans.setText(otpravka + "\n\n---------------\n" + mainActivity.bookMaker.vydeleno);
				}
				else
				{
					mainActivity.wtrans0.setText("Онлайн «X»:");
					mainActivity.wtrans.setText(otpravka + "\n\n---------------\n" + predl2);
				}
			}
			else
			{
				mainActivity.wtrans0.setText(theword);
				mainActivity.wtrans.setText(otpravka);
			}
			
			mainActivity.isPopup = true;
			mainActivity.autohidePause = true;
			mainActivity.wtrans2.setVisibility(View.GONE);
			if (mainActivity.izOthers)
			{	
				mainActivity.wtransHolder.setVisibility(View.GONE);
				mainActivity.wtrans0.setVisibility(View.VISIBLE);
				mainActivity.wtrans.setVisibility(View.VISIBLE);
				if (type.equals("SLOVO"))
				{
					if (mainActivity.izShiza)
					{
						mainActivity.PereDopHolder2.setVisibility(View.VISIBLE);
					}
					else
					{
						mainActivity.PereDopHolder.setVisibility(View.VISIBLE);
					}
				}
				mainActivity.wtransHolder.setVisibility(View.VISIBLE);
				mainActivity.wtransHolder.clearAnimation();
				mainActivity.wtransHolder.startAnimation(mainActivity.TransPopAnim);
			}
			
			// Word mode stores the word and its translation in userDict and shows the word as the
			// heading. When autohide is on, it calls AutoHider with 3200.
			if (type.equals("SLOVO"))
			{
				mainActivity.userDict.perevodSlova = otpravka;
				mainActivity.userDict.slovo = theword;
				mainActivity.wtransHolder.setVisibility(View.GONE);
				mainActivity.wtrans0.setVisibility(View.VISIBLE);
				mainActivity.wtrans.setVisibility(View.VISIBLE);
				if (mainActivity.izShiza)
				{
					mainActivity.PereDopHolder2.setVisibility(View.VISIBLE);
				}
				else
				{
					mainActivity.PereDopHolder.setVisibility(View.VISIBLE);
				}
				mainActivity.wtransHolder.setVisibility(View.VISIBLE);
				mainActivity.wtransHolder.clearAnimation();
				mainActivity.wtransHolder.startAnimation(mainActivity.TransPopAnim);
				if (mainActivity.autohide) {
					mainActivity.autohidePause = false;
					mainActivity.AutoHider(3200);
				}
			}
			
			// After 50 ms the holder is made visible again. The pop animation runs here only
			// outside izOthers and word mode, because those paths already started it above, and
			// only when izNoBackTap is off.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mainActivity.wtransHolder.setVisibility(View.VISIBLE);
					if (!mainActivity.izNoBackTap && !mainActivity.izOthers && !type.equals("SLOVO")) mainActivity.wtransHolder.startAnimation(mainActivity.TransPopAnim);
				}
			}, 50);
		}
	}
}
