// Stand-in for net4j's LifecycleUtil (not served on Maven Central): activation helpers for any object.
package org.eclipse.net4j.util.lifecycle;

public final class LifecycleUtil {
	private LifecycleUtil() {
	}

	public static boolean isActive(Object object) {
		if (object instanceof ILifecycle) {
			return ((ILifecycle) object).isActive();
		}
		return object != null;
	}

	public static void checkActive(Object object) {
		if (!isActive(object)) {
			throw new IllegalStateException("Not active: " + object); //$NON-NLS-1$
		}
	}

	public static void activate(Object object) {
		if (object instanceof ILifecycle) {
			((ILifecycle) object).activate();
		}
	}

	public static Exception deactivate(Object object) {
		if (object instanceof ILifecycle) {
			return ((ILifecycle) object).deactivate();
		}
		return null;
	}
}
