/*
 * Declares a class with no fields or methods.
 */
package com.galdarex.home.utils;

public class HlsMediaSource {

}
