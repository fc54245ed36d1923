/*
 * Stand-in for the Google Maps add-on (served by no registry): something drawn over a map.
 */
package com.google.android.maps;

public abstract class Overlay {
}
