/*
 * One Random shared by trap rolls and spell particles; setSeed reseeds it for every caller.
 */
package com.ellalor.app;

import java.util.Random;

public class StaticRandom {
	private static Random	rand	= new Random();

	public static Random getRandom() {
		return rand;
	}

	public static void setSeed(final long seed) {
		rand.setSeed(seed);
	}
}
