/*
 * Sends text to a translation web service over HTTPS and applies the answer to the main activity's
 * screen. Each of the three public entry methods at the end passes a mode tag (PREDL, TEST or
 * SLOVO) to ReadURL. ReadURL builds a GET URL and starts a background task. The task fetches the
 * body with getContent, then on the UI thread pulls a status code and the translated text out by
 * character position rather than by JSON parsing. The state it reads and writes is held in
 * MainActivity fields such as izYandexId, YandexNeeded, izOnliner, the switch and the text views.
 */
package com.elnenia.topreader;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Yasha {
	/**
	 * Every flag and view that onPostExecute touches is reached through this activity.
	 */
	MainActivity mainActivity;
	Boolean izTest=false;
    public Yasha(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
    
    @SuppressWarnings("deprecation")
	public void ReadURL(String key,String lektsia,String type){
        // The regex [ ] matches a single space, so the split and the later join with " " keep each
        // run of spaces as it was.
        String[] productsArray = TextUtils.split(lektsia, "[ ]");
        
            System.out.println("---------------------------------------------");
       
            // the text is percent-encoded so that characters like '&' or '#' cannot break the query
            String addy= System.getProperty("topreader.yandex.host", "https://translate.yandex.net") + "/api/v1.5/tr.json/translate?key="+key+"&text="+Uri.encode(TextUtils.join(" ", productsArray).replace("\"", ""))+"&lang=ru&format=html";
            // A new task is created for each request; execute queues it on AsyncTask's serial
            // executor, and the deprecation suppression covers this API.
            new ProgressTask(type).execute(addy);
            
    }
    
    /**
     * Blocks the calling thread, so it must run off the UI thread. The URL must be https, because
     * the cast throws ClassCastException for other schemes and doInBackground catches only
     * IOException.
     */
    public String getContent(String url) throws IOException {
    	System.out.println("getContentSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS");
      HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
      conn.setRequestMethod("GET");
      conn.setReadTimeout(10000);
      conn.connect();
      // For HTTP status 400 and above, getInputStream throws, so the caller gets an exception
      // message instead of a response body.
      BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

      String line;
      StringBuilder builder = new StringBuilder();
      
      while((line = reader.readLine()) != null){
    	  // A newline is appended after every line, the last one included, and onPostExecute's
    	  // length()-4 counts on it.
    	  builder.append(line + "\n");
      }
      reader.close();
      conn.disconnect();
      return builder.toString();
        }
  
    private class ProgressTask extends AsyncTask<String, Void, String> {
      /**
       * Holds the mode tag that selects which UI branch handles the result.
       */
      public String type="";
    	public ProgressTask(String type2) {
			this.type=type2;
		}
		@Override
        protected String doInBackground(String... params) {
            String resultado;
            try {
                // On IOException the exception message is handed to onPostExecute as the content
                // ("null" when it has none).
                resultado = getContent(params[0]);
            } catch (IOException e) {
                resultado = "" + e.getMessage();
            }
            return resultado;
  
        }
  
        @Override
        protected void onPostExecute(String content) {
        	// Cleared as soon as any result arrives, whether it succeeded or failed.
        	mainActivity.izOnliner=false;
                System.out.println("onPostExecuteSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS"+type);
                System.out.println("content============" + content);
                String zx = "";
                // the response code sits right after the "code" key of the JSON answer
                if (content.contains("]}")) {
                     // For a body starting {"code":200, indexOf("code") is 2, so the substring
                     // runs from 8 to 11 and gives "200". A body without "]}", such as an
                     // exception message, falls to "999".
                     zx = content.substring(content.indexOf("code") + 6,content.indexOf("code") + 9).trim();
				}else{
					zx="999";
				}
                if (type.equals("TEST")) {
                    // The listener is detached while the switch is changed, so MainActivity's
                    // change callback does not fire. A test turns the switch off here, and only a
                    // 200 turns it on again.
                    mainActivity.YandConSwitcher.setOnCheckedChangeListener(null);
                    mainActivity.YandConSwitcher.setChecked(false);
                    mainActivity.YandConSwitcher.setOnCheckedChangeListener(mainActivity);
                }
                switch (zx) {
                case "200":
                	if (type.equals("TEST")) {
                    }

                    
                     // The toast, the switch-on and YandexNeeded happen only on the first success,
                     // because izYandexId is set true just below.
                     if (!mainActivity.izYandexId) {
                    Toast toast10 = Toast.makeText(mainActivity, mainActivity.getString(R.string.ygood), Toast.LENGTH_SHORT);
                    toast10.show();
                    mainActivity.YandConSwitcher.setOnCheckedChangeListener(null);
                    mainActivity.YandConSwitcher.setChecked(true);
                    mainActivity.YandConSwitcher.setOnCheckedChangeListener(mainActivity);
                    mainActivity.YandexNeeded=true;
                     }
                     System.out.println("yahaperevel============" + "");
                     mainActivity.izYandexId = true;
                     // Starts two characters past the first '[', the text array's, to skip `["`;
                     // a '[' inside the translation stays in it. The end drops four characters,
                     // `"]}` plus the newline getContent appends, so `"text":["hi"]}\n` yields "hi".
                     int s = content.indexOf("[")+2;
                     int f = content.length()-4;
                     String yahaperevel = content.substring(s,f);	
                     if (type.equals("PREDL")) {
                    
                    	mainActivity.wtrans0.setText(mainActivity.getString(R.string.predl));
                        mainActivity.wtrans.setText(yahaperevel);
                        mainActivity.isPopup=true;
                        mainActivity.autohidePause=true;
                        mainActivity.yantrans.setVisibility(View.VISIBLE);
                        mainActivity.yantrans.setText(mainActivity.getString(R.string.yandex));
                        mainActivity.wtrans2.setVisibility(View.GONE);
                        // highlight the translated sentence in the book text
                        int limit=0;
            			 // Adds up the lengths of the sentences before ExportCur to get the
            			 // current sentence's start offset in the book spans. With sentences "Hi.
            			 // " and "Bye." and ExportCur 1, limit is 4 and limit2 is 8.
            			 for (int l=0; l<mainActivity.perevodchik.ExportCur; l++){
            				 String lim = mainActivity.perevodchik.Predlozh.get(l);
            				 limit+=lim.length();
            			 }
            			 int limit2=0;
            			 limit2 = mainActivity.perevodchik.Predlozh.get(mainActivity.perevodchik.ExportCur).length()+limit;
            			 
                    	
                        int mainLimit=mainActivity.bookMaker.spans.length();
                         // Clamps the end to the span text length so setSpan is not given an end
                         // past the text.
                         if (limit2>=mainLimit) {
                 			limit2=mainLimit;
                 		}
            			 System.out.println("limita="+mainLimit);
                         // doba picks the red2 colour, otherwise red is used.
                         if(mainActivity.doba){
                        	 mainActivity.bookMaker.spans.setSpan(new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.red2)),limit,limit2, 0);
                        	 }else{
                        	 mainActivity.bookMaker.spans.setSpan(new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.red)),limit,limit2, 0);
                        	 }
					}
                    // Shows a word translation unless the dictionary is engeng. The odinrazYasha
                    // branch below shows it a single time even then, and clears the flag.
                    if (type.equals("SLOVO") && !mainActivity.Dictionary.equals("engeng")) {
                    	mainActivity.yantrans.setVisibility(View.VISIBLE);
                        mainActivity.yantrans.setText(yahaperevel+"—"+mainActivity.getString(R.string.yandex));
					}
                    
                    if (type.equals("SLOVO") && mainActivity.odinrazYasha) {
                      mainActivity.odinrazYasha=false;
                    	mainActivity.yantrans.setVisibility(View.VISIBLE);
                      mainActivity.yantrans.setText(yahaperevel+"—"+mainActivity.getString(R.string.yandex));
					}
                    break;

                case "401":
                	// Status 401, 402 and 404 are passed on to YaInit and mark the ID as not
                	// valid. Any other code that is not listed changes only the test switch.
                	mainActivity.YaInit(zx);
                	mainActivity.izYandexId=false;
                    break;
                    
                case "402":
                	mainActivity.YaInit(zx);
                	mainActivity.izYandexId=false;
                	break;

                case "404":
                	mainActivity.YaInit(zx);
                	mainActivity.izYandexId=false;
                    break;

                // Also covers network failures, since their messages lack "]}". For a test it also
                // turns off YandexNeeded and shows the failure toast.
                case "999":
                	if (type.equals("TEST")) {
                		System.out.println("TEST============"+ type);
                		mainActivity.YandexNeeded=false;
                    	Toast toast8 = Toast.makeText(mainActivity, mainActivity.getString(R.string.ybad), Toast.LENGTH_SHORT);
                        toast8.show();
                    }
                	mainActivity.YaInit("999");
                	mainActivity.izYandexId=false;
                	break;

                }




        }
  
  }
    
    

    public void TransPred(){
    	// The sentence is trimmed before it is sent.
    	String neededPredl = mainActivity.perevodchik.neededPredl.trim();
    	ReadURL(mainActivity.YandexID, neededPredl, "PREDL");
    }
    public void Vkl(){
    	// Sends a fixed word only to check the key. Its result drives the switch and the
    	// izYandexId flag.
    	String vkl="test";
    	ReadURL(mainActivity.YandexID, vkl, "TEST");
    }
    public void TransWord(String word){
    	ReadURL(mainActivity.YandexID, word, "SLOVO");
    }

}
