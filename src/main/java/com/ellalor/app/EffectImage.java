/*
 * A timed display effect whose clock moves only through expire. isExpired, isNearlyExpired and
 * timeToExpire all compare that stored time with startTime + duration.
 */
package com.ellalor.app;

class EffectImage
{
	public int image = 0;
	public long startTime = 0L;
	public long duration = 0L; // How long the effect shall be displayed.
	public long currentTime = 0L; // Can be used to expire the effect.

	public EffectImage()
	{
		
	}
	
	public static EffectImage createEffectImage(int type, long startTime, long duration)
	{
		EffectImage effectImage = new EffectImage();
		
		effectImage.image = type;
		effectImage.startTime = startTime;
		effectImage.duration = duration;

		return effectImage;
	}
	
	public boolean isExpired()
	{
		return currentTime >= (startTime + duration);
	}
	
	public boolean isNearlyExpired()
	{
		// Example: start 1000, duration 5000 and current time 4000 leave 2000, which is under
		// 3000, so this returns true.
		return timeToExpire() < 3000L;
	}

	public long timeToExpire()
	{
		long timeToExpire = (startTime + duration) - currentTime;

		if(timeToExpire < 0)
		{
			return 0L;
		}
		
		return timeToExpire;
	}
	
	public void expire(long time)
	{
		currentTime = time;
	}
}
