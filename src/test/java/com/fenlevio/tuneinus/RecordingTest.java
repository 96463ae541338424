package com.fenlevio.tuneinus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Recording a station and the My Recordings tab. */
public class RecordingTest extends AppTest {

	static File temporary() {
		return new File(Environment.getExternalStorageDirectory(), "tuneinmexican.mp3");
	}

	static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "TuneinUS");
	}

	String lastSaved;

	/**
	 * Records the playing station until its bytes arrive and the date's second differs from the
	 * last saved file's, so the new file gets its own name; then stops and returns the saved file.
	 */
	File record(PlayStation player) {
		MenuItem record = optionsMenu(player).findItem(R.id.recording_actionbar);
		File[] before = folder().listFiles();
		tap(player, record);
		assertTrue(PlayStation.isRecording);
		assertEquals(View.VISIBLE, player.blinkingText.getVisibility());
		waitUntil(() -> temporary().length() > 0 && !(Commons.getTodaysDate() + ".mp3").equals(lastSaved));
		tap(player, record);
		assertFalse(PlayStation.isRecording);
		assertFalse(temporary().exists());
		File[] after = folder().listFiles();
		assertEquals((before == null ? 0 : before.length) + 1, after.length);
		for (File file : after)
			if (before == null || !Arrays.asList(before).contains(file)) {
				lastSaved = file.getName();
				return file;
			}
		throw new AssertionError();
	}

	@Test
	public void recordingSavesTheStreamsBytesUnderTodaysDate() throws Exception {
		startApp();
		PlayStation player = playStation(0);
		File saved = record(player);
		assertTrue(saved.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.mp3"));
		assertTrue(saved.length() > 0);
		assertEquals("Successfully Saved to TuneinUS", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.startsWith("interstitial")));
		// The stand-in's stream is a tone of 8-bit samples between 28 and 228.
		for (byte sample : Files.readAllBytes(saved.toPath()))
			assertTrue((sample & 0xff) >= 28 && (sample & 0xff) <= 228);
	}

	@Test
	public void recordingsTabListsPlaysAndDeletesTheRecordings() throws Exception {
		startApp();
		PlayStation player = playStation(1);
		// Each recording starts right after the last one is saved.
		File first = record(player);
		File second = record(player);
		File third = record(player);
		// The third file's metadata has no duration.
		for (File file : new File[] { first, second }) {
			ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new MediaInfo(65000, 0));
		}
		player.finish();
		selectTab(2);
		ListView list = list(R.id.listview_recording);
		assertEquals(Arrays.asList(third.getName(), second.getName(), first.getName()), rowTexts(list, R.id.recording_name));
		assertEquals(Arrays.asList("-:-", "01:05", "01:05"), rowTexts(list, R.id.recording_size));

		row(list, 2).findViewById(R.id.recording_play_pause).performClick();
		runService();
		assertFalse(PlayStation.isRadioPlaying);
		assertTrue(MyRecording.mediaPlayer.isPlaying());

		// The row above the playing one is swiped away; the undo bar names it.
		ContextualUndoAdapter undo = (ContextualUndoAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		undo.swipeViewAtPosition(1);
		waitUntil(() -> row(list, 1).findViewById(R.id.undo).isShown());
		assertFalse(row(list, 0).findViewById(R.id.undo).isShown());
		assertEquals(second.getName(), ((TextView) row(list, 1).findViewById(R.id.text)).getText().toString());
		assertTrue(second.exists());
		waitUntil(() -> !second.exists());
		assertEquals(Arrays.asList(third.getName(), first.getName()), rowTexts(list, R.id.recording_name));
		assertTrue(first.exists());

		// The playing recording has moved up to row 1; its button stops it.
		row(list, 1).findViewById(R.id.recording_play_pause).performClick();
		assertTrue(MyRecording.mediaPlayer == null);
	}

	@Test
	public void recordingThatCannotBeSavedSaysSo() throws Exception {
		// A file stands where the TuneinUS folder would be made.
		folder().getParentFile().mkdirs();
		folder().createNewFile();
		startApp();
		PlayStation player = playStation(0);
		MenuItem record = optionsMenu(player).findItem(R.id.recording_actionbar);
		tap(player, record);
		waitUntil(() -> temporary().length() > 0);
		tap(player, record);
		assertEquals("Recording could not be saved to TuneinUS", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordingNeedsAPlayingStation() {
		startApp();
		row(list(R.id.radiolistview), 0).performClick();
		PlayStation player = openStarted(tabs);
		tap(player, optionsMenu(player).findItem(R.id.recording_actionbar));
		assertEquals("Please Play any Station to Record.", ShadowToast.getTextOfLatestToast());
		assertFalse(PlayStation.isRecording);
	}
}
