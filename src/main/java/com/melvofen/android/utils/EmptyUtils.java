/*
 * Declares a class with no members and no behavior.
 */
package com.melvofen.android.utils;

public class EmptyUtils {
}
