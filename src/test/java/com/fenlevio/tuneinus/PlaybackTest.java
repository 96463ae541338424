/*
 * Each test starts the app, opens the player through playStation and hands the intents the app
 * queued to one PlayStationService with runService; a tap alone changes nothing in the service
 * until runService delivers it. The stream connects on its own thread and reports back on the main
 * looper, so tests wait on PlayStation.isRadioPlaying or the status text, then check the BASS
 * channel through service.chan.
 */
package com.fenlevio.tuneinus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.un4seen.bass.BASS;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Playing a station, the player controls, the mini player, audio focus and the banner ad. */
public class PlaybackTest extends AppTest {

	static int background(View view) {
		// The resource id the background was built from, telling the play drawable from the pause
		// one.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void rowTapOpensThePlayerAndStreamsTheStation() {
		startApp();
		PlayStation player = playStation(1);
		assertEquals("Coastline Rock 97", player.getSupportActionBar().getTitle());
		assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(service.chan));
		assertTrue(PlayStationService.playpause);
		assertEquals("Playing", PlayStation.status1.getText().toString());
		assertTrue(AllRadio.containor);
		assertTrue(broadcasts().contains("com.fenlevio.tuneinus.action.showcontainor"));
		assertFalse(ShadowLog.getLogsForTag("Ads").isEmpty());
	}

	@Test
	public void aStationThatCantBeOpenedLeavesThePlayerStopped() {
		startApp();
		// With the server stopped the URL can't be opened, so the service keeps a 0 channel and
		// shows the BASS error code in the status.
		stopServer();
		row(list(R.id.radiolistview), 0).performClick();
		openStarted(tabs);
		runService();
		waitUntil(() -> PlayStation.status1.getText().toString().startsWith("Error"));
		assertTrue(PlayStation.status1.getText().toString().contains("" + BASS.BASS_ERROR_FILEOPEN));
		assertFalse(PlayStation.isRadioPlaying);
		// containor is only set once a stream has been created.
		assertFalse(AllRadio.containor);
	}

	@Test
	public void playPauseAndNextPreviousWrapAtBothEnds() {
		startApp();
		PlayStation player = playStation(3);
		player.play_pause.performClick();
		// The channel is playing, so the PLAY intent pauses it.
		runService();
		assertFalse(PlayStation.isRadioPlaying);
		assertEquals("Paused", PlayStation.status1.getText().toString());
		player.play_pause.performClick();
		runService();
		assertTrue(PlayStation.isRadioPlaying);

		player.next.performClick();
		// The title changes on the click itself, before the service has the new station's intent.
		assertEquals("Liberty Jazz FM", player.getSupportActionBar().getTitle());
		runService();
		waitUntil(() -> PlayStation.isRadioPlaying);
		player.previous.performClick();
		assertEquals("Metro News Talk", player.getSupportActionBar().getTitle());
		runService();
		waitUntil(() -> PlayStation.isRadioPlaying);
		assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(service.chan));

		// From here recording is on, and each control refuses with a toast: the title stays and no
		// service intent is queued.
		tap(player, optionsMenu(player).findItem(R.id.recording_actionbar));
		assertTrue(PlayStation.isRecording);
		player.next.performClick();
		assertEquals("Please Stop Recording to go next.", ShadowToast.getTextOfLatestToast());
		player.previous.performClick();
		assertEquals("Please Stop Recording to go previous", ShadowToast.getTextOfLatestToast());
		player.play_pause.performClick();
		assertEquals("Please Stop Recording to pause this station.", ShadowToast.getTextOfLatestToast());
		assertEquals("Metro News Talk", player.getSupportActionBar().getTitle());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void miniPlayerShowsTheStationPausesAndReopensThePlayer() {
		startApp();
		PlayStation player = playStation(2);
		// Finishing the player goes back to the tabs, where the strip shows since the service set
		// AllRadio.containor.
		player.finish();
		idle();
		View strip = tabs.findViewById(R.id.play_containor);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals("Prairie Country Radio",
				((TextView) tabs.findViewById(R.id.play_containor_station_name)).getText().toString());

		View button = tabs.findViewById(R.id.play_containor_play_pause_button);
		button.performClick();
		runService();
		assertFalse(PlayStation.isRadioPlaying);
		assertEquals(R.drawable.play, background(button));
		button.performClick();
		runService();
		assertTrue(PlayStation.isRadioPlaying);
		assertEquals(R.drawable.pause, background(button));

		// Kept so the check below proves that reopening the player from the strip started no new
		// stream and left this one playing.
		int stream = service.chan;
		strip.performClick();
		PlayStation reopened = openStarted(tabs);
		assertEquals("Prairie Country Radio", reopened.getSupportActionBar().getTitle());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(stream));

		// The favorites tab has its own strip, whose button pauses the same stream.
		selectTab(1);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.favorite_play_containor).getVisibility());
		assertEquals("Prairie Country Radio",
				((TextView) tabs.findViewById(R.id.favorite_play_containor_station_name)).getText().toString());
		tabs.findViewById(R.id.favorite_play_containor_paly_pause_button).performClick();
		runService();
		assertFalse(PlayStation.isRadioPlaying);
	}

	@Test
	public void audioFocusLossPausesOrDucksAndGainRestores() {
		startApp();
		PlayStation player = playStation(0);
		// The listener of the last focus request is the service itself, which passes this to
		// requestAudioFocus.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(
				(AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;

		// A transient loss can't duck, so the channel is paused and marked as paused by focus
		// loss; the gain then resumes it.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(BASS.BASS_ACTIVE_PAUSED, BASS.BASS_ChannelIsActive(service.chan));
		assertFalse(PlayStation.isRadioPlaying);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(service.chan));

		// Ducking only lowers the volume to 0.2 and keeps playing; the gain puts it back to 1.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(service.chan));
		assertTrue(service.volume < 1f);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1f, service.volume, 0f);

		// A stream the user paused stays paused when focus comes back.
		player.play_pause.performClick();
		runService();
		// BASS_ChannelPause fails on the channel the user already paused, so pausedByFocusLoss
		// stays false as the PLAY intent left it and the gain does not resume.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(BASS.BASS_ACTIVE_PAUSED, BASS.BASS_ChannelIsActive(service.chan));
	}
}
