/*
 * Holds the active effect images. expire pushes the given time into each image and drops those
 * whose end time has been reached.
 */
package com.ellalor.app;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EffectPanel
{
	private List<EffectImage> effectImages = new ArrayList<EffectImage>();

	public List<EffectImage> getEffectImages()
	{
		return effectImages;
	}
	
	public void addEffectImage(int type, long startTime, long duration)
	{
		effectImages.add(EffectImage.createEffectImage(type, startTime, duration));
	}
	
	public void expire(long time)
	{
		Iterator<EffectImage> iterEffectImages = effectImages.iterator();
		
		while (iterEffectImages.hasNext()) 
		{ 
			EffectImage effectImage = iterEffectImages.next();
			effectImage.expire(time);

			if (effectImage.isExpired())
			{
				// Removing through the iterator avoids a ConcurrentModificationException during
				// the loop.
				iterEffectImages.remove();
			}	
		}
	}
}
