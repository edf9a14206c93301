/*
 * Tracks which creature animation is playing and which frame it is on. Each animation owns a
 * 20-frame block of one frame sequence: idle 0–19, walk 20–39, attack 40–59 and spell 60–79. Each
 * block is held both as inclusive indices and as a float range whose end is exclusive. update
 * advances the float frame only while playing, loops idle and walk, and returns attack and spell
 * to idle when they finish.
 */
package com.ellalor.app;

/**
 * A simple animator that is used to animate the creatures
 */
public class CreatureAnimator 
{
	//Animation states
	public final static int CREATURE_ANIMATION_IDLE		= 0;
	public final static int CREATURE_ANIMATION_WALK		= 1;
	public final static int CREATURE_ANIMATION_ATTACK	= 2;
	public final static int CREATURE_ANIMATION_SPELL	= 3;
	
	//Animator states
	public final static int CREATURE_ANIMATOR_PLAY	= 0;
	public final static int CREATURE_ANIMATOR_PAUSE	= 1;
	public final static int CREATURE_ANIMATOR_STOP	= 2;
	
	private int currentAnimation = CreatureAnimator.CREATURE_ANIMATION_IDLE;
	
	//Animation info
	private float startFrame 	= 0.0f;
	private float endFrame 		= 20.0f;
	/**
	 * Fractional position inside the current block; update advances it, and setAnimation resets it
	 * to the block start.
	 */
	private float currentFrame 	= 0.0f;
	private float frameWidth 	= 20.0f;
	private int startFrameIndex = 0;
	private int endFrameIndex = 19;
	
	//Animation state
	private int currentState = CreatureAnimator.CREATURE_ANIMATOR_PLAY;
	
	public CreatureAnimator()
	{
		
	}
	
	public void play()
	{
		currentState = CreatureAnimator.CREATURE_ANIMATOR_PLAY;
	}
	
	public void stop()
	{
		// currentState is set before the rewind and setAnimation leaves it alone, so the animator
		// stays stopped on the block's first frame.
		currentState = CreatureAnimator.CREATURE_ANIMATOR_STOP;
		
		//Rewind animation to start frame
		setAnimation(currentAnimation);
	}
	
	public void pause()
	{
		// Unlike stop, pause leaves currentFrame where it is, so play resumes from the same frame.
		currentState = CreatureAnimator.CREATURE_ANIMATOR_PAUSE;
	}
	
	public void setAnimation(int animation)
	{
		// Each case sets the whole block at once and restarts it even when it is already current;
		// an unknown id falls to default and changes nothing.
		switch(animation)
		{
			case CreatureAnimator.CREATURE_ANIMATION_IDLE:
			{
				//Animation
				currentAnimation = animation;
				
				//Frames
				startFrameIndex 	= 0;
				endFrameIndex 		= 19;
				startFrame 			= 0.0f;
				endFrame 			= 20.0f;
				currentFrame 		= 0.0f;
				frameWidth 	 		= 20.0f;
				
			}
			break;
			case CreatureAnimator.CREATURE_ANIMATION_WALK:
			{
				//Animation
				currentAnimation = animation;
				
				//Frames
				startFrameIndex 	= 20;
				endFrameIndex 		= 39;
				startFrame 			= 20.0f;
				endFrame 			= 40.0f;
				currentFrame 		= 20.0f;
				frameWidth 	 		= 20.0f;
			}
			break;
			case CreatureAnimator.CREATURE_ANIMATION_ATTACK:
			{
				//Animation
				currentAnimation = animation;
				
				//Frames
				startFrameIndex 	= 40;
				// For attack and spell the start index matches the float range start of 40 or 60,
				// so the index range and the float range describe the same frames.
				endFrameIndex 		= 59;
				startFrame 			= 40.0f;
				endFrame 			= 60.0f;
				currentFrame 		= 40.0f;
				frameWidth 	 		= 20.0f;
			}
			break;
			case CreatureAnimator.CREATURE_ANIMATION_SPELL:
			{
				//Animation
				currentAnimation = animation;
				
				//Frames
				startFrameIndex 	= 60;
				endFrameIndex 		= 79;
				startFrame 			= 60.0f;
				endFrame 			= 80.0f;
				currentFrame 		= 60.0f;
				frameWidth 	 		= 20.0f;
			}
			break;
			default:
			break;
		}
	}
	
	public void update(float deltaTime)
	{
		if(currentState == CreatureAnimator.CREATURE_ANIMATOR_PLAY)
		{
			// deltaTime is added straight to the frame counter, so it is measured in frames.
			currentFrame += deltaTime;
		
			//Did animation reach end?
			if(currentFrame >= endFrame)
			{
				if(isNonLoopingAnimation())
				{
					//Go back to idle
					setAnimation(CreatureAnimator.CREATURE_ANIMATION_IDLE);
				}
				else
				{
					//Continue in loop
					currentFrame = startFrame;
				}
			}
		}
	}
	
	public int getCurrentAnimation()
	{
		return currentAnimation;
	}
	
	public float getStartFrame()
	{
		return startFrame;
	}
	
	public float getEndFrame()
	{
		return endFrame;
	}
	
	public float getCurrentFrame()
	{
		return currentFrame;
	}
	
	public int getStartFrameIndex()
	{
		return startFrameIndex;
	}
	
	public int getEndFrameIndex()
	{
		return endFrameIndex;
	}
	
	public int getState()
	{
		return currentState;
	}
	
	public boolean isNonLoopingAnimation()
	{
		// Attack and spell play once; idle and walk loop.
		return(currentAnimation == CreatureAnimator.CREATURE_ANIMATION_ATTACK || currentAnimation == CreatureAnimator.CREATURE_ANIMATION_SPELL);
	}
}
