package com.menu;

/**
 * What the menu knows of one song (music/<id>/song.xml, filled by MenuUI.getSongMessage).
 * savfiles[d] is the chart of difficulty d; gameCanvas opens it as selectedDiff+".xml".
 */
public class SongMessage {
	/**
	 * Its length fixes the number of difficulties, dialog buttons and difficult flags.
	 */
	static String[] savfiles={"0.xml","1.xml","2.xml"};
	public int id;
	public int musicFrom;
	public String musicPath;
	public String songPath;
	public int selectedDiff;
	/**
	 * difficult[d] is true when the song has chart d.
	 */
	boolean[] difficult=new boolean[savfiles.length];
	String projectName,oName,singer,totalTime;
	int themeType,musicType,language;
	long downTime;
	public String themeDataPath,themePicPath;
	public int themeDataFrom,themePicFrom;

	SongMessage(byte from) {
		musicFrom=from;
	}
}
