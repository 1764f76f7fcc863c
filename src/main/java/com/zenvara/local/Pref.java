/*
 * Static helpers over the private preferences file DATA_PREF, storing booleans, strings, ints and
 * per-level high scores. Each save creates an editor, writes one key and commits it synchronously.
 * Missing keys load as true, null, -1, or 0 for high scores.
 */
package com.zenvara.local;

import android.content.Context;
import android.content.SharedPreferences;

public final class Pref {
	
	public static final String ACCOUNT = "account";
	public static final String VO = "vo";
	public static final String HO = "ho";
	public static final String FIRST = "first";
	public static final String PASSWORD = "password";
	public static final String ZHEN_GAME = "zhen1";
	public static final String PREFNAME="DATA_PREF";

	public static void saveBoolean(Context curContext,String key,boolean value){
		SharedPreferences sp = curContext.getSharedPreferences(PREFNAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(key, value);
		ed.commit();
	}
	
	/**
	 * An unsaved flag reads as true, so a flag must be saved as false to read false.
	 */
	public static boolean loadBoolean(Context curContext,String key){
		SharedPreferences prefs = curContext.getSharedPreferences(PREFNAME,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(key, true);
	}
	
	public static void saveString(Context c,String key,String s){
		SharedPreferences sp = c.getSharedPreferences(PREFNAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, s);
		ed.commit();
	}
	
	public static String loadString(Context c,String key){
		SharedPreferences prefs = c.getSharedPreferences(PREFNAME,
				Context.MODE_PRIVATE);
		// Returns null when the key was never saved.
		return prefs.getString(key,null);
	}
	
	/**
	 * The file name is passed in, so this can empty a file other than DATA_PREF.
	 */
	public static void clear(Context context, String prefName)
	{
		SharedPreferences.Editor ed = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
		ed.clear();
		ed.commit();
	}

	public static void saveInt(Context curContext,String key,int i){
		SharedPreferences sp = curContext.getSharedPreferences(PREFNAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(key, i);
		ed.commit();
	}
	
	public static int loadInt(Context curContext,String key){
		SharedPreferences prefs = curContext.getSharedPreferences(PREFNAME,
				Context.MODE_PRIVATE);
		// -1 marks an int that was never saved.
		return prefs.getInt(key, -1);
	}
	
	/**
	 * The key is the level ID as a decimal string, so lid 3 is stored under "3" in the same file
	 * as the named keys.
	 */
	public static void saveHighScore(Context curContext,int lid,int score){
		SharedPreferences sp = curContext.getSharedPreferences(PREFNAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(String.valueOf(lid), score);
		ed.commit();
	}
	
	public static int loadHighScore(Context curContext,int lid){
		SharedPreferences prefs = curContext.getSharedPreferences(PREFNAME,
				Context.MODE_PRIVATE);
		// A level with no saved score reads as 0.
		return prefs.getInt(String.valueOf(lid), 0);
	}
	
}
