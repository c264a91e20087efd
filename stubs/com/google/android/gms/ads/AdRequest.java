// Stand-in for the Google Mobile Ads request: there is no ad network here, so a request carries
// nothing; it only exists so the activities can build one and hand it to AdView.loadAd.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
