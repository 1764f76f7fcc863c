package com.zenvara.local;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Host fix: Robolectric's AudioTrack "plays" every byte the moment it is written and never blocks a
 * write. Like a device's track, this one plays in real time while in the playing state, and a write
 * waits while more than the track's buffer is waiting to be played.
 */
@Implements(AudioTrack.class)
public class AudioTrackShadow extends ShadowAudioTrack {
	@RealObject
	private AudioTrack track;
	private long written;
	private double played;
	private long lastNanos;

	// Plays the frames due since the last call, if the track is playing.
	private synchronized long played() {
		long now = System.nanoTime();
		// The played count is a double so that partial frames carry over between calls, and it is
		// capped at the written count so the head never passes the data.
		if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
			played = Math.min(written, played + (now - lastNanos) * 1e-9 * track.getSampleRate());
		lastNanos = now;
		return (long) played;
	}

	@Implementation
	@Override
	protected int getPlaybackHeadPosition() {
		return (int) played();
	}

	@Implementation(minSdk = 24)
	@Override
	protected int native_write_byte(byte[] data, int off, int size, int format, boolean blocking) {
		// This assumes 16-bit samples, so a stereo frame takes 4 bytes.
		int frameBytes = 2 * track.getChannelCount();
		try {
			// The write blocks while more than a fifth of a second is still unplayed, for example
			// 8820 frames at 44100 Hz.
			while (written - played() > track.getSampleRate() / 5)
				Thread.sleep(5);
		} catch (InterruptedException e) {
			// The interrupt flag is kept, and the write reports 0 bytes written.
			Thread.currentThread().interrupt();
			return 0;
		}
		synchronized (this) {
			written += size / frameBytes;
		}
		return super.native_write_byte(data, off, size, format, blocking);
	}
}
