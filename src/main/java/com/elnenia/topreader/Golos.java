/*
 * Speaks one word, either through the activity's built-in speech synthesizer or by loading a
 * remote text-to-speech URL into the activity's web view. Callers set slovo and then call Govori,
 * whose flag chooses between the activity's vocabulary language and its dictionary code; that code
 * selects the language and engine parameters of the URL.
 */
package com.elnenia.topreader;

import android.net.Uri;

public class Golos {
    private MainActivity mainActivity;
    public String slovo = "";  //слово, которое надо озвучить
    public String Dictionary = "";  //словарь, которому ищем
    /**
     * Language code of the last URL built; it starts as en-GB and is left unchanged when the
     * built-in synthesizer speaks.
     */
    String URLDictionary ="en-GB";



    public Golos(MainActivity mainActivity) {
        this.mainActivity=mainActivity;
        Dictionary = "";
    }

    public void Govori(Boolean Vocabula) {

        String URL="";

        // Dictionary is overwritten on each call from the activity's state, so any value set from
        // outside beforehand has no effect.
        if (Vocabula) {Dictionary = mainActivity.Vocablang;} else {Dictionary = mainActivity.Dictionary;}

        //  озвучиваем встроенным синтезатором речи
        if (mainActivity.izRobot) {
            mainActivity.speakOut(slovo);
        } else {

            //собираем ссылку озвучки слова
            String Text = Uri.encode(slovo);
            switch (Dictionary) {
                // engeng and engrus build the same British English URL; the other codes use engine
                // g3 with an empty voice name.
                case "engeng":
                    URLDictionary ="en-GB";
                    URL="https://texttospeech.responsivevoice.org/v1/text:synthesize?text="+Text+"&lang=en-GB&engine=g1&name=rjs&pitch=0.5&rate=0.5&volume=1&key=YOUR_API_KEY&gender=male";
                    break;
                case "engrus":
                    URLDictionary ="en-GB";
                    URL="https://texttospeech.responsivevoice.org/v1/text:synthesize?text="+Text+"&lang=en-GB&engine=g1&name=rjs&pitch=0.5&rate=0.5&volume=1&key=YOUR_API_KEY&gender=male";
                    break;
                case "frarus":
                    URLDictionary ="fr";
                    URL="https://texttospeech.responsivevoice.org/v1/text:synthesize?text="+Text+"&lang=fr&engine=g3&name=&pitch=0.5&rate=0.5&volume=1&key=YOUR_API_KEY&gender=male";
                    break;
                case "esprus":
                    URLDictionary ="es";
                    URL="https://texttospeech.responsivevoice.org/v1/text:synthesize?text="+Text+"&lang=es&engine=g3&name=&pitch=0.5&rate=0.5&volume=1&key=YOUR_API_KEY&gender=male";
                    break;
                case "othersde":
                    URLDictionary ="de";
                    URL="https://texttospeech.responsivevoice.org/v1/text:synthesize?text="+Text+"&lang=de&engine=g3&name=&pitch=0.5&rate=0.5&volume=1&key=YOUR_API_KEY&gender=male";
                    break;
                case "othersit":
                    URLDictionary ="it";
                    URL="https://texttospeech.responsivevoice.org/v1/text:synthesize?text="+Text+"&lang=it&engine=g3&name=&pitch=0.5&rate=0.5&volume=1&key=YOUR_API_KEY&gender=male";
                    break;
                case "otherspt":
                    URLDictionary ="pt";
                    URL="https://texttospeech.responsivevoice.org/v1/text:synthesize?text="+Text+"&lang=pt&engine=g3&name=&pitch=0.5&rate=0.5&volume=1&key=YOUR_API_KEY&gender=male";
                    break;
                case "othershi":
                    URLDictionary ="hi";
                    URL="https://texttospeech.responsivevoice.org/v1/text:synthesize?text="+Text+"&lang=hi&engine=g3&name=&pitch=0.5&rate=0.5&volume=1&key=YOUR_API_KEY&gender=male";
                    break;
                case "otherscs":
                    URLDictionary ="cs";
                    URL="https://texttospeech.responsivevoice.org/v1/text:synthesize?text="+Text+"&lang=cs&engine=g3&name=&pitch=0.5&rate=0.5&volume=1&key=YOUR_API_KEY&gender=male";
                    break;
                case "othersja":
                    URLDictionary ="ja";
                    URL="https://texttospeech.responsivevoice.org/v1/text:synthesize?text="+Text+"&lang=ja&engine=g3&name=&pitch=0.5&rate=0.5&volume=1&key=YOUR_API_KEY&gender=male";
                    break;
                // An unrecognised code leaves URL empty, and that empty string is still passed to
                // loadUrl.
                default:
                    URL="";
                    break;

            }//switch Dictionary

            System.out.println(URL);
            mainActivity.webView.loadUrl(URL);

        }
    }//govori



}//class Golos
