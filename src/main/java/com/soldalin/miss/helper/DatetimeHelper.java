/*
 * Declares an empty class with no fields or methods.
 */
package com.soldalin.miss.helper;

public class DatetimeHelper {
}
