package com.fenlevio.tuneinus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.un4seen.bass.BASS;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import radiolists.StationServer;

/** Runs the app as its users do: TabRadio started, the station server stand-in up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static HttpServer server;
	TabRadio tabs;
	PlayStationService service;
	int startId;

	@AfterClass
	public static void stopServer() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/**
	 * Each test starts with the station server up; the app's statics outlive one test in this JVM,
	 * so they are put back to their first values.
	 */
	@Before
	public void startServerAndResetStatics() throws IOException {
		if (server == null)
			server = StationServer.start();
		BASS.BASS_Free();
		AllRadio.containor = AllRadio.containorboolean = false;
		AllRadio.radioList.clear();
		PlayStation.isRecording = PlayStation.isRadioPlaying = false;
		PlayStation.status1 = null;
		PlayStation.station_name = null;
		TabRadio.radioPlaying = PlayStationService.playpause = false;
		MyRecording.mediaPlayer = null;
	}

	/**
	 * Lets running animations end: the animation library keeps them across tests and starts no
	 * new frames while any is left.
	 */
	@After
	public void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			// The looper's clock goes with the real one, for animations and timers.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not reached");
	}

	TabRadio launch() {
		return tabs = Robolectric.buildActivity(TabRadio.class).setup().get();
	}

	TabRadio startApp() {
		launch();
		waitUntil(() -> list(R.id.radiolistview).getChildCount() > 0);
		return tabs;
	}

	void selectTab(int position) {
		tabs.getSupportActionBar().setSelectedNavigationItem(position);
		idle();
	}

	ListView list(int id) {
		return (ListView) tabs.findViewById(id);
	}

	/** Opens the search of All Stations and types text into it. */
	AllRadio search(String text) {
		AllRadio stations = (AllRadio) tabs.getSupportFragmentManager().findFragmentById(android.R.id.content);
		stations.editsearchItem.expandActionView();
		stations.editsearch.setText(text);
		return stations;
	}

	/** The texts of the rows on screen, read from the given view of each row. */
	static List<String> rowTexts(ListView list, int textId) {
		layOut(list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(textId);
			if (text != null)
				texts.add(text.getText().toString());
		}
		return texts;
	}

	/** Lays the list out tall enough for every row to be on screen. */
	static void layOut(ListView list) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
	}

	static View row(ListView list, int position) {
		layOut(list);
		return list.getChildAt(position);
	}

	/** The actions of every broadcast the app has sent. */
	static List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			actions.add(intent.getAction());
		return actions;
	}

	/** Opens the activity that the last tap started, as Android would. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T openStarted(Activity from) {
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			T activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The menu the activity puts in its action bar, built through its own menu callbacks. */
	static Menu optionsMenu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	static void tap(Activity activity, MenuItem item) {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	/** Hands each intent the app sent to PlayStationService to the one running service. */
	PlayStationService runService() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service == null)
				service = Robolectric.buildService(PlayStationService.class, intent).create().get();
			service.onStartCommand(intent, 0, ++startId);
		}
		return service;
	}

	/** Taps a station row in the stations tab and opens the player on it, its stream playing. */
	PlayStation playStation(int row) {
		row(list(R.id.radiolistview), row).performClick();
		PlayStation player = openStarted(tabs);
		runService();
		waitUntil(() -> PlayStation.isRadioPlaying);
		return player;
	}
}
