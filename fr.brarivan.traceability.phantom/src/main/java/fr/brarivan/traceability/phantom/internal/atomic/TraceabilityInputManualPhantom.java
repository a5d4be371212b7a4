package fr.brarivan.traceability.phantom.internal.atomic;

import fr.brarivan.traceability.phantom.internal.data.InOutMap;

import java.io.Serializable;
import java.util.Collection;

/**
 * This class represents a phantom of Traceability manual model for data. This class contains data for one input.<br>
 * <b>Note : class not thread safe</b>
 */
public class TraceabilityInputManualPhantom implements Serializable {

	/** Dedicated serial version UID. */
	private static final long serialVersionUID = -8390524569417484106L;

	/** Associate each input element id with some output elements. */
	private InOutMap inputElementID2outputElementID = new InOutMap();

	/**
	 * Constructor.
	 */
	public TraceabilityInputManualPhantom() {
	}

	/**
	 * Add a link between an input and an output.
	 * 
	 * @param inputElementID
	 *            element id of the input
	 * @param outputElementID
	 *            element id of the output
	 */
	public void addInputOutputMapping(String inputElementID, String outputElementID) {
		// Input IDs are stored as the InOutMap inputs and output IDs as its outputs. Every query
		// below reads the map in that orientation.
		this.inputElementID2outputElementID.put(inputElementID, outputElementID);
	}

	/**
	 * Remove a link between an input and an output.
	 * 
	 * @param outputElementID
	 *            element id of the output
	 */
	public void removeOutputMapping(String outputElementID) {
		// Removal is by output ID only; this class offers no way to drop a single input-output
		// pair.
		this.inputElementID2outputElementID.deleteOutput(outputElementID);
	}

	/**
	 * Get each output ID which corresponding to an input ID.
	 * 
	 * @param inputElementID
	 *            element Id of the input element
	 * @return each output ID
	 */
	public Collection<String> getOutputElementMapping(final String inputElementID) {
		return this.inputElementID2outputElementID.getOutputIDMatching(inputElementID);
	}

	/**
	 * Get each input ID which corresponding to an output ID.
	 * 
	 * @param outputElementID
	 *            element Id of the output element
	 * @return each input ID
	 */
	public Collection<String> getInputElementMapping(final String outputElementID) {
		// Reverse lookup from an output back to its inputs, hence getInputIDMatching.
		return this.inputElementID2outputElementID.getInputIDMatching(outputElementID);
	}

	/**
	 * Get all input ID.
	 * 
	 * @return all input ID
	 */
	public Collection<String> getAllInputElementID() {
		// Collections are returned straight from InOutMap; this class adds no copy or read-only
		// wrapper.
		return this.inputElementID2outputElementID.getInputs();
	}

	/**
	 * Get all output ID.
	 * 
	 * @return all output ID
	 */
	public Collection<String> getAllOutputElementID() {
		return this.inputElementID2outputElementID.getOutputs();
	}
}
