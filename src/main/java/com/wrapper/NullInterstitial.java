package com.wrapper;

class NullInterstitial implements InterstitialTypeAd 
{	
	@Override
	public void InitInterstitial()
	{
	}
	
	@Override
	public void Show()
	{
		
	}
	
	@Override
	public void Reload()
	{

	}
}
