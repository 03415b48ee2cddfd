/*
 * Declares an empty public class with no fields or methods.
 */
package com.dortalin.android.map;

 public class LearUserOverlay  {
}
