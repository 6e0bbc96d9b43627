package org.eclipse.jface.util;

/**
 * Stand-in: GEF 3.2 calls org.eclipse.jface.util.Assert, which JFace removed in 3.21.
 * This fragment of org.eclipse.jface puts back the four methods GEF calls, handing on
 * to org.eclipse.core.runtime.Assert.
 */
public final class Assert {

	private Assert() {
	}

	public static void isNotNull(Object object) {
		org.eclipse.core.runtime.Assert.isNotNull(object);
	}

	public static void isNotNull(Object object, String message) {
		org.eclipse.core.runtime.Assert.isNotNull(object, message);
	}

	public static boolean isTrue(boolean expression) {
		return org.eclipse.core.runtime.Assert.isTrue(expression);
	}

	public static boolean isTrue(boolean expression, String message) {
		return org.eclipse.core.runtime.Assert.isTrue(expression, message);
	}
}
