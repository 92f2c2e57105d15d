/*
 * Checks the no-config start: AdTestBase aims the config at a dead port, so Admob wins with rank
 * 0.0, and once the popup is asked for, the AdView shows in it.
 */
package com.wrapper;

import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class StartTest extends AdTestBase
{
	@Test
	public void withoutConfigAdmobBannerShowsInPopup() throws Exception
	{
		AdActivity activity = start();
		waitFor(() -> activity.manager.m_BannerAdType == AdType.Admob);
		assertTrue(logged("FirebaseAnalytics", "use_admob Bundle[{ad_rank=0.0}]"));

		activity.showAdPopup();
		waitFor(activity::adLoaded);
		assertTrue(activity.popUp.isShowing());
		assertTrue(activity.banner instanceof AdView);
	}
}
