/*
 * Wraps one streaming 16-bit PCM AudioTrack and turns its playback position into milliseconds.
 */
package com.zenvara.local;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class Audio {
	public AudioTrack mAudioTrack;
	private float sampleRate;
	
	public Audio() {
	}
	
	public boolean open(int sampleRate, int channelNumber, int bufferSize){
		if(sampleRate ==0 ||(channelNumber != 1 && channelNumber != 2))
			return false;
		// Buffers of 0x1200 bytes or less are replaced by 0x9000.
		if(bufferSize <= 0x1200)
			bufferSize = 0x9000;
		int channelConfig =  channelNumber == 1 ? AudioFormat.CHANNEL_OUT_MONO:AudioFormat.CHANNEL_OUT_STEREO;
		// An existing track is stopped and released before a new one replaces it.
		if (mAudioTrack != null)
			close();
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, 
				channelConfig, 
				AudioFormat.ENCODING_PCM_16BIT, 
				bufferSize, AudioTrack.MODE_STREAM);
		mAudioTrack.setStereoVolume(1, 1);
		// Stored as samples per millisecond: 44100 becomes 44.1, so 88200 played frames read as
		// 2000 ms.
		this.sampleRate = sampleRate / 1000f;
		return true;
	}

	// played frames divided by samples per millisecond
	public int getCurPlayTime() {
		return (int) (mAudioTrack.getPlaybackHeadPosition() / sampleRate);
	}

	public void drain(){
	}
	
	public void close(){
		mAudioTrack.stop();
		mAudioTrack.release();
		mAudioTrack = null;
	}	
}
