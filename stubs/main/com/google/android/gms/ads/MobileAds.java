// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): initialize
// only logs the call.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds
{
	static final String TAG = "MobileAds";

	public static void initialize(Context context, String applicationId)
	{
		Log.i(TAG, "initialize " + applicationId);
	}
}
