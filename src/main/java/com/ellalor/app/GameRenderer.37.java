package com.ellalor.app;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

// Draws the dungeon scene with OpenGL.
public class GameRenderer implements GLSurfaceView.Renderer {

	private DungeonMap dungeonMap;

	private List<Integer> mapImages = new ArrayList<Integer>();

	private int IMAGE_PROP_CHEST_SILVER = -1;
	private int IMAGE_PROP_CHEST_GOLD = -1;
	private int IMAGE_PORTAL_BASE = -1;
	private int IMAGE_PORTAL = -1;
	private int IMAGE_SPIKE = -1;

	boolean isSkyboxEnabled = false;
	
	// miscellaneous values
	private float yrot = 0.0f;
	private float dyrot = 0.0f;

	private long previousTime;
	
	private int currentDungeonLevel;
	
	
	short[] blitIndices;
	float[] blitCoords;
	float[] blitTextureCoords;
	
	FloatBuffer blitVertexBuffer;
	FloatBuffer blitTextureBuffer;
	ShortBuffer blitIndexBuffer;

	/**
	 * Draws a w-by-h quad centred on (x, y, z), rotated by angle about (ax, ay, az), with the
	 * texture's v axis reversed relative to renderQuad. It reuses the shared blit arrays and
	 * buffers, so it must only run on the GL thread and never while another draw still reads them.
	 */
	private void renderQuadFlipped(GL10 gl, int image, float x, float y,
			float z, float w, float h, float angle, float ax, float ay,
			float az, float r, float g, float b) {
		gl.glPushMatrix();
		{
			gl.glTranslatef(x, y, z);
			gl.glRotatef(angle, ax, ay, az);
			float hw = 0.5f * w;
			float hh = 0.5f * h;

			gl.glBindTexture(GL10.GL_TEXTURE_2D, image);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			blitIndices[0] = 0;
			blitIndices[1] = 1;
			blitIndices[2] = 2;
			blitIndices[3] = 3;

			blitCoords[0] = -hw;
			blitCoords[1] = -hh;
			blitCoords[2] = 0;

			blitCoords[3] = -hw;
			blitCoords[4] = hh;
			blitCoords[5] = 0;

			blitCoords[6] = hw;
			blitCoords[7] = hh;
			blitCoords[8] = 0;

			blitCoords[9] = hw;
			blitCoords[10] = -hh;
			blitCoords[11] = 0;

			blitTextureCoords[0] = 0;
			blitTextureCoords[1] = 1;

			blitTextureCoords[2] = 0;
			blitTextureCoords[3] = 0;

			blitTextureCoords[4] = 1;
			blitTextureCoords[5] = 0;

			blitTextureCoords[6] = 1;
			blitTextureCoords[7] = 1;


			// The buffers are rewound before put so each call overwrites the same four vertices
			// instead of appending past the end. They are rewound again afterwards so GL reads
			// from index 0.
			blitVertexBuffer.position(0);
			blitTextureBuffer.position(0);
			blitIndexBuffer.position(0);

			blitVertexBuffer.put(blitCoords);
			blitTextureBuffer.put(blitTextureCoords);
			blitIndexBuffer.put(blitIndices);

			blitVertexBuffer.position(0);
			blitTextureBuffer.position(0);
			blitIndexBuffer.position(0);

			gl.glColor4f(r, g, b, 1.0f);

			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
			// A triangle fan over indices 0..3 covers the quad as two triangles (0,1,2) and
			// (0,2,3), so the corners must stay in perimeter order.
			gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT,
					blitIndexBuffer);

			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		gl.glPopMatrix();
	}

	/**
	 * Draws a quad with four explicit corners and fixed texture coordinates, mapping p1 to (1,1)
	 * and p3 to (0,0). It leaves the matrix stack untouched, so the corners must already be in
	 * world space.
	 */
	private void renderQuad(GL10 gl, int image, float p1x, float p1y,
			float p1z, float p2x, float p2y, float p2z, float p3x, float p3y,
			float p3z, float p4x, float p4y, float p4z, float r, float g,
			float b) {

		{
			

			gl.glBindTexture(GL10.GL_TEXTURE_2D, image);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			blitIndices[0] = 0;
			blitIndices[1] = 1;
			blitIndices[2] = 2;
			blitIndices[3] = 3;

			blitCoords[0] = p1x;
			blitCoords[1] = p1y;
			blitCoords[2] = p1z;

			blitCoords[3] = p2x;
			blitCoords[4] = p2y;
			blitCoords[5] = p2z;

			blitCoords[6] = p3x;
			blitCoords[7] = p3y;
			blitCoords[8] = p3z;

			blitCoords[9] = p4x;
			blitCoords[10] = p4y;
			blitCoords[11] = p4z;

			blitTextureCoords[0] = 1;
			blitTextureCoords[1] = 1;

			blitTextureCoords[2] = 1;
			blitTextureCoords[3] = 0;

			blitTextureCoords[4] = 0;
			blitTextureCoords[5] = 0;

			blitTextureCoords[6] = 0;
			blitTextureCoords[7] = 1;


			blitVertexBuffer.position(0);
			blitTextureBuffer.position(0);
			blitIndexBuffer.position(0);

			blitVertexBuffer.put(blitCoords);
			blitTextureBuffer.put(blitTextureCoords);
			blitIndexBuffer.put(blitIndices);

			blitVertexBuffer.position(0);
			blitTextureBuffer.position(0);
			blitIndexBuffer.position(0);

			gl.glColor4f(r, g, b, 1.0f);

			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
			gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT,
					blitIndexBuffer);

			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}

	
	
	
	
