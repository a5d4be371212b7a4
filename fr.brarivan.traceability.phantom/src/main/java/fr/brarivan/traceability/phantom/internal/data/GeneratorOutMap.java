package fr.brarivan.traceability.phantom.internal.data;

import java.io.Serializable;
import java.util.Collection;

/**
 * Represents a structure maps generator element ID to output
 * files path
 * 
 *
 */
public final class GeneratorOutMap implements Serializable {
	
	private static final long serialVersionUID = -7994517712014452983L;

	/**
	 * Generator element IDs are the first argument of put and output IDs the second. The two
	 * lookup methods depend on that order.
	 */
	private final BiMultiMap<String, String> generator2outMap;

	/**
	 * Constructs a new GeneratorOutMap instance
	 */
	public GeneratorOutMap() {
		generator2outMap = new BiMultiMap<String, String>();
	}
	
	/**
	 * Argument order matters: the generator element ID comes first and the output ID second.
	 */
	public boolean put(String generatorElementID, String outputID) {
		return generator2outMap.put(generatorElementID, outputID);
	}
	
	/**
	 * Return a collection of <code>generatorElementID</code> (typically
	 * URI fragments) that matches the given <code>outputID</code> (typically
	 * a string representation of a path + a project name).
	 * 
	 * @param outputID
	 * @return
	 */
	public Collection<String> getGeneratorElementIDMatching(String outputID) {
		return generator2outMap.getAValues(outputID);
	}
	
	/**
	 * Returns a collection of <code>outputID</code> that matches the given <code>generatorElementID</code>.
	 * @param generatorElementID
	 * @return
	 */
	public Collection<String> getOutputIDMatching(String generatorElementID) {
		// Returned as given, without the read-only wrapper that InOutMap uses.
		return generator2outMap.getBValues(generatorElementID);
	}
}
