// Stand-in for Android's EGLContext, ahead of android-all on the test class path: Android's answers
// through native EGL, which Robolectric doesn't load, and javax classes are never shadowed. Its EGL
// answers plainly: one config for any request, no current context, nothing else.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
				if (method.getName().equals("eglChooseConfig")) {
					((int[]) args[4])[0] = 1;
					return true;
				}
				if (method.getName().equals("eglGetCurrentContext")) {
					return EGL10.EGL_NO_CONTEXT;
				}
				if (method.getReturnType() == boolean.class) {
					return false;
				}
				return method.getReturnType() == int.class ? EGL10.EGL_SUCCESS : null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
