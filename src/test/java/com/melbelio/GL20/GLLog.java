package com.melbelio.GL20;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Test shadow of GLES20: Robolectric's ids and statuses, one location per program and name, and a
 * log of the calls that the tests check. Use it with @Config(shadows = GLLog.class), and clear it
 * first, as it lives as long as the JVM.
 */
@Implements(GLES20.class)
public class GLLog extends ShadowGLES20 {
	public static final List<String> calls = new ArrayList<String>();
	/** The last matrix set for each uniform name. */
	public static final Map<String, float[]> matrices = new HashMap<String, float[]>();
	private static final List<String> names = new ArrayList<String>();

	public static int location(int program, String name) {
		if (!names.contains(name)) names.add(name);
		return program * 100 + names.indexOf(name);
	}

	public static void clear() {
		calls.clear();
		matrices.clear();
	}

	@Implementation
	protected static int glGetAttribLocation(int program, String name) {
		return location(program, name);
	}

	@Implementation
	protected static int glGetUniformLocation(int program, String name) {
		return location(program, name);
	}

	@Implementation
	protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
		matrices.put(names.get(location % 100), Arrays.copyOfRange(value, offset, offset + 16));
	}

	@Implementation
	protected static void glBindBuffer(int target, int buffer) {
		calls.add("bind " + target + " " + buffer);
	}

	@Implementation
	protected static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) {
		calls.add("pointer " + indx);
	}

	@Implementation
	protected static void glTexParameteri(int target, int pname, int param) {
		calls.add("texParameteri " + pname + " " + param);
	}

	@Implementation
	protected static void glDrawArrays(int mode, int first, int count) {
		calls.add("drawArrays " + count);
	}

	@Implementation
	protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
		calls.add("drawElements " + count + " from " + indices.position());
	}
}
