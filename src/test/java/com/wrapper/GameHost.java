package com.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The start: does the host's part (Android and the game's native code) for AdActivity. It serves
 * stubs/sample as the ad and image servers, launches AdActivity and makes the game's calls,
 * printing the app's log and what the screen shows after each step. Run with
 * mvn -q test -Dtest=GameHost
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost
{
	AdActivity activity;

	@Test
	public void run() throws Exception
	{
		AdServer server = new AdServer(new File("stubs/sample"));
		AdTestBase.pointAt(server.url());
		ShadowLog.stream = System.out;
		try
		{
			activity = AdTestBase.start();
			step("launched AdActivity");
			activity.showAdPopup();
			step("showAdPopup()");
			Bundle data = new Bundle();
			data.putInt("level", 1);
			activity.logEvent("level_end", data);
			step("logEvent(level_end)");
			activity.keepScreenOn(true);
			step("keepScreenOn(true)");
			Intent started = null;
			for(int i = 0; i < 10 && started == null; i++)
			{
				activity.showInterstitial();
				step("showInterstitial()");
				started = shadowOf(activity).getNextStartedActivity();
			}
			if(started != null)
			{
				SecondActivity second = Robolectric.buildActivity(SecondActivity.class, started).setup().get();
				ViewGroup layout = (ViewGroup) ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0);
				System.out.println("== screen: SecondActivity shows " + describe(layout.getChildAt(0))
						+ " and the close button, " + describe(layout.getChildAt(1)));
			}
			activity.gainFocus();
			step("gainFocus()");
			activity.gainFocus();
			step("gainFocus()");
		}
		finally
		{
			server.stop();
		}
	}

	/** Lets the main looper and the background tasks run for a bounded time, then prints the screen. */
	void step(String call) throws InterruptedException
	{
		AdTestBase.settle();
		System.out.println("== after " + call + ":");
		System.out.println("== screen: banner popup "
				+ (activity.popUp != null && activity.popUp.isShowing() ? "showing " + describe(activity.banner) : "not showing")
				+ ", keep screen on " + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
		Intent started = shadowOf(activity).peekNextStartedActivity();
		if(started != null)
			System.out.println("== started: " + started + " extras " + started.getExtras());
	}

	static String describe(View view)
	{
		if(view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable)
		{
			Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
			return "ImageView with a " + bitmap.getWidth() + "x" + bitmap.getHeight() + " image of colour #"
					+ Integer.toHexString(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
		}
		return view.getClass().getName();
	}
}
