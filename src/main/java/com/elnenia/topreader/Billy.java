/*
 * Keeps a reference to the main activity, and its GoBilly method has an empty body.
 */
package com.elnenia.topreader;

public class Billy {
    MainActivity mainActivity;
    public Billy(MainActivity mainActivity) {
        this.mainActivity=mainActivity;
    }

    public void GoBilly() {
    }
}
