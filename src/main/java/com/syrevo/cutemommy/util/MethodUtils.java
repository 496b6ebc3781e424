package com.syrevo.cutemommy.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 通用方法 */
public class MethodUtils {

	/** Formats a time in milliseconds as yyyy-MM-dd. */
	public static String getStrTime(long millis) {
		// Uses the default time zone, so the same millis can give another date elsewhere.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
				.format(new Date(millis));
	}
}
