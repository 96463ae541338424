package com.fenlevio.tuneinus;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
