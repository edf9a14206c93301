package com.ellalor.app;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the phone's GPU: a GL10 that draws nothing. Every call is answered with its
 * type's default value; glGenTextures hands out fresh texture ids.
 */
final class GL10Stub
{
	static GL10 create()
	{
		final int[] nextId = {1};
		// glGetString gives null here, unlike a real GL context, which returns text.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) ->
		{
			if (method.getName().equals("glGenTextures"))
			{
				int n = (Integer) args[0];
				for (int i = 0; i < n; i++)
				{
					if (args[1] instanceof IntBuffer)
					{
						((IntBuffer) args[1]).put(nextId[0]++);
					}
					else
					{
						((int[]) args[1])[(Integer) args[2] + i] = nextId[0]++;
					}
				}
				return null;
			}
			// GL10 returns only int (glGetError: GL_NO_ERROR) and String (glGetString) besides void
			return method.getReturnType() == int.class ? (Object) 0 : null;
		});
	}
}
