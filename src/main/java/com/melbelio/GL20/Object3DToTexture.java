package com.melbelio.GL20;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.IntBuffer;

/**
 * Owns one framebuffer with a colour texture attachment and a 16-bit depth renderbuffer.
 */
public class Object3DToTexture {
	int[] fb = new int[1];
	int[] depthRb = new int[1];
	int[] renderTex = new int[1];
	int[] buf;
	IntBuffer texBuffer;
	int texW = 0;
	int texH = 0;
	private float clearColorR = 0.0f;
	private float clearColorG = 0.0f;
	private float clearColorB = 0.0f;
	private float clearColorA = 0.5f;
	private boolean bFirstClear = true;
	/**
	 * Returns 0 until setupRenderToTexture has generated a texture.
	 */
	public int getTextureID(){
		return renderTex[0];
	}
	public void initFirstFrame(){
		bFirstClear = true;
	}
	public void setClearColor(float r, float g, float b, float a){
		clearColorR = r;
		clearColorG = g;
		clearColorB = b;
		clearColorA = a;		
	}
	
	/**
	 * Must run on the GL thread. Existing names are deleted first, so calling again, e.g. after a
	 * resize, replaces the old objects instead of leaking them.
	 */
	public void setupRenderToTexture(final int width, final int height, float my_scale){
	    //Remove previous saved FBO, Texture and Renderbuffer for regeneration with GLES20.glGenFramebuffers, GLES20.glGenRenderbuffers and GLES20.glGenTextures
	    if (fb[0] != 0){
	    	Log.d("MELBELIO", "Deleting framebuffer " + fb[0]);
	    	GLES20.glDeleteFramebuffers(1, fb, 0);
	    }
	    if (depthRb[0] != 0) {
	    	Log.d("MELBELIO", "Deleting renderbuffer " + depthRb[0]);
	    	GLES20.glDeleteRenderbuffers(1, depthRb, 0);
	    }
	    if (renderTex[0] != 0) {
	    	Log.d("MELBELIO", "Deleting texture " + renderTex[0]);
	    	GLES20.glDeleteTextures(1, renderTex, 0);
	    }
	    
	    //Generate FBO, RBO and Texture IDs
	    texW = width;
	    // texW and texH keep the unscaled size, while the storage uses width*my_scale, e.g. 1024
	    // at 0.5 allocates 512 texels.
	    texH = height;
		GLES20.glGenFramebuffers(1, fb, 0);
		GLES20.glGenRenderbuffers(1, depthRb, 0);
		GLES20.glGenTextures(1, renderTex, 0);
		// Create texture to render to
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderTex[0]);// make all the changes affect the framebuffer
		// ES 2.0 samples a non-power-of-two texture, such as one of screen size, only when it is
		// clamped to its edges.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR); 
		// Null data allocates storage without uploading pixels.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 
				(int)(width*my_scale), (int)(height*my_scale), 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
	    // Create FBO	
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, renderTex[0], 0);
        //Create Render buffer
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthRb[0]);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, (int)(width*my_scale), (int)(height*my_scale));
        // Attach Depth Buffer to FBO
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthRb[0]);

        //Make sure our FBO is setup correctly and bind to Default FBO
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE){
        	
        	GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
	}
	/**
	 * Drawing goes into the texture until setToDeafaultFrameBuffer is called. The viewport is not
	 * changed here, so the caller must match it to the texture size.
	 */
	public void bind(){
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
		
		if(GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE){
		}

	}
	public void setToDeafaultFrameBuffer(){
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}
}