	private void renderBillboard(GL10 gl, int image, float x, float y, float z,
			float w, float h) {
		// This passes position, size, angle and axis to renderQuad, which expects four explicit
		// corners. The intent is to face the camera: yrot + 180 - dyrot turns the quad about the y
		// axis toward the viewer.
		renderQuad(gl, image, x, y, z, w, h, yrot + 180 - dyrot, 0, 1, 0, 1, 1,
				1);
	}

	private void renderBillboard(GL10 gl, int image, float x, float y, float z,
			float w, float h, float r, float g, float b) {
		renderQuad(gl, image, x, y, z, w, h, yrot + 180 - dyrot, 0, 1, 0, r, g,
				b);
	}

	private void renderBillboardRotating(GL10 gl, int image, float x, float y,
			float z, float w, float h, float rotation) {
		renderQuadRotating(gl, image, x, y, z, w, h, yrot + 180 - dyrot, 0, 1,
				0, rotation, 1, 1, 1);
	}

	private void renderBillboardFlipped(GL10 gl, int image, float x, float y,
			float z, float w, float h) {
		renderQuadFlipped(gl, image, x, y, z, w, h, yrot + 180 - dyrot, 0, 1,
				0, 1, 1, 1);
	}

	private void renderBillboardFlipped(GL10 gl, int image, float x, float y,
			float z, float w, float h, float r, float g, float b) {
		renderQuadFlipped(gl, image, x, y, z, w, h, yrot + 180 - dyrot, 0, 1,
				0, r, g, b);
	}

	private void renderCreatureModel(GL10 gl, MD2Model creatureModel,
			int creatureImage, float modelScale, float x, float y, float z,
			float rotation) {

		renderCreatureModel(gl, creatureModel, creatureImage, modelScale, x, y,
				z, rotation, 1f, 1f, 1f, 1f);

	}

	private void renderCreatureModel(GL10 gl, MD2Model creatureModel,
			int creatureImage, float modelScale, float x, float y, float z,
			float rotation, float r, float g, float b) {

		renderCreatureModel(gl, creatureModel, creatureImage, modelScale, x, y,
				z, rotation, r, g, b, 1f);

	}

	/**
	 * Alpha below 1 swaps alpha keying for blending for this model only and restores keying
	 * afterwards. Culling is off for the draw so triangles facing either way are drawn.
	 */
	private void renderCreatureModel(GL10 gl, MD2Model creatureModel,
			int creatureImage, float modelScale, float x, float y, float z,
			float rotation, float r, float g, float b, float alpha) {

		gl.glDisable(GL10.GL_CULL_FACE);
		
		if (alpha < 1) {
			disableAlphaKey(gl);
			enableAlphaBlend(gl);
		}

		gl.glPushMatrix();
		{
			gl.glTranslatef(x, y, z);
			gl.glPushMatrix();
			{
				gl.glScalef(modelScale, modelScale, modelScale);
				// The -90 degree turn about x takes the model's z-up frame into the scene's y-up
				// frame. The heading is then applied about the model's own z axis.
				gl.glRotatef(-90, 1, 0, 0);
				gl.glRotatef(-rotation, 0, 0, 1);

				gl.glBindTexture(GL10.GL_TEXTURE_2D, creatureImage);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

				gl.glColor4f(r, g, b, alpha);

				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, creatureModel
						.getVertexBuffer());
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, creatureModel
						.getTextureBuffer());
				// The model's buffers hold unindexed triangles, so the vertex count is three per
				// triangle.
				gl.glDrawArrays(GL10.GL_TRIANGLES, 0, creatureModel
						.getTriangleCount() * 3);

				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			gl.glPopMatrix();
		}
		gl.glPopMatrix();

		if (alpha < 1) {
			disableAlphaBlend(gl);
			enableAlphaKey(gl);
		}

