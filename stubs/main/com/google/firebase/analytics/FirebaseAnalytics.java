// Stand-in for Firebase Analytics (an analytics service that is not rebuilt here): each event is
// written to the log under the tag "FirebaseAnalytics", with its name and parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics
{
	public static FirebaseAnalytics getInstance(Context context)
	{
		return new FirebaseAnalytics();
	}

	public void logEvent(String name, Bundle params)
	{
		Log.i("FirebaseAnalytics", name + " " + params);
	}
}
