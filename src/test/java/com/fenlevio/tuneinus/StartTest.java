/*
 * Robolectric tests of the start screen: the three action-bar tabs and the fragment each one
 * shows, the station rows, the toasts for a failed request or a missing network, and the name
 * search. Each test starts the app through helpers inherited from AppTest, then reads the
 * stationName view of each list row and compares the names with STATIONS.
 */
package com.fenlevio.tuneinus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.actionbarsherlock.app.ActionBar;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start, the station list and its search. */
public class StartTest extends AppTest {

	/**
	 * The four names in list order; the row assertions compare whole lists, so any change in the
	 * directory data must be mirrored here.
	 */
	static final List<String> STATIONS = Arrays.asList("Liberty Jazz FM", "Coastline Rock 97",
			"Prairie Country Radio", "Metro News Talk");

	@Test
	public void startShowsThreeTabsWithTheStationsFirst() {
		startApp();
		ActionBar bar = tabs.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals(3, bar.getTabCount());
		assertEquals("All Stations", bar.getTabAt(0).getText());
		assertEquals("Favorites", bar.getTabAt(1).getText());
		assertEquals("My Recordings", bar.getTabAt(2).getText());
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertTrue(tabs.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof AllRadio);

		selectTab(1);
		assertTrue(tabs.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FavoriteRadio);
		selectTab(2);
		assertTrue(tabs.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MyRecording);
		selectTab(0);
		assertTrue(tabs.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof AllRadio);
	}

	@Test
	public void stationRowsShowTheDirectorysNames() {
		startApp();
		assertEquals(STATIONS, rowTexts(list(R.id.radiolistview), R.id.stationName));
		// A reload keeps the rows on screen until the new list arrives.
		new MyReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("com.fenlevio.tuneinus.action.RadioStationListRefreshed"));
		list(R.id.radiolistview).requestLayout();
		assertEquals(STATIONS, rowTexts(list(R.id.radiolistview), R.id.stationName));
	}

	@Test
	public void failedRequestOrNoNetworkShowsItsToast() {
		stopServer();
		launch();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error:"));
		assertEquals(0, list(R.id.radiolistview).getChildCount());

		// Clears the error toast from the first launch, so the next assertion can only see the
		// toast from the second one.
		ShadowToast.reset();
		shadowOf((ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch();
		assertEquals(tabs.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchFiltersRowsByNameAndClearingRestoresThem() {
		startApp();
		// The query is upper case yet matches "Radio", so matching ignores case; none of the other
		// three names contains it.
		AllRadio stations = search("RADIO");
		assertEquals(Arrays.asList("Prairie Country Radio"), rowTexts(list(R.id.radiolistview), R.id.stationName));
		row(list(R.id.radiolistview), 0).performClick();
		// Clicking a row opens PlayStation with the station's name as its action-bar title.
		PlayStation player = openStarted(tabs);
		assertEquals("Prairie Country Radio", player.getSupportActionBar().getTitle());
		player.finish();
		stations.editsearch.setText("");
		assertEquals(STATIONS, rowTexts(list(R.id.radiolistview), R.id.stationName));
		// "o" leaves three rows, dropping "Liberty Jazz FM"; collapsing the search view must bring
		// back all four.
		stations.editsearch.setText("o");
		stations.editsearchItem.collapseActionView();
		assertEquals(STATIONS, rowTexts(list(R.id.radiolistview), R.id.stationName));
	}
}
