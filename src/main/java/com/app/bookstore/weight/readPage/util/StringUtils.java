/*
 * Formats a millisecond timestamp with the given pattern, in the default locale and time zone.
 */
package com.app.bookstore.weight.readPage.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

    public static String dateConvert(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
