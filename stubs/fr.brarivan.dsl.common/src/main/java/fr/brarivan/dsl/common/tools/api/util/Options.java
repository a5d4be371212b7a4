// Stand-in for the modelling platform's Options (host program, not published): builds Option
// values.
package fr.brarivan.dsl.common.tools.api.util;

import java.util.NoSuchElementException;

public final class Options {

	private Options() {
	}

	public static <T> Option<T> newNone() {
		return new Option<T>() {
			public boolean some() {
				return false;
			}

			public T get() {
				throw new NoSuchElementException("No value in an empty option"); //$NON-NLS-1$
			}

			@Override
			public String toString() {
				return "None"; //$NON-NLS-1$
			}
		};
	}

	public static <T> Option<T> newSome(final T value) {
		return new Option<T>() {
			public boolean some() {
				return true;
			}

			public T get() {
				return value;
			}

			@Override
			public String toString() {
				return "Some(" + value + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
	}
}
