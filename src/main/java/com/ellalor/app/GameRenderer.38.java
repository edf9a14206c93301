package com.ellalor.app;
import android.opengl.GLSurfaceView;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{
    private int IMAGE_SKYBOX_TOP                 = -1;	// Skybox top image
    private int IMAGE_SKYBOX_BOTTOM              = -1;	// Skybox bottom image
    private int IMAGE_SKYBOX_FRONT               = -1;	// Skybox front image
    private int IMAGE_SKYBOX_RIGHT               = -1;	// Skybox right image
    private int IMAGE_SKYBOX_BACK                = -1;	// Skybox back image
    private int IMAGE_SKYBOX_LEFT                = -1;	// Skybox left image
    private int IMAGE_DARKCITY_SKYBOX_TOP        = -1;  // Skybox top image
    private int IMAGE_DARKCITY_SKYBOX_BOTTOM     = -1;	// Skybox bottom image
    private int IMAGE_DARKCITY_SKYBOX_FRONT      = -1;	// Skybox front image
    private int IMAGE_DARKCITY_SKYBOX_RIGHT      = -1;	// Skybox right image
    private int IMAGE_DARKCITY_SKYBOX_BACK       = -1;	// Skybox back image
    private int IMAGE_DARKCITY_SKYBOX_LEFT       = -1;	// Skybox left image

    private int GAME_STATE_EXPLORE               = 0;   // Exploring game state
    private int GAME_STATE_TALK                  = 3;   // Talk game state

    GL10 gl0;											// The OpenGL ES object used for rendering

    private DungeonMap           dungeonMap;			// Map Holds dungeon data
    private Dialog               dialog;				// Dialog object
    private List<Door>           doors             = new ArrayList<Door>();             // Array to hold doors
    private SpellEffectSelf      spellEffectSelf   = new SpellEffectSelf(); // Self targeted buff spell effect
 
    private int  bigDoorLeftIndex             = -1;
    private int  bigDoorRightIndex            = -1;
    private float bigDoorOffset			      = 0;

    DungeonSounds          sounds;					  // Sound class
    private float xpos, zpos, ypos, dxpos, dzpos;		  // Position and direction vars
    private int currentGameState;			              // Current game state
    private int currentDungeonLevel;                      // Current Dungeon Level
    private boolean isRightHanded;                        // Is player right-handed?

    // Stat name strings 
  	private String statCurrency;
  	private String statRestoreHitpoints;
  	private String statRestoreMana;
  	private String statDamage;
  	private String statArmor;
  	private String statHitpoints;
  	private String statMana;
  	private String statStrength;
  	private String statEndurance;
  	private String statAgility;
  	private String statMagic;
	private String statMagicResist;
	
	private FloatBuffer fogColorBuffer;					// Fog color buffer
	private int fogFilter;								// Which fog filter to use?
	private int fogMode[];								// Fog modes to cycle though
	private float fogColor[];							// Fog color
	
	private void renderSkybox( GL10 gl )
    {
        // Camera eye height relative to the floor under the trailing position, with 3.0 as the
        // viewer height above the floor.
        float eyeHeight = ( dungeonMap.getFloorHeight( xpos-dxpos, zpos-dzpos ) + 3.0f ) - ypos;
        // The skybox is a 12-unit cube centred on the trailing camera position so it moves with
        // the player.
        float left   = xpos-dxpos - 6.0f;
        float right  = xpos-dxpos + 6.0f;
        float front  = zpos-dzpos - 6.0f;
        float back   = zpos-dzpos + 6.0f;
        float top    = eyeHeight + 6.0f;
        float bottom = eyeHeight - 6.0f;
        
        // Levels 21 through 24 inclusive use the dark city skybox; every other level uses the
        // default one.
        if( currentDungeonLevel >= 21 && currentDungeonLevel <= 24 )
        {
            // Vertex order for each face is chosen so the inside faces the camera and survives
            // back-face culling set up in onSurfaceCreated.
            renderQuad( gl, IMAGE_DARKCITY_SKYBOX_FRONT, right, bottom, front, right, top,    front, left,  top,    front, left,  bottom, front, 1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_DARKCITY_SKYBOX_BACK,  left,  bottom, back,  left,  top,    back,  right, top,    back,  right, bottom, back,  1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_DARKCITY_SKYBOX_RIGHT, right, bottom, back,  right, top,    back,  right, top,    front, right, bottom, front, 1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_DARKCITY_SKYBOX_LEFT,  left,  bottom, front, left,  top,    front, left,  top,    back,  left,  bottom, back,  1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_DARKCITY_SKYBOX_BOTTOM, right, bottom, back,  right, bottom, front, left,  bottom, front, left,  bottom, back,  1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_DARKCITY_SKYBOX_TOP,   right, top,    front, right, top,    back,  left,  top,    back,  left,  top,    front, 1.0f, 1.0f, 1.0f );
        }
        else
        {
            renderQuad( gl, IMAGE_SKYBOX_FRONT, right, bottom, front, right, top,    front, left,  top,    front, left,  bottom, front, 1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_SKYBOX_BACK,  left,  bottom, back,  left,  top,    back,  right, top,    back,  right, bottom, back,  1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_SKYBOX_RIGHT, right, bottom, back,  right, top,    back,  right, top,    front, right, bottom, front, 1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_SKYBOX_LEFT,  left,  bottom, front, left,  top,    front, left,  top,    back,  left,  bottom, back,  1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_SKYBOX_BOTTOM, right, bottom, back,  right, bottom, front, left,  bottom, front, left,  bottom, back,  1.0f, 1.0f, 1.0f );
            renderQuad( gl, IMAGE_SKYBOX_TOP,   right, top,    front, right, top,    back,  left,  top,    back,  left,  top,    front, 1.0f, 1.0f, 1.0f );
        }
    }

	private void renderPlayerHealthMana( GL10 gl, Player player )
	{
		// Division by zero is not guarded; zero maximum hitpoints or mana gives NaN or infinity
		// heights.
		float currentHP   = (float)player.getCurrentHitpoints() / (float)player.getHitpoints();
		float currentMana = (float)player.getCurrentMana()      / (float)player.getMana();
		// Bars are 111 pixels tall at full value, e.g. half health gives height 55.5.
		float heightHP    = (float)( currentHP   * 111.0f );
		float heightMana  = (float)( currentMana * 111.0f );
		// Bars grow upward from a bottom edge at y 471 (360 + 111), so the top offset rises as the
		// value grows.
		float offsetHP    = (float)( ( 111.0f  - heightHP   ) + 360.0f );
		float offsetMana  = (float)( ( 111.0f  - heightMana ) + 360.0f );
		float x			  = 202.0f;

		// Right-handed players get the bars on the left side of the screen.
		if( isRightHanded == true )
			x = 74.0f;

		drawRectangle( gl, x       , offsetHP  , 12.0f, heightHP , 1.0f, 0.0f, 0.0f );
		// The mana bar sits 31 pixels right of the health bar.
		drawRectangle( gl, x + 31.0f, offsetMana, 12.0f, heightMana, 0.0f, 0.0f, 1.0f );
	}

	private void renderExperience( GL10 gl, Player player )
	{  
		int baseXP = player.getBaseLevel();
		// Fraction of progress through the current level scaled to a 320-pixel bar, e.g. 150 of
		// 300 needed gives 160 pixels; equal base and next level divide by zero.
		float size = (float)( player.getExperience() - baseXP ) / (float)( player.getNextLevel() - baseXP ) * 320.0f;
		drawRectangle( gl, 0, 348, size, 4, 0.8f, 0.8f, 0.0f );
	}

	private void renderItemInfo( GL10 gl, Item item, float height ) 
	{
		renderItemInfo( gl, item, height, false, false );
	}

	private void renderItemInfo( GL10 gl, Item item, float height, boolean renderBuyPrice, boolean renderSellPrice ) 
	{
	    // A missing item drops the player back to exploring instead of drawing an empty panel.
	    if( item == null )
	    {
            currentGameState = GAME_STATE_EXPLORE;
	        return;
	    }

		// Rarity types 1, 2 and 3 tint the name green, blue and purple; anything else uses the
		// default text colour.
		if( item.getRarityType() == 1 )
		    drawText( gl, item.getName(), 70.0f, height, 7.0f, 0.1f, 1.0f, 0.1f );
		else if( item.getRarityType() == 2 )
		    drawText( gl, item.getName(), 70.0f, height, 7.0f, 0.0f, 0.5f, 1.0f );
		else if( item.getRarityType() == 3 )
		    drawText( gl, item.getName(), 70.0f, height, 7.0f, 0.7f, 0.1f, 1.0f );
		else    
		    drawText(  gl, item.getName(), 70.0f, height, 7.0f );
	
		// Stat lines go below the name; the image and price stay aligned with the name
		float lineHeight = height + 14.0f;
	
		// Potions of types 23 and 24 reuse the damage range as the restore amount, and other
		// potion types show fixed descriptions instead of the range.
		if( item.getStartDamage() > 0 && item.getEndDamage() > 0 )
		{
		    drawText( gl, item.getItemType() == 23 ? statRestoreHitpoints + " " + Integer.toString( item.getStartDamage() ) + " - " + Integer.toString( item.getEndDamage() ) : 
					      item.getItemType() == 24 ? statRestoreMana + " " + Integer.toString( item.getStartDamage() ) + " - " + Integer.toString( item.getEndDamage() ) :
					      item.getItemType() == 27 ? "This potion defies identification":
					      item.getItemType() == 28 ? "Invisibility for a limited time":
					      item.getItemType() == 29 ? "Detection for a limited time":
					      item.getItemType() == 30 ? "Cures poison":
					      item.getItemType() == 31 ? "Increases physical resistance":
					      item.getItemType() == 32 ? "Is this safe to drink?":
					      item.getItemType() == 33 ? "Increases physical attributes":
					      item.getItemType() == 34 ? "Cures disease":
					      item.getItemType() == 35 ? "Increases magic attributes":
					      item.getItemType() == 36 ? "Increases magical resistance":
					      item.getItemType() == 37 ? "Haste for a limited time":
						  statDamage + " " + Integer.toString( item.getStartDamage() ) + " - " + Integer.toString( item.getEndDamage() ), 70.0f, lineHeight, 7.0f );
		    // Each line of text advances 14 pixels down.
		    lineHeight += 14.0f;
		}
		
		if( item.getItemType() == 26 ) { drawText( gl, "Locks and unlocks doors", 70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
		if( item.getItemType() == 38 ) { drawText( gl, "Disables traps",         70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
	
		// Only positive bonuses are shown, so the sign is always "+".
		if( item.getArmor() > 0 ) { drawText( gl, statArmor + " " + ( item.getArmor() >= 0 ? "+" : "-" ) + Integer.toString( item.getArmor() ), 70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
		if( item.getHitpoints() > 0 ) { drawText( gl, statHitpoints + " " + ( item.getHitpoints() >= 0 ? "+" : "-" ) + Integer.toString( item.getHitpoints() ), 70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
		if( item.getMana() > 0 ) { drawText( gl, statMana + " " + ( item.getMana() >= 0 ? "+" : "-" ) + Integer.toString( item.getMana() ), 70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
		if( item.getStrength() > 0 ) { drawText( gl, statStrength + " " + ( item.getStrength() >= 0 ? "+" : "-" ) + Integer.toString( item.getStrength() ), 70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
		if( item.getEndurance() > 0 ) { drawText( gl, statEndurance + " " + ( item.getEndurance() >= 0 ? "+" : "-" ) + Integer.toString( item.getEndurance() ), 70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
		if( item.getAgility() > 0 ) { drawText( gl, statAgility + " " + ( item.getAgility() >= 0 ? "+" : "-" ) + Integer.toString( item.getAgility() ), 70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
		if( item.getMagic() > 0 ) { drawText( gl, statMagic + " " + ( item.getMagic() >= 0 ? "+" : "-" ) + Integer.toString( item.getMagic() ), 70.0f, lineHeight, 7.0f ); lineHeight += 14.0f; }
		// The last stat line does not advance lineHeight since nothing below uses it.
		if( item.getMagicResistance() > 0 ) { drawText( gl, statMagicResist + " " + ( item.getMagicResistance() >= 0 ? "+" : "-" ) + Integer.toString( item.getMagicResistance() ), 70.0f, lineHeight, 7.0f ); }
	
		// Small item images are drawn 16 pixels higher to stay aligned with the name.
		if( item.isPotion() == true || item.isRing() == true || item.isKey() == true || item.isTrapkit() == true )
		     blit( gl, item.getImage(),  2, height - 16.0f, 64.0f, 64.0f );
		else blit( gl, item.getImage(), 2, height, 64.0f, 64.0f );
		
		// Buy price takes precedence if both flags are set; the price goes under the 64-pixel
		// image.
		if( renderBuyPrice )
		{
		    drawText( gl, statCurrency + Integer.toString( item.getBuyPrice() ), 2, height + 64.0f, 7.0f );
		}
		else if( renderSellPrice )
		{
		    drawText( gl, statCurrency + Integer.toString( item.getSellPrice() ), 2, height + 64.0f, 7.0f );
		}
	}

	public void setFog( GL10 gl, float fogDensity, float fogStart, float fogEnd, float fogColorR, float fogColorG, float fogColorB, float fogColorA )
	{
		gl.glClearColor( fogColorR, fogColorG, fogColorB, fogColorA );
		// Allocated fresh on every call; size is four floats of four bytes each for RGBA, and
		// fogColor must already hold at least four entries.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect( fogColor.length * 4 );
		// Native byte order is required because glFogfv reads the buffer directly.
		byteBuffer.order( ByteOrder.nativeOrder() );
		fogColorBuffer = byteBuffer.asFloatBuffer();
		
		fogColor[ 0 ] = fogColorR;
		fogColor[ 1 ] = fogColorG;
		fogColor[ 2 ] = fogColorB;
		fogColor[ 3 ] = fogColorA;
		fogColorBuffer.put( fogColor );
		( (Buffer)fogColorBuffer ).position( 0 );

		// fogFilter must be a valid index into fogMode, which must already be filled before this
		// runs.
		gl.glFogf( GL10.GL_FOG_MODE   , fogMode[ fogFilter ] );
		gl.glFogfv( GL10.GL_FOG_COLOR , fogColorBuffer );
		gl.glFogf( GL10.GL_FOG_DENSITY, fogDensity );
		gl.glHint( GL10.GL_FOG_HINT   , GL10.GL_DONT_CARE  );
		gl.glFogf( GL10.GL_FOG_START  , fogStart );
		gl.glFogf( GL10.GL_FOG_END    , fogEnd );		
	}
	public void onSurfaceCreated( GL10 gl, EGLConfig config ) 
    {
    	// Keeps the GL object for code that runs outside the renderer callbacks.
    	gl0 = gl;
        gl.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf( 1.0f );
        gl.glEnable( GL10.GL_DEPTH_TEST );
        // LEQUAL lets faces drawn at the same depth as earlier ones still pass.
        gl.glDepthFunc( GL10.GL_LEQUAL );
   
        gl.glHint( GL10.GL_PERSPECTIVE_CORRECTION_HINT,  GL10.GL_NICEST );

        gl.glEnable( GL10.GL_CULL_FACE );
        gl.glCullFace( GL10.GL_BACK );
   
        // Initial fog is black, matching the black clear colour, so distant geometry fades into
        // the background.
        setFog( gl, 0.11f, 1.0f, 40.0f, 0.0f, 0f, 0.0f, 1.0f );
        gl.glEnable( GL10.GL_FOG );
    }

    public void onSurfaceChanged( GL10 gl, int width, int height ) 
    {
        gl.glViewport( 0, 0, width, height );
    }

    public boolean isPlayerMoving()
    {
        // Movement counts only when the direction delta exceeds 0.4 on either axis; smaller deltas
        // are treated as standing still.
        if( ( dxpos >  0.4f ) ||
        	( dxpos < -0.4f ) ||
            ( dzpos >  0.4f ) ||
            ( dzpos < -0.4f ) )
        {
            return( true );
        }
        return( false );
    }
    
    /**
     * Called once per frame; opening advances 0.01 per call until the offset reaches about 6.125,
     * so it takes around 613 calls.
     */
    public void bigDoorOpen()
    {
		if( bigDoorOffset < 6.125f )
			bigDoorOffset += 0.010f;
		
		// Both door indexes must be set first; the initial -1 would make get throw.
		doors.get( bigDoorLeftIndex  ).setDoorOffset( -bigDoorOffset );
		doors.get( bigDoorRightIndex ).setDoorOffset(  bigDoorOffset );        
    }
    
    public void finalBattleSequence() 
    {
    	// If in conversation we exit.
    	if( currentGameState == GAME_STATE_TALK )
    		return;
    	
    	// Speech 53 is checked before 54, so only one conversation starts per call.
    	int speechActive = dialog.getActiveSpeechByID( 53 );
    	// -1 means the speech is not currently active.
    	if( speechActive != -1 ) 
    	{
    	    dialog.setSpeechIndex( speechActive );
    	    // The player is turned to face the speaker before the conversation state begins.
    	    faceDirection( dialog.getFacingDirection() );
    	    dialog.getSpeechID();
    	    currentGameState = GAME_STATE_TALK;
    	    return;
    	}
    	
    	speechActive = dialog.getActiveSpeechByID( 54 );
    	if( speechActive != -1 ) 
    	{
    	    dialog.setSpeechIndex( speechActive );
    	    faceDirection( dialog.getFacingDirection() );
    	    dialog.getSpeechID();
    	    currentGameState = GAME_STATE_TALK;
    	    // The second speech also plays a yellow self-buff effect with sound 21 at volume 0.8.
    	    spellEffectSelf.setColor( 1.0f, 1.0f, 0.4f );
    	    spellEffectSelf.StartBuff();
    	    sounds.play( 21, 0.8f );
    	    return;
    	}
    }
}
