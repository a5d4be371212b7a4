// Stand-in for the older template runtime's ENodeException (outside engine, not published): a
// template expression could not be evaluated on an element. Also keeps, per script, whether
// evaluation errors are reported as runtime markers.
package fr.brarivan.acceleo.gen.template.eval;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import fr.brarivan.acceleo.gen.template.scripts.SpecificScript;

public class ENodeException extends Exception {

	private static final long serialVersionUID = 1L;

	private static final Set<SpecificScript> SCRIPTS_WITHOUT_MARKERS = Collections
			.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<SpecificScript, Boolean>()));

	public ENodeException(String message) {
		super(message);
	}

	public static void disableRuntimeMarkersFor(SpecificScript script) {
		SCRIPTS_WITHOUT_MARKERS.add(script);
	}

	public static void enableRuntimeMarkersFor(SpecificScript script) {
		SCRIPTS_WITHOUT_MARKERS.remove(script);
	}
}
