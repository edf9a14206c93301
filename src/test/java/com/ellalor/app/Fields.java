package com.ellalor.app;

import java.lang.reflect.Field;

/** Test helper: reads and writes the game's private fields, so the game needs no accessors for tests. */
final class Fields
{
	@SuppressWarnings("unchecked")
	static <T> T get(Object owner, String name)
	{
		try
		{
			// Unchecked cast: a wrong T fails at the caller's assignment, not here.
			return (T) field(owner, name).get(owner);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	static void set(Object owner, String name, Object value)
	{
		try
		{
			field(owner, name).set(owner, value);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	private static Field field(Object owner, String name)
	{
		// getDeclaredField sees only a class's own fields, so inherited private fields are
		// searched for up the superclass chain.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
		{
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name + " in " + owner.getClass());
	}
}
