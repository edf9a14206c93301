package com.ellalor.app;
import android.opengl.GLSurfaceView;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders flat and textured primitives through the fixed-function GL10 pipeline. All draw methods
 * share the blit arrays and buffers, so calls must not interleave, for example from another thread
 * during a draw.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

    /**
     * Extra spin in degrees used only by renderQuadRotating, where it is scaled per call.
     */
    private float targetRotate = 0;

    /**
     * Shared by every draw method below. It must hold at least 4 shorts, and the float buffers at
     * least 12 vertex and 8 texture values. Otherwise the puts throw BufferOverflowException.
     */
    ShortBuffer blitIndexBuffer;
    FloatBuffer blitVertexBuffer;
    FloatBuffer blitTextureBuffer;

    /**
     * Scratch copies written on each call and then copied into the direct buffers. Contents never
     * carry over between calls.
     */
    short blitIndices[];
    float blitCoords[];
    float blitTextureCoords[];

    /**
     * drawTriangle writes 3 indices and 9 coordinates here, so these must be at least that long.
     */
    short triIndices[];
    float triCoords[];

    /**
     * Draws one flat-coloured triangle at z = 0. It uses its own freshly allocated buffers, so it
     * does not disturb the shared blit buffers.
     */
    private void drawTriangle(GL10 gl, float x0, float y0, float x1, float y1, float x2, float y2, float r, float g, float b) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        // 36 bytes hold the 9 floats: 3 vertices of x, y, z.
        ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 3 * 3); // (# of coordinate values * 4 bytes per float)
        // Native byte order is needed because GL reads the raw memory directly.
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer vb = vbb.asFloatBuffer();
        // 6 bytes hold the 3 unsigned short indices.
        ByteBuffer ibb = ByteBuffer.allocateDirect(2 * 3); // (# of coordinate values * 2 bytes per short)
        ibb.order(ByteOrder.nativeOrder());
        ShortBuffer ib = ibb.asShortBuffer();

        triIndices[0] = 0;
        triIndices[1] = 1;
        triIndices[2] = 2;

        triCoords[0] = x0;
        triCoords[1] = y0;
        triCoords[2] = +0.0f;

        triCoords[3] = x1;
        triCoords[4] = y1;
        triCoords[5] = +0.0f;

        triCoords[6] = x2;
        triCoords[7] = y2;
        triCoords[8] = +0.0f;

        vb.put(triCoords);
        ib.put(triIndices);

        // The puts left the positions at the end, but GL reads from the current position, so both
        // are rewound.
        vb.position(0);
        ib.position(0);

        gl.glColor4f(r, g, b, 1);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vb);
        gl.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, ib);

        // Disabling the array again leaves client state as it was found, so later draws do not
        // read a stale pointer.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * Draws a single coloured segment using only the first 6 floats and 2 indices of the shared
     * buffers.
     */
    private void drawLine(GL10 gl, float x1, float y1, float x2, float y2, float r, float g, float b) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        float vertices[] = {+x1, +y1, +0.0f, +x2, +y2, +0.0f};
        short indices[] = {0, 1};

        // put writes from the current position. A previous draw leaves it past its data, so it is
        // reset first or a later put could overflow.
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        blitVertexBuffer.put(vertices);
        blitIndexBuffer.put(indices);

        /* Rewind the buffers for reading */
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        gl.glColor4f(r, g, b, 1);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
        gl.glDrawElements(GL10.GL_LINES, 2, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * Fills an axis-aligned rectangle with its corner at (x1, y1). For example, x1=2, y1=3, w=10,
     * h=5 gives corners (2,3), (2,8), (12,8), (12,3).
     */
    private void drawRectangle(GL10 gl, float x1, float y1, float w, float h, float r, float g, float b) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        blitIndices[0] = 0;
        blitIndices[1] = 1;
        blitIndices[2] = 2;
        blitIndices[3] = 3;

        // Corners go around the perimeter so the fan 0-1-2, 0-2-3 covers the quad without a
        // crossed triangle. Reordering them would break that.
        blitCoords[0] = x1;
        blitCoords[1] = y1;
        blitCoords[2] = 0.0f;

        blitCoords[3] = x1;
        blitCoords[4] = y1 + h;
        blitCoords[5] = 0.0f;

        blitCoords[6] = x1 + w;
        blitCoords[7] = y1 + h;
        blitCoords[8] = 0.0f;

        blitCoords[9] = x1 + w;
        blitCoords[10] = y1;
        blitCoords[11] = 0.0f;

        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        blitVertexBuffer.put(this.blitCoords);
        blitIndexBuffer.put(this.blitIndices);

        /* Rewind the buffers for reading */
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        /* Actually draw the rectangle */
        gl.glColor4f(r, g, b, 1);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
        // Four indices with a triangle fan give the two triangles of the quad.
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

	/**
	 * Draws the whole texture over the rectangle at (x1, y1), untinted.
	 */
	private void blit(GL10 gl, int texture, float x1, float y1, float w, float h) {
        /* Select the texture */
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

		/* Enable the appropriate vertex and texture buffers */
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        blitIndices[0] = 0;
        blitIndices[1] = 1; 
        blitIndices[2] = 2;
        blitIndices[3] = 3;

        blitCoords[0] = x1;
        blitCoords[1] = y1;
        blitCoords[2] = 0.0f;

        blitCoords[3] = x1;
        blitCoords[4] = y1 + h;
        blitCoords[5] = 0.0f;

        blitCoords[6] = x1 + w;
        blitCoords[7] = y1 + h;
        blitCoords[8] = 0.0f;

        blitCoords[9] = x1 + w;
        blitCoords[10] = y1;
        blitCoords[11] = 0.0f;

        // Texture pairs match the vertex order: (0,0) at the first corner, then (0,1), (1,1) and
        // (1,0).
        blitTextureCoords[0] = 0.0f;
        blitTextureCoords[1] = 0.0f;
        blitTextureCoords[2] = 0.0f;
        blitTextureCoords[3] = 1.0f;
        blitTextureCoords[4] = 1.0f;
        blitTextureCoords[5] = 1.0f;
        blitTextureCoords[6] = 1.0f;
        blitTextureCoords[7] = 0.0f;

        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        blitVertexBuffer.put(this.blitCoords);
        blitTextureBuffer.put(this.blitTextureCoords);
        blitIndexBuffer.put(this.blitIndices);

        /* Rewind the buffers for reading */
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        /* Actually draw the rectangle */
   		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

        /* Disable the vertex and texture buffers */
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        // The texture array is turned off again so that later untextured draws such as
        // drawRectangle do not pick it up.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Same as the plain blit, but the texture colour is multiplied by r, g, b.
	 */
	private void blit(GL10 gl, int texture, float x1, float y1, float w, float h, float r, float g, float b) {
        /* Select the texture */
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

		/* Enable the appropriate vertex and texture buffers */
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        blitIndices[0] = 0;
        blitIndices[1] = 1; 
        blitIndices[2] = 2;
        blitIndices[3] = 3;

        blitCoords[0] = x1;
        blitCoords[1] = y1;
        blitCoords[2] = 0.0f;

        blitCoords[3] = x1;
        blitCoords[4] = y1 + h;
        blitCoords[5] = 0.0f;

        blitCoords[6] = x1 + w;
        blitCoords[7] = y1 + h;
        blitCoords[8] = 0.0f;

        blitCoords[9] = x1 + w;
        blitCoords[10] = y1;
        blitCoords[11] = 0.0f;

        blitTextureCoords[0] = 0.0f;
        blitTextureCoords[1] = 0.0f;
        blitTextureCoords[2] = 0.0f;
        blitTextureCoords[3] = 1.0f;
        blitTextureCoords[4] = 1.0f;
        blitTextureCoords[5] = 1.0f;
        blitTextureCoords[6] = 1.0f;
        blitTextureCoords[7] = 0.0f;

        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        blitVertexBuffer.put(this.blitCoords);
        blitTextureBuffer.put(this.blitTextureCoords);
        blitIndexBuffer.put(this.blitIndices);

        /* Rewind the buffers for reading */
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        /* Actually draw the rectangle */
   		gl.glColor4f(r, g, b, 1.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

        /* Disable the vertex and texture buffers */
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Untinted form of the overload taking custom texture coordinates.
	 */
	private void blit(GL10 gl, int texture, float x1, float y1, float w, float h, float[] textureCoords) {
	    blit(gl, texture, x1, y1, w, h, textureCoords, 1, 1, 1);
	}

	/**
	 * textureCoords must hold 8 floats, one s,t pair per corner, in the same corner order as the
	 * vertices. For example, it can select a region of a texture sheet. Fewer values leave stale
	 * pairs from an earlier draw in the buffer.
	 */
	private void blit(GL10 gl, int texture, float x1, float y1, float w, float h, float[] textureCoords, float r, float g, float b) {
        /* Select the texture */
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

		/* Enable the appropriate vertex and texture buffers */
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        blitIndices[0] = 0;
        blitIndices[1] = 1; 
        blitIndices[2] = 2;
        blitIndices[3] = 3;

        blitCoords[0] = x1;
        blitCoords[1] = y1;
        blitCoords[2] = 0.0f;

        blitCoords[3] = x1;
        blitCoords[4] = y1 + h;
        blitCoords[5] = 0.0f;

        blitCoords[6] = x1 + w;
        blitCoords[7] = y1 + h;
        blitCoords[8] = 0.0f;

        blitCoords[9] = x1 + w;
        blitCoords[10] = y1;
        blitCoords[11] = 0.0f;

        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        blitVertexBuffer.put(this.blitCoords);
        blitTextureBuffer.put(textureCoords);
        blitIndexBuffer.put(this.blitIndices);

        /* Rewind the buffers for reading */
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        /* Actually draw the rectangle */
   		gl.glColor4f(r, g, b, 1.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

        /* Disable the vertex and texture buffers */
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Rotates the sprite about its own centre, with (x, y) still the unrotated corner. For
	 * example, x=100 and width=40 put the centre at 120, with corners at ±20 around it.
	 */
	void blitRotate(GL10 gl, int texture, float x, float y, float width, float height, float degrees){

		// Half extents, so the sprite is drawn centred on the rotation point
		float halfWidth = (width) / 2;
		float halfHeight = (height) / 2;

        // Push and pop keep the translate and rotate local to this sprite.
        gl.glPushMatrix(); // Save the current matrix
        gl.glTranslatef(x + halfWidth, y + halfHeight, 0); // Translate our matrix to the correct position
        gl.glRotatef(degrees, 0, 0, 1); // Rotate counter-clockwise around the Z axis

        /* Select the texture */
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

		/* Enable the appropriate vertex and texture buffers */
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        blitIndices[0] = 0;
        blitIndices[1] = 1; 
        blitIndices[2] = 2;
        blitIndices[3] = 3;

        // Vertices are built around the origin so the preceding rotation spins the sprite about
        // its centre rather than its corner.
        blitCoords[0] = -halfWidth;
        blitCoords[1] = -halfHeight;
        blitCoords[2] = 0.0f;

        blitCoords[3] = -halfWidth;
        blitCoords[4] = halfHeight;
        blitCoords[5] = 0.0f;

        blitCoords[6] = halfWidth;
        blitCoords[7] = halfHeight;
        blitCoords[8] = 0.0f;

        blitCoords[9] = halfWidth;
        blitCoords[10] = -halfHeight;
        blitCoords[11] = 0.0f;

        blitTextureCoords[0] = 0.0f;
        blitTextureCoords[1] = 0.0f;
        blitTextureCoords[2] = 0.0f;
        blitTextureCoords[3] = 1.0f;
        blitTextureCoords[4] = 1.0f;
        blitTextureCoords[5] = 1.0f;
        blitTextureCoords[6] = 1.0f;
        blitTextureCoords[7] = 0.0f;

        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        blitVertexBuffer.put(this.blitCoords);
        blitTextureBuffer.put(this.blitTextureCoords);
        blitIndexBuffer.put(this.blitIndices);

        /* Rewind the buffers for reading */
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        /* Actually draw the rectangle */
   		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

        /* Disable the vertex and texture buffers */
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glPopMatrix();
    }

	/**
	 * Draws a quad centred on (posX, posY, posZ), rotated about an arbitrary axis and tinted.
	 */
	private void renderQuad(GL10 gl, int texture, float posX, float posY, float posZ,
    					         float width, float height,
    					         float rotAngle, float rotX, float rotY, float rotZ,
                                 float r, float g, float b) {

        gl.glPushMatrix();
        // Translate comes before rotate, so the quad turns in place instead of orbiting the
        // origin.
        gl.glTranslatef(posX, posY, posZ);
        gl.glRotatef(rotAngle, rotX, rotY, rotZ);

        float halfW = width * 0.5f;
        float halfH = height * 0.5f;

        /* Select the texture */
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

        /* Enable the appropriate vertex and texture buffers */
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        blitIndices[0] = 0;
        blitIndices[1] = 1; 
        blitIndices[2] = 2;
        blitIndices[3] = 3;

        blitCoords[0] = -halfW;
        blitCoords[1] = -halfH;
        blitCoords[2] = 0.0f;

        blitCoords[3] = -halfW;
        blitCoords[4] = halfH;
        blitCoords[5] = 0.0f;

        blitCoords[6] = halfW;
        blitCoords[7] = halfH;
        blitCoords[8] = 0.0f;

        blitCoords[9] = halfW;
        blitCoords[10] = -halfH;
        blitCoords[11] = 0.0f;

        // Both texture axes are reversed relative to blit: (1,1), (1,0), (0,0), (0,1). The image
        // therefore appears turned half a turn on the same corners.
        blitTextureCoords[0] = 1.0f;
        blitTextureCoords[1] = 1.0f;
        blitTextureCoords[2] = 1.0f;
        blitTextureCoords[3] = 0.0f;
        blitTextureCoords[4] = 0.0f;
        blitTextureCoords[5] = 0.0f;
        blitTextureCoords[6] = 0.0f;
        blitTextureCoords[7] = 1.0f;

        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        blitVertexBuffer.put(this.blitCoords);
        blitTextureBuffer.put(this.blitTextureCoords);
        blitIndexBuffer.put(this.blitIndices);

        /* Rewind the buffers for reading */
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        /* Actually draw the rectangle */
        gl.glColor4f(r, g, b, 1.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

        /* Disable the vertex and texture buffers */
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glPopMatrix();
    }

    /**
     * Like renderQuad, with an added spin of targetRotate * rotateScale degrees. For example, 15 *
     * 2 gives 30.
     */
    private void renderQuadRotating(GL10 gl, int texture, float posX, float posY, float posZ,
                                 float width, float height,
                                 float rotAngle, float rotX, float rotY, float rotZ,
                                 float rotateScale,
                                 float r, float g, float b) {

        gl.glPushMatrix();
        gl.glTranslatef(posX, posY, posZ);
        gl.glRotatef(rotAngle, rotX, rotY, rotZ);
        // This is applied after the caller's rotation, so the spin is about the quad's own z axis
        // in its already tilted plane.
        gl.glRotatef(targetRotate * rotateScale, 0, 0, 1);

        float halfW = width * 0.5f;
        float halfH = height * 0.5f;

        /* Select the texture */
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

        /* Enable the appropriate vertex and texture buffers */
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        blitIndices[0] = 0;
        blitIndices[1] = 1; 
        blitIndices[2] = 2;
        blitIndices[3] = 3;

        blitCoords[0] = -halfW;
        blitCoords[1] = -halfH;
        blitCoords[2] = 0.0f;

        blitCoords[3] = -halfW;
        blitCoords[4] = halfH;
        blitCoords[5] = 0.0f;

        blitCoords[6] = halfW;
        blitCoords[7] = halfH;
        blitCoords[8] = 0.0f;

        blitCoords[9] = halfW;
        blitCoords[10] = -halfH;
        blitCoords[11] = 0.0f;

        blitTextureCoords[0] = 1.0f;
        blitTextureCoords[1] = 1.0f;
        blitTextureCoords[2] = 1.0f;
        blitTextureCoords[3] = 0.0f;
        blitTextureCoords[4] = 0.0f;
        blitTextureCoords[5] = 0.0f;
        blitTextureCoords[6] = 0.0f;
        blitTextureCoords[7] = 1.0f;

        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        blitVertexBuffer.put(this.blitCoords);
        blitTextureBuffer.put(this.blitTextureCoords);
        blitIndexBuffer.put(this.blitIndices);

        /* Rewind the buffers for reading */
        blitVertexBuffer.position(0);
        blitTextureBuffer.position(0);
        blitIndexBuffer.position(0);

        /* Actually draw the rectangle */
        gl.glColor4f(r, g, b, 1.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

        /* Disable the vertex and texture buffers */
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glPopMatrix();
    }

}
