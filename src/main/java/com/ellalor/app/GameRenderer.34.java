package com.ellalor.app;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {

    private int IMAGE_DUNGEON_MAP = 0;
    private DungeonMap dungeonMap;
    private List<Creature> creatures = new ArrayList<Creature>();
    private List<Merchant> merchants = new ArrayList<Merchant>();
    private List<NonPlayingCharacter> nonPlayingCharacters = new ArrayList<NonPlayingCharacter>();
    private List<Item> items = new ArrayList<Item>();
    private float xpos;
    private float zpos;
    private String levelText = "";
    private Player player;
    private boolean isRightHanded;

    private int loadTextureFromBitmap(GL10 gl, Bitmap bitmap) {
        return loadTextureFromBitmap(gl, bitmap, false);
    }

    private int loadTextureFromBitmap(GL10 gl, Bitmap bitmap, boolean repeat) {
        int[] textures = new int[1];

        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        if(repeat) {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        } else {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        }

        // Four bytes per pixel; the row loop below fills this buffer exactly, leaving position at
        // the end, which is why it is rewound before upload.
        ByteBuffer bb = ByteBuffer.allocateDirect(bitmap.getHeight() * bitmap.getWidth() * 4);
        bb.order(ByteOrder.nativeOrder());

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width];
		byte[] rgb = new byte[width * 4];
		int pixel;
		int pos;
		for(int y=0; y<height; y++) {
			// read pixels for current row from bitmap
			bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
			// convert integer color to byte quad and put into byte array
			pos = 0;
			for(int x=0; x<width; x++) {
				pixel = pixels[x];
				// Android colors are packed ARGB ints, so channels are split out and reordered to
				// R,G,B,A to match GL_RGBA with GL_UNSIGNED_BYTE.
				rgb[pos + 0] = (byte) Color.red(pixel);
				rgb[pos + 1] = (byte) Color.green(pixel);
				rgb[pos + 2] = (byte) Color.blue(pixel);
				rgb[pos + 3] = (byte) Color.alpha(pixel);
				pos += 4;
			}

			// put byte array into byte buffer
			bb.put(rgb);
		}

		// glTexImage2D reads from the buffer's current position, so it must be rewound after the
		// puts.
		bb.position(0);

        // Uploads the RGBA bytes built above; level 0 with GL_RGBA both as internal and source
        // format, so the buffer must hold exactly width*height*4 bytes in R,G,B,A order per pixel.
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);

		// The bitmap is recycled here, so callers must not use it after passing it in; the texture
		// copy is already on the GPU.
		bitmap.recycle();
        return textures[0];
    }

    private void buildDungeonMap(GL10 gl) {
        int[] textures = new int[1];

        // Frees the previous map texture before building a new one so rebuilding per level does
        // not leak texture names; zero means none has been made yet.
        if (IMAGE_DUNGEON_MAP != 0) {
            textures[0] = IMAGE_DUNGEON_MAP;
            gl.glDeleteTextures(1, textures, 0);
        }

        // Fixed 256x256 canvas at 5 pixels per cell holds at most 51 cells per side; the loops
        // below stop at pixel 255, so larger maps are cut off.
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        // background
        paint.setColor(Color.rgb(128, 64, 0));
        canvas.drawRGB(255, 192, 128);

        // Each cell is 6 pixels wide but steps by 5, so neighbouring cells share their edge line;
        // for example cell 2 spans pixels 10 to 16.
        for(int posY=0, mapY=0; posY<255; posY+=5, mapY++) {
            if(mapY >= 0 && mapY <= dungeonMap.getHeight() - 1) {
                for(int posX=0, mapX=0; posX<255; posX+=5, mapX++) {
                    if(mapX >= 0 && mapX <= dungeonMap.getWidth() - 1) {
                        DungeonSection dungeonSection = dungeonMap.getDungeonSection(mapX, mapY);

                        float dx = posX;
                        float dy = posY;

                        // border
                        paint.setColor(Color.rgb(224, 160, 96));
                        // Only the first row and column draw their top and left border; every
                        // other cell gets them from its neighbour's right and bottom lines.
                        if(dy == 0) {
                            canvas.drawLine(dx + 1, dy, dx + 6, dy, paint);
                        }
                        if(dx == 0) {
                            canvas.drawLine(dx, dy + 1, dx, dy + 6, paint);
                        }

                        canvas.drawLine(dx + 5, dy + 1, dx + 5, dy + 6, paint);
                        canvas.drawLine(dx + 1, dy + 5, dx + 6, dy + 5, paint);

                        // floor
                        paint.setColor(Color.rgb(128, 64, 0));
                        if(dungeonSection.floor == 0) {
                            canvas.drawRect(dx, dy, dx + 6, dy + 6, paint);
                        }

                        // walls
                        if(dungeonSection.northWall != 0)
                            canvas.drawLine(dx, dy, dx + 6, dy, paint);
                        if(dungeonSection.westWall != 0)
                            canvas.drawLine(dx, dy, dx, dy + 6, paint);
                        if(dungeonSection.eastWall != 0)
                            canvas.drawLine(dx + 5, dy, dx + 5, dy + 6, paint);
                        if(dungeonSection.southWall != 0)
                            canvas.drawLine(dx, dy + 5, dx + 6, dy + 5, paint);
                    }
                }
            }
        }

        float dx;
        float dy;

        // entrance
        dx = 1 + dungeonMap.getEntranceX() * 5;
        dy = 1 + dungeonMap.getEntranceY() * 5;
        paint.setColor(Color.rgb(96, 96, 255));
        canvas.drawRect(dx, dy, dx + 4, dy + 4, paint);

        // exit
        dx = 1 + dungeonMap.getExitX() * 5;
        dy = 1 + dungeonMap.getExitY() * 5;
        paint.setColor(Color.rgb(96, 255, 96));
        canvas.drawRect(dx, dy, dx + 4, dy + 4, paint);

        // portals in
        for(Point portal : dungeonMap.getPortalsIn()) {
            dx = 1 + portal.x * 5;
            dy = 1 + portal.y * 5;
            paint.setColor(Color.rgb(128, 255, 255));
            canvas.drawRect(dx, dy, dx + 4, dy + 4, paint);
        }

        // portals out
        for(Point portal : dungeonMap.getPortalsOut()) {
            dx = 1 + portal.x * 5;
            dy = 1 + portal.y * 5;
            paint.setColor(Color.rgb(128, 255, 255));
            canvas.drawRect(dx, dy, dx + 4, dy + 4, paint);
        }

        // Clamped rather than repeated so the minimap window sampling past the map edge shows edge
        // pixels instead of wrapping to the far side.
        IMAGE_DUNGEON_MAP = loadTextureFromBitmap(gl, bitmap, false);
    }

    private void renderDungeonMap(GL10 gl) {
        float dx = !isRightHanded ? 256 : 0;
        float dy = 416;

        float wx = xpos;
        float wy = zpos;
        // World position is divided by 7 to get cells, then scaled by 5/256 into texture space;
        // for example xpos 70 gives cell 10 and tx about 0.195.
        float fx = wx / 7;
        float fy = wy / 7;
        float tx = fx * (5.0f / 256.0f);
        float ty = fy * (5.0f / 256.0f);
        // A half-width of 40/512 gives a window 0.156 of the texture wide, about 8 cells, drawn
        // into a 64-pixel box, so one cell is about 8 screen pixels, matching the *8 used for
        // markers below.
        float tl = tx - (40.0f / 512.0f);
        float tt = ty - (40.0f / 512.0f);
        float tr = tx + (40.0f / 512.0f);
        float tb = ty + (40.0f / 512.0f);
        float[] untransformed = new float[] {tl, tt, tl, tb, tr, tb, tr, tt};
        blit(gl, IMAGE_DUNGEON_MAP, dx, dy, 64, 64, untransformed);
        // disable texture
        disable2dTexture(gl);
        // player arrow based on facing
        Direction facingDirection = player.getFacingDirection();
        switch (facingDirection) {
            case NORTH:
                // The arrow is fixed at the box centre because the map scrolls under the player;
                // offsets 30 to 36 place it around the middle of the 64-pixel box.
                drawTriangle(gl, dx + 0 + 36 - 3, dy + 30, dx + 0 + 36 - 6, dy + 30 + 6, dx + 0 + 36, dy + 30 + 6, 0, 0, 0.8f);
                break;
            case SOUTH:
                drawTriangle(gl, dx + 0 + 36 - 6, dy + 30, dx + 0 + 36 - 3, dy + 30 + 6, dx + 0 + 36, dy + 30, 0, 0, 0.8f);
                break;
            case WEST:
                drawTriangle(gl, dx + 0 + 36 - 6, dy + 30 + 3, dx + 0 + 36, dy + 30 + 6, dx + 0 + 36, dy + 30, 0, 0, 0.8f);
                break;
            case EAST:
                drawTriangle(gl, dx + 0 + 36 - 6, dy + 30, dx + 0 + 36 - 6, dy + 30 + 6, dx + 0 + 36, dy + 30 + 3, 0, 0, 0.8f);
                break;
        }
        // render items
        if(player.isDetection())
            for(Item item : items)
                if(item.isChest() && isItemMapVisible(item))
                    drawRectangle(gl, dx + 30 + (item.getX() - player.getX()) * 8, dy + 30 + (item.getY() - player.getY()) * 8, 6, 6, 1, 1, 0);
        // render creatures
        for(Creature creature : creatures)
            if (!creature.isDead() && isCreatureMapVisible(creature))
                drawRectangle(gl, dx + 30 + (creature.getX() - player.getX()) * 8, dy + 30 + (creature.getY() - player.getY()) * 8, 6, 6, 1, 0, 0);
        // render merchants
        for(Merchant merchant : merchants)
            if (isMerchantMapVisible(merchant))
                drawRectangle(gl, dx + 30 + (merchant.getX() - player.getX()) * 8, dy + 30 + (merchant.getY() - player.getY()) * 8, 6, 6, 0, 1, 0);
        // render non playing characters
        for(NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters)
            if (isNonPlayingCharacterMapVisible(nonPlayingCharacter))
                drawRectangle(gl, dx + 30 + (nonPlayingCharacter.getX() - player.getX()) * 8, dy + 30 + (nonPlayingCharacter.getY() - player.getY()) * 8, 6, 6, 0, 1, 0);

        enable2dTexture(gl);
    }

    private void renderFullDungeonMap(GL10 gl) {
        float dungeonMapWidth = dungeonMap.getWidth() * 5;
        float dungeonMapHeight = dungeonMap.getHeight() * 5;

        float dx = getCenteredOffset(320, dungeonMapWidth);
        float dy = getCenteredOffset(320 + 32, dungeonMapHeight);

        float tl = 0.0f;
        float tt = 0.0f;
        // The extra pixel covers the closing edge line of the last cell, which is drawn one pixel
        // past width*5.
        float tr = (dungeonMapWidth + 1) / 256.0f;
        float tb = (dungeonMapHeight + 1) / 256.0f;
        float[] untransformed = new float[] {tl, tt, tl, tb, tr, tb, tr, tt};
        // disable texture
        disable2dTexture(gl);

        // border
        drawRectangle(gl, dx - 5, dy - 5, dungeonMapWidth + 10 + 1, dungeonMapHeight + 10 + 1, 1f, 0.75f, 0.5f);

        // enable texture
        enable2dTexture(gl);

        // render level
        float length = (float) levelText.length();
        // Centres the level text on x 160 assuming 8 pixels per character; for example 10
        // characters start at x 120.
        float textX = 80 * 2 - length * 4;
        drawText(gl, levelText, textX, dy - 20, 8);

        // render texture
        blit(gl, IMAGE_DUNGEON_MAP, dx, dy, dungeonMapWidth + 1, dungeonMapHeight + 1, untransformed);
        // disable texture
        disable2dTexture(gl);

        // player position
        Direction facingDirection = player.getFacingDirection();
        float playerX = 1 + dx + player.getX() * 5;
        float playerY = 1 + dy + player.getY() * 5;

        float midX = playerX + 2;
        float midY = playerY + 2;

        float endX = playerX + 4;
        float endY = playerY + 4;

        switch (facingDirection) {
            case NORTH:
                drawTriangle(gl, midX, playerY, playerX, endY, endX, endY, 0, 0, 0.8f);
                break;
            case SOUTH:
                drawTriangle(gl, playerX, playerY, midX, endY, endX, playerY, 0, 0, 0.8f);
                break;
            case WEST:
                drawTriangle(gl, playerX, midY, endX, endY, endX, playerY, 0, 0, 0.8f);
                break;
            case EAST:
                drawTriangle(gl, playerX, playerY, playerX, endY, endX, midY, 0, 0, 0.8f);
                break;
        }
        // overlay
        for(int y = 0; y < dungeonMap.getHeight(); y++) {
            int unmappedCount = 0;
            for(int x = 0; x < dungeonMap.getWidth(); x++) {
                if(dungeonMap.isMapped(x, y)) {
                    if(unmappedCount > 0)
                        drawRectangle(gl, dx + (x - unmappedCount) * 5, dy + y * 5, 1 + unmappedCount * 5, 6, 0.3f, 0.15f, 0);
                    unmappedCount = 0;
                } else {
                    // At the last column the current cell is itself unmapped and not yet counted,
                    // hence 6 + n*5 rather than 1 + n*5.
                    if(x == dungeonMap.getWidth() - 1)
                        drawRectangle(gl, dx + (x - unmappedCount) * 5, dy + y * 5, 6 + unmappedCount * 5, 6, 0.3f, 0.15f, 0);
                    else
                        unmappedCount++;
                }
            }
        }
        // render items
        if(player.isDetection())
            for(Item item : items)
                if(item.isChest())
                    drawRectangle(gl, 1 + dx + item.getX() * 5, 1 + dy + item.getY() * 5, 4, 4, 1, 1, 0);
        if(player.isDetection())
            // render creatures
            for(Creature creature : creatures)
                if (!creature.isDead())
                    drawRectangle(gl, 1 + dx + creature.getX() * 5, 1 + dy + creature.getY() * 5, 4, 4, 1, 0, 0);
        if(player.isDetection())
            // render merchants
            for(Merchant merchant : merchants)
                drawRectangle(gl, 1 + dx + merchant.getX() * 5, 1 + dy + merchant.getY() * 5, 4, 4, 0, 1, 0);
        if(player.isDetection())
            // render non playing characters
            for(NonPlayingCharacter nonPlayingCharacter : nonPlayingCharacters)
                drawRectangle(gl, 1 + dx + nonPlayingCharacter.getX() * 5, 1 + dy + nonPlayingCharacter.getY() * 5, 4, 4, 0, 1, 0);

        // enable texture
        enable2dTexture(gl);
    }

    public String padRight(final String s, int n) {
        StringBuilder sb = new StringBuilder();
        // When the string is already at least n long, fill is zero or negative and the string is
        // returned unchanged, never truncated.
        int fill = n - s.length();
        sb.append(s);
        for(int i = 0; i < fill; i++)
            sb.append(" ");
        return sb.toString();
    }

    public String padLeft(final String s, int n) {
        StringBuilder sb = new StringBuilder();
        int fill = n - s.length();
        for(int i = 0; i < fill; i++)
            sb.append(" ");
        sb.append(s);
        return sb.toString();
    }

    /**
     * Green tint when the stat is above its base, red when below, default colour when equal; the
     * value is right-aligned to 4 characters.
     */
    private void renderStat(GL10 gl, final String text, float dx, float dy, int actual, int base) {
        if(actual > base)
            drawText(gl, text + padLeft(Integer.toString(actual), 4), dx, dy, 8f, 0.5f, 1f, 0.5f);
        else if(actual < base)
            drawText(gl, text + padLeft(Integer.toString(actual), 4), dx, dy, 8f, 1f, 0.5f, 0.5f);
        else
            drawText(gl, text + padLeft(Integer.toString(actual), 4), dx, dy, 8f);
    }

    private void renderQuickSlot(GL10 gl) {
        // Slots are checked before fetching their item so empty slots draw nothing; each slot is
        // 32 pixels apart horizontally.
        if(player.isQuickSlot(0))
            blit(gl, player.getQuickSlotItem(0).getImage(), 80, 16 + 256, 64, 64);
        if(player.isQuickSlot(1))
            blit(gl, player.getQuickSlotItem(1).getImage(), 80 + 32, 16 + 256, 64, 64);
        if(player.isQuickSlot(2))
            blit(gl, player.getQuickSlotItem(2).getImage(), 80 + 32 * 2, 16 + 256, 64, 64);
        if(player.isQuickSlot(3))
            blit(gl, player.getQuickSlotItem(3).getImage(), 80 + 32 * 3, 16 + 256, 64, 64);
    }
}
