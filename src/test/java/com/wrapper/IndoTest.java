/*
 * Each test serves a config JSON and solid-colour PNGs from a local HTTP server, starts AdActivity
 * and checks the result. It checks which source takes each slot, which image is on screen, what
 * lands in the app's cache dir, the store intent a click starts and the analytics events logged.
 * Each image has its own colour, so the centre pixel tells which item is showing. Installed apps
 * are faked through the Robolectric package manager.
 */
package com.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The self-promotion ads, served by the ad server stand-in. */
public class IndoTest extends AdTestBase
{
	/**
	 * Rank 1 picks Indo; there are two banner and two interstitial items. Tests build variants
	 * with String.replace, so the substrings they replace must stay as written.
	 */
	static final String CONFIG = "{\"timestamp\": \"2020-01-01\", \"ad rank\": 1, \"rotation time\": 60,"
			+ " \"banner list\": [{\"id\": \"com.example.one\", \"image\": \"b1.png\"}, {\"id\": \"com.example.two\", \"image\": \"b2.png\"}],"
			+ " \"interstitial list\": [{\"id\": \"com.example.three\", \"image\": \"i1.png\"}, {\"id\": \"com.example.four\", \"image\": \"i2.png\"}]}";

	/**
	 * Registers the package, so the ad code sees the app as installed and skips its items.
	 */
	static void install(String packageName)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * This is where downloaded images are kept, so tests can compare bytes or seed the cache by
	 * hand.
	 */
	static File cached(String name)
	{
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
	}

