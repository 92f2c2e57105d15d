// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): each load is
// answered later on the main looper with onAdLoaded; show reports the ad opened, then closed at
// once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	public AdListener getAdListener()
	{
		return adListener;
	}

	public void loadAd(AdRequest request)
	{
		handler.post(new Runnable() {
			public void run() {
				adListener.onAdLoaded();
			}
		});
	}

	public void show()
	{
		Log.i(MobileAds.TAG, "InterstitialAd.show " + adUnitId);
		handler.post(new Runnable() {
			public void run() {
				adListener.onAdOpened();
				adListener.onAdClosed();
			}
		});
	}
}
