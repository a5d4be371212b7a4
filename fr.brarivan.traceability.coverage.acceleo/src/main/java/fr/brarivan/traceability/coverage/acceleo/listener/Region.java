package fr.brarivan.traceability.coverage.acceleo.listener;

import java.io.Serializable;

/**
 * A region of a generator file: its start and end offsets and the URI fragment of the template
 * element it covers. Two regions are equal when all three are.
 */
public class Region implements Serializable {

	private static final long serialVersionUID = 4405297316389521312L;

	private final int start;

	private final int end;

	private final String locationURI;

	/**
	 * Constructor.
	 * 
	 * @param start
	 *            the start offset
	 * @param end
	 *            the end offset
	 * @param locationURI
	 *            the URI fragment of the template element
	 */
	public Region(int start, int end, String locationURI) {
		this.start = start;
		this.end = end;
		this.locationURI = locationURI;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Region)) {
			return false;
		}
		Region other = (Region)obj;
		return start == other.start && end == other.end
				&& (locationURI == null ? other.locationURI == null : locationURI.equals(other.locationURI));
	}

	@Override
	public int hashCode() {
		int result = 31 * start + end;
		if (locationURI != null) {
			result = 31 * result + locationURI.hashCode();
		}
		return result;
	}

	@Override
	public String toString() {
		return "[" + start + "," + end + "] " + locationURI; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
