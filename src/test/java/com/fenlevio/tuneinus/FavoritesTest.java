/*
 * Drives the started app through AppTest's helpers: star finds the icon of a laid-out stations
 * row, tapStar clicks it and waits for the toast the favorites store reports, and icon reads which
 * drawable resource the star shows. Tests then check the DatabaseHandler by station id and the
 * favorites tab's list and empty view; the last two tests use the store alone, with no activity
 * started.
 */
package com.fenlevio.tuneinus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starring a station, the favorites tab, a favorite from the player and the favorites store. */
public class FavoritesTest extends AppTest {

	ImageView star(int row) {
		return (ImageView) row(list(R.id.radiolistview), row).findViewById(R.id.favorite_icon);
	}

	void tapStar(int row, String toast) {
		// Cleared first so a toast left from an earlier tap with the same text can't end the wait
		// at once.
		ShadowToast.reset();
		star(row).performClick();
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static int icon(ImageView view) {
		// The resource id the drawable was built from, so it can be compared with
		// R.drawable.favorite or R.drawable.unfavorite.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void starStoresTheStationAndUnstarRemovesItThroughTheReceiver() {
		startApp();
		selectTab(1);
		// Taken while the favorites tab shows and kept, so the check at the end reads this same
		// view after the receiver has updated it.
		View noFavorite = tabs.findViewById(R.id.no_favorite_list);
		selectTab(0);
		// Switching back makes a new stations fragment, so its rows have to load again before star
		// looks them up.
		waitUntil(() -> list(R.id.radiolistview).getChildCount() > 0);
		DatabaseHandler db = new DatabaseHandler(tabs);

		tapStar(1, "Successfully added in Favorite List");
		assertEquals(R.drawable.favorite, icon(star(1)));
		assertTrue(db.isFavorite("102"));
		// MyReceiver got RadioStationAdded and reloaded the favorites list.
		assertEquals(Arrays.asList("Coastline Rock 97"), rowTexts(FavoriteRadio.lv, R.id.stationName));

		tapStar(1, "Successfully deleted from Favorite List");
		assertEquals(R.drawable.unfavorite, icon(star(1)));
		assertFalse(db.isFavorite("102"));
		// Runs the main looper's pending work so the favorites list and its empty view take the
		// delete into account.
		idle();
		assertEquals(View.VISIBLE, noFavorite.getVisibility());
		assertEquals(View.INVISIBLE, FavoriteRadio.lv.getVisibility());
	}

	@Test
	public void favoritesTabListsTheFavoritesAndOpensThePlayerOnThem() {
		startApp();
		selectTab(1);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.no_favorite_list).getVisibility());
		selectTab(0);
		waitUntil(() -> list(R.id.radiolistview).getChildCount() > 0);
		tapStar(1, "Successfully added in Favorite List");
		tapStar(3, "Successfully added in Favorite List");

		selectTab(1);
		assertEquals(View.INVISIBLE, tabs.findViewById(R.id.no_favorite_list).getVisibility());
		// Rows keep the order in which the stations were starred, row 1 before row 3.
		assertEquals(Arrays.asList("Coastline Rock 97", "Metro News Talk"),
				rowTexts(list(R.id.radiofavoritelist), R.id.stationName));
		row(list(R.id.radiofavoritelist), 1).performClick();
		PlayStation player = openStarted(tabs);
		assertEquals("Metro News Talk", player.getSupportActionBar().getTitle());
		// The player's station list is the favorites list, not the full stations list.
		assertEquals(Arrays.asList("Coastline Rock 97", "Metro News Talk"), player.stationName);
		assertNull(optionsMenu(player).findItem(R.id.fav_actionbar));
	}

	@Test
	public void favoriteFromThePlayerStoresTheStationAndHidesTheItem() {
		startApp();
		// The search leaves Coastline Rock 97, Prairie Country Radio and Metro News Talk.
		search("o");
		row(list(R.id.radiolistview), 1).performClick();
		PlayStation player = openStarted(tabs);
		assertEquals("Prairie Country Radio", player.getSupportActionBar().getTitle());
		Menu menu = optionsMenu(player);
		assertTrue(menu.findItem(R.id.fav_actionbar).isVisible());

		// The item hides at once; the toast and the stored row come later, hence the wait.
		tap(player, menu.findItem(R.id.fav_actionbar));
		assertFalse(menu.findItem(R.id.fav_actionbar).isVisible());
		waitUntil(() -> "Successfully added in Favorite List".equals(ShadowToast.getTextOfLatestToast()));
		DatabaseHandler db = new DatabaseHandler(player);
		assertTrue(db.isFavorite("103"));
		assertEquals(1, db.getStationCount());
		assertTrue(broadcasts().containsAll(Arrays.asList("com.fenlevio.tuneinus.action.RadioStationAdded",
				"com.fenlevio.tuneinus.action.RadioStationListRefreshed")));
		// Back on the stations list, the row has a filled star once the reload has come back.
		waitUntil(() -> icon(star(2)) == R.drawable.favorite);
		// A menu built afresh for a station that is already a favorite has no such item at all,
		// where the menu built before the tap only hid it.
		assertNull(optionsMenu(player).findItem(R.id.fav_actionbar));
	}

	@Test
	public void storeFindsCountsAndUpdatesStationsByStationId() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		db.addStation(new StationGetterSetter("Jazz", "http://a/1", "http://a/1.png", "101", "true"));
		db.addStation(new StationGetterSetter("Rock", "http://a/2", "http://a/2.png", "102", "true"));
		assertTrue(db.isFavorite("101"));
		assertFalse(db.isFavorite("103"));
		assertEquals(2, db.getStationCount());
		StationGetterSetter rock = db.getStation(102);
		assertEquals("Rock", rock.getStationName());
		assertEquals("http://a/2", rock.getStationUrl());

		// updateStation matches on station id and returns the count of rows changed: 1 for 101, 0
		// for the unknown 109, which is not inserted either.
		assertEquals(1, db.updateStation(new StationGetterSetter("Jazz FM", "http://a/1", "http://a/1.png", "101", "true")));
		assertEquals(0, db.updateStation(new StationGetterSetter("Pop", "http://a/9", "http://a/9.png", "109", "true")));
		List<String> names = new ArrayList<String>();
		for (StationGetterSetter station : db.getAllStations())
			names.add(station.getStationName() + "/" + station.getStationID());
		// The row keeps its own id, so it still comes first.
		assertEquals(Arrays.asList("Jazz FM/101", "Rock/102"), names);
	}

	@Test
	public void deleteStationMatchesTheNameAndDeleteStationIdTheStationId() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		db.addStation(new StationGetterSetter("Jazz", "http://a/1", "", "101", "true"));
		db.addStation(new StationGetterSetter("Jazz", "http://b/1", "", "201", "true"));
		db.addStation(new StationGetterSetter("Rock", "http://a/2", "", "102", "true"));

		// Both Jazz rows share a name; deleting by station id 201 removes just that one, taking
		// the count from 3 to 2.
		db.deleteStationId(new StationGetterSetter("Jazz", "", "", "201", "true"));
		assertEquals(2, db.getStationCount());
		assertTrue(db.isFavorite("101"));
		assertFalse(db.isFavorite("201"));

		db.addStation(new StationGetterSetter("Jazz", "http://b/1", "", "201", "true"));
		// Station id 999 matches no row, yet both Jazz rows go, since deleteStation matches on the
		// name: 3 rows back to 1, leaving Rock.
		db.deleteStation(new StationGetterSetter("Jazz", "", "", "999", "true"));
		assertEquals(1, db.getStationCount());
		assertTrue(db.isFavorite("102"));
	}
}
