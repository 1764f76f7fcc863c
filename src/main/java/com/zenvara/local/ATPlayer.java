/*
 * Plays a music track from assets or a file by feeding stream bytes to the inherited decoder on a
 * thread of its own. setMusic must come first. It waits for any fade-out, closes the previous
 * track, opens the stream and decoder, and marks the track new. play then starts the decode thread
 * once and resumes on later calls. close, done and the decode loop share the stream and the isLoop
 * and isStop flags, so stopping clears looping before the stream is released.
 */
package com.zenvara.local;

import android.content.Context;
import android.media.AudioTrack;

import decoder.AbstractDecoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ATPlayer extends AbstractDecoder implements MPlayer {
	private Thread decodeThread;
	private Thread fadeOutThread;
	private boolean isLoop;
	private boolean isStop;
	private boolean isNew;

	private InputStream audioStream;

	public ATPlayer(Audio audio, boolean isMultiCPU) {
		super(audio, isMultiCPU);
	}

	public int setMusic(Context context, String name, int type) {
		if (fadeOutThread != null)
			try {
				fadeOutThread.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		close();
		isNew = true;
		long totalTime;
		try {
			// type 1 reads from assets, anything else from the file system
			if (type == Tools.FROM_ASSETS)
				audioStream = context.getAssets().open(name);
			else
				audioStream = new FileInputStream(name);
			totalTime = audioStream.available();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed open returns 0 before openDecoder is called.
			return 0;
		}
		openDecoder();
		// The stream's available() byte count sets the length: 480000 bytes with getBitRate() of
		// 128 gives 480000*8/128 = 30000.
		return (int) (totalTime * 8 / getBitRate());
	}

	public void setLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}

	public void play() {
		// Only the first play after setMusic starts a thread; later calls resume through
		// playAudio().
		if(isNew){
			isNew = false;
			decodeThread = new Thread() {
				public void run() {
					ATPlayer.this.run();
					// Repeats while looping stays on; done() leaves the stream open when looping,
					// which is what lets it be rewound here (a file by its channel, as it cannot reset).
					while (isLoop) {
						try {
							if (audioStream instanceof FileInputStream)
								((FileInputStream) audioStream).getChannel().position(0);
							else
								audioStream.reset();
						} catch (IOException e) {
							e.printStackTrace();
						}
						openDecoder();
						ATPlayer.this.run();
					}
				}
			};
			decodeThread.start();
		} else
			playAudio();
	}

	public void play(int time) {
	}

	public void pause() {
		isPause = true;
	}

	public boolean isPaused() {
		return audio.mAudioTrack == null || audio.mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING;
	}

	public void close() {
		// Cleared first so the decode thread's loop exits and done() closes the stream instead of
		// keeping it for a rewind.
		isLoop = false;
		if (decodeThread != null && decodeThread.getState() != Thread.State.TERMINATED) {
			isStop = true;
			// A thread that is not playing is interrupted before the join.
			if (!isPlaying())
				decodeThread.interrupt();
			try {
				decodeThread.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		// A stream that no decode thread took (setMusic without play) is closed here.
		if (audioStream != null && (decodeThread == null || !decodeThread.isAlive())) {
			done();
		}
	}

	public void fadeOut() {
		fadeOutThread = new Thread() {
			public void run() {
				float currentVolume;
				// Twenty steps from 0.95 down to 0, 20 ms apart, take about 400 ms before close();
				// setMusic joins this thread, so a new track waits for the fade.
				for (int i = 19; i >= 0; i--) {
					currentVolume = i / 20.0f;
					audio.mAudioTrack.setStereoVolume(currentVolume,
							currentVolume);
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				close();
			}
		};
		fadeOutThread.start();

	}

	@Override
	protected int fillBuffer(byte[] b, int off, int len) {
		int nr = -1;
		try {
			// A null stream throws and is caught, so the result is -1, as at end of stream.
			nr = audioStream.read(b, off, len);
		} catch (Exception e) {
		}
		return nr;
	}

	@Override
	protected void done() {
		if (audioStream != null && !isLoop) {
			try {
				audioStream.close();
			} catch (IOException e) {
			}
			audioStream = null;
		}
		// Clears the stop request set by close() so the next track is not stopped at once.
		isStop = false;
	}

	@Override
	public int getCurPlayTime() {
		return audio.getCurPlayTime();
	}

	@Override
	protected boolean cooperate() {
		return isStop;
	}
}
