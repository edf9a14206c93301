package com.ellalor.app;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameRenderer implements GLSurfaceView.Renderer
{
    private Dialog dialog;
    private DungeonMap dungeonMap;
    private int GAME_STATE_TALK = 3;
    private int GAME_STATE_LOADING = 5;
    private int GAME_STATE_PAUSED = 6;
    private int GAME_STATE_STARTUP = 8;
    private int GAME_STATE_MAIN_MENU = 9;
    private int GAME_STATE_DEAD = 10;
    private int GAME_STATE_ENDING = 11;
    private int GAME_STATE_MENU = 13;
    private int DUNGEON_LEVELS = 29;
    private int VIEW_TYPE_SQUARE = 1;

    private List<Creature> creatures = new ArrayList<>();
    private List<Trap> traps = new ArrayList<>();
    private List<Merchant> merchants = new ArrayList<>();
    private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<>();
    private List<Item> items = new ArrayList<>();
    private List<Door> doors = new ArrayList<>();
    
    private Messages messages = new Messages();
    private Random rand = StaticRandom.getRandom();
    
    int viewLength = 3;
    int viewType = VIEW_TYPE_SQUARE;

    private float heading, xpos, zpos, yrot;
    private float dxpos, dzpos, dyrot;
    
    private long previousTime;

    private int currentGameState;
    private int currentDungeonLevel;
    private int noKeys;
    private boolean isRendering;
    private boolean isLoadingScreen;
    private boolean isMusicPlaying;
    MediaPlayer merchantPlayer;
    private boolean IS_DEMO_BUILD;
    private int MAX_DEMO_LEVEL;
    private Context context;
    private Player player;

    
    public void moveRight()
    {
        if (dungeonMap == null || player == null) {
            return;
        }
        if (isLevelTransition || (currentGameState == GAME_STATE_ENDING) || (currentGameState == GAME_STATE_DEAD) ||
            (currentGameState == GAME_STATE_PAUSED) || (currentGameState == GAME_STATE_MENU) ||
            (currentGameState == GAME_STATE_LOADING) || (currentGameState == GAME_STATE_STARTUP) ||
            (currentGameState == GAME_STATE_MAIN_MENU))
        {
            return;
        }
        // When noKeys equals 10, a Magic Key item is dropped on the player's tile before the turn
        // happens.
        if (noKeys == 10) {
            messages.addMessage("A key materializes at your feet", previousTime);
            Item item = Item.createItem("Magic Key", 26, 0, 1,
                0, 0, 0, 0, 0, 0, 0, 0, 0);
            item.setPosition(player.getX(), player.getY());
            // The dropped key's draw position is scattered by a random offset in [-1.75, 1.75) on
            // each axis around the tile centre.
            item.setMapPosition(dungeonMap.getMapX(item.getX()) + rand.nextFloat() * 3.5f - 1.75f,
                                dungeonMap.getMapY(item.getY()) + rand.nextFloat() * 3.5f - 1.75f);
            item.setImage(getItemTexture(item.getItemType()));
            items.add(item);
        }    
        // noKeys is set to -1 on every call that gets past the guards, whether or not a key was
        // dropped.
        noKeys = -1;
        
        player.turnRight();   
        heading = player.getFacingDirection().getAngle();
        // dyrot of -90 records the turn amount for this call. The face* methods leave dyrot
        // untouched.
        dyrot = -90.0f;
        yrot = heading;
    }
    
    /**
     * This snaps the view to the given direction with no turning delta. Direction.NONE leaves the
     * facing as it is. There is no null guard on player here.
     */
    public void faceDirection(Direction direction) {
        
        if (direction == Direction.NONE) {
            return;
        }
        player.setFacingDirection(direction);
        heading = player.getFacingDirection().getAngle();
        yrot = heading;
    }
    
    public void faceLeft()
    {
        if (dungeonMap == null || player == null) {
            return;
        }
        player.turnLeft();
        heading = player.getFacingDirection().getAngle();
        yrot = heading;
    }
    
    public void faceRight()
    {
        if (dungeonMap == null || player == null) {
            return;
        }
        player.turnRight();
        heading = player.getFacingDirection().getAngle();
        yrot = heading;
    }
    
    /**
     * Two left turns produce a half turn.
     */
    public void faceOpposite()
    {
        if (dungeonMap == null || player == null) {
            return;
        }
        player.turnLeft();
        player.turnLeft();
        heading = player.getFacingDirection().getAngle();
        yrot = heading;
    }
    
    /**
     * Returns false when the creature list is empty or every boss in it is dead.
     */
    public boolean isBossAlive() {
        for (Creature creature : creatures) {
            if (creature.isBoss() && !creature.isDead()) {
                return true;
            }
        }
        return false;
    }
    
    private int transitionLevel;
    /**
     * This skips the tile checks and starts a load of the given level directly. isLoadingScreen is
     * cleared so the loading phase starts over.
     */
    public void forceLevelTransition(int level) {
        transitionLevel = level;
        isLevelTransition = true; 
        isLoadingScreen = false; 
        currentGameState = GAME_STATE_LOADING;
    }
    
    /**
     * Returns true whenever the step would cross an entrance or exit, which makes the caller
     * abandon the move. It returns false only when no boundary lies that way or when the exit is
     * closed; in the closed case the caller goes on with its normal walkability checks. An
     * entrance on level 1 or level 15 is still reported as true, so the step is absorbed and no
     * transition starts. An open exit on the last level (DUNGEON_LEVELS) is also reported as true,
     * so the player simply stays put.
     */
    public boolean checkLevelTransition(int positionX, int positionY, Direction direction) {
        if (dungeonMap.isEntrance(player.getX(), player.getY(), direction)) {
            if (currentDungeonLevel > 1 && currentDungeonLevel != 15) {
                transitionLevel = currentDungeonLevel - 1;
                isLevelTransition = true; 
                currentGameState = GAME_STATE_LOADING;
            }
            return true;
        }
        if (dungeonMap.isExit(player.getX(), player.getY(), direction)) {
            // the exit is closed while a boss lives or past the demo limit; a speech may explain why
            if (isBossAlive() || (IS_DEMO_BUILD && currentDungeonLevel >= MAX_DEMO_LEVEL)) {
                // The speech must be activated here before it is looked up, because the lookup
                // below only finds active speeches.
                dialog.activateSpeechAt(player.getX(), player.getY());
                int index = dialog.getActiveSpeechAt(player.getX(), player.getY());
                if (index != -1) {
                    dialog.setSpeechIndex(index);
                    faceDirection(dialog.getFacingDirection());
                    int speechID = dialog.getSpeechID();
                    // These speech IDs play the merchant theme. The player is created once and
                    // reused, and seekTo(0) restarts the loop from the beginning on each new
                    // conversation.
                    if (speechID == 1 || speechID == 6 || speechID == 10 || speechID == 40) {
                        if (merchantPlayer == null) {
                            merchantPlayer = MediaPlayer.create(context, R.raw.dcmerchant);
                        }
                        merchantPlayer.seekTo(0);
                        merchantPlayer.setLooping(true);
                        // The track is still prepared when music is off, so that turning music on
                        // later has a player ready to use.
                        if (isMusicPlaying == true) { merchantPlayer.start(); }
                    }  
                    currentGameState = GAME_STATE_TALK;
                }
                return false;
            }
            else {
                if (currentDungeonLevel < DUNGEON_LEVELS) {
                    transitionLevel = currentDungeonLevel + 1;
                    isLevelTransition = true;
                    currentGameState = GAME_STATE_LOADING; 
                }
            }
            return true; 
        }
        return false;
    }
    
    /**
     * These wrappers lock on the renderer itself, so a move issued from the input thread cannot
     * interleave with other code that synchronizes on this object.
     */
    public void moveLeftSync() {
        synchronized (this) {
            moveLeft();
            return;
        }
    }

    public void moveRightSync() {
        synchronized (this) {
            moveRight();
            return;
        }
    }
    
    public void moveUpSync() {
        synchronized (this) {
            moveUp();
            return;
        }
    }
    
    public void moveDownSync() {
        synchronized (this) {
            moveDown();
            return;
        }
    }
    
    private boolean isTrap;
    public void moveUp()
    {
        // Pickup and shop are cancelled, and isRendering cleared, before any guard runs. So even a
        // move that ends up blocked still closes those interactions.
        cancelPickup();
        cancelShop();
        isRendering = false;
        if (dungeonMap == null || player == null) {
            return;
        }
        // After stepping onto a portal or an active trap, further moves are refused until
        // something else clears these flags. This stops a second step from landing before that
        // tile's effect is handled.
        if (isPortal || isTrap || isLevelTransition) {
            return; 
        }
        if (currentGameState == GAME_STATE_ENDING || (currentGameState == GAME_STATE_DEAD) || (currentGameState == GAME_STATE_PAUSED) || (currentGameState == GAME_STATE_MENU)) {
            return;
        }
        if (currentGameState == GAME_STATE_LOADING) {
            return;
        }
        if ((currentGameState == GAME_STATE_STARTUP) || (currentGameState == GAME_STATE_MAIN_MENU)) {
            return;
         }
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }
        
        Direction direction = player.getFacingDirection();
        
        // The boundary check must come before the walkability check. An entrance or exit tile edge
        // may not count as walkable, and checking in this order lets crossing it start a
        // transition instead of being blocked.
        if (checkLevelTransition(player.getX(), player.getY(), direction)) {
            return;
        }
        if (!dungeonMap.isWalkable(player.getX(), player.getY(), direction)) {
            return;
        }
        // Creatures, merchants, NPCs and doors are each checked against the target direction. The
        // first one that blocks cancels the whole move.
        for (Creature creature : creatures) {
            if (Action.isCreatureBlocking(player, creature, direction)) {
                return;
            }
        }
        for (Merchant merchant : merchants) {
            if (Action.isMerchantBlocking(player, merchant, direction)) {
                return;
            }
        }
        for (NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters) {
            if (Action.isNonPlayingCharacterBlocking(player, nonPlayingCharacter, direction)) {
                return;
            }
        }
        for (Door door : doors) {
            if (Action.isDoorBlocking(player, door, direction)) {
                return;
            }
        }
        heading = direction.getAngle();
        dyrot = 0;
        yrot = heading;
        // 0.017453292 converts degrees to radians
        dxpos = -(float) Math.sin((yrot) * 0.017453292f) * 7.0f;
        dzpos = -(float) Math.cos((yrot) * 0.017453292f) * 7.0f;
        xpos += dxpos;
        zpos += dzpos;  
        
        
        // The map position changes only after every check has passed. The portal, trap and speech
        // flags below are then evaluated on the new tile.
        player.move(direction);
        dungeonMap.mapSection(player.getX(), player.getY());
        if (dungeonMap.isPortal(player.getX(), player.getY())) {
            isPortal = true;
        }
        else {
            isPortal = false;
        }
        if (Action.isActiveTrapAt(traps, player.getX(), player.getY())) {
            isTrap = true;
        }
        else {
            isTrap = false;
        }
        int index = dialog.getActiveSpeechAt(player.getX(), player.getY());
        if (index != -1) {
            dialog.setSpeechIndex(index);
            // The player is turned toward the speaker so the view frames the conversation when the
            // talk state begins.
            faceDirection(dialog.getFacingDirection());
            int speechID = dialog.getSpeechID();
            if (speechID == 1 || speechID == 6 || speechID == 10 || speechID == 40) {
                if (merchantPlayer == null) {
                    merchantPlayer = MediaPlayer.create(context, R.raw.dcmerchant);
                }
                merchantPlayer.seekTo(0);
                merchantPlayer.setLooping(true);
                if (isMusicPlaying == true) { merchantPlayer.start(); }
            }  
            currentGameState = GAME_STATE_TALK;
        }
        
        
        // Vertex buffers are rebuilt around the new tile within viewLength. The square view and
        // the alternative view use different builders.
        if (viewType == VIEW_TYPE_SQUARE) {
            dungeonMap.buildVertexBuffers(this.player.getX(), this.player.getY(), viewLength);
        }
        else {
            dungeonMap.buildVertexBuffers2(this.player.getX(), this.player.getY(), viewLength);
        }
    }

    public void moveDown()
    {
        cancelPickup();
        cancelShop();
        isRendering = false;
        if (dungeonMap == null || player == null) {
            return;
        }
        if (isPortal || isTrap || isLevelTransition) { 
            return; 
        }
        if (currentGameState == GAME_STATE_ENDING || (currentGameState == GAME_STATE_DEAD) || (currentGameState == GAME_STATE_PAUSED) || (currentGameState == GAME_STATE_MENU)) {
            return;
        } 
        if (currentGameState == GAME_STATE_LOADING) {
            return;
        }
        if ((currentGameState == GAME_STATE_STARTUP) || (currentGameState == GAME_STATE_MAIN_MENU)) {
            return;
        }
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }
        
        Direction direction = player.getFacingDirection();
       
        // Backing up tests and moves in the opposite direction, but heading stays on the facing
        // angle. The player keeps looking the same way while stepping back.
        if (checkLevelTransition(player.getX(), player.getY(), direction.getOpposite())) {
            return;
        }
        if (!dungeonMap.isWalkable(player.getX(), player.getY(), direction.getOpposite())) {
            return;
        }
        for (Creature creature : creatures) {
            if (Action.isCreatureBlocking(player, creature, direction.getOpposite())) {
                return;
            }
        }
        for (Merchant merchant : merchants) {
            if (Action.isMerchantBlocking(player, merchant, direction.getOpposite())) {
                return;
            }
        }
        for (NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters) {
            if (Action.isNonPlayingCharacterBlocking(player, nonPlayingCharacter, direction.getOpposite())) {
                return;
            }
        }
        for (Door door : doors) {
            if (Action.isDoorBlocking(player, door, direction.getOpposite())) {
                return;
            }
        }
        heading = direction.getAngle();
        yrot = heading;
        // The signs are the reverse of moveUp, so the camera shifts 7 units backwards. For
        // example, yrot 0 gives dzpos +7. Unlike moveUp, dyrot is left unchanged here.
        dxpos = (float) Math.sin((yrot) * 0.017453292f) * 7.0f;
        dzpos = (float) Math.cos((yrot) * 0.017453292f) * 7.0f;
        xpos += dxpos;
        zpos += dzpos;
        

        
        
        player.move(direction.getOpposite());
        dungeonMap.mapSection(player.getX(), player.getY());
        if (dungeonMap.isPortal(player.getX(), player.getY())) {
            isPortal = true;
        }
        else {
            isPortal = false;
        }
        if (Action.isActiveTrapAt(traps, player.getX(), player.getY())) {
            isTrap = true;
        }
        else {
            isTrap = false;
        }
        int index = dialog.getActiveSpeechAt(player.getX(), player.getY());
        if (index != -1) {
            dialog.setSpeechIndex(index);
            faceDirection(dialog.getFacingDirection());
            int speechID = dialog.getSpeechID();
            if (speechID == 1 || speechID == 6 || speechID == 10 || speechID == 40) {
                if (merchantPlayer == null) {
                    merchantPlayer = MediaPlayer.create(context, R.raw.dcmerchant);
                }
                merchantPlayer.seekTo(0);
                merchantPlayer.setLooping(true);
                if (isMusicPlaying == true) { merchantPlayer.start(); }
            }  
            currentGameState = GAME_STATE_TALK;
        }
        
        if (viewType == VIEW_TYPE_SQUARE) {
            dungeonMap.buildVertexBuffers(this.player.getX(), this.player.getY(), viewLength);
        }
        else {
            dungeonMap.buildVertexBuffers2(this.player.getX(), this.player.getY(), viewLength);
        }
    }   
    
    private boolean isPortal;
    private boolean isLevelTransition;
    
    public void strafeLeft()
    {
        cancelPickup();
        cancelShop();
        isRendering = false;
        if (dungeonMap == null || player == null) {
            return;
        }
        if (isPortal || isTrap || isLevelTransition) {
            return; 
        }
        if (currentGameState == GAME_STATE_ENDING || (currentGameState == GAME_STATE_DEAD) || (currentGameState == GAME_STATE_PAUSED) || (currentGameState == GAME_STATE_MENU)) {
            return;
        }
        if (currentGameState == GAME_STATE_LOADING) {
            return;
        }
        if ((currentGameState == GAME_STATE_STARTUP) || (currentGameState == GAME_STATE_MAIN_MENU)) {
            return;
        }
        if (player.isStunned() || player.isParalyzed() || player.isPossessed()) {
            return;
        }
        Direction direction = player.getFacingDirection(); 
        if (checkLevelTransition(player.getX(), player.getY(), direction.getLeft90Degrees())) {
            return;
        }
        if (!dungeonMap.isWalkable(player.getX(), player.getY(), direction.getLeft90Degrees())) {
            return;
        }
        for (Creature creature : creatures) {
            if (Action.isCreatureBlocking(player, creature, direction.getLeft90Degrees())) {
                return;
            }
        }
        for (Merchant merchant : merchants) {
            if (Action.isMerchantBlocking(player, merchant, direction.getLeft90Degrees())) {
                return;
            }
        }
        for (NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters) {
            if (Action.isNonPlayingCharacterBlocking(player, nonPlayingCharacter, direction.getLeft90Degrees())) {
                return;
            }
        }
        for (Door door : doors) {
            if (Action.isDoorBlocking(player, door, direction.getLeft90Degrees())) {
                return;
            }
        }
        heading = direction.getAngle();
        dyrot = 0;
        yrot = heading;
        // Adding 90 degrees to the facing angle aims the step sideways without turning the view.
        // For example, yrot 0 gives dxpos -7 and dzpos about 0.
        dxpos = -(float) Math.sin((yrot + 90) * 0.017453292f) * 7.0f;
        dzpos = -(float) Math.cos((yrot + 90) * 0.017453292f) * 7.0f;
        xpos += dxpos;
        zpos += dzpos;
        
        
        player.move(direction.getLeft90Degrees());
        dungeonMap.mapSection(player.getX(), player.getY());
        if (dungeonMap.isPortal(player.getX(), player.getY())) {
            isPortal = true;
        }
        else {
            isPortal = false;
        }
        if (Action.isActiveTrapAt(traps, player.getX(), player.getY())) {
            isTrap = true;
        }
        else {
            isTrap = false;
        }
        int index = dialog.getActiveSpeechAt(player.getX(), player.getY());
        if (index != -1) {
            dialog.setSpeechIndex(index);
            faceDirection(dialog.getFacingDirection());
            int speechID = dialog.getSpeechID();
            if (speechID == 1 || speechID == 6 || speechID == 10 || speechID == 40) {
                if (merchantPlayer == null) {
                    merchantPlayer = MediaPlayer.create(context, R.raw.dcmerchant);
                }
                merchantPlayer.seekTo(0);
                merchantPlayer.setLooping(true);
                if (isMusicPlaying == true) { merchantPlayer.start(); }
            }  
            currentGameState = GAME_STATE_TALK;
        }

        
        if (viewType == VIEW_TYPE_SQUARE) {
            dungeonMap.buildVertexBuffers(this.player.getX(), this.player.getY(), viewLength);
        }
        else {
            dungeonMap.buildVertexBuffers2(this.player.getX(), this.player.getY(), viewLength);
        }
    }
}
