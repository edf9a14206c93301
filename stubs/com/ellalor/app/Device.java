package com.ellalor.app;

import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.AllPermission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the phone around the game: Robolectric is the Android host that creates
 * AndroidActivity; this class plays the device's part. It mounts the external storage, lets
 * MediaPlayer open the raw sounds, lets the game delete files as Android would, plays the GL
 * surface (onSurfaceCreated, onSurfaceChanged at 320x480, then onDrawFrame, all queued through
 * GameView.queueEvent so every renderer call runs on the GL thread) and the touch screen and keys.
 * Nothing is drawn: GL is {@link GL10Stub}.
 */
public class Device
{
	public final AndroidActivity activity;
	public final GameView view;
	private final GL10 gl = GL10Stub.create();
	private Throwable failure;

	private Device(AndroidActivity activity)
	{
		this.activity = activity;
		this.view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Starts AndroidActivity the way the host does, with the device's settings, and its surface. */
	public static Device start()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Android's runtime checks nothing in java.lang.SecurityManager; this JVM's default policy
		// refuses file deletes.
		Policy.setPolicy(new Policy()
		{
			@Override
			public PermissionCollection getPermissions(ProtectionDomain domain)
			{
				PermissionCollection all = new AllPermission().newPermissionCollection();
				all.add(new AllPermission());
				return all;
			}
		});
		Device device = new Device(Robolectric.buildActivity(AndroidActivity.class).setup().get());
		device.onGlThread(() ->
		{
			device.view.renderer.onSurfaceCreated(device.gl, null);
			device.view.renderer.onSurfaceChanged(device.gl, 320, 480);
		});
		return device;
	}

	/** Runs the task on the GL thread and waits for it; what it throws is thrown here. */
	public void onGlThread(Runnable task)
	{
		CountDownLatch done = new CountDownLatch(1);
		view.queueEvent(() ->
		{
			try
			{
				task.run();
			}
			catch (Throwable t)
			{
				failure = t;
			}
			done.countDown();
		});
		try
		{
			if (!done.await(60, TimeUnit.SECONDS))
			{
				throw new IllegalStateException("GL thread did not answer");
			}
		}
		catch (InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
		if (failure != null)
		{
			Throwable t = failure;
			failure = null;
			throw new IllegalStateException(t);
		}
	}

	/** Draws the given number of frames. */
	public void frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			onGlThread(() -> view.renderer.onDrawFrame(gl));
		}
	}

	/** One touch-screen event (MotionEvent.ACTION_DOWN, ACTION_MOVE or ACTION_UP) at x, y. */
	public void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// x and y are on the game's 320x480 screen; the touch screen has the view's size.
		MotionEvent event = MotionEvent.obtain(now, now, action, x * view.screenWidth / 320, y * view.screenHeight / 480, 0);
		view.onTouchEvent(event);
		event.recycle();
		onGlThread(() -> { });
	}

	public void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void drag(float x1, float y1, float x2, float y2)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/**
	 * A key press, down then up, through the window: the focused GameView sees it first, then
	 * AndroidActivity's onKeyDown and onKeyUp if the view leaves it.
	 */
	public void key(int keyCode)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		onGlThread(() -> { });
	}

	/** Options menu item N (AndroidActivity's MENU_ITEM_N). */
	public void option(int item)
	{
		activity.onOptionsItemSelected(new RoboMenuItem(item));
		onGlThread(() -> { });
	}

	private static int keyCode(String name)
	{
		switch (name)
		{
			case "up": return KeyEvent.KEYCODE_DPAD_UP;
			case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
			case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
			case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
			case "back": return KeyEvent.KEYCODE_BACK;
			case "menu": return KeyEvent.KEYCODE_MENU;
			default: throw new IllegalArgumentException("no key " + name);
		}
	}

	/** Prints the game's log as it comes. */
	private static void printLog(int[] printed)
	{
		java.util.List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		for (; printed[0] < items.size(); printed[0]++)
		{
			ShadowLog.LogItem item = items.get(printed[0]);
			System.out.println(item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
		}
	}

	/**
	 * The session that main runs under Robolectric: typed lines from standard input, a frame every
	 * 20 ms or so.
	 */
	@RunWith(RobolectricTestRunner.class)
	public static class Session
	{
		@Test
		public void run() throws Exception
		{
			Device device = start();
			BlockingQueue<String> lines = new LinkedBlockingQueue<>();
			Thread reader = new Thread(() ->
			{
				try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in)))
				{
					for (String line; (line = in.readLine()) != null; )
					{
						lines.add(line);
					}
				}
				catch (IOException e)
				{
					System.out.println("standard input: " + e);
				}
				lines.add("quit");
			});
			reader.setDaemon(true);
			reader.start();
			int[] printed = {0};
			long busyUntil = 0;
			while (true)
			{
				String line = null;
				if (System.currentTimeMillis() < busyUntil)
				{
					Thread.sleep(20);
				}
				else
				{
					line = lines.poll(20, TimeUnit.MILLISECONDS);
				}
				if (line != null && !line.isBlank())
				{
					System.out.println("> " + line.trim());
					String[] w = line.trim().split("\\s+");
					switch (w[0])
					{
						case "tap": device.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
						case "drag": device.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
						case "key": device.key(keyCode(w[1])); break;
						case "option": device.option(Integer.parseInt(w[1])); break;
						case "wait": busyUntil = System.currentTimeMillis() + Long.parseLong(w[1]); break;
						case "quit": printLog(printed); return;
						default: System.out.println("unknown command: " + line);
					}
				}
				device.frames(1);
				printLog(printed);
			}
		}
	}

	public static void main(String[] args)
	{
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures())
		{
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
