// Stand-in for CDO's CDOIDUtil (not served on Maven Central): makes, reads and writes ids.
package org.eclipse.emf.cdo.common.id;

public final class CDOIDUtil {
	private CDOIDUtil() {
	}

	public static CDOID createLong(long value) {
		return new CDOIDImpl(value, false);
	}

	public static CDOID createTempObject(int value) {
		return new CDOIDImpl(value, true);
	}

	public static boolean isNull(CDOID id) {
		return id == null || id.isNull();
	}

	/** Appends the URI fragment form of the id ("L12", "t3"). */
	public static void write(StringBuilder builder, CDOID id) {
		builder.append(id == null ? "" : id.toURIFragment()); //$NON-NLS-1$
	}

	/**
	 * Reads the URI fragment form of an id.
	 * 
	 * @throws IllegalArgumentException
	 *             if the text is no id
	 */
	public static CDOID read(String fragment) {
		if (fragment == null || fragment.length() < 2) {
			throw new IllegalArgumentException("Not an id: " + fragment); //$NON-NLS-1$
		}
		char kind = fragment.charAt(0);
		if (kind != 'L' && kind != 't') {
			throw new IllegalArgumentException("Not an id: " + fragment); //$NON-NLS-1$
		}
		try {
			return new CDOIDImpl(Long.parseLong(fragment.substring(1)), kind == 't');
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException("Not an id: " + fragment, ex); //$NON-NLS-1$
		}
	}

	/** Returns the id the fragment stands for, or null if it is no id. */
	public static CDOID readOrNull(String fragment) {
		try {
			return read(fragment);
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}
}
