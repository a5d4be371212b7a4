package fr.brarivan.traceability.phantom.internal.data;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

/**
 * Represents a tracability map that maps input resources URI (string) to output
 * files encoded with their project name (string).
 * 
 *
 */
public final class InOutMap implements Serializable {

	private static final long serialVersionUID = -3298882138949329826L;

	/**
	 * Input IDs are put first and output IDs second. Each get method picks its side according to
	 * that order.
	 */
	private final BiMultiMap<String, String> in2outMap;

	/**
	 * Constructs a new InOutMap instance
	 */
	public InOutMap() {
		in2outMap = new BiMultiMap<String, String>();
	}
	
	public boolean put(String inputID, String outputID) {
		return in2outMap.put(inputID, outputID);
	}
	
	public Collection<String> getInputIDMatching(String outputID) {
		// The results are wrapped as read-only views, so callers change mappings only through put,
		// the delete methods and removeMapping.
		return Collections.unmodifiableCollection(in2outMap.getAValues(outputID));
	}
	
	public Collection<String> getOutputIDMatching(String inputID) {
		return Collections.unmodifiableCollection(in2outMap.getBValues(inputID));
	}
	
	public Collection<String> getInputs() {
		return Collections.unmodifiableCollection(in2outMap.getAKeys());
	}
	
	public Collection<String> getOutputs() {
		return Collections.unmodifiableCollection(in2outMap.getBKeys());
	}
	
	/**
	 * Removes all entries associated with the given <code>outputID</code>
	 * 
	 * @param outputID
	 */
	public void deleteOutput(String outputID) {
		in2outMap.deleteB(outputID);
	}
	
	/**
	 * Removes all entries associated with the given <code>inputID</code>
	 * 
	 * @param inputID
	 */
	public void deleteInput(String inputID) {
		in2outMap.deleteA(inputID);
	}

	/**
	 * Removes the specified value from the key
	 * 
	 * @param inputID
	 * @param outputID
	 */
	public void removeMapping(String inputID, String outputID) {
		in2outMap.removeMapping(inputID, outputID);
	}
}
