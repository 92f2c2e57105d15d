// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): the callbacks
// that AdView and InterstitialAd report to.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdClosed()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdLoaded()
	{
	}

	public void onAdOpened()
	{
	}
}
