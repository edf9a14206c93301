package com.ellalor.app;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {

    // ---- Constants ----
    private int IMAGE_MENU_MAIN = -1;
    private int IMAGE_CODE_ZOMBIE = -1;
    private int IMAGE_BUTTON_OK = -1;
    private int IMAGE_PLUS = -1;
    private int IMAGE_MINUS = -1;
    private int IMAGE_COMPASS = -1;
    private int IMAGE_STORY_1 = -1;
    private int IMAGE_STORY_2 = -1;
    private int IMAGE_STORY_3 = -1;
    private int IMAGE_STORY_4 = -1;
    private int IMAGE_STORY_5 = -1;

    // Game States
    private int GAME_STATE_EXPLORE = 0;
    private int GAME_STATE_INTRO = 4;
    private int GAME_STATE_STARTUP = 8;
    private int GAME_STATE_MAIN_MENU = 9;

    // Menu screens
    private int MENU_SCREEN_MAIN = 0;

    // Number of dungeon levels
    private int DUNGEON_LEVELS = 29;

    // State variables
    private boolean isNewPlayer = false;
    private int currentGameState;
    private int menuScreen;
    private int maxDungeonLevel;
    private boolean isLevelTransition;
    private boolean isLoadingScreen;
    private int transitionLevel;
    private boolean isRenderingIntro;
    private boolean isStartIntro;
    private boolean isRenderingStartup;
    private long gameStartTime;
    private long introStartTime;
    private long endingStartTime;
    private List<String> stories = new ArrayList<String>();
    private List<String> endingText = new ArrayList<String>();
    private Messages messages = new Messages();
    private EffectPanel buffPanel = new EffectPanel();
    private Random rand = StaticRandom.getRandom();
    private String menuPlayerName = "";
    private int menuPortrait = 0;
    private int menuStrengthIncrease = 0;
    private int menuEnduranceIncrease = 0;
    private int menuAgilityIncrease = 0;
    private int menuMagicIncrease = 0;

    // UI strings
    private String uiChooseYourStats;
    private String uiStrength;
    private String uiStrengthInfo;
    private String uiEndurance;
    private String uiEnduranceInfo;
    private String uiAgility;
    private String uiAgilityInfo;
    private String uiMagic;
    private String uiMagicInfo;
    private String uiPoints;
    private String uiSkip;

    // Level-up state
    private int strengthIncrease;
    private int enduranceIncrease;
    private int agilityIncrease;
    private int magicIncrease;

    // Compass
    private float heading;
    private float dyrot;
    float[] compassCoords;

    // Game entities
    private Player player;
    private Context context;
    private List<Integer> dungeonSeeds = new ArrayList<Integer>();

    // ---- RANGE AND VISIBILITY CHECKS ----
    public boolean isMerchantInSelectRange(Merchant merchant) {
        int dx = Math.abs(player.getX() - merchant.getX());
        int dy = Math.abs(player.getY() - merchant.getY());
        return dx < 2 && dy < 2;
    }

    public boolean isNonPlayingCharacterInSelectRange(NonPlayingCharacter npc) {
        int dx = Math.abs(player.getX() - npc.getX());
        int dy = Math.abs(player.getY() - npc.getY());
        return dx < 2 && dy < 2;
    }

    public boolean isItemVisible(Item item) {
        int dx = Math.abs(player.getX() - item.getX());
        int dy = Math.abs(player.getY() - item.getY());
        return dx < 5 && dy < 5;
    }

    public boolean isTrapVisible(Trap trap) {
        int dx = Math.abs(player.getX() - trap.getX());
        int dy = Math.abs(player.getY() - trap.getY());
        // A trap that has already been triggered can be seen from the wider range. An untriggered
        // trap shows only when it is adjacent.
        if (trap.isTriggered()) {
            return dx < 5 && dy < 5;
        }
        return dx < 2 && dy < 2;
    }

    public boolean isPropVisible(Prop prop) {
        int dx = Math.abs(player.getX() - prop.getX());
        int dy = Math.abs(player.getY() - prop.getY());
        return dx < 5 && dy < 5;
    }

    public boolean isDoorVisible(Door door) {
        int dx = Math.abs(player.getX() - door.getX());
        int dy = Math.abs(player.getY() - door.getY());
        return dx < 5 && dy < 5;
    }

    public boolean isPortalVisible(Point portal) {
        int dx = Math.abs(player.getX() - portal.x);
        int dy = Math.abs(player.getY() - portal.y);
        return dx < 5 && dy < 5;
    }

    public boolean isItemInPickupRange(Item item) {
        int dx = Math.abs(player.getX() - item.getX());
        int dy = Math.abs(player.getY() - item.getY());
        return dx < 2 && dy < 2;
    }

    public boolean isDoorInOpenRange(Door door) {
        int dx = Math.abs(player.getX() - door.getX());
        int dy = Math.abs(player.getY() - door.getY());
        return dx < 2 && dy < 2;
    }

    // ---- STORY TEXT ----

    /**
     * Reloads story text from resources, passing each story through sexChange
     */
    public void reloadStoryText() {
        // Both lists are cleared first, so calling this again rebuilds them instead of appending
        // duplicates. endingText depends on stories, so stories must be filled first.
        stories.clear();
        endingText.clear();
        stories.add(sexChange(context.getString(R.string.story_1)));
        stories.add(sexChange(context.getString(R.string.story_2)));
        stories.add(sexChange(context.getString(R.string.story_3)));
        stories.add(sexChange(context.getString(R.string.story_4)));
        stories.add(sexChange(context.getString(R.string.story_5)));
        stories.add(sexChange(context.getString(R.string.story_6)));
        stories.add(sexChange(context.getString(R.string.story_7)));
        stories.add(sexChange(context.getString(R.string.story_8)));
        stories.add(sexChange(context.getString(R.string.story_9)));
        stories.add(sexChange(context.getString(R.string.story_10)));
        stories.add(sexChange(context.getString(R.string.story_11)));
        stories.add(sexChange(context.getString(R.string.story_12)));
        stories.add(sexChange(context.getString(R.string.story_13)));
        stories.add(sexChange(context.getString(R.string.story_14)));
        stories.add(sexChange(context.getString(R.string.story_15)));
        stories.add(sexChange(context.getString(R.string.story_16)));
        stories.add(sexChange(context.getString(R.string.story_17)));
        stories.add(sexChange(context.getString(R.string.story_18)));
        stories.add(sexChange(context.getString(R.string.story_19)));
        stories.add(sexChange(context.getString(R.string.story_20)));
        stories.add(sexChange(context.getString(R.string.story_21)));
        stories.add(sexChange(context.getString(R.string.story_22)));
        stories.add(sexChange(context.getString(R.string.story_23)));
        stories.add(sexChange(context.getString(R.string.story_24)));
        stories.add(sexChange(context.getString(R.string.story_25)));
        stories.add(sexChange(context.getString(R.string.story_26)));
        stories.add(sexChange(context.getString(R.string.story_27)));
        stories.add(sexChange(context.getString(R.string.story_28)));
        stories.add(sexChange(context.getString(R.string.story_29)));
        stories.add(sexChange(context.getString(R.string.story_30)));
        stories.add(sexChange(context.getString(R.string.story_31)));
        stories.add(sexChange(context.getString(R.string.story_32)));
        stories.add(sexChange(context.getString(R.string.story_33)));
        stories.add(sexChange(context.getString(R.string.story_34)));
        stories.add(sexChange(context.getString(R.string.story_35)));
        stories.add(sexChange(context.getString(R.string.story_36)));
        stories.add(sexChange(context.getString(R.string.story_37)));
        stories.add(sexChange(context.getString(R.string.story_38)));
        stories.add(sexChange(context.getString(R.string.story_39)));
        stories.add(sexChange(context.getString(R.string.story_40)));
        stories.add(sexChange(context.getString(R.string.story_41)));
        stories.add(sexChange(context.getString(R.string.story_42)));
        stories.add(sexChange(context.getString(R.string.story_43)));
        stories.add(sexChange(context.getString(R.string.story_44)));
        stories.add(sexChange(context.getString(R.string.story_45)));

        // Construct ending text from stories + credits
        String[] endingParagraph1 = stories.get(39).split("\\n");
        for(String s : endingParagraph1) endingText.add(s);
        String[] endingParagraph2 = stories.get(40).split("\\n");
        endingText.add("");
        for(String s : endingParagraph2) endingText.add(s);
        String[] endingParagraph3 = stories.get(41).split("\\n");
        endingText.add("");
        for(String s : endingParagraph3) endingText.add(s);
        String[] endingParagraph4 = stories.get(42).split("\\n");
        endingText.add("");
        for(String s : endingParagraph4) endingText.add(s);
        String[] endingParagraph5 = stories.get(43).split("\\n");
        endingText.add("");
        for(String s : endingParagraph5) endingText.add(s);
        String[] endingParagraph6 = stories.get(44).split("\\n");
        endingText.add("");
        for(String s : endingParagraph6) endingText.add(s);

        // Credits
        endingText.add("");
        endingText.add("");
        endingText.add("");
        endingText.add("");
        endingText.add(context.getString(R.string.credits_1));
        endingText.add(context.getString(R.string.credits_2));
        endingText.add("");
        endingText.add(context.getString(R.string.credits_3));
        endingText.add(context.getString(R.string.credits_4));
        endingText.add("");
        endingText.add(context.getString(R.string.credits_5));
        endingText.add(context.getString(R.string.credits_6));
        endingText.add("");
        endingText.add(context.getString(R.string.credits_7));
        endingText.add(context.getString(R.string.credits_8));
        endingText.add("");
        endingText.add(context.getString(R.string.credits_9));
        endingText.add(context.getString(R.string.credits_10));
        endingText.add("");
        endingText.add(context.getString(R.string.credits_11));
        endingText.add(context.getString(R.string.credits_12));
    }

    // ---- CHARACTER CREATION ----

    /**
     * Creates a new character with current menu settings
     */
    public void createNewCharacter() {
        // Any existing character saved under the same name is deleted before the new one is
        // created.
        deleteCharacter(menuPlayerName);
        // Each base stat starts at 10, and the points chosen in the menu are added on top.
        player = Player.createPlayer(menuPlayerName, 1, 10 + menuStrengthIncrease,
                10 + menuEnduranceIncrease, 10 + menuAgilityIncrease, 10 + menuMagicIncrease);
        player.setPortrait(menuPortrait);

        // Generate dungeon seeds
        for(int i = 0; i < DUNGEON_LEVELS; i++)
            dungeonSeeds.add(rand.nextInt());

        // The story text is reloaded after the player exists, because sexChange may depend on the
        // new character.
        reloadStoryText();
    }

    // ---- GAME STATE MANAGEMENT ----

    public void startIntro() {
        startIntro(true);
    }

    /**
     * This resets maxDungeonLevel to 0 and clears isRenderingIntro, so the intro's one-time setup
     * runs again on the next frame.
     */
    public void startIntro(boolean isNewPlayer) {
        isRenderingIntro = false;
        isStartIntro = true;
        this.isNewPlayer = isNewPlayer;
        maxDungeonLevel = 0;
        currentGameState = GAME_STATE_INTRO;
    }

    public void startGame() {
        // Clearing isRenderingStartup makes the startup sequence reinitialise on its next frame.
        isRenderingStartup = false;
        currentGameState = GAME_STATE_STARTUP;
    }

    // ---- RENDERING ----

    /**
     * Renders the startup logo (zombie code) and the title screen fade
     */
    public void renderStart(GL10 gl, long now) {
        long timeMilliseconds = now - gameStartTime;
        float alpha;

        // Fade in
        if (timeMilliseconds < 2000) {
            alpha = ((float) timeMilliseconds) / 2000.0f;
        } else {
            alpha = 1.0f;
        }

        // Fade out logo, fade in title screen
        if (timeMilliseconds > 6000 && timeMilliseconds <= 8000) {
            float dt = ((float)((int) timeMilliseconds - 6000)) / 2000.0f;
            alpha = 1.0f - dt;
        } else if (timeMilliseconds > 8000 && timeMilliseconds <= 10000) {
            float dt = ((float)((int) timeMilliseconds - 8000)) / 2000.0f;
            alpha = dt;
        }

        if (timeMilliseconds < 8000) {
            blit(gl, IMAGE_CODE_ZOMBIE, 32, 208, 256, 64, alpha, alpha, alpha);
        } else if (timeMilliseconds < 10000) {
            blit(gl, IMAGE_MENU_MAIN, 0, 0, 320, 480, alpha, alpha, alpha);
        } else {
            blit(gl, IMAGE_MENU_MAIN, 0, 0, 320, 480, alpha, alpha, alpha);
            currentGameState = GAME_STATE_MAIN_MENU;
            menuScreen = MENU_SCREEN_MAIN;
        }
    }

    /**
     * Renders the intro cinematic with text revealed character by character
     */
    public void renderIntro(GL10 gl, long now) {
        long timeMilliseconds = now - introStartTime;
        float alpha = 1.0f;

        // Fade out scene 1, in scene 2
        if (timeMilliseconds > 24000 && timeMilliseconds <= 26000) {
            float dt = ((float)((int) timeMilliseconds - 24000)) / 2000.0f;
            alpha = 1.0f - dt;
        } else if (timeMilliseconds > 26000 && timeMilliseconds < 28000) {
            float dt = ((float)((int) timeMilliseconds - 26000)) / 2000.0f;
            alpha = dt;
        }

        // Fade out scene 2, in scene 3
        if (timeMilliseconds > 50000 && timeMilliseconds <= 52000) {
            float dt = ((float)((int) timeMilliseconds - 50000)) / 2000.0f;
            alpha = 1.0f - dt;
        } else if (timeMilliseconds > 52000 && timeMilliseconds < 54000) {
            float dt = ((float)((int) timeMilliseconds - 52000)) / 2000.0f;
            alpha = dt;
        }

        // Fade out scene 3, in scene 4
        if (timeMilliseconds > 63000 && timeMilliseconds <= 65000) {
            float dt = ((float)((int) timeMilliseconds - 63000)) / 2000.0f;
            alpha = 1.0f - dt;
        } else if (timeMilliseconds > 65000 && timeMilliseconds < 67000) {
            float dt = ((float)((int) timeMilliseconds - 65000)) / 2000.0f;
            alpha = dt;
        }

        // Fade out scene 4, in scene 5
        if (timeMilliseconds > 89000 && timeMilliseconds <= 91000) {
            float dt = ((float)((int) timeMilliseconds - 89000)) / 2000.0f;
            alpha = 1.0f - dt;
        } else if (timeMilliseconds > 91000 && timeMilliseconds < 93000) {
            float dt = ((float)((int) timeMilliseconds - 91000)) / 2000.0f;
            alpha = dt;
        }

        // Fade out scene 5
        if (timeMilliseconds > 128000 && timeMilliseconds <= 130000) {
            float dt = ((float)((int) timeMilliseconds - 128000)) / 2000.0f;
            alpha = 1.0f - dt;
        } else if (timeMilliseconds > 130000)
            alpha = 0.0f;

        if (timeMilliseconds < 26000)
            blit(gl, IMAGE_STORY_1, 0, 0, 320, 320, alpha, alpha, alpha);
        else if (timeMilliseconds < 52000)
            blit(gl, IMAGE_STORY_2, 0, 0, 320, 320, alpha, alpha, alpha);
        else if (timeMilliseconds < 65000)
            blit(gl, IMAGE_STORY_3, 0, 0, 320, 320, alpha, alpha, alpha);
        else if (timeMilliseconds < 91000)
            blit(gl, IMAGE_STORY_4, 0, 0, 320, 320, alpha, alpha, alpha);
        else if (timeMilliseconds < 130000)
            blit(gl, IMAGE_STORY_5, 0, 0, 320, 320, alpha, alpha, alpha);
        else {
            isLevelTransition = true;
            isLoadingScreen = false;
            transitionLevel = 1;
            currentGameState = GAME_STATE_EXPLORE;
            return;
        }

        // Each story gets a 13 s window, so story index = elapsed / 13000. At the 130 s cut-off
        // this reaches index 9, and stories 0 through 9 are the ones the intro shows. Example:
        // 30000 ms gives story 2.
        int storyIndex = (int) (timeMilliseconds / 13000);
        // The text reveals one character every 80 ms within the current 13 s window, so up to 162
        // characters appear before the next story starts. Example: 30000 ms gives 4000 % 13000 /
        // 80 = 50 characters.
        int characterLength = (int) ((int) timeMilliseconds % 13000) / 80;
        String story = stories.get(storyIndex);
        // A story shorter than the reveal count is shown whole. substring needs an end no greater
        // than the length, so this guard prevents an index exception.
        story = (characterLength < story.length()) ? story.substring(0, characterLength) : story;
        String[] lines = story.split("\\n");
        // The block of lines is centred vertically in the 160-pixel area below the 320-pixel
        // image, with 16 pixels per line.
        float offset = 320.0f + getCenteredOffset(160.0f, 16.0f * (lines.length));

        for(String s: lines) {
            drawText(gl, s, 10.0f, offset, 10.0f);
            offset += 16.0f;
        }

        drawText(gl, uiSkip, 270.0f, 450.0f, 10.0f);
    }

    /**
     * Renders the ending credits sequence
     */
    public void renderEnding(GL10 gl, long now) {
        long timeMilliseconds = now - endingStartTime;

        if (timeMilliseconds < 70000) {
            // The text scrolls up by about 1 pixel per 60 ms, starting at y = 500. At 70000 ms it
            // has moved about 1167 pixels, and after that the sequence returns to the main menu.
            float offset = 500.0f - timeMilliseconds * 0.016667f;

            for(String s : endingText) {
                // Each line is centred horizontally, assuming each character is 10 pixels wide at
                // this size.
                drawText(gl, s, getCenteredOffset(320.0f, 10.0f * s.length()), offset, 10.0f);
                offset += 16.0f;
            }
        } else {
            onGotoMainMenu();
        }
    }

    /**
     * Renders the message list
     */
    public void renderMessages(GL10 gl) {
        // The message block is raised by 10 pixels for each message, so a longer list starts
        // higher up. Lines are 12 pixels apart.
        float offset = 200.0f - messages.getSize() * 10.0f;
        for (Message message : messages.getMessages()) {
            String messageText = message.getText();
            drawText(gl, messageText, getCenteredOffset(320.0f, 8.0f * messageText.length()), offset, 8.0f);
            offset += 12.0f;
        }
    }

    /**
     * Renders effect panels (buff icons down the left edge)
     */
    public void renderEffectPanels(GL10 gl) {
        // Effect icons start 8 pixels above the top edge. They step down by 24 pixels while being
        // 32 pixels tall, so neighbouring icons overlap by 8 pixels.
        float offset = -8.0f;
        for (EffectImage ei : buffPanel.getEffectImages()) {
            blit(gl, ei.image, 0.0f, offset, 32.0f, 32.0f);
            offset += 24.0f;
        }
    }

    /**
     * Renders the compass strip for the current heading
     */
    public void renderCompass(GL10 gl) {
        // Maps the heading in degrees to a horizontal texture coordinate on the compass strip,
        // taking dyrot into account. The window spans 90 degrees, from 36.5 before the centre to
        // 53.5 after it. Example: heading 90 with dyrot 0 gives a left edge of (270 - 36.5) / 360
        // ≈ 0.649 and a right edge of 323.5 / 360 ≈ 0.899.
        float compassSpriteLeft = (Math.abs(360.0f - heading + dyrot) - 36.5f) / 360.0f;
        float compassSpriteRight = (Math.abs(360.0f - heading + dyrot) + 53.5f) / 360.0f;
        // compassCoords must already hold at least 8 floats, because this method writes into it
        // and never allocates it. The values form four (u, v) pairs, one for each corner of the
        // quad.
        compassCoords[0] = compassSpriteLeft;
        compassCoords[1] = 0.0f;
        compassCoords[2] = compassSpriteLeft;
        compassCoords[3] = 1.0f;
        compassCoords[4] = compassSpriteRight;
        compassCoords[5] = 1.0f;
        compassCoords[6] = compassSpriteRight;
        compassCoords[7] = 0.0f;
        blit(gl, IMAGE_COMPASS, 128, 0, 64, 16, compassCoords);
    }

    /**
     * Renders the stats level-up page
     */
    public void renderStatsLevelUpPage(GL10 gl) {
        // The heading is centred on the assumption that it is 204 pixels wide.
        float offset = getCenteredOffset(320.0f, 204.0f);
        drawText(gl, uiChooseYourStats, offset, 16.0f, 12.0f);

        // Strength
        if(strengthIncrease > 0) {
            String text = uiStrength + padLeft(Integer.toString(player.getBaseStrength() + strengthIncrease), 5);
            drawText(gl, text, 16.0f, 54.0f, 10.0f, 0.5f, 1.0f, 0.5f);
            drawText(gl, uiStrengthInfo, 16.0f, 74.0f, 6.0f, 0.5f, 1.0f, 0.5f);
        } else {
            String text = uiStrength + padLeft(Integer.toString(player.getBaseStrength()), 5);
            drawText(gl, text, 16.0f, 54.0f, 10.0f);
            drawText(gl, uiStrengthInfo, 16.0f, 74.0f, 6.0f);
        }

        // Endurance
        if(enduranceIncrease > 0) {
            String text = uiEndurance + padLeft(Integer.toString(player.getBaseEndurance() + enduranceIncrease), 5);
            drawText(gl, text, 16.0f, 94.0f, 10.0f, 0.5f, 1.0f, 0.5f);
            drawText(gl, uiEnduranceInfo, 16.0f, 114.0f, 6.0f, 0.5f, 1.0f, 0.5f);
        } else {
            String text = uiEndurance + padLeft(Integer.toString(player.getBaseEndurance()), 5);
            drawText(gl, text, 16.0f, 94.0f, 10.0f);
            drawText(gl, uiEnduranceInfo, 16.0f, 114.0f, 6.0f);
        }

        // Agility
        if(agilityIncrease > 0) {
            String text = uiAgility + padLeft(Integer.toString(player.getBaseAgility() + agilityIncrease), 5);
            drawText(gl, text, 16.0f, 134.0f, 10.0f, 0.5f, 1.0f, 0.5f);
            drawText(gl, uiAgilityInfo, 16.0f, 154.0f, 6.0f, 0.5f, 1.0f, 0.5f);
        } else {
            String text = uiAgility + padLeft(Integer.toString(player.getBaseAgility()), 5);
            drawText(gl, text, 16.0f, 134.0f, 10.0f);
            drawText(gl, uiAgilityInfo, 16.0f, 154.0f, 6.0f);
        }

        // Magic
        if(magicIncrease > 0) {
            String text = uiMagic + padLeft(Integer.toString(player.getBaseMagic() + magicIncrease), 5);
            drawText(gl, text, 16.0f, 174.0f, 10.0f, 0.5f, 1.0f, 0.5f);
            drawText(gl, uiMagicInfo, 16.0f, 194.0f, 6.0f, 0.5f, 1.0f, 0.5f);
        } else {
            String text = uiMagic + padLeft(Integer.toString(player.getBaseMagic()), 5);
            drawText(gl, text, 16.0f, 174.0f, 10.0f);
            drawText(gl, uiMagicInfo, 16.0f, 194.0f, 6.0f);
        }

        // Points remaining
        drawText(gl, uiPoints + " " + Integer.toString(player.getStatPoints()), 16.0f, 220.0f, 10.0f);

        // Minus and Plus buttons
        blit(gl, IMAGE_MINUS, 224.0f, 54.0f, 32.0f, 32.0f);
        blit(gl, IMAGE_PLUS, 272.0f, 54.0f, 32.0f, 32.0f);
        blit(gl, IMAGE_MINUS, 224.0f, 94.0f, 32.0f, 32.0f);
        blit(gl, IMAGE_PLUS, 272.0f, 94.0f, 32.0f, 32.0f);
        blit(gl, IMAGE_MINUS, 224.0f, 134.0f, 32.0f, 32.0f);
        blit(gl, IMAGE_PLUS, 272.0f, 134.0f, 32.0f, 32.0f);
        blit(gl, IMAGE_MINUS, 224.0f, 174.0f, 32.0f, 32.0f);
        blit(gl, IMAGE_PLUS, 272.0f, 174.0f, 32.0f, 32.0f);
        blit(gl, IMAGE_BUTTON_OK, 240.0f, 220.0f, 64.0f, 32.0f);
    }
}
