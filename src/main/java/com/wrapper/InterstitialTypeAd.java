package com.wrapper;

interface InterstitialTypeAd 
{
	public void 	InitInterstitial();
	public void		Show();
	public void		Reload();
}
