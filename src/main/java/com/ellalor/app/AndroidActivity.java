/*
 * Hosts the game as a full-screen portrait Android activity. onCreate builds the GameView sized to
 * the display, and lifecycle, key and options-menu events are then forwarded to that view. The
 * shared GameConfiguration holds the music, sound, tips and handedness switches. It is read back
 * from a serialized file under external storage each time the menu is built or shown, toggled by
 * menu selections, and written back right after each toggle. Loading resolves only classes that
 * isConfigurationClass allows, and keeps the in-memory configuration when the file is missing or
 * cannot be read.
 */
package com.ellalor.app;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;

public class AndroidActivity extends Activity 
{
   	/**
   	 * Created in onCreate, which the framework runs before onResume, onPause and any key or menu
   	 * event, so those handlers use it without a null check.
   	 */
   	private GameView gameView = null;
   	private final static int MENU_ITEM_1 = 1;	//Main menu
   	private final static int MENU_ITEM_2 = 2;	//Save game
   	private final static int MENU_ITEM_3 = 3;	//Pause game
   	private final static int MENU_ITEM_4 = 4;	//Toggle music
   	private final static int MENU_ITEM_5 = 5;	//Toggle sound
   	private final static int MENU_ITEM_6 = 6;	//Toggle tips
   	private final static int MENU_ITEM_7 = 7;	//Save and quit game
   	private final static int MENU_ITEM_8 = 8;	//Load saved game
   	private final static int MENU_ITEM_9 = 9;	//Change handedness
   	/**
   	 * Starts as the shared instance from GameConfiguration and is replaced by the deserialized
   	 * object when a stored file loads; menu toggles change this field and saveGameConfiguration
   	 * writes it out.
   	 */
   	private GameConfiguration gameConfiguration = GameConfiguration.getConfiguration();
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		gameView.onPause();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		gameView.onResume();
	}
	
	/**
	 * Check if WRITE_EXTERNAL_STORAGE is allowed, if not explicitly request permission. This will
	 * pop-up an allow/reject prompt.
	 */
	private void checkStoragePermission()
	{
		try
		{
			String r = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
			
			// The permission methods are looked up by reflection, so on a platform without them
			// getMethod throws and the catch below ends the check without a request.
			int hasPermission = (int)this.getClass().getMethod("checkSelfPermission", String.class).invoke(this, r);
			
			if(hasPermission != PackageManager.PERMISSION_GRANTED) //If not granted, request permission
			{
				boolean shouldShowPrompt = (boolean)this.getClass().getMethod("shouldShowRequestPermissionRationale", String.class).invoke(this, r);
				
				int requestCode = 110;
				
				// new String[1].getClass() yields String[].class, the parameter type that
				// requestPermissions takes.
				Method method = this.getClass().getMethod("requestPermissions", new String[1].getClass(), int.class);
				
				if(shouldShowPrompt)
				{
					method.invoke(this, new String[] {r}, requestCode);
				}
				else
				{
					method.invoke(this, new String[] {r}, requestCode);
				}
			}
		}
		catch (Throwable ex) 
		{ 
			//NoSuchMethodException, IllegalArgumentException, IllegalStateException, InvocationTargetException, IllegalAccessException
		}
	}
	
	private File getExternalPublicDirectory(String domain)
	{
		//Where the permission methods are not available the reflective lookup fails silently and storage is used as is.
		checkStoragePermission();
		
		java.io.File externalStorage = Environment.getExternalStorageDirectory();
		
		// The path is the external storage root plus the given folder name, so "EllaLor" gives
		// root/EllaLor; the folder is not created here, and saveGameConfiguration calls mkdirs
		// itself.
		File file = new File(externalStorage.getPath() + File.separatorChar + domain);
		
		return file;
	}
	
	/**
	 * Whether a class named in the stored configuration may be loaded: the game's own classes,
	 * core java.lang types and primitive arrays.
	 */
	private static boolean isConfigurationClass(String name)
	{
		String n = name;
		while(n.startsWith("["))
		{
			n = n.substring(1);
		}
		if(n.length() == 1)
		{
			return true;
		}
		// Object array elements are written as L<name>; and are reduced to the plain class name
		// before the package checks.
		if(n.startsWith("L") && n.endsWith(";"))
		{
			n = n.substring(1, n.length() - 1);
		}
		String own = GameConfiguration.class.getName();
		// The prefix keeps the trailing dot, so it is the game's own package, com.ellalor.app.,
		// and it matches classes in that package and its subpackages.
		String pkg = own.substring(0, own.lastIndexOf('.') + 1);
		if(n.startsWith(pkg))
		{
			return true;
		}
		// Only direct members of java.lang pass: java.lang.Integer has no dot after the prefix and
		// is accepted, while java.lang.reflect.Proxy is rejected.
		return n.startsWith("java.lang.") && n.indexOf('.', "java.lang.".length()) < 0;
	}
	
	/**
	 * Load the games configuration
	 */
	private void loadGameConfiguration()
	{
		String extstoragestate = Environment.getExternalStorageState();
		// MEDIA_MOUNTED means read-write access; read-only media still counts as readable for
		// loading.
		boolean extstoragewriteable = Environment.MEDIA_MOUNTED.equals(extstoragestate);
		boolean extstoragereadable = extstoragewriteable || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extstoragestate);

		if(extstoragereadable)
		{
			try
			{
				java.io.File dir = getExternalPublicDirectory("EllaLor");
				java.io.File file = new java.io.File(dir.getPath() + java.io.File.separatorChar + "configuration");
				
				java.io.FileInputStream	fis = null;
				java.io.ObjectInputStream is = null;
				
				// With no stored file nothing is read, and gameConfiguration keeps its current
				// value.
				if(file.exists())
				{
					fis = new java.io.FileInputStream(file);
					is = new java.io.ObjectInputStream(fis)
					{
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
						{
							// Every class descriptor in the stream passes this filter before it is
							// resolved; a rejected name throws InvalidClassException, which is an
							// IOException, so the catch below swallows it and the current
							// configuration stays in use.
							if(!isConfigurationClass(desc.getName()))
							{
								throw new InvalidClassException(desc.getName(), "Unexpected class in configuration");
							}
							return super.resolveClass(desc);
						}
						
						@Override
						protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
						{
							// Proxy classes are refused whatever interfaces they list.
							throw new InvalidClassException("Unexpected proxy class in configuration");
						}
					};
					gameConfiguration = (GameConfiguration)is.readObject();
					is.close();
					fis.close();
				}
			}
			catch(IOException ioEx)
			{
			
			}
			catch(ClassNotFoundException classEx)
			{
				
			}
		}
	}
	
	/**
	 * Save the games configuration
	 */
	private void saveGameConfiguration()
	{
		String extstoragestate = Environment.getExternalStorageState();
		boolean extstoragewriteable = Environment.MEDIA_MOUNTED.equals(extstoragestate);
		boolean extstoragereadable = extstoragewriteable || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extstoragestate);
		
		// Saving needs read-write media; a read-only mount skips the write and leaves any earlier
		// file in place.
		if(extstoragereadable && extstoragewriteable)
		{
			java.io.FileOutputStream	fos = null;
			java.io.ObjectOutputStream 	os = null;
			
			try
			{
				java.io.File dir = getExternalPublicDirectory("EllaLor");
				// Creates the EllaLor folder on the first save, since getExternalPublicDirectory
				// only builds the path.
				dir.mkdirs();
				java.io.File file = new java.io.File(dir.getPath() + java.io.File.separatorChar + "configuration");
				
				// FileOutputStream truncates an existing file, so each save replaces the whole
				// configuration.
				fos = new java.io.FileOutputStream(file);
				os = new ObjectOutputStream(fos);
				os.writeObject(gameConfiguration);
				os.flush();
				os.close();
				fos.close();
			}
			catch(IOException e)
			{
				Log.v("EllaLor", "" + e.getMessage());
			}
			finally
			{
				// Closes the streams if an exception interrupted the try block; after a normal run
				// they were already closed above.
				try
				{
					if(os != null)
					{
						os.close();
					}
					
					if(fos != null)
					{
						fos.close();
					}
				}
				catch(IOException e)
				{
					Log.v("EllaLor", "" + e.getMessage());
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		
		// These four items were added in onCreateOptionsMenu under the same ids, which is how
		// findItem locates them.
		MenuItem music = menu.findItem(AndroidActivity.MENU_ITEM_4);
		MenuItem sound = menu.findItem(AndroidActivity.MENU_ITEM_5);
		MenuItem tips = menu.findItem(AndroidActivity.MENU_ITEM_6);
		MenuItem handedness = menu.findItem(AndroidActivity.MENU_ITEM_9);
		
		// Reloads from storage before each display, so the titles reflect the stored values.
		loadGameConfiguration();
		
		// Titles with suffix _0 go with a setting that is on and _1 titles with one that is off,
		// the same pairing onCreateOptionsMenu uses.
		if(gameConfiguration.musicOn)
		{
			music.setTitle(R.string.menu_item_4_0);
		}
	   	else
	   	{
	   		music.setTitle(R.string.menu_item_4_1);
	   	}
		
		if(gameConfiguration.soundOn)
		{
			sound.setTitle(R.string.menu_item_5_0);
	    }
	    else
	    {
	    	sound.setTitle(R.string.menu_item_5_1);
	    }
		
		if(gameConfiguration.verboseOn)
		{
			tips.setTitle(R.string.menu_item_6_0);
		}
	    else
	    {
	    	tips.setTitle(R.string.menu_item_6_1);
	    }
		
		if(gameConfiguration.rightHanded)
		{
			handedness.setTitle(R.string.menu_item_9_0);
		}
		else
		{
			handedness.setTitle(R.string.menu_item_9_1);
		}
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    super.onCreateOptionsMenu(menu);

	    loadGameConfiguration();

	    /* Use the following methods of Menu to create menu items:
	     *
	     *   MenuItem add (int groupId, int itemId, int order, int titleRes)
	     *   MenuItem add (int groupId, int itemId, int order, CharSequence title)
	     **/
	    
	    menu.add(0, AndroidActivity.MENU_ITEM_1, 0, R.string.menu_item_1);
	    // Each item gets its own group id, 0 to 8 in step with the item ids 1 to 9, and all items
	    // use order 0.
	    menu.add(1, AndroidActivity.MENU_ITEM_2, 0, R.string.menu_item_2);
	    menu.add(2, AndroidActivity.MENU_ITEM_3, 0, R.string.menu_item_3);
	    
	    if(gameConfiguration.musicOn)
	    {
	    	menu.add(3, AndroidActivity.MENU_ITEM_4, 0, R.string.menu_item_4_0);
	    }
	    else
	    {
	    	menu.add(3, AndroidActivity.MENU_ITEM_4, 0, R.string.menu_item_4_1);
	    }
	   
	    if(gameConfiguration.soundOn)
	    {
	    	menu.add(4, AndroidActivity.MENU_ITEM_5, 0, R.string.menu_item_5_0);
	    }
	    else
	    {
	    	menu.add(4, AndroidActivity.MENU_ITEM_5, 0, R.string.menu_item_5_1);
	    }
	   
	    if(gameConfiguration.verboseOn)
	    {
	    	menu.add(5, AndroidActivity.MENU_ITEM_6, 0, R.string.menu_item_6_0);
	    }
	    else
	    {
	    	menu.add(5, AndroidActivity.MENU_ITEM_6, 0, R.string.menu_item_6_1);
	    }
	   
	    menu.add(6, AndroidActivity.MENU_ITEM_7, 0, R.string.menu_item_7);
	    menu.add(7, AndroidActivity.MENU_ITEM_8, 0, R.string.menu_item_8);
	    
	    if(gameConfiguration.rightHanded)
	    {
	    	menu.add(8, AndroidActivity.MENU_ITEM_9, 0, R.string.menu_item_9_0);
		}
		else
		{
			menu.add(8, AndroidActivity.MENU_ITEM_9, 0, R.string.menu_item_9_1);
		}

	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    super.onOptionsItemSelected(item);

	    //Switch on the ID of the item, to get what the user selected.
	    switch (item.getItemId()) 
	    {
	    	case AndroidActivity.MENU_ITEM_1:
	            //Reset to main screen
	        	gameView.onGotoMainMenu();
	            return true;
	        	
	        case AndroidActivity.MENU_ITEM_2:
	            //Save current progress
	        	gameView.onSave();
	            return true;
	        	
	       case AndroidActivity.MENU_ITEM_3:
	            //Pause game
	        	gameView.onPause();
	            return true;
	         
            // The title is set for the state after the toggle: with music on it becomes the _1
            // title, then musicOn flips to false, the view is told, and the new value is saved.
            case AndroidActivity.MENU_ITEM_4:
                //Turn music on/off
            	if(gameConfiguration.musicOn)
            	{
            	    item.setTitle(R.string.menu_item_4_1);
            	}
            	else
            	{
            	    item.setTitle(R.string.menu_item_4_0);
            	}
            	
            	gameConfiguration.musicOn = !gameConfiguration.musicOn;
                gameView.onMusic();
                saveGameConfiguration();
	            return true;
	           
            // Same steps as the music item: set the title for the new state, flip the flag, notify
            // the view, then save.
            case AndroidActivity.MENU_ITEM_5:
    	        //Turn sound on/off
    	        if(gameConfiguration.soundOn)
    	        {
    	        	item.setTitle(R.string.menu_item_5_1);
    	        }
    	        else
	        	{
	        	    item.setTitle(R.string.menu_item_5_0);
	        	}
    	        gameConfiguration.soundOn = !gameConfiguration.soundOn;
                gameView.onSound();
                saveGameConfiguration();
    	        return true;
    	        
            // Same steps as the music item, applied to verboseOn.
            case AndroidActivity.MENU_ITEM_6:
    	        //Turn tips on/off
    	        if(gameConfiguration.verboseOn)
    	        {
    	        	item.setTitle(R.string.menu_item_6_1);
    	        }
    	        else
	        	{
	        	    item.setTitle(R.string.menu_item_6_0);
	        	}
    	        gameConfiguration.verboseOn = !gameConfiguration.verboseOn;
                gameView.onVerbose();
                saveGameConfiguration();
    	        return true;
    	        
            case AndroidActivity.MENU_ITEM_7:
	            //Save and quit game
	        	gameView.onSaveAndQuit();
	            return true;
	            
            case AndroidActivity.MENU_ITEM_8:
            	//Load last saved game
            	gameView.onLoadLastSave();
            	return true;
            	
            // Same steps as the music item, applied to rightHanded.
            case AndroidActivity.MENU_ITEM_9:
	            //Change handedness
            	if(gameConfiguration.rightHanded)
            	{
            		item.setTitle(R.string.menu_item_9_1);
            	}
            	else
            	{
            		item.setTitle(R.string.menu_item_9_0);
            	}
            	
            	gameConfiguration.rightHanded = !gameConfiguration.rightHanded;
            	gameView.onHanded();
            	saveGameConfiguration();
            	return true;
	    }

	    // Ids not handled above are reported as not consumed.
	    return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// The menu key goes to the view on release and is still passed to the superclass, so the
		// default menu handling also runs.
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			gameView.onMenuPressed();
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean backButtonPressed = keyCode == KeyEvent.KEYCODE_BACK;
		boolean keyIsAlreadyPressed = ((event.getRepeatCount() != 0)); //Repeated events from holding the button down are ignored.
		
		// Only the first press of back is consumed and sent to the view; held repeats and all
		// other keys fall through to the default handling.
		if(backButtonPressed && !keyIsAlreadyPressed) 
		{
			gameView.backButtonPressed();
			// Returning true without calling super keeps the default back action from running.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 
		
		//Get the screen size
		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay();
		
		// Width and height are the default display's size in pixels, passed to GameView as floats.
		float sw = display.getWidth();
		float sh = display.getHeight();
		
		//Create a 2D view
		gameView = new GameView(this, sw, sh);
		setContentView(gameView);
		
		//Bind screen to vertical orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		//Run in fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
		// Called only after the view exists and has been set as the content view.
		gameView.setInitialConfiguration();
	}
}
