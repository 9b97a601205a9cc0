/*
 * Declares an empty helper class with no fields or methods.
 */
package com.melralia.goodlock.widget.helper;

public class WeatherWidgetHelper {
}
