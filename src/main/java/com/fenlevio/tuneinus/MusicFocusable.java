package com.fenlevio.tuneinus;

/**
 * Audio focus callbacks; canDuck tells whether lowering the volume is allowed instead of stopping.
 */
public interface MusicFocusable {
/** Signals that audio focus was gained. */
public void onGainedAudioFocus();
/** Signals that audio focus was lost. */
public void onLostAudioFocus(boolean canDuck);
}
