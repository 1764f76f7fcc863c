package com.menu;

/**
 * Text style for Tools.createText: size, ARGB colour (-1 white), bold, and align (low hex digit
 * 1 left, 2 right, else centre; high digit 1 top, 2 bottom, else centre).
 */
public class MyFont {
	public int size;
	public int color;
	public boolean isStrong;
	public int align;

	/**
	 * For example, 0x11 is left and top, and 51 (0x33) is centred both ways.
	 */
	MyFont(int size,int color,boolean isStrong,int align) {
		this.size=size;
		this.color=color;
		this.isStrong=isStrong;
		this.align=align;
	}
}
