package fr.brarivan.traceability.ui.internal.views.metamodelbrowser;

/**
 * An integer range abstraction.
 * 
 */
public class Range {
	/** Covers all elements. */
	public static final Range ALL_ELEMENTS = new Range(0, Integer.MAX_VALUE);

	/** Max value for the range. */
	private int max;

	/** Min value for the range. */
	private int min;

	/**
	 * Constructor.
	 * 
	 * @param min
	 *            Minimum value.
	 * @param max
	 *            Maximum value.
	 */
	public Range(int min, int max) {
		// The constructor does not check that min is below max; parse is what guarantees it.
		this.min = min;
		this.max = max;
	}

	/**
	 * Parse the range given as a string.
	 * 
	 * @param range
	 *            String to parse.
	 * @return the corresponding range.
	 */
	public static Range parse(String range) {
		Range result;
		// Null or empty text gives [0,1].
		if (range != null && range.length() != 0) {
			int min = 0;
			int max = 1;
			int separatorIndex = range.indexOf("..");//$NON-NLS-1$
			// A leading ".." keeps min at 0, so "..7" gives [0,7].
			if (separatorIndex != 0) {
				try {
					if (separatorIndex == -1) {
						min = Integer.parseInt(range);
					} else {
						min = Integer.parseInt(range.substring(0, separatorIndex));
					}
				} catch (NumberFormatException e) {
					min = 0;
				}
			}
			// A trailing ".." keeps max at 1 before the adjustment below, so "3.." gives [3,4].
			if (separatorIndex > -1 && separatorIndex != (range.length() - "..".length())) {//$NON-NLS-1$
				try {
					max = Integer.parseInt(range.substring(separatorIndex + "..".length()));//$NON-NLS-1$
				} catch (NumberFormatException e) {
					max = 1;
				}
			}
			// Forces max above min. For example, "5" gives [5,6] and "9..2" gives [9,10].
			if (max <= min) {
				max = min + 1;
			}

			result = new Range(min, max);
		} else {
			result = new Range(0, 1);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Range && ((Range)obj).getMin() == getMin() && ((Range)obj).getMax() == getMax()) {
			return true;
		}
		return false;
	}

	/**
	 * Getter.
	 * 
	 * @return the max.
	 */
	public int getMax() {
		return max;
	}

	/**
	 * Getter.
	 * 
	 * @return the min.
	 */
	public int getMin() {
		return min;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Consistent with equals: equal ranges always have equal sums.
		return getMin() + getMax();
	}

	/**
	 * Is this range a subset of the given one.
	 * 
	 * @param other
	 *            Other range to test.
	 * @return <code>true</code> if this range is a subset of the given one.
	 */
	public boolean isSubset(Range other) {
		if (other == null) {
			return false;
		}

		// FIXME not entirely correct
		if (!equals(other) && min >= other.getMin() && max <= other.getMax()) {
			return true;
		}

		return false;
	}
}
