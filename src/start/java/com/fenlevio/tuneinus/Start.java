package com.fenlevio.tuneinus;

import com.actionbarsherlock.app.ActionBar;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

/**
 * The start: runs TabRadio inside Robolectric with the station server stand-in up, then prints
 * what its screen shows. Run it with the README's start command.
 */
public class Start extends AppTest {

	@Test
	public void start() {
		PrintStream screen = System.out;
		// The app logs every row it reads; only the screen is printed.
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		List<String> stations;
		try {
			startApp();
			stations = rowTexts(list(R.id.radiolistview), R.id.stationName);
		} finally {
			System.setOut(screen);
		}
		ActionBar bar = tabs.getSupportActionBar();
		screen.println("=== " + tabs.getString(R.string.app_name) + " ===");
		for (int i = 0; i < bar.getTabCount(); i++)
			screen.println((i == bar.getSelectedNavigationIndex() ? "[" : " ") + bar.getTabAt(i).getText()
					+ (i == bar.getSelectedNavigationIndex() ? "]" : " "));
		for (String station : stations)
			screen.println("  " + station);
	}
}
