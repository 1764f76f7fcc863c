/*
 * Wraps the system vibrator behind an on/off flag that is loaded from and saved to Pref;
 * playVibrate and Stop do nothing while the flag is off.
 */
package com.zenvara.local;

import android.content.Context;
import android.os.Vibrator;

public final class Zhen
{
	public boolean isOn;
	Vibrator vibrator;
	public Zhen(Context context)
	{
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		isOn = Pref.loadBoolean(context, Pref.ZHEN_GAME);
	}
	public void save(Context context)
	{
		Pref.saveBoolean(context, Pref.ZHEN_GAME, isOn); 
	}
	public void playVibrate(int time)
	{
		if(isOn)vibrator.vibrate(time);
	}
	public void Stop()
	{
		if(isOn)vibrator.cancel();
	}
}
