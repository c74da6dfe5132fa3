// Stand-in for the device's OpenGL ES renderer, which Robolectric doesn't have: a GL20 for libGDX
// and the GL10 that the renderer callbacks receive. It draws nothing. It hands out fresh names from
// glGen* and glCreate*, reports shaders compiled and programs linked, gives locations >= 0, calls
// itself OpenGL ES 2.0 and answers every other call with nothing.
package com.fenlavex.doctor;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Unlike a real driver, every uniform and attribute location is 0, even for names that a shader
 * lacks, where OpenGL ES gives -1. Every other int call, glGetError included, returns 0.
 */
final class StandInRenderer implements InvocationHandler {
	private int names;

	static Object create() {
		return Proxy.newProxyInstance(StandInRenderer.class.getClassLoader(),
				new Class<?>[] {GL20.class, GL10.class}, new StandInRenderer());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		Class<?> type = method.getReturnType();
		if (name.startsWith("glGen") || name.startsWith("glCreate")) {
			if (type == int.class) {
				return ++names;
			}
			IntBuffer buffer = (IntBuffer) args[args.length - 1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				buffer.put(buffer.position() + i, ++names);
			}
			return null;
		}
		if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
			int pname = (Integer) args[1];
			((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
			return null;
		}
		if (name.equals("glGetString")) {
			return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : "stand-in";
		}
		if (type == int.class) {
			return name.endsWith("Location") ? 0 : GL20.GL_NO_ERROR;
		}
		if (type == boolean.class) {
			return false;
		}
		if (type == float.class) {
			return 0f;
		}
		return type == String.class ? "" : null;
	}
}
