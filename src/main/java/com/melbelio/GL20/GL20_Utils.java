package com.melbelio.GL20;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Shader and texture loading for the GL20 classes. Every call needs a current GLES 2.0 context.
 */
public class GL20_Utils {

	/**
	 * Reads the whole stream as text, one "\n" after each line, and closes it.
	 */
	public static String readTextFile(InputStream inputStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		StringBuilder text = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
		return text.toString();
	}

	/**
	 * Compiles both shaders and links them. Compile and link errors are logged; a program that
	 * fails to link is deleted and 0 is returned.
	 */
	public static int LoadProgram(String vertexSource, String fragmentSource) {
		if (vertexSource == null || fragmentSource == null) {
			Log.d("MELBELIO", "LoadProgram: shader source missing");
			return 0;
		}
		int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);

		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			Log.d("MELBELIO", "Link error: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			program = 0;
		}
		return program;
	}

	private static int compileShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);

		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			Log.d("MELBELIO", "Compile error: " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	/**
	 * Returns the texture id, or -1 when the asset cannot be read as an image.
	 */
	public static int GLES20_LoadTextureFromAssets(Context context, String fileName, boolean mipmap, boolean repeat) {
		Bitmap bitmap = decodeAsset(context, fileName);
		int id = GLES20_LoadTexture(bitmap, mipmap, repeat);
		if (bitmap != null) bitmap.recycle();
		return id;
	}

	/**
	 * Uploads the bitmap to a new 2D texture and returns its id, or -1 for a null bitmap.
	 * repeat picks GL_REPEAT wrapping over GL_CLAMP_TO_EDGE.
	 */
	public static int GLES20_LoadTexture(Bitmap bitmap, boolean mipmap, boolean repeat) {
		if (bitmap == null) return -1;
		int[] tex = new int[1];
		GLES20.glGenTextures(1, tex, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
		int wrap = repeat ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, mipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		if (mipmap) GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		return tex[0];
	}

	/**
	 * Builds one cube map from the files of slots 0..5 (+X, -X, +Y, -Y, +Z, -Z) and stores its id
	 * in slot 0's textureIDCubeMap. A face whose file cannot be read stays empty.
	 */
	public static void GLES20_LoadTexturesToCubeMap(Context context, Vector<TextureID> textureIDs, boolean mipmap) {
		int[] tex = new int[1];
		GLES20.glGenTextures(1, tex, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, tex[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, mipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		for (int i = 0; i < 6; i++) {
			Bitmap bitmap = decodeAsset(context, textureIDs.get(i).getTextureFileName());
			if (bitmap != null) {
				GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, bitmap, 0);
				bitmap.recycle();
			}
		}
		if (mipmap) GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_CUBE_MAP);
		textureIDs.get(0).textureIDCubeMap = tex[0];
	}

	private static Bitmap decodeAsset(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			Log.d("MELBELIO", "Cannot read texture " + fileName);
			return null;
		}
	}
}
