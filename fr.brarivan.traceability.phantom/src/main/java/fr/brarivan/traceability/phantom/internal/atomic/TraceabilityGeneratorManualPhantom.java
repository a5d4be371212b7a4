package fr.brarivan.traceability.phantom.internal.atomic;

import fr.brarivan.traceability.phantom.internal.data.InOutMap;

import java.io.Serializable;
import java.util.Collection;

/**
 * This class represents a phantom of Traceability manual model for data. This class contains data for one resource of output.<br>
 * <b>Note : class not thread safe</b>
 */
public class TraceabilityGeneratorManualPhantom implements Serializable {

	/** Dedicated serial version UID. */
	private static final long serialVersionUID = 5245056324133557531L;

	/** Associate each generator element id with some output elements. */
	private InOutMap generatorElementID2outputElementID = new InOutMap();

	/**
	 * Constructor.
	 */
	public TraceabilityGeneratorManualPhantom() {

	}

	/**
	 * Add a link between an generator and an output.
	 * 
	 * @param generatorElementID
	 *            element id of the generator
	 * @param outputElementID
	 *            element id of the output
	 */
	public void addGeneratorOutputMapping(String generatorElementID, String outputElementID) {
		// Generator IDs are stored as the InOutMap inputs and output IDs as its outputs. Every
		// query below reads the map in that orientation.
		this.generatorElementID2outputElementID.put(generatorElementID, outputElementID);
	}

	/**
	 * Remove a link between an generator and an output.
	 * 
	 * @param outputElementID
	 *            element id of the output
	 */
	public void removeOutputMapping(String outputElementID) {
		// Removal is by output ID only; this class offers no way to drop a single generator-output
		// pair.
		this.generatorElementID2outputElementID.deleteOutput(outputElementID);
	}

	/**
	 * Get each output ID which corresponding to an generator ID.
	 * 
	 * @param generatorElementID
	 *            element Id of the generator element
	 * @return each output ID
	 */
	public Collection<String> getOutputElementMapping(final String generatorElementID) {
		// Generator ID on the input side, hence getOutputIDMatching for the forward lookup.
		return this.generatorElementID2outputElementID.getOutputIDMatching(generatorElementID);
	}

	/**
	 * Get each generator ID which corresponding to an output ID.
	 * 
	 * @param outputElementID
	 *            element Id of the output element
	 * @return each generator ID
	 */
	public Collection<String> getGeneratorElementMapping(final String outputElementID) {
		return this.generatorElementID2outputElementID.getInputIDMatching(outputElementID);
	}

	/**
	 * Get all generator ID.
	 * 
	 * @return all generator ID
	 */
	public Collection<String> getAllGeneratorElementID() {
		// Collections are returned straight from InOutMap; this class adds no copy or read-only
		// wrapper.
		return this.generatorElementID2outputElementID.getInputs();
	}

	/**
	 * Get all output ID.
	 * 
	 * @return all output ID
	 */
	public Collection<String> getAllOutputElementID() {
		return this.generatorElementID2outputElementID.getOutputs();
	}
}
