// Stand-in for CDO's id classes (not served on Maven Central): a long value, temporary or stored.
package org.eclipse.emf.cdo.common.id;

/**
 * Both stored and temporary ids are this one class here, where CDO uses separate id classes;
 * isNull is always false, unlike CDO's null id.
 */
final class CDOIDImpl implements CDOID {
	private final long value;

	private final boolean temporary;

	CDOIDImpl(long value, boolean temporary) {
		this.value = value;
		this.temporary = temporary;
	}

	long getValue() {
		return value;
	}

	public boolean isTemporary() {
		return temporary;
	}

	public boolean isNull() {
		return false;
	}

	public String toURIFragment() {
		return (temporary ? "t" : "L") + value; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public int compareTo(CDOID o) {
		CDOIDImpl other = (CDOIDImpl) o;
		if (temporary != other.temporary) {
			return temporary ? -1 : 1;
		}
		return Long.compare(value, other.value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CDOIDImpl && ((CDOIDImpl) obj).value == value
				&& ((CDOIDImpl) obj).temporary == temporary;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value) * (temporary ? 31 : 17);
	}

	@Override
	public String toString() {
		return toURIFragment();
	}
}
