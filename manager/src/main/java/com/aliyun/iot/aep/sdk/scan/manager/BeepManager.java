/*
 * Turns a read code into a short tone and a vibration. updatePrefs must run first, because until
 * it does both flags stay false and playBeepSoundAndVibrate does nothing. It sets the flags from
 * ManagerConstants and, for the beep, from the ringer mode at that moment, and it makes the tone
 * generator only once. close frees the generator, and a later updatePrefs makes a new one.
 */
package com.aliyun.iot.aep.sdk.scan.manager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beeps, and vibrates, when a code is read, as ManagerConstants says; no beep unless the ringer is
 * normal.
 */
public class BeepManager {

	private static final int BEEP_MS = 200;

	private final Activity activity;
	private ToneGenerator toneGenerator;
	private boolean playBeep;
	private boolean vibrate;

	public BeepManager(Activity activity) {
		this.activity = activity;
	}

	public void updatePrefs() {
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		playBeep = ManagerConstants.KEY_PLAY_BEEP && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		vibrate = ManagerConstants.KEY_VIBRATE;
		// From here the volume keys change the music stream, which is the stream the tone plays
		// on.
		if (playBeep && toneGenerator == null) {
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
		}
	}

	public void playBeepSoundAndVibrate() {
		if (playBeep && toneGenerator != null) {
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
		}
		if (vibrate) {
			((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(BEEP_MS);
		}
	}

	public void close() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}
}
