/*
 * The contract for a music player: load a track, play, pause, seek, fade, loop and query the
 * position.
 */
package com.zenvara.local;

import android.content.Context;

public interface MPlayer {
	
	void close();
	
	void play();
	
	int setMusic(Context cxt, String music, int type);
	
	void fadeOut();
	
	void pause();
	
	void play(int time);
	
	int getCurPlayTime();
	
	void setLoop(boolean loop);
	
	boolean isPaused();
	
}