		gl.glEnable(GL10.GL_CULL_FACE);

	}

	private void renderItem(GL10 gl, Item item) {
		if (item.isChest()) {
			// A chest whose level is above the current dungeon level shows as gold. At or below
			// the current level it shows as silver.
			if (item.getLevel() > currentDungeonLevel) {
				// gold chest
				renderBillboard(gl, IMAGE_PROP_CHEST_GOLD, item.getMapX(),
						dungeonMap
								.getFloorHeight(item.getMapX(), item.getMapY()) + 1.0f,
						item.getMapY(), 2, 2);
			} else {
				// silver chest
				renderBillboard(gl, IMAGE_PROP_CHEST_SILVER, item.getMapX(),
						dungeonMap
								.getFloorHeight(item.getMapX(), item.getMapY()) + 1.0f,
						item.getMapY(), 2, 2);
			}
		} else {
			renderBillboard(gl, item.getImage(), item.getMapX(), dungeonMap
					.getFloorHeight(item.getMapX(), item.getMapY()) + 1.0f,
					item.getMapY(), 2, 2);
		}
	}

	/**
	 * Draws a cluster of thirteen spike billboards around (x, z). The offsets are 7/3 (about 2.33)
	 * and 7/4 (1.75) in x and z, with the diagonal pairs swapping which offset goes on which axis.
	 * All of them share the same height y.
	 */
	private void renderSpikes(GL10 gl, float x, float y, float z, float w,
			float h) {

		renderBillboard(gl, IMAGE_SPIKE, x, y, z, w, h);

		float x1 = x - (7f / 3);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z, w, h);

		float z1 = z + (7f / 4);
		renderBillboard(gl, IMAGE_SPIKE, x, y, z1, w, h);

		x1 = x + (7f / 3);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z, w, h);

		z1 = z - (7f / 4);
		renderBillboard(gl, IMAGE_SPIKE, x, y, z1, w, h);

		x1 = x - (7f / 3);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z1, w, h);

		x1 = x + (7f / 3);
		z1 = z + (7f / 4);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z1, w, h);

		x1 = x - (7f / 4);
		z1 = z - (7f / 3);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z1, w, h);

		x1 = x + (7f / 4);
		z1 = z + (7f / 3);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z1, w, h);

		x1 = x - (7f / 3);
		z1 = z + (7f / 4);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z1, w, h);

		x1 = x + (7f / 3);
		z1 = z - (7f / 4);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z1, w, h);

		x1 = x - (7f / 4);
		z1 = z + (7f / 3);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z1, w, h);

		x1 = x + (7f / 4);
		z1 = z - (7f / 3);
		renderBillboard(gl, IMAGE_SPIKE, x1, y, z1, w, h);

	}

	private void renderTrap(GL10 gl, Trap trap) {
		if (trap.getTrapType() == 1) {
			// portal base
			renderBillboard(gl, IMAGE_PORTAL_BASE, trap.getMapX(), dungeonMap
					.getFloorHeight(trap.getMapX(), trap.getMapY()) + 2.0f,
					trap.getMapY(), 4f, 4f);
		} else if (trap.getTrapType() == 0) {
			// spike
			if (trap.isTriggered()) {

				// In the first 100 time units after triggering, the spikes rise linearly. For
				// example, at 50 units height = 7/3 - 0.5*7/3, so they sit about 1.17 below fully
				// raised. At 100 units or more they are fully raised.
				if (previousTime - trap.getTriggerTime() < 100) {
					float height = ((previousTime - trap.getTriggerTime()) / 100f);
					float mspike = height * (7f / 3f);
					height = (7f / 3f) - mspike;
					renderSpikes(gl, trap.getMapX(), dungeonMap.getFloorHeight(
							trap.getMapX(), trap.getMapY()) + 2.0f - height
							- (0.5f * 1.75f),
							trap.getMapY(), 2.0f, 2.0f);

				} else {
					renderSpikes(gl, trap.getMapX(), dungeonMap.getFloorHeight(
							trap.getMapX(), trap.getMapY()) + 2.0f
							- (0.5f * 1.75f),
							trap.getMapY(), 2.0f, 2.0f);
				}

			} else {
				// An untriggered spike trap sits 7/3 lower than a fully raised one and 7/3 - 0.875
				// lower than the resting centre, keeping most of it under the floor.
				renderSpikes(gl, trap.getMapX(), dungeonMap.getFloorHeight(
						trap.getMapX(), trap.getMapY()) + 2.0f - (7f / 3f),
						trap.getMapY(), 2.0f, 2.0f);
			}

		}
	}

	private void renderPortal(GL10 gl, Point p) {
		float px = dungeonMap.getMapX(p.x);
		float py = dungeonMap.getMapY(p.y);

		renderBillboard(gl, IMAGE_PORTAL_BASE, px, dungeonMap.getFloorHeight(
				px, py) + 2f, py, 4, 4);

		// The portal image is blended, so alpha keying is switched off around it and switched back
		// on after. Other billboards depend on keying being on when this returns.
		disableAlphaKey(gl);
		enableAlphaBlend(gl);

		renderBillboardRotating(gl, IMAGE_PORTAL, px, dungeonMap
				.getFloorHeight(px, py) + 3f, py, 8, 8, 8f);

		disableAlphaBlend(gl);
		enableAlphaKey(gl);

	}

	private void renderPortalNoBase(GL10 gl, Point p) {
		float px = dungeonMap.getMapX(p.x);
		float py = dungeonMap.getMapY(p.y);

		disableAlphaKey(gl);
		enableAlphaBlend(gl);

		renderBillboardRotating(gl, IMAGE_PORTAL, px, dungeonMap
				.getFloorHeight(px, py) + 3f, py, 8, 8, 8f);

		disableAlphaBlend(gl);
		enableAlphaKey(gl);

	}

	/**
	 * Same as the portal's rotating image, but twice the size and centred 5 above the floor, at
	 * already-converted map coordinates.
	 */
	private void renderLargeStaticPortal(GL10 gl, float px, float py) {
		disableAlphaKey(gl);
		enableAlphaBlend(gl);

		renderBillboardRotating(gl, IMAGE_PORTAL, px, dungeonMap
				.getFloorHeight(px, py) + 5.0f, py, 16, 16, 8f);

		disableAlphaBlend(gl);
		enableAlphaKey(gl);
	}

	private void renderProp(GL10 gl, Prop prop) {
		renderBillboard(gl, prop.getImage(), prop.getMapX(), dungeonMap
				.getFloorHeight(prop.getMapX(), prop.getMapY()) + 1.0f,
				prop.getMapY(), 2, 2);
	}

	/**
	 * A column is 5 tall and raised by half its height, so its base rests on the floor.
	 */
	private void renderColumn(GL10 gl, Prop prop) {
		renderBillboard(gl, prop.getImage(), prop.getMapX(), dungeonMap
				.getFloorHeight(prop.getMapX(), prop.getMapY()) + (5f / 2f),
				prop.getMapY(), 2, 5);
	}

	/**
	 * Culling is off so the door can be seen from both sides. Orientation 0 slides the door along
	 * x by its offset, and other orientations slide it along y, with a 90 degree turn about the y
	 * axis.
	 */
	private void renderDoor(GL10 gl, Door door) {
		
		gl.glDisable(GL10.GL_CULL_FACE);
	
		if (door.getOrientation() == 0) {
			renderQuad(gl, door.getImage(), door.getMapX() + door.getDoorOffset(), door.getHeightDiv2()
					+ door.getCurrentHeight(), door.getMapY(), 7f,
					door.getHeight(), 0, 0, 0, 0, 1f, 1f, 1f);
		} else {
			renderQuad(gl, door.getImage(), door.getMapX(), door.getHeightDiv2()
					+ door.getCurrentHeight(), door.getMapY() + door.getDoorOffset(), 7f,
					door.getHeight(), 90, 0, 1, 0, 1f, 1f, 1f);
		}
		
		gl.glEnable(GL10.GL_CULL_FACE);
	}

	/**
	 * Draws the static level geometry with one batch per texture id in mapImages. Each texture has
	 * its own vertex, texture and index buffers from dungeonMap.
	 */
	private void renderDungeon(GL10 gl) {

		
		for (int imageId : mapImages) {
			
			// When the skybox is on, every batch using the same texture as ceiling tile 0 is
			// skipped, including any non-ceiling surface that shares that texture.
			if (isSkyboxEnabled == true && imageId == dungeonMap.getCeilingTile(0)){
				continue;		// skip rendering of ceiling if skybox is visible
			}

			int indicesLimit = dungeonMap.getNumberIndices(imageId);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, imageId);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// VERTICES
			FloatBuffer vertexBuffer = dungeonMap.getVertexBuffer(imageId);
			FloatBuffer textureBuffer = dungeonMap.getTextureBuffer(imageId);
			ShortBuffer indiciesBuffer = dungeonMap.getIndexBuffer(imageId);

			// These buffers are shared with dungeonMap, so they are rewound before GL reads them.
			// The index count comes from getNumberIndices, not from the buffer's limit.
			vertexBuffer.position(0);
			textureBuffer.position(0);
			indiciesBuffer.position(0);

			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
			gl.glDrawElements(GL10.GL_TRIANGLES, indicesLimit,
					GL10.GL_UNSIGNED_SHORT, indiciesBuffer);

			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		}
	}

}
