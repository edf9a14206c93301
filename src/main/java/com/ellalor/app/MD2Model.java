/*
 * Parses an MD2 model file, read from a file or a stream, into compressed per-frame vertex
 * positions, triangle vertex indices and texture coordinates for each triangle corner. It then
 * serves interpolated animation geometry as direct little-endian float buffers. load copies all
 * bytes into fileContents, and parse walks them with the fileIndex cursor through the
 * little-endian read helpers. On success parse drops the byte copy and marks the model loaded,
 * after which callers choose a range with setFrameLoop, move with setFramePosition and fetch
 * getVertexBuffer each time. Until a load succeeds, the buffer getters return null and the frame
 * setters do nothing, and a failed load resets through clear.
 */
package com.ellalor.app;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MD2Model 
{
	private int identity; // 0x00
	private int version; // 0x04
	
	private int skinwidth; // 0x08
	private int skinheight; // 0x0C
	private int framesize; // 0x10
	
	private int num_skins; // 0x14
	private int num_xyz; // 0x18
	private int num_st; // 0x1C
	private int num_tris; // 0x20
	private int num_glcmds; // 0x24
	private int num_frames; // 0x28
	
	private int ofs_skins; // 0x2C
	private int ofs_st; // 0x30
	private int ofs_tris; // 0x34
	private int ofs_frames; // 0x38
	private int ofs_glcmds; // 0x3C
	private int ofs_end; // 0x40
	
	/**
	 * Per frame, three scale floats then three translate floats, so frame f's values start at f*3.
	 */
	private float[] frameScales;
	private float[] frameTranslates;
	/**
	 * Unsigned byte coordinates stored frame by frame: frame f, vertex v, axis a sits at
	 * (f*num_xyz + v)*3 + a.
	 */
	private byte[] frameVertices;
	/**
	 * Three vertex numbers per triangle, indexing into one frame's vertices.
	 */
	private int[] vertexIndices;
	
	/**
	 * Reused output for getVertexBuffer, sized in parse for three coordinates at each of the three
	 * corners of every triangle.
	 */
	private ByteBuffer vertbuf;
	private ByteBuffer texbuf;
	
	private boolean modelLoaded;
	private boolean fileLoaded;
	private long fileLength;
	private byte[] fileContents;
	private int fileIndex;
	
	/**
	 * Fractional frame number: the whole part picks the frame and the fraction blends toward the
	 * next frame.
	 */
	private float framePosition;
	private int frameLoopStart;
	private int frameLoopEnd;
	
	public MD2Model()
	{
		clear();
	}
	
	public FloatBuffer getVertexBuffer()
	{
		if (!modelLoaded) return null;
		
		// clear resets position to zero and limit to capacity, so the puts below overwrite the
		// previous output from the start.
		vertbuf.clear();
		
		// Example: position 2.25 gives frame 2, next frame 3 and a blend of 0.25; in loop 0..3,
		// position 3.5 gives frame 3, and the next frame wraps to 0.
		int currentFrame = (int)Math.floor(framePosition);
		float interpolation = framePosition - (float)currentFrame;
		int nextFrame = currentFrame+1;
			
		if (nextFrame > frameLoopEnd)
			nextFrame = frameLoopStart;
		
		float currentX, currentY, currentZ;
		float nextX, nextY, nextZ;
			
		for (int i = 0; i < num_tris; ++i)
		{
			for (int v_i = 0; v_i < 3; ++v_i)
			{
				// Each coordinate is the unsigned byte times the frame's scale plus its translate,
				// e.g. byte 200, scale 0.5 and translate -10 give 90; the 0xFF mask keeps bytes
				// above 127 from going negative.
				currentX = frameVertices[currentFrame*num_xyz*3+vertexIndices[i*3+v_i]*3+0] & 0xFF;
				currentX *= frameScales[currentFrame*3+0]; currentX += frameTranslates[currentFrame*3+0];
				currentY = frameVertices[currentFrame*num_xyz*3+vertexIndices[i*3+v_i]*3+1] & 0xFF;
				currentY *= frameScales[currentFrame*3+1]; currentY += frameTranslates[currentFrame*3+1];
				currentZ = frameVertices[currentFrame*num_xyz*3+vertexIndices[i*3+v_i]*3+2] & 0xFF;
				currentZ *= frameScales[currentFrame*3+2]; currentZ += frameTranslates[currentFrame*3+2];
				
				nextX = frameVertices[nextFrame*num_xyz*3+vertexIndices[i*3+v_i]*3+0] & 0xFF;
				nextX *= frameScales[nextFrame*3+0]; nextX += frameTranslates[nextFrame*3+0];
				nextY = frameVertices[nextFrame*num_xyz*3+vertexIndices[i*3+v_i]*3+1] & 0xFF;
				nextY *= frameScales[nextFrame*3+1]; nextY += frameTranslates[nextFrame*3+1];
				nextZ = frameVertices[num_xyz*nextFrame*3+vertexIndices[i*3+v_i]*3+2] & 0xFF;
				nextZ *= frameScales[nextFrame*3+2]; nextZ += frameTranslates[nextFrame*3+2];
				
				// Linear blend: current 90, next 100 and blend 0.25 give 92.5. Corners are written
				// in triangle order, three floats each, so no index buffer is needed.
				vertbuf.putFloat(currentX+((nextX-currentX)*interpolation));
				vertbuf.putFloat(currentY+((nextY-currentY)*interpolation));
				vertbuf.putFloat(currentZ+((nextZ-currentZ)*interpolation));
			}
		}
		// asFloatBuffer views from the current position, so rewinding makes the view span every
		// written float; the view keeps the little-endian order set in parse.
		vertbuf.rewind();
		
		return vertbuf.asFloatBuffer();
	}
	
	public FloatBuffer getTextureBuffer()
	{
		if (!modelLoaded) return null;
		
		// The data are written once in parse; rewinding gives every call a full view from the
		// first float.
		texbuf.rewind();
		return texbuf.asFloatBuffer();
	}
	
	public void setFrameLoop(int start, int end)
	{
		// parse sets modelLoaded before calling this, so its default loop over all frames takes
		// effect.
		if (!modelLoaded) return;
		
		frameLoopStart = start;
		frameLoopEnd = end;
	}
	
	/**
	 * Wraps the position into the loop by whole loop lengths; the length counts the last frame,
	 * which blends back into the first, so it is one more than end minus start.
	 */
	public void setFramePosition(float position)
	{
		if (!modelLoaded) return;
		
		framePosition = position;
		// Example: loop 0..9 has length 10, so 23.5 becomes 13.5 and then 3.5, and -1 becomes 9.
		while (framePosition >= frameLoopEnd+1)
			framePosition -= (frameLoopEnd-frameLoopStart+1);
		while (framePosition < frameLoopStart)
			framePosition += (frameLoopEnd-frameLoopStart+1);
	}
	
	public boolean load(InputStream in)
	{
		// readInputStream closes the stream itself; failures here and in parse both end in clear,
		// so a failed load leaves no model loaded.
		if (!readInputStream(in))
		{
			clear();
			return false;
		}
		return parse();
	}
	
	public boolean load(String filename)
	{
		if (!readFile(filename))
		{
			clear();
			return false;
		}
		return parse();
	}
	
	/**
	 * Reads the 68-byte header of seventeen little-endian ints and checks the tag, the version and
	 * the end offset. It then reads the triangles, frames and texture coordinates by seeking
	 * fileIndex to each section's offset.
	 */
	private boolean parse()
	{
		identity = readInt();
		version = readInt();
			
		// The tag is the characters I, D, P and 2 packed low byte first, the way readInt assembles
		// them, so the first four bytes must be exactly those characters.
		if ((identity != ((int)'I'|((int)'D'<<8)|((int)'P'<<16)|((int)'2'<<24))) || (version != 8))
		{
			clear();
			return false;
		}
			
		skinwidth = readInt();
		skinheight = readInt();
		framesize = readInt();
			
		num_skins = readInt();
		num_xyz = readInt();
		num_st = readInt();
		num_tris = readInt();
		num_glcmds = readInt();
		num_frames = readInt();
			
		ofs_skins = readInt();
		ofs_st = readInt();
		ofs_tris = readInt();
		ofs_frames = readInt();
		ofs_glcmds = readInt();
		ofs_end = readInt();
		
		// Requiring the recorded end offset to equal the actual byte count rejects truncated or
		// padded input before any section is read.
		if (fileLength != ofs_end)
		{
			clear();
			return false;
		}
		
		frameScales = new float[num_frames*3];
		frameTranslates = new float[num_frames*3];
		frameVertices = new byte[num_frames*num_xyz*3];
		vertexIndices = new int[num_tris*3];
		
		// Texture-coordinate indices for each triangle corner, used only to build texbuf below.
		int stIndices[] = new int[num_tris*3];
		int texCoords[] = new int[num_st*2];
		
		fileIndex = ofs_tris;
		
		// Each triangle record is six unsigned 16-bit values: three vertex indices, then three
		// texture-coordinate indices.
		for (int i = 0; i < num_tris; ++i)
		{
			vertexIndices[i*3+0] = readShortAsInt();
			vertexIndices[i*3+1] = readShortAsInt();
			vertexIndices[i*3+2] = readShortAsInt();
			
			stIndices[i*3+0] = readShortAsInt();
			stIndices[i*3+1] = readShortAsInt();
			stIndices[i*3+2] = readShortAsInt();
		}
		
		// 3 corners × 3 floats × 4 bytes per triangle, so 100 triangles need 3600 bytes.
		vertbuf = ByteBuffer.allocateDirect(num_tris*3*4*3);
		vertbuf.order(ByteOrder.LITTLE_ENDIAN);
			
		fileIndex = ofs_frames;
		
		for (int i = 0; i < num_frames; ++i)
		{
			frameScales[i*3+0] = readFloat();
			frameScales[i*3+1] = readFloat();
			frameScales[i*3+2] = readFloat();
			
			frameTranslates[i*3+0] = readFloat();
			frameTranslates[i*3+1] = readFloat();
			frameTranslates[i*3+2] = readFloat();
			
			// Skips 16 bytes after the translate values that this class does not use.
			fileIndex += 16;
			
			for (int v = 0; v < num_xyz; ++v)
			{
				frameVertices[i*num_xyz*3+v*3+0] = readByte();
				frameVertices[i*num_xyz*3+v*3+1] = readByte();
				frameVertices[i*num_xyz*3+v*3+2] = readByte();
				// Each stored vertex takes four bytes, and the fourth is skipped.
				++fileIndex;
			}
		}
		
		// 3 corners × 2 floats × 4 bytes, so 100 triangles need 2400 bytes.
		texbuf = ByteBuffer.allocateDirect(num_tris*3*4*2);
		texbuf.order(ByteOrder.LITTLE_ENDIAN);
		
		fileIndex = ofs_st;
		
		for (int i = 0; i < num_st*2; ++i)
			texCoords[i] = readShortAsInt();

		for (int i = 0; i < num_tris; ++i)
		{
			for (int v = 0; v < 3; ++v)
			{
				// Pixel coordinates become fractions of the skin size, e.g. s = 128 on a skin 256
				// wide gives 0.5. Because this is float division, a zero skin size yields infinity
				// or NaN rather than an exception.
				float u = (float)texCoords[stIndices[i*3+v]*2+0]/skinwidth;
				float t = (float)texCoords[stIndices[i*3+v]*2+1]/skinheight;
				texbuf.putFloat(u);
				texbuf.putFloat(t);
			}
		}
		
		// The byte copy is no longer needed once everything is decoded. modelLoaded must be set
		// before the two calls below, which return early otherwise.
		fileContents = null;
		fileLoaded = false;
		modelLoaded = true;
		
		setFrameLoop(0, num_frames-1);
		setFramePosition(0.0f);
		
		return true;
	}
	
	/**
	 * Resets only the flags, length and cursor; earlier arrays stay in place but are hidden
	 * because the buffer getters check modelLoaded.
	 */
	public void clear()
	{
		modelLoaded = false;
		fileLoaded = false;
		fileLength = 0;
		fileIndex = 0;
	}
	
	/**
	 * The header count from the last parse; clear does not reset it.
	 */
	public int getTriangleCount()
	{
		return num_tris;
	}
	
	private boolean readInputStream(InputStream in)
	{
		try
		{
			ByteArrayOutputStream bstream = new ByteArrayOutputStream();
			int read, bytes = 1024;
			byte[] buffer = new byte[bytes];
			// Reads 1024-byte chunks until read returns -1.
			while ((read = in.read(buffer, 0, bytes)) >= 0) 
			    bstream.write(buffer, 0, read);
			in.close();
			buffer = bstream.toByteArray();
			fileLength = bstream.size();
			
			// Input shorter than the 68-byte header is rejected before parsing.
			if (fileLength < 68) return false;

			fileContents = bstream.toByteArray();
			fileIndex = 0;
			fileLoaded = true;
		}
		catch(IOException e)
		{
			return false;
		}
		return true;
	}
	
	private boolean readFile(String filename)
	{
		try
		{
			DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(filename)));
			try
			{
				// The length comes from the file system before reading; if fewer bytes arrive,
				// readFully throws and the result is false.
				fileLength = new File(filename).length();
				if (fileLength < 68) return false;

				fileContents = new byte[(int)fileLength];
				dis.readFully(fileContents);
				fileIndex = 0;
				fileLoaded = true;
			}
			finally
			{
				// Also runs on the early return for short files, so the stream is closed on every
				// path once it is opened.
				dis.close();
			}
		}
		catch(IOException e)
		{
			return false;
		}
		return true;
	}
	
	private byte readByte()
	{
		// A read past the end gives 0 instead of throwing, so a short section decodes as zeros.
		if (fileIndex > fileLength-1)
			return 0;
		return fileContents[fileIndex++];
	}
	
	private int readInt()
	{
		// Needs four bytes left. Bytes 01 02 00 00 assemble low byte first to 0x0201, which is
		// 513.
		if (fileIndex > fileLength-4)
			return 0;

		int value = 0;
		value = (fileContents[fileIndex+0] & 0xFF);
		value |= (fileContents[fileIndex+1] & 0xFF)<<8;
		value |= (fileContents[fileIndex+2] & 0xFF)<<16;
		value |= (fileContents[fileIndex+3] & 0xFF)<<24;
		fileIndex+=4;
		
		return value;
	}
	
	private float readFloat()
	{
		// Reinterprets the int's bits as an IEEE 754 float.
		return Float.intBitsToFloat(readInt());
	}
	
	private int readShortAsInt()
	{
		// Unsigned 16-bit little-endian: bytes FF FF give 65535, never a negative value.
		if (fileIndex > fileLength-2)
			return 0;
		
		int value = 0;
		value = (fileContents[fileIndex+0] & 0xFF);
		value |= (fileContents[fileIndex+1] & 0xFF)<<8;
		fileIndex+=2;
		
		return value;
	}
}
