/*
 * Keeps the MainActivity given to its constructor and does nothing else.
 */
package com.elnenia.topreader;

public class Onliner {

    MainActivity mainActivity;


    public Onliner(MainActivity _mainActivity){
        //конструктор
        mainActivity = _mainActivity;
    }

}
