// Stand-in for the modelling platform's Option (host program, not published): a value that may be
// absent.
package fr.brarivan.dsl.common.tools.api.util;

public interface Option<T> {

	/** True when a value is present. */
	boolean some();

	/** The value; fails on an empty option. */
	T get();
}
