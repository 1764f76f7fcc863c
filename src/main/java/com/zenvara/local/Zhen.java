package com.zenvara.local;

import android.content.Context;
import android.os.Vibrator;

public final class Zhen
{
	/**
	 * The saved setting gates both vibrating and cancelling.
	 */
	public boolean isOn;
	Vibrator vibrator;
	public Zhen(Context context)
	{
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// Pref key "zhen1" must match the one used in save.
		isOn = Pref.loadBoolean(context, "zhen1");
	}
	public void save(Context context)
	{
		Pref.saveBoolean(context, "zhen1", isOn); 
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
