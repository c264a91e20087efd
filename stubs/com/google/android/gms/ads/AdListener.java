// Stand-in for the Google Mobile Ads listener: only the failure callback the activities override.
package com.google.android.gms.ads;

public abstract class AdListener {

	/** Called when a load fails; errorCode 3 means no fill. Does nothing by default. */
	public void onAdFailedToLoad(int errorCode) {
	}
}
