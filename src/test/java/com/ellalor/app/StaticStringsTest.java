/*
 * Loads StaticStrings from the application's resources, then walks its public fields by reflection
 * and fails, naming the field, on any static String left equal to the empty string.
 */
package com.ellalor.app;

import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaticStringsTest
{
	@Test
	public void loadFillsEveryNameFromTheResources() throws Exception
	{
		StaticStrings.load(RuntimeEnvironment.getApplication());

		// getFields yields public fields only; instance fields and other types are skipped.
		for (Field field : StaticStrings.class.getFields())
		{
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class)
			{
				assertNotEquals(field.getName(), "", field.get(null));
			}
		}
	}
}
