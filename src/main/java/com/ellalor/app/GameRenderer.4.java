package com.ellalor.app;

import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;

public class GameRenderer implements GLSurfaceView.Renderer 
{            	

	private int GAME_STATE_PICKUP = 1;
	private int GAME_STATE_MERCHANT = 2;
	private int GAME_STATE_TALK = 3;
	private int GAME_STATE_INTRO = 4;
	private int GAME_STATE_LOADING = 5;
	private int GAME_STATE_PAUSED = 6;
	private int GAME_STATE_LEVELUP = 7;
	private int GAME_STATE_STARTUP = 8;
	private int GAME_STATE_MAIN_MENU = 9;
	private int GAME_STATE_DEAD = 10;
	private int GAME_STATE_ENDING = 11;
	private int GAME_STATE_NPC = 12;
	private int GAME_STATE_MENU = 13;
	
	private int MENU_SCREEN_NEW_GAME_1 = 4;
	private int MENU_SCREEN_LOAD = 6;

	private Item pickedInventoryItem = null;

	private List<PlayerData> playerListing = new ArrayList<PlayerData>();
	private List<String> gameListing = new ArrayList<String>();

	boolean isSelectOnTouchUp = false;
	
	private float heading;
	
	private float yrot;
	private float dyrot;
	private float lookupdown;

	private float inventoryOffsetVelocity;
	private float shopOffsetVelocity;
	
	private float pickedItemX;
	private float pickedItemY;
	private float scrollOffsetY;
    
    private long previousTime;
    
    private long currentTapTime;
    private long lastTapTime;
    
    private float lastTapX;
    private float lastTapY;

	private int currentGameState;
    
    private int menuScreen;
    
    private boolean isShowInventory;
    private boolean isShowShop;
        
    private Player player;

    public void onTouchMove(float x, float y, float xrel, float yrel) {

    	// Touch state is changed under this object's lock, so code synchronized on it sees each
    	// move applied as a whole.
    	synchronized (this) {
    		
    		float xdiff = lastTapX - x;
    		float ydiff = lastTapY - y;
    		
			// Any move of more than 4 px from the last tap point cancels the selection that would
			// otherwise fire on touch up.
			if (Math.abs(xdiff) > 4 || Math.abs(ydiff) > 4) {
				isSelectOnTouchUp = false;
			}
			
    		if (currentGameState == GAME_STATE_LOADING) {

    		} else if (currentGameState == GAME_STATE_STARTUP) {

    		} else if (currentGameState == GAME_STATE_INTRO) {

    		} else if (currentGameState == GAME_STATE_TALK) {

    		} else if (currentGameState == GAME_STATE_DEAD) {

    		} else if (currentGameState == GAME_STATE_ENDING) {

    		} else if (currentGameState == GAME_STATE_PAUSED) {
    			
			} else if (currentGameState == GAME_STATE_MENU) {
				
	    	} else if (currentGameState == GAME_STATE_LEVELUP) {
	    		
    		} else if (currentGameState == GAME_STATE_MAIN_MENU) {
				
    			if (this.menuScreen == MENU_SCREEN_NEW_GAME_1) {
					// The list area spans y 64 to 448. The offset stays between 0 and -(entries *
					// 32), so 5 players allow scrolling up to -160.
					if (y > 64 && y < 64 + 4 * 96) {
						scrollOffsetY += yrel;
						if (scrollOffsetY > 0) {
							scrollOffsetY = 0;
						} else if (scrollOffsetY < -(this.playerListing.size() * 32)) {
							scrollOffsetY = -(this.playerListing.size() * 32);
						}
					}
    			} else if (this.menuScreen == MENU_SCREEN_LOAD) {
					if (y > 64 && y < 64 + 4 * 96) {
						scrollOffsetY += yrel;
						if (scrollOffsetY > 0) {
							scrollOffsetY = 0;
						} else if (scrollOffsetY < -(this.gameListing.size() * 32)) {
							scrollOffsetY = -(this.gameListing.size() * 32);
						}
					}
    			}

    		} else if ((y <= 272 || this.isShowInventory) && y <= 352) {
    			
    			// Drags are ignored while picking up, trading or talking to an NPC.
    			if (currentGameState == GAME_STATE_PICKUP || currentGameState == GAME_STATE_MERCHANT || currentGameState == GAME_STATE_NPC) {
    				
    			} else if (y < 352 && this.isShowInventory) {
    				
    				float xofs = lastTapX - x;
    				float yofs = lastTapY - y;
    				
        			// Clean up of last tap
    				if (Math.abs(xofs) > 30 || Math.abs(yofs) > 30){
        				// Resets the stored tap time once the finger has moved more than 30 px.
        				this.lastTapTime = 0;
    				} 
    				
        			// drag the picked item
    				if (this.pickedInventoryItem != null) {
        				pickedItemX = x;
        				pickedItemY = y;
        			} else {
	    				if (y > 224 && y < 224 + 64) {
	    					// Only the inventory strip, y 224 to 288, scrolls. Its velocity is
	    					// xrel * 1.6, so a 10 px drag gives 16.
	    					this.inventoryOffsetVelocity = xrel * 0.8f * 2;
    					}
        			}
    			} else if (y < 352 && this.isShowShop) {
    				
    				float xofs = lastTapX - x;
    				float yofs = lastTapY - y;
    				
        			// Clean up of last tap
    				if (Math.abs(xofs) > 30 || Math.abs(yofs) > 30){
        				this.lastTapTime = 0;
    				} 
    				
        			// drag the picked item
    				if (this.pickedInventoryItem != null) {
        				pickedItemX = x;
        				pickedItemY = y;
        			} else {
	    				if (y > 224 && y < 224 + 64) {
	    					this.inventoryOffsetVelocity = xrel * 0.8f * 2;
	    				} else if (y > 64 && y < 64 + 64) {
	    					// The shop row spans y 64 to 128 and scrolls with the same factor as
	    					// the inventory.
	    					this.shopOffsetVelocity = xrel * 0.8f * 2;
	    				}
		    		}
    			} else {
		    		// Looking around works only inside the view area, x 48 to 272 and y 40 to 352.
		    		if (x > 48 && x < 48 + 224 && y > 40 && y < 40 + 312) {

		    			// ignore drags that come right after a tap
		    			if (this.previousTime - this.currentTapTime < 200){
		    				return;
		    			}

		    			// Pitch is limited to ±40 degrees.
		    			lookupdown += yrel * 0.8f;
		    			if (lookupdown > 40) {
		    				lookupdown = 40;
		    			}
		    			if (lookupdown < -40) {
		    				lookupdown = -40;
		    			}
		    			
		    			// The heading wraps into 0 to 360 with a single correction, so it relies
		    			// on each step being below 360. Exactly 360 is left as it is.
		    			heading -= xrel * 0.8f;
		    			if (heading > 360) {
		    				heading = (float) (heading - 360);
		    			}
		    			if (heading < 0) {
		    				heading = (float) (heading + 360);
		    			}
		    			
			    		this.player.setFacingDirection(Direction.getBasicDirectionFromAngle(heading));
		    			
			    		// The rotation snaps to the new heading, and clearing dyrot stops any turn
			    		// in progress.
			    		yrot = heading;
		    			dyrot = 0;
		    		}
    			} 
    		} 		
		}
	}
}
