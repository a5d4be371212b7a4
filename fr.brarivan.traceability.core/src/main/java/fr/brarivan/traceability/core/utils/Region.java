package fr.brarivan.traceability.core.utils;

import java.io.Serializable;

/**
 * Serializable region pointing to a region inside a document.
 * 
 */
public class Region implements Serializable {
	/**
	 * Sentinel for a missing region; equals() matches any Region built with (-1, -1).
	 */
	public static final Region NOT_FOUND = new Region(-1, -1);

	private static final long serialVersionUID = -6370407115292428883L;

	private final int b;
	private final int e;

	public Region(int start, int end) {
		this.b = start;
		this.e = end;
	}

	public int b() {
		return this.b;
	}

	public int e() {
		return this.e;
	}

	/** Same as {@link #b()}, the name the UI uses. */
	public int getStart() {
		return this.b;
	}

	/** Same as {@link #e()}, the name the UI uses. */
	public int getEnd() {
		return this.e;
	}

	/**
	 * True when this region is shorter than the given one, or when none is given; used to keep the
	 * tightest of several enclosing regions.
	 */
	public boolean isNarrowerThan(Region other) {
		return other == null || this.e - this.b < other.e - other.b;
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof Region) {
			if (this.b == ((Region)other).b && this.e == ((Region)other).e) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.b + this.e;
	}

	@Override
	public String toString() {
		return new StringBuilder()
				.append('[')
				.append(Integer.toString(this.b))
				.append(ITraceabilityConstants.REGION_SEPARATOR)
				.append(Integer.toString(this.e)).append(']').toString();
	}
}
