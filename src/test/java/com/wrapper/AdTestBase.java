package com.wrapper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Starts AdActivity as the launcher does, with the ad settings pointing at 127.0.0.1 only. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	AdServer server;

	/** By default the settings name a loopback port where nothing listens. */
	@Before
	public void pointAtNothing() throws IOException
	{
		try(ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			pointAt("http://127.0.0.1:" + socket.getLocalPort() + "/");
		}
	}

	/** Points the settings at one server: the config is its list.json, the images are beside it. */
	static void pointAt(String url)
	{
		System.setProperty("ads.url", url + "list.json");
		System.setProperty("images.url", url);
	}

	@After
	public void stopServer()
	{
		if(server != null)
			server.stop();
	}

	/** Serves list.json with the given text, and the settings point at the server. */
	void serve(String listJson) throws IOException
	{
		Files.write(new File(folder.getRoot(), "list.json").toPath(), listJson.getBytes(StandardCharsets.UTF_8));
		if(server == null)
		{
			server = new AdServer(folder.getRoot());
			pointAt(server.url());
		}
	}

	/** Writes a served PNG of one solid colour. */
	File image(String name, int width, int height, int colour) throws IOException
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		File file = new File(folder.getRoot(), name);
		try(OutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	static AdActivity start()
	{
		return Robolectric.buildActivity(AdActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, for five seconds at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for(int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	/** Lets the main looper and the background tasks run for a short while. */
	static void settle() throws InterruptedException
	{
		for(int i = 0; i < 30; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static long count(String tag, String message)
	{
		return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(message)).count();
	}

	static boolean logged(String tag, String message)
	{
		return count(tag, message) > 0;
	}
}
