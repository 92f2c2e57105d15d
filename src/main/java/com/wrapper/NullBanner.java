package com.wrapper;

class NullBanner implements BannerTypeAd
{
	@Override
	public void InitBanner()
	{

	}
	
	@Override
	public void Pause()
	{
				
	}

	@Override
	public void Resume()
	{
				
	}
	
	@Override
	public void Destroy()
	{
				
	}
}
