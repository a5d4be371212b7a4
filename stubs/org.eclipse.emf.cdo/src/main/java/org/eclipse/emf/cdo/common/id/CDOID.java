// Stand-in for CDO's CDOID (not served on Maven Central): the identity of a stored object ("L<n>") or of a NEW one ("t<n>").
package org.eclipse.emf.cdo.common.id;

public interface CDOID extends Comparable<CDOID> {
	boolean isTemporary();

	boolean isNull();

	/** "L12" for a stored object, "t3" for a temporary id. */
	String toURIFragment();
}
