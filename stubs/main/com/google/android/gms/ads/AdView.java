// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): a banner view
// showing a plain solid placeholder. Each load is answered later on the main looper with
// onAdLoaded; a failed load is reported by calling getAdListener().onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.rgb(255, 193, 7));
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize)
	{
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
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				adListener.onAdLoaded();
			}
		});
	}

	public void pause()
	{
		Log.i(MobileAds.TAG, "AdView.pause " + adUnitId);
	}

	public void resume()
	{
		Log.i(MobileAds.TAG, "AdView.resume " + adUnitId);
	}

	public void destroy()
	{
		Log.i(MobileAds.TAG, "AdView.destroy " + adUnitId);
	}
}
