// Stand-in for the Google Mobile Ads SDK's AdSize: only the banner size the game names.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