	/**
	 * Reads the centre pixel; the drawable must be a BitmapDrawable or the cast fails.
	 */
	static int colourOf(ImageView view)
	{
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/**
	 * Returns only once the popup is asked for and a banner has loaded.
	 */
	static AdActivity showBanner() throws Exception
	{
		AdActivity activity = start();
		activity.showAdPopup();
		waitFor(activity::adLoaded);
		return activity;
	}

	/** Starts with the given config served, and checks the source of both slots and the event logged. */
	void assertChoice(String listJson, AdType type, String event) throws Exception
	{
		// All three assertChoice calls run in one test, so logs left by an earlier call would
		// otherwise satisfy logged.
		ShadowLog.clear();
		serve(listJson);
		AdActivity activity = start();
		// Waits until the config, or its failure, has chosen a source.
		waitFor(() -> activity.manager.m_BannerAdType != null);
		assertEquals(type, activity.manager.m_BannerAdType);
		assertEquals(type, activity.manager.m_InterstitialAdType);
		assertTrue(logged("FirebaseAnalytics", event));
	}

	@Test
	public void configChoosesTheAdSource() throws Exception
	{
		// The rank reaches the event as a float, 1.0.
		assertChoice(CONFIG, AdType.Indo, "use_custom_ad Bundle[{ad_rank=1.0}]");
		assertChoice(CONFIG.replace("\"ad rank\": 1", "\"ad rank\": 0"), AdType.Admob, "use_admob Bundle[{ad_rank=0.0}]");
		// Truncated JSON leaves the rank at 0.0, so a config that fails to parse leads to Admob.
		assertChoice("{\"ad rank\": 1, ", AdType.Admob, "use_admob Bundle[{ad_rank=0.0}]");
	}

	static AdInfo parse(String json) throws IOException
	{
		return AdInfo.parseJson(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void parseJsonRules() throws Exception
	{
		// Missing keys give a rotation time of 180, rank 0, Date(0) and empty lists.
		AdInfo empty = parse("{}");
		assertEquals(180, empty.RotationTime);
		assertEquals(0, empty.SelfAdRank);
		assertEquals(new Date(0), empty.Timestamp);
		assertTrue(empty.BannerItems.isEmpty() && empty.InterstitialItems.isEmpty());

		// Only yyyy-MM-dd timestamps are read, and other forms fall back to Date(0). Unknown keys,
		// nested ones included, are skipped. A missing id or image is left null.
		AdInfo info = parse("{\"timestamp\": \"1 May 2020\", \"ad rank\": 30, \"rotation time\": 60, \"extra\": {\"a\": [1]},"
				+ " \"banner list\": [{\"id\": \"com.example.one\", \"size\": 2}], \"interstitial list\": [{\"image\": \"i1.png\"}]}");
		assertEquals(new Date(0), info.Timestamp);
		assertEquals(30, info.SelfAdRank);
		assertEquals(60, info.RotationTime);
		assertEquals("com.example.one", info.BannerItems.get(0).Id);
		assertNull(info.BannerItems.get(0).Image);
		assertNull(info.InterstitialItems.get(0).Id);
		assertEquals("i1.png", info.InterstitialItems.get(0).Image);
		// SimpleDateFormat parses in the default time zone, as the parser is expected to.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-05-01"), parse("{\"timestamp\": \"2020-05-01\"}").Timestamp);

		try
		{
			parse("{\"ad rank\": 1,, }");
			fail("malformed JSON parsed");
		}
		catch(IOException expected)
		{
		}
	}

	@Test
	public void bannerShowsFirstAppNotInstalledAndClickOpensItsPage() throws Exception
	{
		install("com.example.zero");
		// Puts the installed app first. The banner must skip it and show com.example.one in red.
		serve(CONFIG.replace("[{\"id\": \"com.example.one\"", "[{\"id\": \"com.example.zero\", \"image\": \"b0.png\"}, {\"id\": \"com.example.one\""));
		image("b0.png", 320, 50, Color.BLACK);
		image("b1.png", 320, 50, Color.RED);
		image("b2.png", 320, 50, Color.GREEN);
		AdActivity activity = showBanner();
		assertEquals(Color.RED, colourOf((ImageView) activity.banner));
		assertTrue(logged("FirebaseAnalytics", "show_banner Bundle[{app_id=com.example.one}]"));

		// A click logs the event, opens that app's market page and moves on to the next item, in
		// green.
		activity.banner.performClick();
		assertTrue(logged("FirebaseAnalytics", "click_banner Bundle[{app_id=com.example.one}]"));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.one", market.getDataString());
		waitFor(() -> colourOf((ImageView) activity.banner) == Color.GREEN);
		assertTrue(logged("FirebaseAnalytics", "show_banner Bundle[{app_id=com.example.two}]"));
	}

	@Test
	public void bannerRotatesAndSkipsAnAppInstalledSince() throws Exception
	{
		// A one-second rotation lets the banner come back round quickly.
		serve(CONFIG.replace("\"rotation time\": 60", "\"rotation time\": 1"));
		image("b1.png", 320, 50, Color.RED);
		image("b2.png", 320, 50, Color.GREEN);
		AdActivity activity = showBanner();
		waitFor(() -> colourOf((ImageView) activity.banner) == Color.GREEN);
		install("com.example.one");
		waitFor(() -> logged("Test", "java - com.example.one is installed"));
		settle();
		// manager.Destroy runs before the checks. A single show of com.example.one means the
		// rotation did not show it again once the install was noticed.
		activity.manager.Destroy();
		assertEquals(Color.GREEN, colourOf((ImageView) activity.banner));
		assertEquals(1, count("FirebaseAnalytics", "show_banner Bundle[{app_id=com.example.one}]"));
	}

	@Test
	public void bannerCache() throws Exception
	{
		serve(CONFIG);
		File served = image("b1.png", 320, 50, Color.RED);
		image("b2.png", 300, 50, Color.GREEN); // another size: setting the cached one lays the view out again
		AdActivity activity = showBanner();
		// The cached file holds the exact bytes that were served.
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(cached("b1.png").toPath()));

		// clicks come back round to the cached first image: what shows is what a click opens
		activity.banner.performClick();
		waitFor(() -> colourOf((ImageView) activity.banner) == Color.GREEN);
		activity.banner.performClick();
		waitFor(() -> colourOf((ImageView) activity.banner) == Color.RED);
		// Wrapping back to the first item must not log a timer task exception.
		assertFalse(logged("Test", "java - timer task exception"));
		// Earlier clicks each started an intent; clearing them lets the next read see only this
		// click.
		shadowOf(activity).clearNextStartedActivities();
		activity.banner.performClick();
		assertEquals("market://details?id=com.example.one", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void freshCacheIsShownAndStaleCacheDownloadedAgain() throws Exception
	{
		serve(CONFIG);
		// Seeds the cache and deletes the served copy, so blue can only come from the cache.
		Files.copy(image("b1.png", 320, 50, Color.BLUE).toPath(), cached("b1.png").toPath());
		new File(folder.getRoot(), "b1.png").delete();
		AdActivity fresh = showBanner();
		assertEquals(Color.BLUE, colourOf((ImageView) fresh.banner));

		File served = image("b1.png", 320, 50, Color.RED);
		// Setting the modified time to 0 makes the cached copy stale, so it is downloaded again as
		// red.
		cached("b1.png").setLastModified(0);
		AdActivity stale = showBanner();
		assertEquals(Color.RED, colourOf((ImageView) stale.banner));
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(cached("b1.png").toPath()));
	}

	@Test
	public void interstitialStartsSecondActivityOnceReady() throws Exception
	{
		serve(CONFIG);
		image("i2.png", 180, 320, Color.YELLOW);
		// Only i2.png is served. With the first item's image missing, showInterstitial starts
		// nothing.
		AdActivity missing = start();
		waitFor(() -> missing.manager.m_InterstitialAdType != null);
		settle();
		missing.showInterstitial();
		settle();
		assertNull(shadowOf(missing).getNextStartedActivity());

		image("i1.png", 180, 320, Color.CYAN);
		AdActivity activity = start();
		// Waits until the first interstitial image is ready before showing.
		waitFor(() -> activity.manager.m_IndoMessage != null && activity.manager.m_IndoMessage.m_InterstitialReady);
		activity.showInterstitial();
		settle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SecondActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("i1.png", intent.getStringExtra("image"));
		assertEquals("com.example.three", intent.getStringExtra("id"));
		// The index has moved on to the second item.
		assertEquals(1, activity.manager.m_IndoMessage.m_InterstitialItemIndex);
		// The next item's image is fetched after the show.
		waitFor(() -> cached("i2.png").exists());
	}

	@Test
	public void secondActivityShowsImageAndCloses() throws Exception
	{
		// The image is put straight into the cache; no server is running in this test.
		Files.copy(image("i1.png", 180, 320, Color.CYAN).toPath(), cached("i1.png").toPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class)
				.putExtra("image", "i1.png").putExtra("id", "com.example.three");
		SecondActivity second = Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0);
		ImageView image = (ImageView) layout.getChildAt(0);
		// The layout's first child is the ad image and the second is the close button.
		ImageView close = (ImageView) layout.getChildAt(1);
		assertEquals(Color.CYAN, colourOf(image));
		assertEquals(48, ((BitmapDrawable) close.getDrawable()).getBitmap().getWidth());
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) close.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertTrue(logged("FirebaseAnalytics", "show_interstitial Bundle[{app_id=com.example.three}]"));

		// Clicking the image logs the click, opens the market page and finishes the activity.
		image.performClick();
		assertTrue(logged("FirebaseAnalytics", "click_interstitial Bundle[{app_id=com.example.three}]"));
		assertEquals("market://details?id=com.example.three", shadowOf(second).getNextStartedActivity().getDataString());
		assertTrue(second.isFinishing());

		// A fresh instance lets the close button be checked: it finishes and starts nothing.
		SecondActivity closed = Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
		((ViewGroup) ((ViewGroup) closed.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		assertTrue(closed.isFinishing());
		assertNull(shadowOf(closed).getNextStartedActivity());
	}

	@Test
	public void emptyListsHandBothSlotsToAdmob() throws Exception
	{
		// Rank 1 with no items still hands both slots to Admob.
		serve("{\"ad rank\": 1}");
		AdActivity activity = showBanner();
		assertTrue(activity.banner instanceof AdView);
		assertEquals(AdType.Admob, activity.manager.m_InterstitialAdType);
	}

	@Test
	public void allAppsInstalledHandBothSlotsToAdmob() throws Exception
	{
		install("com.example.one");
		install("com.example.two");
		install("com.example.three");
		install("com.example.four");
		serve(CONFIG);
		AdActivity activity = showBanner();
		assertTrue(activity.banner instanceof AdView);
		assertEquals(AdType.Admob, activity.manager.m_InterstitialAdType);
		// No banner image is downloaded when every listed app is installed.
		assertFalse(cached("b1.png").exists());
	}
}
