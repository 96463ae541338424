package com.fenlevio.tuneinus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Commons {

	/** The current date and time to the second, safe to use as a file name. */
	public static String getTodaysDate() {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
	}
}
