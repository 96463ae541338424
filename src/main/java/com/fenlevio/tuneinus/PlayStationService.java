package com.fenlevio.tuneinus;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.un4seen.bass.BASS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Streams a station through BASS. The URL action plays the stream given as the intent's data, the
 * PLAY action pauses or resumes it. While PlayStation.isRecording, each downloaded block is
 * appended to the temporary file that PlayStation.Recording copies from.
 */
public class PlayStationService extends Service implements MusicFocusable,
		AudioManager.OnAudioFocusChangeListener {

	// True while this service's stream plays; MyRecording reads it.
	static boolean playpause = false;

	int chan;
	// Counts URL requests, so only the stream of the newest one is kept.
	int requests;
	float volume = 1f;
	boolean pausedByFocusLoss = false;
	FileOutputStream recordFile;
	final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if ("com.fenlevio.tuneinus.action.URL".equals(action)) {
			playUrl(intent.getDataString());
		} else if ("com.fenlevio.tuneinus.action.PLAY".equals(action)) {
			if (BASS.BASS_ChannelIsActive(chan) == BASS.BASS_ACTIVE_PLAYING) {
				BASS.BASS_ChannelPause(chan);
			} else {
				requestAudioFocus();
				BASS.BASS_ChannelPlay(chan, false);
			}
			pausedByFocusLoss = false;
			showState();
		}
		return START_NOT_STICKY;
	}

	private void playUrl(final String url) {
		BASS.BASS_StreamFree(chan);
		chan = 0;
		playpause = PlayStation.isRadioPlaying = false;
		final int request = ++requests;
		// PlayStation frees BASS before each new station.
		if (!BASS.BASS_Start())
			BASS.BASS_Init(-1, 44100, 0);
		showStatus("Connecting...");
		// BASS_StreamCreateURL blocks while it connects, so it runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int stream = BASS.BASS_StreamCreateURL(url, 0, 0, download, null);
				final int error = BASS.BASS_ErrorGetCode();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (request != requests) {
							BASS.BASS_StreamFree(stream);
							return;
						}
						chan = stream;
						if (stream == 0) {
							showState();
							showStatus("Error: can't play this station (BASS error " + error + ")");
							return;
						}
						requestAudioFocus();
						BASS.BASS_ChannelSetAttribute(chan, BASS.BASS_ATTRIB_VOL, volume);
						BASS.BASS_ChannelPlay(chan, false);
						showState();
						AllRadio.containor = true;
						sendBroadcast(new Intent("com.fenlevio.tuneinus.action.showcontainor"));
					}
				});
			}
		}).start();
	}

	private void showState() {
		playpause = BASS.BASS_ChannelIsActive(chan) == BASS.BASS_ACTIVE_PLAYING;
		PlayStation.isRadioPlaying = playpause;
		showStatus(playpause ? "Playing" : "Paused");
	}

	private void showStatus(String text) {
		if (PlayStation.status1 != null)
			PlayStation.status1.setText(text);
	}

	// Runs on the download thread of each stream; a null buffer means that download has ended.
	final BASS.DOWNLOADPROC download = new BASS.DOWNLOADPROC() {
		@Override
		public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {
			synchronized (PlayStationService.this) {
				try {
					File file = new File(Environment.getExternalStorageDirectory(), "tuneinmexican.mp3");
					if (buffer != null && PlayStation.isRecording) {
						// A file that is gone was saved by a recording that stopped before this block.
						if (recordFile != null && !file.exists()) {
							recordFile.close();
							recordFile = null;
						}
						if (recordFile == null)
							recordFile = new FileOutputStream(file);
						byte[] block = new byte[length];
						buffer.get(block);
						recordFile.write(block);
					} else if (recordFile != null) {
						recordFile.close();
						recordFile = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void requestAudioFocus() {
		((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
			onGainedAudioFocus();
		else
			onLostAudioFocus(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
	}

	@Override
	public void onGainedAudioFocus() {
		setVolume(1f);
		if (pausedByFocusLoss) {
			pausedByFocusLoss = false;
			BASS.BASS_ChannelPlay(chan, false);
			showState();
		}
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		if (canDuck) {
			setVolume(0.2f);
		} else if (BASS.BASS_ChannelPause(chan)) {
			pausedByFocusLoss = true;
			showState();
		}
	}

	private void setVolume(float volume) {
		this.volume = volume;
		BASS.BASS_ChannelSetAttribute(chan, BASS.BASS_ATTRIB_VOL, volume);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		requests++;
		BASS.BASS_StreamFree(chan);
	}
}
