package com.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

public class SecondActivity extends Activity
{
	FirebaseAnalytics 	m_FirebaseAnalytics;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);

	    // Analytics
	    m_FirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	    
		RelativeLayout mainLayout = new RelativeLayout(this);
		
		// Event show interstitial
		Bundle params = new Bundle();
    	params.putString("app_id", getIntent().getStringExtra("id"));
    	m_FirebaseAnalytics.logEvent("show_interstitial", params);
		
		String image = getIntent().getStringExtra("image");
		
		// Image
		ImageView imgView = new ImageView(this);
		
		File imgFile = new  File(getCacheDir(), image);
		Log("open file in " + imgFile.getAbsolutePath());
		Bitmap img = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        imgView.setImageBitmap(img);
        imgView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 	
			{
				// Event click interstitial
				Bundle params = new Bundle();
		    	params.putString("app_id", getIntent().getStringExtra("id"));
		    	m_FirebaseAnalytics.logEvent("click_interstitial", params);
		    	
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse("market://details?id=" + getIntent().getStringExtra("id")));
				startActivity(myIntent);
				finish();
			}
		});
        
        imgView.setAdjustViewBounds(false);
    	imgView.setScaleType (ImageView.ScaleType.FIT_CENTER);
        
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		mainLayout.addView(imgView, param);
		
		// Close button
		int id = getResources().getIdentifier("close", "drawable", getPackageName());
		
		Log("close id " + id);
	    
	    ImageView closeBtn = new ImageView(this);
	    Bitmap close = BitmapFactory.decodeResource(getResources(), id);
	    closeBtn.setImageBitmap(close);
			
	    closeBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 	
			{
				finish();
			}
		});
		
	    closeBtn.setAdjustViewBounds(false);
	    RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    mainLayout.addView(closeBtn, closeParams);
		
		Log("show image");
		setContentView(mainLayout);
	}
	
	public void Log(String msg)
	{
		Log.d("Test", "java - " + msg);
	}
}
