/*
 * Native activity that shows a bottom banner in a popup window and hands ad choice and
 * interstitials to an AdManager created in onCreate. The banner appears only after showAdPopup has
 * run and setBannerAd has supplied a view, in either order. Each of these posts work to the UI
 * thread, sets its half of the state there, and calls showAd when the other half is already
 * present. Lifecycle callbacks and later focus gains are forwarded to the manager, while the other
 * public methods log analytics events, open store pages or toggle the keep-screen-on flag.
 */
package com.wrapper;

import android.app.NativeActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AdActivity extends NativeActivity {
	/**
	 * Banner size in dp; showAd converts both values to pixels for the popup layout.
	 */
	static final int ads_width = 320;
	static final int ads_height =50;
	
	PopupWindow popUp;
	boolean adsinited=false;
	boolean ad_shown=false;
	/**
	 * Lets gainFocus ignore its first call, so only later focus gains reload the interstitial.
	 */
	boolean firstTime=true;
	LinearLayout layout;
	LinearLayout mainLayout;
	ViewGroup.LayoutParams params;
	android.widget.RelativeLayout.LayoutParams relativeParams;
	
	private FirebaseAnalytics m_FirebaseAnalytics;
	
	View banner;
	
	AdActivity _activity;
	RelativeLayout adLayout;
	
	AdManager manager;
	
	public void Log(String aText)
	{
		Log.d("Test", "java - "+aText);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Log("----------------new seesion----------------");
		_activity=this;
		
		m_FirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		manager = new AdManager(this);
	}
	
	public void logEvent(String eventId, Bundle data)
	{
		m_FirebaseAnalytics.logEvent(eventId, data);
	}
	
	public void showInterstitial()
	{
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				manager.ShowInterstitial();
			}
		});
	}
	
	/**
	 * Scales dp by screen density and truncates: 50 dp at density 1.5 gives 75 px, while at 1.33
	 * it gives 66.5, which becomes 66.
	 */
	public int pxFromDp(final Context context, final int dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		float res = dp * displayMetrics.density;
		Log(dp + " become " + res);
		return (int) res;   
	}
	
	/**
	 * Reports whether showAd has ever run; the flag is never reset, even when the popup is
	 * dismissed.
	 */
	public boolean adLoaded()
	{
		return ad_shown;
	}
	
	public int getAdHeight() {
		return pxFromDp(_activity,ads_height);
	}
	
	/**
	 * Must run on the UI thread. Any previous popup is dismissed, a new one wraps the banner at
	 * 320x50 dp, and an empty layout replaces the content view so the popup has an anchor to show
	 * at the bottom.
	 */
	private void showAd() {
		if(popUp != null)
			popUp.dismiss();
		popUp = new PopupWindow(_activity);
		layout= new LinearLayout(_activity);
		mainLayout = new LinearLayout(_activity);
		params = new ViewGroup.LayoutParams(pxFromDp(_activity,ads_width),pxFromDp(_activity,ads_height));
		
		layout.setOrientation(LinearLayout.VERTICAL);
		popUp.setContentView(layout);
		layout.addView(banner, params);
		
		setContentView(mainLayout);
		popUp.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
		ad_shown=true;
	}
	
	public void showAdPopup()
	{		
		// Only a call made while adsinited is still false has an effect; if no banner exists yet,
		// setBannerAd shows it later.
		if(!adsinited)
		{
			_activity.runOnUiThread(new Runnable() {
				public void run() {
					adsinited = true;
					if(banner!=null)
						showAd();
				}
			});
		}
	}
	
	public void lostFocus()
	{
	}
	
	public void gainFocus()
	{
		if(firstTime)
		{
			firstTime=false;
			return;
		}
		
		manager.Reload();
	}
	
	/**
	 * Stores the view on the UI thread; the banner is shown at once if showAdPopup already ran,
	 * and otherwise waits for it.
	 */
	public void setBannerAd(final View view)
	{
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				banner = view;
				if(adsinited)
					showAd();
			}
		});
	}
	
	public void openPublisherPage()
	{
		Intent market = new Intent(Intent.ACTION_VIEW);
		market.setData(Uri.parse("market://search?q=pub:Example Studio"));
		DoStartActivity(market);
	}
	
	/**
	 * Returns false only when no activity handles the intent; other exceptions from startActivity
	 * propagate.
	 */
	public boolean DoStartActivity(Intent aIntent)
	{
		boolean retval = false;

		try
		{
				startActivity(aIntent);
				retval = true;
		}
		catch(ActivityNotFoundException anfe)
		{
				// no activity can handle the intent
		}

		return retval;
	}
	
	public boolean openRatePage()
	{
		String product_id="com.example.adventuregame";
		Intent market = new Intent(Intent.ACTION_VIEW);
		market.setData(Uri.parse("market://details?id="+product_id));
		boolean success = DoStartActivity(market);

		// fall back to the store web page when the market app is unavailable
		if(!success)
		{
			market.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + product_id));
			Log.d("Test","rate from web");
			success = DoStartActivity(market);
		}
		else
		{
			Log.d("Test","rate ok");
		}
		
		return success;
	}
	
	public void keepScreenOn(boolean on)
	{
		Log.d("Test","screen "+(on?"on":"off"));
		if(on)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		Log.d("Test","screen changed");
	}
	
	@Override
	public void onPause() {
		// The manager pauses the current banner before the superclass pause runs; onDestroy
		// likewise releases the banner and popup before calling super.
		manager.Pause();
		super.onPause();
	}

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		manager.Resume();
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		manager.Destroy();
		if(popUp != null)
			popUp.dismiss();
		super.onDestroy();
	}
}
