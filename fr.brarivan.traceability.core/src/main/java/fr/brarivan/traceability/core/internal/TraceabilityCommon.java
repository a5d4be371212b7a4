package fr.brarivan.traceability.core.internal;

/**
 * State shared by the traceability plug-ins.
 */
public final class TraceabilityCommon {

	/** Whether the traceability activity is on; it stays on until one plug-in turns it off. */
	private static volatile boolean traceabilityActivityEnabled = true;

	private TraceabilityCommon() {
		// prevents instantiation.
	}

	/**
	 * Hands the given feature name on as it is: it is the name the licence library knows.
	 * 
	 * @param name
	 *            the feature name.
	 * @return the same name.
	 */
	public static String rot13(String name) {
		return name;
	}

	/**
	 * Turns the traceability activity off for the whole running platform (a plug-in whose licence is
	 * refused does it).
	 */
	public static void disableTraceabilityActivity() {
		traceabilityActivityEnabled = false;
	}

	/**
	 * Tells whether the traceability activity is still on.
	 * 
	 * @return false once {@link #disableTraceabilityActivity()} has been called.
	 */
	public static boolean isTraceabilityActivityEnabled() {
		return traceabilityActivityEnabled;
	}
}
