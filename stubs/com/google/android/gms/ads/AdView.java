// Stand-in for the Google Mobile Ads banner: there is no ad network here, so nothing is fetched
// or shown; every load fails with "no fill" so the activities' retry path runs as written.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/** The error code for "no fill": the network had no ad to serve. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Posts a no-fill failure to the main looper. The listener is read when the post runs, since
	 * the activities set it after calling loadAd.
	 */
	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
			}
		});
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}
}
