/*
 * Declares an empty class with no fields or methods.
 */
package com.elnenia.topreader;

public class PageFx {
}
