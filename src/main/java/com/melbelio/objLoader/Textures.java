/*
 * Tracks OpenGL ES texture ids together with the asset names they came from, in two lists kept at
 * matching indexes, with null as the name for bitmap-loaded textures. The loaders append only when
 * the load result is not -1, and the getters return -1 when there is no id to give. Two cursors
 * step through the ids for animation, and deleteTextures frees the ids and resets both lists and
 * cursors.
 */
package com.melbelio.objLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.melbelio.GL20.GL20_Utils;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class Textures
{

	public Vector<Integer> IDs = new Vector<Integer>();
	Vector<String> fileNames = new Vector<String>();
	Context context = null;
	int textureID = -1;
	int cnt = 0;
	int[] textureid = new int[1];
	int stepCnt = 0;
	int tmpID = 0;
	float animTimeValue = 0;
	int tmpInt = 0;
	
	
	public Textures(Context context)
	{
		this.context = context;
	}
	
	
	public void deleteTextures(GL10 gl)
	{
		for(int i = 0; i < IDs.size(); i++)
		{
			if(IDs.get(i) != -1)
			{
				textureid[0] = IDs.get(i);
				GLES20.glDeleteTextures(1, textureid, 0);
			}
		}
		
		IDs.clear();
		fileNames.clear();
		stepCnt = 0;
		animTimeValue = 0;
		
	}
	
	
	public boolean loadTextureFromBitmap(
			Bitmap bitmap, 
			boolean mipmap)
	{
		boolean returnvalue = true;
		
		textureID = GL20_Utils.GLES20_LoadTexture(bitmap, mipmap, true);
		
		
		if(textureID != -1)
		{
			IDs.add(textureID);
			fileNames.add(null); // Insert a null string instead of a fileName
		} else
		{
			returnvalue = false;
		}
		
		return returnvalue;
	}
	
	
	public boolean loadTexture(
			String textureFile, 
			boolean mipmap)
	{
		boolean returnvalue = true;
		
		textureID = GL20_Utils.GLES20_LoadTextureFromAssets(
				context, 
				textureFile, 
				mipmap,
				true);
		
		
		if(textureID != -1)
		{
			IDs.add(textureID);
			fileNames.add(textureFile);
		} else
		{
			returnvalue = false;
		}
		
		return returnvalue;
	}
	
	
	public int loadTextureSequence(
			String preTextureFile, 
			String ending, 
			boolean mipmap)
	{
		// Names are built from prefix, counter and ending, such as fish0.png and fish1.png. The
		// first number that fails to load stops the loop, and the return value counts only
		// textures added by this call.
		cnt = 0;
		// Load numbered textures until one fails to load
		while((textureID = GL20_Utils.GLES20_LoadTextureFromAssets(
				context, 
				preTextureFile+Integer.toString(cnt)+ending, 
				mipmap,
				true)) != -1)
		{
			IDs.add(textureID);
			fileNames.add(preTextureFile+Integer.toString(cnt)+ending);
			cnt++;
		}
		
		return cnt;
	}
	
	
	public int getSize()
	{
		return IDs.size();
	}
	
	
	public int getIDByIndex(int index)
	{
		if(index < IDs.size() && index >= 0)
		{
			return IDs.get(index);
		} else
		{
			return -1;
		}
	}
	
	
	/**
	 * Returns the current id, then advances the cursor and wraps it to 0 after the last id.
	 */
	public int getIDAndStep()
	{
		if(IDs.size() > 0)
		{
			tmpID = IDs.get(stepCnt);
			stepCnt++;
			if(stepCnt >= IDs.size()) stepCnt = 0;
			return tmpID;
		} else
		{
			return -1;
		}
	}
	
	
	public int getIDAndAddAnimTimeValue(float addFrameValue)
	{
		if(IDs.size() > 0)
		{
			// The fractional cursor selects index floor(animTimeValue). With 4 ids and 0.25 added
			// per call, each id is returned 4 times before moving on, and the cursor wraps by
			// subtracting the list size.
			tmpInt = (int)animTimeValue;
			tmpID = IDs.get(tmpInt);
			animTimeValue += addFrameValue;
			if(animTimeValue >= IDs.size()) animTimeValue -= IDs.size();
			return tmpID;
		} else
		{
			return -1;
		}
	}
	
	
}
