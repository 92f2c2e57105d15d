/*
 * Each test starts AdActivity with the config URL aimed at a loopback port where nothing listens,
 * so the manager starts on Admob. It then calls the activity's public methods and checks the
 * activity's fields, the manager's fields and counts of log lines. The Admob banner and
 * interstitial classes answer each load by posting onAdLoaded to the main looper, so tests wait
 * with waitFor or step the looper before they check.
 */
package com.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The calls the game makes on AdActivity, and the Admob path; the config download fails. */
public class AdActivityTest extends AdTestBase
{
	/**
	 * Checks that the banner is shown: adLoaded is true, the popup shows the given view, its
	 * window sits at the bottom, and the view is 426 by 66 pixels. Those sizes match 320 by 50 dp
	 * at tvdpi's 1.33125 scale (66.56 cut to 66), so this check holds only under the qualifier set
	 * below.
	 */
	static void assertShownAtBottom(AdActivity activity, View view)
	{
		assertTrue(activity.adLoaded());
		assertTrue(activity.popUp.isShowing());
		assertSame(view, activity.banner);
		assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) view.getRootView().getLayoutParams()).gravity);
		assertEquals(426, view.getLayoutParams().width);
		assertEquals(66, view.getLayoutParams().height);
	}

	@Test
	@Config(qualifiers = "tvdpi")
	public void bannerPopupInEitherOrder() throws Exception
	{
		// the Admob banner is set first, then the popup is asked for
		AdActivity activity = start();
		waitFor(() -> activity.banner instanceof AdView);
		// Here a banner that is set but not yet asked for does not count as loaded.
		assertFalse(activity.adLoaded());
		activity.showAdPopup();
		assertShownAtBottom(activity, activity.manager.m_Admob.m_AdView);
		assertEquals(66, activity.getAdHeight());

		// with the popup asked for, a banner set later shows at once
		View view = new View(activity);
		activity.setBannerAd(view);
		assertShownAtBottom(activity, view);
	}

	@Test
	public void admobBannerIsHandedOnItsFirstLoadOnly() throws Exception
	{
		AdActivity activity = start();
		waitFor(() -> activity.banner instanceof AdView);
		// Calling the listener's onAdClosed by hand leads to a second banner load. The 'set
		// banner' count must stay at one, so only the first load hands the view to the activity.
		activity.manager.m_Admob.m_AdView.getAdListener().onAdClosed();
		waitFor(() -> count("Test", "java - admob banner loaded") == 2);
		assertEquals(1, count("Test", "java - set banner"));
	}

	@Test
	public void admobInterstitialShowsOnlyOnceLoaded() throws Exception
	{
		AdActivity activity = start();
		waitFor(() -> activity.manager.m_Admob != null && activity.manager.m_Admob.m_Loaded);
		activity.showInterstitial();
		assertEquals(1, count("MobileAds", "InterstitialAd.show ca-app-pub-0000000000000000/0000000002"));

		// it closes, and the next one has not loaded yet
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs one task at a time until m_Loaded drops. show posted onAdOpened and onAdClosed, and
		// the reload that follows posts its own onAdLoaded, so idle() would run that too and leave
		// m_Loaded true again. The limit of 100 stops a stuck loop.
		for(int i = 0; i < 100 && activity.manager.m_Admob.m_Loaded; i++)
			looper.runOneTask();
		// Nothing is loaded now, so this call must not reach InterstitialAd.show.
		activity.showInterstitial();
		assertEquals(1, count("MobileAds", "InterstitialAd.show ca-app-pub-0000000000000000/0000000002"));

		waitFor(() -> activity.manager.m_Admob.m_Loaded);
		activity.showInterstitial();
		assertEquals(2, count("MobileAds", "InterstitialAd.show ca-app-pub-0000000000000000/0000000002"));
	}

	@Test
	public void failedAdmobLoadHandsTheSlotToIndoFourTimesAtMost() throws Exception
	{
		AdActivity activity = start();
		waitFor(() -> activity.manager.m_Admob != null);
		// Fails the banner load by hand; the slot moves to Indo at once, with no looper step.
		activity.manager.m_Admob.m_AdView.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		assertTrue(logged("Test", "java - admob banner no fill"));
		assertEquals(AdType.Indo, activity.manager.m_BannerAdType);

		// with no config Indo has nothing to show and hands the slot back at once
		activity.manager.m_Admob.m_Interstitial.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
		assertTrue(logged("Test", "java - admob interstitial network error"));
		assertEquals(1, count("Test", "java - use indo interstitial"));
		// After the start, the failure and three more tries, the interstitial shows four uses in
		// all, two from each source. Five banner tries also total four, so each slot stops
		// changing sources after four uses.
		for(int i = 0; i < 3; i++)
			activity.manager.TryNextInterstitialAd();
		assertEquals(2, count("Test", "java - use indo interstitial"));
		assertEquals(2, count("Test", "java - use admob interstitial"));
		for(int i = 0; i < 5; i++)
			activity.manager.TryNextBannerAd();
		settle();
		assertEquals(4, count("Test", "java - use indo banner") + count("Test", "java - use admob banner"));
	}

	@Test
	public void storePages() throws Exception
	{
		AdActivity activity = start();
		activity.openPublisherPage();
		assertEquals("market://search?q=pub:Example Studio", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.openRatePage());
		assertEquals("market://details?id=com.example.adventuregame", shadowOf(activity).getNextStartedActivity().getDataString());

		// From here Robolectric starts only intents that an installed activity resolves. No market
		// handler exists, so neither store method starts anything.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertFalse(activity.openRatePage());
		activity.openPublisherPage();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// An activity for https views lets openRatePage fall back to the web store page.
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		PackageManager pm = activity.getPackageManager();
		shadowOf(pm).addActivityIfNotPresent(browser);
		shadowOf(pm).addIntentFilterForActivity(browser, web);
		assertTrue(activity.openRatePage());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.adventuregame",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void keepScreenOn() throws Exception
	{
		AdActivity activity = start();
		activity.keepScreenOn(true);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		activity.keepScreenOn(false);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void laterFocusGainsReloadTheInterstitial() throws Exception
	{
		AdActivity activity = start();
		waitFor(() -> activity.manager.m_InterstitialAdType != null);
		// Counts Reload calls. The replacement is set only once the interstitial type is chosen.
		final int[] reloads = {0};
		activity.manager.m_InterstitialAd = new NullInterstitial() {
			@Override
			public void Reload()
			{
				reloads[0]++;
			}
		};
		activity.gainFocus();
		activity.lostFocus();
		// The first gainFocus here reloads nothing; only the gain after lostFocus reloads.
		assertEquals(0, reloads[0]);
		activity.gainFocus();
		assertEquals(1, reloads[0]);
	}

	@Test
	public void lifecycleReachesTheBanner() throws Exception
	{
		// Uses the controller so later lifecycle steps can be driven; setup has already run
		// create, start and resume.
		ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class).setup();
		waitFor(() -> controller.get().manager.m_BannerAdType == AdType.Admob);
		controller.pause().resume().pause().stop().destroy();
		// The resume from setup came before the banner was Admob, so only the explicit resume
		// counts; both pauses and the destroy reach the AdView.
		assertEquals(2, count("MobileAds", "AdView.pause ca-app-pub-0000000000000000/0000000001"));
		assertEquals(1, count("MobileAds", "AdView.resume ca-app-pub-0000000000000000/0000000001"));
		assertEquals(1, count("MobileAds", "AdView.destroy ca-app-pub-0000000000000000/0000000001"));
	}

	@Test
	public void logEventReachesAnalytics() throws Exception
	{
		Bundle data = new Bundle();
		data.putInt("level", 3);
		start().logEvent("level_end", data);
		// The string depends on the format of Bundle.toString.
		assertTrue(logged("FirebaseAnalytics", "level_end Bundle[{level=3}]"));
	}
}
