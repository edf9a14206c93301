/*
 * Serializable user settings with a lazily created shared instance: the holder class, and so the
 * instance, is initialized on the first getConfiguration call.
 */
package com.ellalor.app;

import java.io.Serializable;

public class GameConfiguration implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static class GameConfigurationHolder
	{
		public static GameConfiguration configuration = new GameConfiguration();
	}
	
	public static GameConfiguration getConfiguration()
	{
		return GameConfigurationHolder.configuration;
	}
	
	public boolean musicOn = true;
	public boolean verboseOn = false;
	public boolean rightHanded = true;
	public boolean soundOn = true;
}
