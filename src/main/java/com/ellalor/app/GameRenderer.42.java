package com.ellalor.app;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {

	private Context context;

	private int DUNGEON_LEVELS = 29;

	// dungeon levels
	// --------------------------------------------------------------------------------
	private List<Creature> creatures = new ArrayList<Creature>();
	private List<Item> items = new ArrayList<Item>();
	private List<Door> doors = new ArrayList<Door>();
	private Player player;

	// skill and item names
	// --------------------------------------------------------------------------------
	private String[] skillNames = new String[32];
	private String[] skillDescriptions = new String[32];

	// UI Texts

	private String uiChooseYourAbilities;

	private int levelUpSelected;
	private int levelUpIndex;


	// for image buttons
	private int IMAGE_ARROW_LEFT = -1;
	private int IMAGE_ARROW_RIGHT = -1;
	private int IMAGE_BUTTON_OK = -1;


	/********************************************************************************/
	// LEVEL UP SCREEN
	/********************************************************************************/

	public void renderSkillsLevelUpPage(GL10 gl) {
		// The return value is only used as the x position of the heading; the four skill rows use
		// fixed coordinates.
		float box = getCenteredOffset(320, 252);

		drawText(gl, uiChooseYourAbilities, box, 16, 12);

		// draw each skill icon and numbers value
		blit(gl, getSkillTexture(levelUpIndex), 8, 54, 32, 32);
		blit(gl, getSkillTexture(levelUpIndex + 1), 8, 94, 32, 32);
		blit(gl, getSkillTexture(levelUpIndex + 2), 8, 134, 32, 32);
		blit(gl, getSkillTexture(levelUpIndex + 3), 8, 174, 32, 32);

		// The selected row is drawn in green with its level shown as one higher, so the player
		// sees the value it would reach.
		if (levelUpSelected == levelUpIndex) {
			// selected skill: show the next level in green
			drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex) + 1), 12, 72, 6, 0.5f, 1.0f, 0.5f);
			drawText(gl, skillNames[levelUpIndex], 48, 54, 10, 0.5f, 1.0f, 0.5f);
			drawText(gl, skillDescriptions[levelUpIndex], 48, 74, 6, 0.5f, 1.0f, 0.5f);
		} else {
			drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex)), 12, 72, 6);
			drawText(gl, skillNames[levelUpIndex], 48, 54, 10);
			drawText(gl, skillDescriptions[levelUpIndex], 48, 74, 6);
		}

		if (levelUpSelected == levelUpIndex + 1) {
			// selected skill: show the next level in green
			drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 1) + 1), 12, 112, 6, 0.5f, 1.0f, 0.5f);
			drawText(gl, skillNames[levelUpIndex + 1], 48, 94, 10, 0.5f, 1.0f, 0.5f);
			drawText(gl, skillDescriptions[levelUpIndex + 1], 48, 114, 6, 0.5f, 1.0f, 0.5f);
		} else {
			drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 1)), 12, 112, 6);
			drawText(gl, skillNames[levelUpIndex + 1], 48, 94, 10);
			drawText(gl, skillDescriptions[levelUpIndex + 1], 48, 114, 6);
		}

		if (levelUpSelected == levelUpIndex + 2) {
			// selected skill: show the next level in green
			drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 2) + 1), 12, 152, 6, 0.5f, 1.0f, 0.5f);
			drawText(gl, skillNames[levelUpIndex + 2], 48, 134, 10, 0.5f, 1.0f, 0.5f);
			drawText(gl, skillDescriptions[levelUpIndex + 2], 48, 154, 6, 0.5f, 1.0f, 0.5f);
		} else {
			drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 2)), 12, 152, 6);
			drawText(gl, skillNames[levelUpIndex + 2], 48, 134, 10);
			drawText(gl, skillDescriptions[levelUpIndex + 2], 48, 154, 6);
		}

		if (levelUpSelected == levelUpIndex + 3) {
			// selected skill: show the next level in green
			drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 3) + 1), 12, 192, 6, 0.5f, 1.0f, 0.5f);
			drawText(gl, skillNames[levelUpIndex + 3], 48, 174, 10, 0.5f, 1.0f, 0.5f);
			drawText(gl, skillDescriptions[levelUpIndex + 3], 48, 194, 6, 0.5f, 1.0f, 0.5f);
		} else {
			drawText(gl, Integer.toString(player.getSkillLevel(levelUpIndex + 3)), 12, 192, 6);
			drawText(gl, skillNames[levelUpIndex + 3], 48, 174, 10);
			drawText(gl, skillDescriptions[levelUpIndex + 3], 48, 194, 6);
		}

		blit(gl, IMAGE_ARROW_LEFT, 16, 220, 32, 32); // arrow left/up
		blit(gl, IMAGE_ARROW_RIGHT, 64, 220, 32, 32); // arrow right/down
		blit(gl, IMAGE_BUTTON_OK, 240, 220, 64, 32); // OK button


	}

	// move the id counters past the highest ids in use, so new objects get unused ids
	public void maximizeIDs() {
		maximizeCreatureID();
		maximizeItemID();
		maximizeDoorID();
	}

	// maximize creature id
	public void maximizeCreatureID() {
		// Starting from getCurrentID() - 1 means the counter never moves backwards: if no creature
		// has a higher id, the result is the old counter again. Example: counter 10, highest
		// creature id 14, so the new counter is 15.
		int id = Creature.getCurrentID() - 1;

		// check all creatures for higher id
		for (Creature c : creatures) {
			if (c.getID() > id) {
				id = c.getID();
			}
		}
		// Step one past the highest id seen so the next object created gets an id that no loaded
		// object uses.
		id++;

		Creature.setCurrentID(id);
	}

	// maximize item id
	public void maximizeItemID() {
		// Item ids must be unique across level items, the player's inventory and every creature's
		// inventory, so all three sources are scanned before the counter is set.
		int id = Item.getCurrentID() - 1;

		// check all items on level for highest ID
		for (Item i : items) {
			if (i.getID() > id) {
				id = i.getID();
			}
		}

		// check inventory for items
		int inv_id = player.getMaxItemID();
		if (inv_id > id) {
			id = inv_id;
		}

		// check all creatures for their inventory
		for (Creature c : creatures) {
			inv_id = c.getMaxItemID();
			if (inv_id > id) {
				id = inv_id;
			}
		}
		id++;

		Item.setCurrentID(id);
	}

	// maximize door id
	public void maximizeDoorID() {
		// Same rule as for creatures: the new counter is one past the larger of the old counter
		// minus one and the highest door id, and an empty list leaves it unchanged.
		int id = Door.getCurrentID() - 1;

		for (Door i : doors) {
			if (i.getID() > id) {
				id = i.getID();
			}
		}
		id++;

		Door.setCurrentID(id);
	}

	// request the external storage write permission at runtime if it is not granted yet
	private void checkStoragePermission() {
		try {
		    // checkSelfPermission is looked up by reflection, so a context without that method
		    // throws and is caught below, and no request is made.
		    int granted = (Integer) context.getClass()
		        .getMethod("checkSelfPermission", String.class)
		        .invoke(context, "android.permission.WRITE_EXTERNAL_STORAGE");

		    // Any result other than 0 counts as not granted.
		    if (granted != 0) { // PERMISSION_GRANTED = 0
		        // The cast assumes the context is an Activity; any other context throws
		        // ClassCastException, which the catch below swallows.
		        Activity activity = (Activity) context;
		        boolean shouldShow = (Boolean) activity.getClass()
		            .getMethod("shouldShowRequestPermissionRationale", String.class)
		            .invoke(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
		        // Request permissions via reflection
		        Method requestMethod = activity.getClass().getMethod("requestPermissions", String[].class, int.class);
		        // Both branches send the same request with request code 110, so the rationale flag
		        // does not change what happens.
		        if (shouldShow) {
		            requestMethod.invoke(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 110);
		        } else {
		            requestMethod.invoke(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 110);
		        }
		    }
		} catch (Throwable __err) {
		    // if reflection fails for any reason, don't crash the app here
		}
	}

	/********************************************************************************/
	// FILE DATA
	/********************************************************************************/

	// get file directory
	public File getExternalPublicDirectory(String folder) {
		// ensure we have the required permission before accessing external storage
		checkStoragePermission();
		// The folder is built under the root of external storage, not under an app-specific
		// directory.
		File file = Environment.getExternalStorageDirectory();
		return new File(file.getPath()+File.separatorChar+folder);
	}

	// overwrite the global data file with a blank, deleted record
	public void graveyardGlobalData(String filename) {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		// Only a mounted, writable medium allows the overwrite; in the read-only state and all
		// other states nothing is written.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}

		if (mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
			// The record is marked deleted and has empty collections, so a later load gets an
			// empty record and not stale save data.
			GlobalData global_data = new GlobalData();
			global_data.isDeleted = true;
			global_data.dungeonSeeds = new ArrayList<Integer>();

			FileOutputStream fileStream = null;
			ObjectOutputStream objectStream = null;
			try {
				File file = new File(filename);
				fileStream = new FileOutputStream(file);
				objectStream = new ObjectOutputStream(fileStream);
				objectStream.writeObject(global_data);
				objectStream.flush();
				// The streams are closed here and closed again in finally; both calls are made on
				// the success path.
				objectStream.close();
				fileStream.close();
			} catch (IOException error) {
				Log.v("EllaLor", "" + error.getMessage());
			} finally { // close object stream and file stream
				try {
					if (objectStream != null)
						objectStream.close();
					if (fileStream != null)
						fileStream.close();
				} catch (IOException e) {
					Log.v("EllaLor", "" + e.getMessage());
				}
			}
		}

		// A garbage collection is requested after every overwrite, whether or not anything was
		// written.
		System.gc();
	}

	// overwrite a character data file with a blank, deleted record
	// Remember: filename includes the full path
	public void graveyardPlayerData(String filename) {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}

		if (mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
			// Every array and list is set to an empty one so the record written has no leftover
			// player state.
			PlayerData player_data = new PlayerData();
			player_data.isDeleted = true;
			player_data.inventory = new Item[0];
			player_data.equipment = new Item[0];
			player_data.quickslot = new Item[0];
			player_data.skills = new PlayerSkill[0];
			player_data.skillSlots = new int[0];
			player_data.afflictions = new ArrayList<Affliction>();

			FileOutputStream f = null;
			ObjectOutputStream s = null;

			try {
				File file = new File(filename);
				f = new FileOutputStream(file);
				s = new ObjectOutputStream(f);
				s.writeObject(player_data);
				s.flush();
				s.close();
				f.close();
			} catch (IOException error) {
				Log.v("EllaLor", "" + error.getMessage());
			} finally { // close object stream and file stream
				try {
					if (s != null)
						s.close();
					if (f != null)
						f.close();
				} catch (IOException e) {
					Log.v("EllaLor", "" + e.getMessage());
				}
			}
		}

		System.gc();
	}

	// overwrite level data for the creatures, items, doors on the level
	public void graveyardLevelData(String filename) {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}

		if (mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
			// blank out the level data
			LevelData level_data = new LevelData();
			level_data.isDeleted = true;
			level_data.creatures = new ArrayList<Creature>();
			level_data.items = new ArrayList<Item>();
			level_data.doors = new ArrayList<Door>();
			level_data.mappedTiles = new ArrayList<Boolean>();

			FileOutputStream f = null;
			ObjectOutputStream s = null;

			try {
				File file = new File(filename);
				f = new FileOutputStream(file);
				s = new ObjectOutputStream(f);
				s.writeObject(level_data);
				s.flush();
				s.close();
				f.close();
			} catch (IOException error) {
				Log.v("EllaLor", "" + error.getMessage());
			} finally { // close object stream and file stream
				try {
					if (s != null)
						s.close();
					if (f != null)
						f.close();
				} catch (IOException e) {
					Log.v("EllaLor", "" + e.getMessage());
				}
			}
		}

		System.gc();
	}

	// delete the global and level save files of a save game. Does not ask for confirmation.
	public void deleteSaveGame(String saveName) {
		String filename1;
		String state = Environment.getExternalStorageState();

		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}

		if (mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
			// delete the global data
			filename1 = saveName + "_global.sav";

			// Level files are numbered from 1 to DUNGEON_LEVELS inclusive, so with 29 levels the
			// names run from <saveName>_level_1.sav to <saveName>_level_29.sav.
			List<String> level_save_names = new ArrayList<String>();
			for (int i = 1; i <= DUNGEON_LEVELS; i++) {
				level_save_names.add(saveName + "_level_" + Integer.toString(i) + ".sav");
			}

			// get the data directory
			File data_file = getExternalPublicDirectory("EllaLor");
			File file = new File(data_file.getPath() + File.separatorChar + filename1);

			// Each file is first overwritten with a blank record and then deleted. If the delete
			// fails, the blank record is still on disk.
			if (file.exists() == true) {
				try {
					// disable the save game data (delete it from storage)
					graveyardGlobalData(file.getPath());
					// If checkDelete throws SecurityException, the file is skipped and logged, but
					// it has already been overwritten.
					new java.lang.SecurityManager().checkDelete(file.getPath());
					file.delete();
				} catch (SecurityException error) {
					Log.e("EllaLor", "Could not delete " + filename1);
				}
			}

			// loop through all levels save data and delete it
			for (String s : level_save_names) {
				file = new File(data_file.getPath() + File.separatorChar + s);
				if (file.exists() == true) {
					try {
						graveyardLevelData(file.getPath());
						new java.lang.SecurityManager().checkDelete(file.getPath());
						file.delete();
					} catch (SecurityException error) {
						Log.e("EllaLor", "Could not delete " + s);
					}
				}
			}
		}

	}

	// deleteCharacter(String saveName) deletes a character's save files:
	// - the global data save file (<saveName>_global.sav)
	// - the player data save file (<saveName>_player.sav)
	// - all level data save files (<saveName>_level_<n>.sav)
	// Each file is overwritten with blank data before it is deleted.
	public void deleteCharacter(String saveName) {
		// Unlike deleteSaveGame, this also removes the player file, and it deletes only files that
		// canWrite reports as writable.
		String filename1, filename2;
		String state = Environment.getExternalStorageState();

		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}

		if (mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
			// delete the global data
			filename1 = saveName + "_global.sav";
			filename2 = saveName + "_player.sav";

			List<String> level_save_names = new ArrayList<String>();
			for (int i = 1; i <= DUNGEON_LEVELS; i++) {
				level_save_names.add(saveName + "_level_" + Integer.toString(i) + ".sav");
			}

			// get the data directory
			File data_file = getExternalPublicDirectory("EllaLor");
			File file = new File(data_file.getPath() + File.separatorChar + filename1);

			if (file.exists() == true) {
				try {
					// disable the save game data (delete it from storage)
					graveyardGlobalData(file.getPath());
					// delete
					new java.lang.SecurityManager().checkDelete(file.getPath());
					if (file.canWrite()) {
						file.delete();
					}
				} catch (SecurityException error) {
				}
			}

			// The player file is overwritten with a blank PlayerData record before it is deleted.
			file = new File(data_file.getPath() + File.separatorChar + filename2);
			if (file.exists() == true) {
				try {
					graveyardPlayerData(file.getPath());
					// delete
					new java.lang.SecurityManager().checkDelete(file.getPath());
					if (file.canWrite()) {
						file.delete();
					}
				} catch (SecurityException error) {
				}
			}

			// loop through all levels save data and delete it
			for (String s : level_save_names) {
				file = new File(data_file.getPath() + File.separatorChar + s);
				if (file.exists() == true) {
					try {
						graveyardLevelData(file.getPath());
						// delete
						new java.lang.SecurityManager().checkDelete(file.getPath());
						// A file that is not writable is left on disk holding the blank record.
						if (file.canWrite()) {
							file.delete();
						}
					} catch (SecurityException error) {
					}
				}
			}
		}

		System.gc();

	}

}
