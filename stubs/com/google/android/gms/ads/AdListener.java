// Stand-in for the Google Mobile Ads SDK's AdListener: onAdLoaded is never called, as no ad loads.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
