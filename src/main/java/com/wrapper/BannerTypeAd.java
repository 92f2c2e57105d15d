/*
 * Lifecycle contract for the banner sources that AdManager switches between.
 */
package com.wrapper;

interface BannerTypeAd
{
	public void InitBanner();

	public void Pause();
	public void Resume();
	public void Destroy();
}
