/*
 * Adds a day count to a Date through commons-lang3, which returns a new Date and leaves the
 * argument unchanged.
 */
package com.prirefen.backend.utils;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class DateTimeUtils {

    public static Date addDays(Date date, int days) {
        return DateUtils.addDays(date, days);
    }
}
