/*
 * Wraps a single MediaPlayer for music: it loads a track, plays, pauses, seeks and loops it, and
 * fades it out on a background thread. setMusic first waits for any fade to end, because that
 * thread finishes by calling close(), which releases whatever player is current at that moment and
 * would otherwise release the newly loaded one. The synchronized methods share this object's lock
 * with the fade thread's volume steps.
 */
package com.zenvara.local;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public final class SoundClass implements MPlayer
{
	/**
	 * Loads from assets through a descriptor range when type is Tools.FROM_ASSETS, and otherwise
	 * from a path. Returns the duration in milliseconds, or 0 if any step fails.
	 */
	public int setMusic (Context context,String uri,int type)
	{
		
		if(fadeOutThread!=null)
		{
			try {
				fadeOutThread.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		try
		{
		close();
		player = new MediaPlayer();
		if(type==Tools.FROM_ASSETS)
		{
			try (AssetFileDescriptor afd = context.getAssets().openFd(uri)) {
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),afd.getLength());
			}
		}
		else
			player.setDataSource(uri);
		
		// prepare() is synchronous, so the duration read below is already known when the method
		// returns.
		player.prepare();
		player.setVolume(1, 1);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return 0;
		}

		return player.getDuration();
	}
	public synchronized void play() {
		try{
			player.start();
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public synchronized void pause() {
		if(player!=null&& player.isPlaying())
			player.pause(); 
	}
	public synchronized void close() {
		if(player!=null)
		{
			if(player.isPlaying())
				player.stop();
			player.release();
			player = null;
		}
	}
	public synchronized int getCurPlayTime() {
		return player.getCurrentPosition();
	}
	public synchronized void setLoop(boolean isLoop) {
		player.setLooping(isLoop);
		
	}
	public void fadeOut()
	{
		fadeOutThread = new Thread(){
			public void run()
			{
				// Twenty steps 20 ms apart fade from 0.95 to 0 in about 400 ms, then release the
				// player; each step holds the player, and a player already released ends the fade.
				for(int i=19;i>=0;i--)
				{
					float vol = i/20.0f;
					synchronized(SoundClass.this){
						if(player==null)return;
						player.setVolume(vol,vol);
					}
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

	/**
	 * Only setMusic joins this thread, and a later fadeOut replaces the reference.
	 */
	private Thread fadeOutThread;
	public MediaPlayer player;



	public synchronized void play(int time) {
		player.seekTo(time);
		try
		{
			player.start();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}
	/**
	 * Returns true only when a player exists and is not playing, so a closed player does not count
	 * as paused.
	 */
	public synchronized boolean isPaused() {
		if(player ==null || player.isPlaying())
			return false;
		return true;
	}


}
