/*
 * Serves as both banner and interstitial source backed by Google Mobile Ads, and initializes the
 * SDK in its constructor. Every request it builds is tagged for child-directed treatment with a
 * family extras bundle. Load failures of either kind are logged and reported to the manager so it
 * can swap to the other source. The first successful banner load passes the AdView through the
 * manager to the activity, and the interstitial is shown only after its load has completed.
 */
package com.wrapper;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdmobAd implements BannerTypeAd, InterstitialTypeAd
{
	AdView m_AdView = null;
	InterstitialAd m_Interstitial;
	/**
	 * Ensures the AdView is handed to the manager only on its first load; later refreshes reuse
	 * the view already shown.
	 */
	boolean m_First = true;
	/**
	 * Set when an interstitial finishes loading and cleared when one closes; Show checks it.
	 */
	boolean m_Loaded = false;
	AdManager m_Manager;

	public AdmobAd(AdManager aManager)
	{
		m_Manager = aManager;
		MobileAds.initialize(m_Manager.getActivity(), "ca-app-pub-0000000000000000~0000000000");
	}

	public AdRequest getAdRequest()
	{
		Bundle extras = new Bundle();
		extras.putBoolean("is_designed_for_families",true);
		return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).tagForChildDirectedTreatment(true).build();
	}

	public void InitBanner()
	{
		// The view and listener are created once; repeated calls, such as a swap back from Indo,
		// only issue a new load.
		if(m_AdView == null)
		{
			m_AdView = new AdView(m_Manager.getActivity());
			m_AdView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
			m_AdView.setAdSize(AdSize.BANNER);
			m_AdView.setAdListener(new AdListener() {
				// Requests a new banner after the user returns from the ad's full-screen content.
				public void onAdClosed() {
					m_AdView.loadAd(getAdRequest());
				};
				@Override
				public void onAdFailedToLoad(int errorCode) {
					String message;
					switch(errorCode) {
						case AdRequest.ERROR_CODE_INTERNAL_ERROR:
							message = "admob banner internal error";
							break;
						case AdRequest.ERROR_CODE_INVALID_REQUEST:
							message = "admob banner invalid request";
							break;
						case AdRequest.ERROR_CODE_NETWORK_ERROR:
							message = "admob banner network error";
							break;
						case AdRequest.ERROR_CODE_NO_FILL:
							message = "admob banner no fill";
							break;
						default:
							message = "admob banner failed to load";
					}
					m_Manager.Log(message);
					m_Manager.TryNextBannerAd();
				}
				@Override
				public void onAdLoaded() {
					m_Manager.Log("admob banner loaded");
					if(m_First)
					{
						m_Manager.Log("set banner");
						m_Manager.SetBanner(m_AdView);
						m_First = false;
					}
				}
			});
		}

		try
		{
			m_AdView.loadAd(getAdRequest());
		}
		catch(IllegalStateException e)
		{
			m_Manager.Log("illegal state");
		}
	}

	public void InitInterstitial()
	{
		if(m_Interstitial == null)
		{
			m_Interstitial = new InterstitialAd(m_Manager.getActivity());
			m_Interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
			m_Interstitial.setAdListener(new AdListener() {
				public void onAdOpened() {
				};
				@Override
				public void onAdFailedToLoad(int errorCode) {
					String message;
					switch (errorCode)
					{
						case AdRequest.ERROR_CODE_INTERNAL_ERROR:
							message = "admob interstitial internal error";
							break;
						case AdRequest.ERROR_CODE_INVALID_REQUEST:
							message = "admob interstitial invalid request";
							break;
						case AdRequest.ERROR_CODE_NETWORK_ERROR:
							message = "admob interstitial network error";
							break;
						case AdRequest.ERROR_CODE_NO_FILL:
							message = "admob interstitial no fill";
							break;
						default:
							message = "admob interstitial failed to load";
					}
					m_Manager.Log(message);
					m_Manager.TryNextInterstitialAd();
				}
				@Override
				public void onAdLoaded() {
					m_Loaded = true;
				}
				@Override
				public void onAdClosed() {
					m_Interstitial.loadAd(getAdRequest());
					m_Loaded = false;
				}
			});
		}
		m_Interstitial.loadAd(getAdRequest());
	}

	/**
	 * Pause, Resume and Destroy act only on the banner view, which InitBanner creates.
	 */
	public void Pause()
	{
		m_AdView.pause();
	}

	public void Resume()
	{
		m_AdView.resume();
	}

	public void Destroy()
	{
		m_AdView.destroy();
	}

	public void Show()
	{
		if(m_Loaded)
		{
			m_Interstitial.show();
		}
	}

	/**
	 * Does nothing; a new interstitial is requested in onAdClosed instead.
	 */
	public void Reload()
	{
	}
}
