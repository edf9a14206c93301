/*
 * Hosts the OpenGL game surface and passes input and menu actions to a GameRenderer. The
 * constructor creates the renderer, attaches it with setRenderer and starts the game. Every later
 * renderer call goes through queueEvent, so it runs on the GL thread in arrival order, and any
 * exception there is logged rather than thrown. Touch coordinates are scaled to a 320x480 space
 * using the current view size, which onSizeChanged keeps up to date. setInitialConfiguration reads
 * saved settings from external storage and replays the non-default ones through the same queued
 * handlers.
 */
package com.ellalor.app;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class GameView extends GLSurfaceView
{
	/**
	 * Created in the constructor; every queued action and onPause use it.
	 */
	GameRenderer renderer = null;
	
	/**
	 * Last scaled touch position, updated on every touch event so that a move's delta is measured
	 * from the previous event.
	 */
	float oldX = 0;
	float oldY = 0;
	/**
	 * True between ACTION_DOWN and ACTION_UP; while it is set, each touch event also queues
	 * onTouchDown.
	 */
	boolean isDown = false;
	
	/**
	 * View size in pixels, used as the divisors for touch scaling; a zero size makes the scaled
	 * coordinates infinite or NaN.
	 */
	float screenWidth = 0;
	float screenHeight = 0;
	
	public GameView(Context context, float screenWidth, float screenHeight)
	{
		super(context);

		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		setKeepScreenOn(true);
		
		// Created with the constructor's size; onSizeChanged later passes the laid-out size
		// through adjustDimensions.
		renderer = new GameRenderer(context, screenWidth, screenHeight);
		
		// Set the renderer for drawing on the GLSurfaceView
		setRenderer(renderer);

		setFocusable(true);
		
		// startGame runs after setRenderer and directly on this thread, not through queueEvent.
		renderer.startGame();
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldW, int oldH) 
	{
		super.onSizeChanged(width, height, oldW, oldH);
		
		if(renderer != null)
		{
			// The new size also feeds the touch scaling in onTouchEvent.
			this.screenWidth = width;
			this.screenHeight = height;
			
			renderer.adjustDimensions(screenWidth, screenHeight);
		}
		
	}	
	
	public void backButtonPressed()
	{
		// Each menu action below follows this pattern: the call is posted to the GL thread, and
		// any exception is logged with the action's name as tag.
		queueEvent(new Runnable()
		{
		    @Override
		    public void run()
		    {
				try
				{
					renderer.backButtonPressed();
				}
				catch (Exception e)
				{
					Log.e("backButtonPressed", "" + e.getMessage());
				}		    	
		    }
		});		
	}
	
	public void onMenuPressed()
	{
		queueEvent(new Runnable()
		{
		    @Override
		    public void run()
		    {
				try
				{
					renderer.menuButtonPressed();
				}
				catch (Exception e)
				{
					Log.e("menuButtonPressed", "" + e.getMessage());
				}		    	
		    }
		});		
	}
	
	public void onGotoMainMenu()
	{
		queueEvent(new Runnable()
		{
		    @Override
		    public void run()
		    {
				try
				{
					renderer.onGotoMainMenu();
				}
				catch (Exception e)
				{
					Log.e("onGotoMainMenu", "" + e.getMessage());
				}		    	
		    }
		});		
	}
	
	public void onSaveAndQuit()
	{
		queueEvent(new Runnable()
		{
		    @Override
		    public void run()
		    {
				try
				{
					renderer.onSaveAndQuit();
				}
				catch (Exception e)
				{
					Log.e("onSaveAndQuit", "" + e.getMessage());
				}		    	
		    }
		});		
	}
	
	public void onSave()
	{
		queueEvent(new Runnable()
		{
		    @Override
		    public void run()
		    {
				try
				{
					renderer.onSave();
				}
				catch (Exception e)
				{
					Log.e("onSave", "" + e.getMessage());
				}		    	
		    }
		});		
	}

	public void onLoadLastSave()
	{
		queueEvent(new Runnable()
		{
		    @Override
		    public void run()
		    {
				try
				{
					renderer.onLoadLastSave();
				}
				catch (Exception e)
				{
					Log.e("onLoadLastSave", "" + e.getMessage());
				}		    	
		    }
		});		
	}

	public void onMusic()
	{
		queueEvent(new Runnable()
		{
		    @Override
		    public void run()
		    {
				try
				{
					renderer.onMusic();
				}
				catch (Exception e)
				{
					Log.e("onMusic", "" + e.getMessage());
				}		    	
		    }
		});		
	}
	
	public void onSound()
	{
		queueEvent(new Runnable()
		{
		    @Override
		    public void run()
		    {
				try
				{
					renderer.onSound();
				}
				catch (Exception e)
				{
					Log.e("onSound", "" + e.getMessage());
				}		    	
		    }
		});		
	}

	public void onVerbose()
	{
		queueEvent(new Runnable()
		{
		    @Override
		    public void run()
		    {
				try
				{
					renderer.onVerbose();
				}
				catch (Exception e)
				{
					Log.e("onVerbose", "" + e.getMessage());
				}		    	
		    }
		});		
	}
	
	public void onHanded()
	{
		queueEvent(new Runnable()
		{
		    @Override
		    public void run()
		    {
				try
				{
					renderer.onHanded();
				}
				catch (Exception e)
				{
					Log.e("onHanded", "" + e.getMessage());
				}		    	
		    }
		});		
	}	

	private File getExternalPublicDirectory(String name)
	{
		// Builds a path directly under the external storage root; the name EllaLor gives
		// <root>/EllaLor.
		return new File(Environment.getExternalStorageDirectory().getPath() + File.separatorChar + name);
	}
	
	public void setInitialConfiguration()
	{
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		// A fresh instance, not the shared one from getConfiguration, replaced only when the file
		// is read.
		GameConfiguration configuration = new GameConfiguration();
		FileInputStream fileIn;
		ObjectInputStream in;
	
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
		    mExternalStorageAvailable = true;
		} 
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
		    mExternalStorageAvailable = true;
		} 
		else
		{
		    mExternalStorageAvailable = false;
		}	
		
		if(mExternalStorageAvailable)
		{
			try
			{
				File dungeonDirectory = getExternalPublicDirectory("EllaLor");  				
				// The file is <external root>/EllaLor/configuration.
				File file = new File(dungeonDirectory.getPath() + File.separatorChar + "configuration");
				
				if(file.exists())
				{
					fileIn = new FileInputStream(file);
					in = new ObjectInputStream(fileIn)
					{
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
						{
							// Only GameConfiguration may be resolved. Any other class in the
							// stream throws InvalidClassException, an IOException caught below, so
							// no other type is instantiated from the file.
							if (!GameConfiguration.class.getName().equals(desc.getName()))
							{
								throw new InvalidClassException(desc.getName(), "Unexpected class in configuration");
							}
							return super.resolveClass(desc);
						}
					};
					configuration = (GameConfiguration) in.readObject();

					// Each handler is queued only where the saved value differs from the field
					// default in GameConfiguration (music and sound on, verbose off,
					// right-handed).
					if(!configuration.musicOn)
					{
						onMusic();
					}
					
					if(!configuration.soundOn)
					{
						onSound();
					}
					
					if(configuration.verboseOn)
					{
						onVerbose();
					}
					
					if(!configuration.rightHanded)
					{
						onHanded();
					}
					
					in.close();
					fileIn.close();
				}
			}
			catch (IOException e)
			{
				// A missing class or a read error is ignored, and no handler is queued for it.
				;
			}
			catch (ClassNotFoundException e)
			{
				;
			}				        	    
		}
	}
	
	@Override
	public void onPause()
	{
		renderer.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		// Scale touch coordinates to a 320x480 virtual screen.
		final float x = (event.getX()/screenWidth) * 320;
		// With a 640x960 view, a touch at (320, 480) maps to (160, 240).
		final float y = (event.getY()/screenHeight) * 480;
			
		if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Delta from the previous event's scaled position; the values are final so the queued
			// Runnable can capture them.
			final float dx = x - oldX;
			final float dy = y - oldY;
			
			queueEvent(new Runnable()
		    {
		        @Override
		        public void run()
		        {
		    		try
		    		{
		    			renderer.onTouchMove(x, y, dx, dy);
		    		}
		    		catch (Exception e)
		    		{
		    			Log.e("Keys", "onTouchMove " + e.getMessage());
		    		}		        	
		        }
		    });
		}
		else if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// A press queues onTouchTap, then the isDown check below also queues onTouchDown for
			// the same point.
			queueEvent(new Runnable()
		    {
		        @Override
		        public void run()
		        {
		    		try
		    		{
		    			renderer.onTouchTap(x, y);
		    		}
		    		catch (Exception e)
		    		{
		    			Log.e("Keys", "onTouchTap " + e.getMessage());
		    		}		        	
		        }
		    });
			isDown = true;
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			queueEvent(new Runnable()
		    {
		        @Override
		        public void run()
		        {
		    		try
		    		{
		    			renderer.onTouchUp(x, y);
		    		}
		    		catch (Exception e)
		    		{
		    			Log.e("Keys", "onTouchUp " + e.getMessage());
		    		}		        	
		        }
		    });
			// Cleared before the check below, so no onTouchDown follows an onTouchUp.
			isDown = false;
		}
		
		// Fires for any event while pressed, including moves and actions not handled above.
		if(isDown)
		{
			queueEvent(new Runnable()
		    {
		        @Override
		        public void run()
		        {
		    		try
		    		{
		    			renderer.onTouchDown(x, y);
		    		}
		    		catch (Exception e)
		    		{
		    			Log.e("Keys", "onTouchDown " + e.getMessage());
		    		}		        	
		        }
		    });
		}
		
		oldX = x;
		oldY = y;
		
		// Every touch is reported as consumed.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			// The four D-pad directions map to the renderer's move methods and are queued like
			// touch input.
			queueEvent(new Runnable()
		    {
		        @Override
		        public void run()
		        {
		    		try
		    		{
		    			renderer.moveLeftSync();
		    		}
		    		catch (Exception e)
		    		{
		    			Log.e("Keys", "" + e.getMessage());
		    		}
		        }
		    });
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			queueEvent(new Runnable()
		    {
		        @Override
		        public void run()
		        {
		    		try
		    		{
		    			renderer.moveRightSync();
		    		}
		    		catch (Exception e)
		    		{
		    			Log.e("Keys", "" + e.getMessage());
		    		}	
		        }
		    });
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
		{
			queueEvent(new Runnable()
		    {
		        @Override
		        public void run()
		        {
		    		try
		    		{
		    			renderer.moveUpSync();
		    		}
		    		catch (Exception e)
		    		{
		    			Log.e("Keys", "" + e.getMessage());
		    		}
		        }
		    });
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			queueEvent(new Runnable()
		    {
		        @Override
		        public void run()
		        {
		    		try
		    		{
		    			renderer.moveDownSync();
		    		}
		    		catch (Exception e)
		    		{
		    			Log.e("Keys", "" + e.getMessage());
		    		}
		        }
		    });
		}
		else
		{
			// Keys the game does not use get the default handling.
			return super.onKeyDown(keyCode, event);
		}
		
		// Returning true marks the direction keys as handled.
		return true;
	}
}
