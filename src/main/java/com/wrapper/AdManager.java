/*
 * Chooses between the Admob and Indo ad sources and routes the activity's banner and interstitial
 * calls to the chosen one. The constructor starts with NullBanner and NullInterstitial objects and
 * begins an async download of AdInfo; when it finishes, SetAdInfo picks a source and initializes
 * both ad kinds with it. Load failures reported by a source call TryNextBannerAd or
 * TryNextInterstitialAd, which swap to the other source. Each source object is created once and
 * reused across swaps.
 */
package com.wrapper;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public class AdManager
{
	AdActivity m_AdActivity;

	BannerTypeAd m_BannerAd;
	InterstitialTypeAd m_InterstitialAd;

	AdInfo m_AdInfo;

	AdmobAd m_Admob;
	IndoMessage m_IndoMessage;

	AdType m_BannerAdType;
	AdType m_InterstitialAdType;

	boolean m_TryNextAd = false;
	/**
	 * Counts swaps per ad kind; once a count is above 3, further swap requests are ignored, which
	 * allows at most four swaps.
	 */
	int m_BannerTry = 0;
	int m_InterstitialTry = 0;

	public AdManager(AdActivity aActivity)
	{
		m_AdActivity = aActivity;

		m_BannerAd = new NullBanner();
		m_InterstitialAd = new NullInterstitial();

		new DownloadAdInfo().execute();
	}

	private void startAdmob()
	{
		if(m_Admob == null)
			m_Admob = new AdmobAd(this);
	}

	private void startIndoAd()
	{
		if(m_IndoMessage == null)
		{
			// An IndoMessage started before the download completes gets an empty AdInfo with
			// default values.
			if(m_AdInfo == null)
				m_AdInfo = AdInfo.getEmptyAdInfo();

			m_IndoMessage = new IndoMessage(this, m_AdInfo);
		}
	}

	public AdActivity getActivity()
	{
		return m_AdActivity;
	}

	public void Log(String aText)
	{
		m_AdActivity.Log(aText);
	}

	public void ShowInterstitial()
	{
		m_InterstitialAd.Show();
	}

	public void Pause()
	{
		m_BannerAd.Pause();
	}

	public void Resume()
	{
		m_BannerAd.Resume();
	}

	public void Destroy()
	{
		m_BannerAd.Destroy();
	}

	public void TryNextBannerAd()
	{
		// Before SetAdInfo has run the type is null, so the count still increases but neither
		// branch swaps.
		if(m_BannerTry > 3)
			return;
		m_BannerTry++;

		if(m_BannerAdType == AdType.Admob)
		{
			Log("use indo banner");
			m_BannerAdType = AdType.Indo;
			startIndoAd();
			InitBanner(m_IndoMessage);
		}
		else if(m_BannerAdType == AdType.Indo)
		{
			Log("use admob banner");
			m_BannerAdType = AdType.Admob;
			startAdmob();
			InitBanner(m_Admob);
		}
	}

	public void TryNextInterstitialAd()
	{
		if(m_InterstitialTry > 3)
			return;
		m_InterstitialTry++;

		if(m_InterstitialAdType == AdType.Admob)
		{
			Log("use indo interstitial");
			m_InterstitialAdType = AdType.Indo;
			Log("startinterstitial");
			startIndoAd();
			Log("use  interstitial");
			InitInterstitial(m_IndoMessage);
			Log("init interstitial finish");
		}
		else if(m_InterstitialAdType == AdType.Indo){
			Log("use admob interstitial");
			m_InterstitialAdType = AdType.Admob;
			startAdmob();
			InitInterstitial(m_Admob);
		}
	}

	private void InitBanner(BannerTypeAd aAd)
	{
		m_BannerAd = aAd;
		m_BannerAd.InitBanner();
	}

	private void InitInterstitial(InterstitialTypeAd aAd)
	{
		m_InterstitialAd = aAd;
		m_InterstitialAd.InitInterstitial();
	}

	public void SetBanner(View aBanner)
	{
		m_AdActivity.setBannerAd(aBanner);
	}

	public void Reload()
	{
		m_InterstitialAd.Reload();
	}

	/**
	 * Logs the chosen ad source as an analytics event
	 * @param event the event name
     */
	private void logAd(String event)
	{
		Bundle info = new Bundle();
		float rank = m_AdInfo == null ? 0 : m_AdInfo.SelfAdRank;
		info.putFloat("ad_rank", rank);
		m_AdActivity.logEvent(event, info);
	}

	private void SetAdInfo(AdInfo ad)
	{
		boolean useAdmob = true;
		if(ad != null)
		{
			m_AdInfo = ad;
			// A rank of 0 or less always means Admob. Otherwise a roll of 1 to 100 picks Indo when
			// rank <= roll: with rank 30, rolls 30 through 100 (71 of 100) pick Indo, and a rank
			// above 100 never does.
			if(m_AdInfo.SelfAdRank > 0)
			{
				Random rand = new Random();
				int percent = rand.nextInt(100) + 1;
				if(m_AdInfo.SelfAdRank <= percent)
				{
					Log("use indo ad");
					logAd("use_custom_ad");
					startIndoAd();
					m_BannerAdType = AdType.Indo;
					InitBanner(m_IndoMessage);
					m_InterstitialAdType = AdType.Indo;
					InitInterstitial(m_IndoMessage);
					useAdmob = false;
				}
			}
		}

		if(useAdmob)
		{
			Log("use admob");
			logAd("use_admob");
			startAdmob();
			m_BannerAdType = AdType.Admob;
			InitBanner(m_Admob);
			m_InterstitialAdType = AdType.Admob;
			InitInterstitial(m_Admob);
		}
	}

	private class DownloadAdInfo extends AsyncTask<String, Void, AdInfo> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected AdInfo doInBackground(String... params)
		{
			try{
				// The system property ads.url overrides the default list URL; any failure returns
				// null, which makes SetAdInfo fall back to Admob.
				String linkOfJSON = System.getProperty("ads.url", "https://ads.example/list.json");
				URL url = new URL(linkOfJSON);
				InputStream input = url.openStream();
				return AdInfo.parseJson(input);
			}
			catch (Exception e) {
				e.printStackTrace();
				Log("download ad info failed");
				return null;
			}
		}
		@Override
		protected void onPostExecute(final AdInfo result) {
			// onPostExecute runs on the UI thread, so source setup and banner creation happen
			// there.
			SetAdInfo(result);
		}
	}
}
