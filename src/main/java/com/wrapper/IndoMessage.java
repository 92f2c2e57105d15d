package com.wrapper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class IndoMessage implements BannerTypeAd, InterstitialTypeAd
{
	AdManager				m_Manager;
	AdInfo					m_AdInfo;
	AdActivity				m_Activity;
	
	boolean					m_First = true;
	ImageView				m_Banner;
	boolean					m_InterstitialReady = false;
	int 					m_BannerItemIndex = 0;
	int						m_InterstitialItemIndex = 0;
	Timer 					m_BannerTimer = null;
	
	public IndoMessage(AdManager manager, AdInfo info)
	{
		m_Manager = manager;
		m_AdInfo = info;
		m_Activity = manager.getActivity();
	}
	
	private boolean packageInstalled(String packageName) {
		PackageManager pm = m_Activity.getPackageManager();        
		boolean installed =false;
		
		try {
		    pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
		    installed = true;
		} catch (PackageManager.NameNotFoundException e)
		{
		    installed = false;
		}
		
		return installed;
	}
	
	private int ValidateList(List<AdItem> list, int index)
	{
		int returnVal = -1;
		
		if(!list.isEmpty())
		{         
			if(index >= list.size()) index = 0;
		}
		
		// Scanning starts at the wrapped index
		int check = index;

		while(check >= 0 && check < list.size())
		{
			if(packageInstalled(list.get(check).Id))
			{
				m_Manager.Log(list.get(check).Id + " is installed");
				list.remove(check); //we remove it because no need to display it in the future
			}
			else
			{
				check++;
			}
		}
		
		// Validate
		if(!list.isEmpty())
		{         
			if(index >= list.size()) index = 0;
			returnVal = index;
			
		}
		
		return returnVal;
	}
	
	private void setupBanner(final int index)
	{
		m_BannerItemIndex = ValidateList(m_AdInfo.BannerItems, index);
		
		if(m_BannerItemIndex != -1)
		{
			Bundle params = new Bundle();
			params.putString("app_id", m_AdInfo.BannerItems.get(m_BannerItemIndex).Id);
			m_Activity.logEvent("show_banner", params);

			setImageBanner(m_AdInfo.BannerItems.get(m_BannerItemIndex).Image);
		}
		else
		{
			m_BannerTimer.cancel();
			m_Manager.TryNextBannerAd();
		}		
	}
	
	private void setupBannerTimer(final int index)
	{
		if(m_BannerItemIndex == -1)
		{
			m_Manager.TryNextBannerAd();
		}
		else
		{
			if(m_BannerTimer != null)
				m_BannerTimer.cancel();
			m_BannerTimer = new Timer();
			m_BannerTimer.schedule(new TimerTask() 
			{
				int m_NextIndex = index;
				
		        @Override
		        public void run() 
		        {
		        	m_Activity.runOnUiThread(new Runnable() {
		        		public void run() {
				        	try
				        	{
						        setupBanner(m_NextIndex);
						        m_NextIndex = m_BannerItemIndex + 1;
				        	}
				        	catch(Exception e)
				        	{
				        		m_Manager.Log("timer task exception");
				        	}
		        		}
		        	});
		        }
			}, 0, m_AdInfo.RotationTime * 1000);
		}
	}
	
	@Override
	public void InitBanner()
	{
		if(m_Banner == null)
		{
			m_Banner = new ImageView(m_Manager.getActivity());
			m_Banner.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 	
				{
					m_BannerTimer.cancel();
					
					Bundle params = new Bundle();
					params.putString("app_id", m_AdInfo.BannerItems.get(m_BannerItemIndex).Id);
					m_Activity.logEvent("click_banner", params);
										
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse("market://details?id=" + m_AdInfo.BannerItems.get(m_BannerItemIndex).Id));
					m_Activity.DoStartActivity(myIntent);
					
					setupBannerTimer(m_BannerItemIndex + 1);
				}
			});
		}
		
		setupBannerTimer(m_BannerItemIndex);
	}
	
	private boolean fileReady(String image)
	{
		boolean ret = false;
		
		// Cached file is only valid if it is not older than m_AdInfo.Timestamp
		File imgFile = new  File(m_Activity.getCacheDir(), image);
		Date lastModified = new Date(imgFile.lastModified());

		if(imgFile.exists() && lastModified.compareTo(m_AdInfo.Timestamp) >= 0)
			ret = true;
		
		return ret;
	}
	
	private void setBannerImage(Bitmap bmp)
	{
		m_Banner.setImageBitmap(bmp);
		
		if(m_First)
		{
			m_First = false;
			m_Manager.SetBanner(m_Banner);
		}
	}
	
	private void setImageBanner(String image)
	{
		boolean download = true;
		
		if(fileReady(image))
		{
			File imgFile = new  File(m_Activity.getCacheDir(), image);
			Bitmap thumb = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			
			if(thumb != null)
			{
				setBannerImage(thumb);
				download = false;
			}
		}
				
		if(download)
		{
			m_Manager.Log("download " + image);
			new DownloadImage().execute(image);
		}
	}

	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			String server = System.getProperty("images.url", "https://images.example/");
			String url = server + params[0];
			Bitmap image = null;
			InputStream input = null;
			
			try 
			{
				input = new URL(url).openStream();
				SaveImageFile(input, params[0]);

				image = BitmapFactory.decodeFile(cacheFile(params[0]).getAbsolutePath());
				
				m_Manager.Log(url + " downloaded");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				m_Manager.Log("banner download " + url + " failed");
			}
			finally
			{
		        if (input != null) 
		        {
		            try {
		                input.close();
		            } catch (IOException e) {}
		        }
			}
			
			return image;
		}
	
		@Override
		protected void onPostExecute(Bitmap image) 
		{
			if(image != null)
			{
				setBannerImage(image);
			}
		}
	}
	
	private void setupInterstitial(int index)
	{
		m_InterstitialItemIndex = ValidateList(m_AdInfo.InterstitialItems, index);
		
		if(m_InterstitialItemIndex != -1)
			setInterstitial(m_AdInfo.InterstitialItems.get(m_InterstitialItemIndex).Image);	
		else
			m_Manager.TryNextInterstitialAd();
	}
	
	@Override
	public void InitInterstitial()
	{	
		setupInterstitial(m_InterstitialItemIndex);
	}
	
	private void setInterstitial(String image)
	{
		if(fileReady(image))
		{
			InterstitialReady();
		}
		else
		{
			m_InterstitialReady = false;
			new ImageSaver().execute(image);
		}
	}
	
	private class ImageSaver extends AsyncTask<String, Void, Void>
	{
		@Override
		protected void onPreExecute() 
		{
		}
		
		@Override
		protected Void doInBackground(String... params)
		{
			String server = System.getProperty("images.url", "https://images.example/");
			String url = server + params[0];
			InputStream input = null;
			
			try 
			{
		        input = new URL(url).openStream();
		        if(SaveImageFile(input, params[0]))
		        	InterstitialReady();
			} 
			catch (Exception e) 
			{
				m_Manager.Log("interstitial download " + url + " failed");
			}			
			finally
			{
		        if (input != null) 
		        {
		            try {
		                input.close();
		            } catch (IOException e) {}
		        }
			}
			
			return null;
		}
	}
	
	private void InterstitialReady()
	{
		m_InterstitialReady = true;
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
		if(m_BannerTimer != null)
			m_BannerTimer.cancel();
	}
	
	@Override
	public void Show()
	{
		m_Manager.Log("show");
		
		if(m_InterstitialReady)
		{
			m_Manager.Log("launch interstitial");
			Intent intent = new Intent(m_Activity, SecondActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    		intent.putExtra("image", m_AdInfo.InterstitialItems.get(m_InterstitialItemIndex).Image);
    		intent.putExtra("id", m_AdInfo.InterstitialItems.get(m_InterstitialItemIndex).Id);
    		m_Activity.startActivity(intent);
    		setupInterstitial(m_InterstitialItemIndex + 1);
		}   
	}
	
	@Override
	public void Reload()
	{

	}
	
	private File cacheFile(String imgName) throws IOException
	{
		File base = m_Activity.getCacheDir().getCanonicalFile();
		File file = new File(base, imgName).getCanonicalFile();
		
		if(!file.getPath().startsWith(base.getPath() + File.separator))
			throw new IOException("invalid image name " + imgName);
		
		return file;
	}
	
	private boolean SaveImageFile(InputStream input, String imgName)
	{
		OutputStream output = null;
		boolean saved = false;
		
		try
		{
			File imgFile = null;

			try
			{
				// Create file
				imgFile = cacheFile(imgName);
				output = new FileOutputStream( imgFile );
				// write to file
		        byte[] buffer = new byte[4096];
		        int n = - 1;
		 
		        while ( (n = input.read(buffer) ) != -1 ) 
		        {
		            output.write( buffer, 0, n );
		        }

				output.flush();
				saved = true;
			}
			catch(Exception e)
			{
				m_Manager.Log("save file " + imgName + " failed");
				
				try
				{	
					if(imgFile != null)
						imgFile.delete();
				}
				catch(Exception ex1)
				{
					
				}
			}
		}
		finally
		{
	        if (output != null) 
	        {
	            try {
	                output.close();
	            } catch (IOException e) {}
	        }
	        
		}
		
		return saved;
	}
}
