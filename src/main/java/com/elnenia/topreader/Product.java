/*
 * Pairs a list row's label with its icon resource id, for BoxAdapter.
 */
package com.elnenia.topreader;

public class Product {

    String name;
    int image;

    Product(String filename, int icon) {
        name = filename;
        image = icon;
    }

}
