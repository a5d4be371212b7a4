package fr.brarivan.traceability.phantom.internal.atomic;

import fr.brarivan.traceability.phantom.internal.data.InOutMap;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This class represents a phantom of Traceability output manual model for data. This class contains data for one
 * output. <br>
 * <b>Note : class not thread safe</b>
 */
public class TraceabilityOutputManualPhantom implements Serializable {

	/** Dedicated serial version UID. */
	private static final long serialVersionUID = 1457725802771132532L;

	/** Associate each output element id with inputs elements id. */
	private InOutMap outputElementID2inputElementID = new InOutMap();

	/** Associate each output element id with generators elements id. */
	private InOutMap outputElementID2generatorElementID = new InOutMap();

	/**
	 * Constructor.
	 */
	public TraceabilityOutputManualPhantom() {
	}

	/**
	 * Add a link between an output and an generator.
	 * 
	 * @param outputElementID
	 *            source element ID
	 * @param generatorElementID
	 *            target element ID
	 */
	public void addOutputGeneratorMapping(String outputElementID, String generatorElementID) {
		// Output IDs are stored as the InOutMap inputs and generator IDs as its outputs. That is
		// why the getters below look reversed: getGeneratorElementMapping calls
		// getOutputIDMatching.
		this.outputElementID2generatorElementID.put(outputElementID, generatorElementID);
	}

	/**
	 * Add a link between an output and an input.
	 * 
	 * @param outputElementID
	 *            source element ID
	 * @param inputElementID
	 *            target element ID
	 */
	public void addOutputInputMapping(String outputElementID, String inputElementID) {
		// Same orientation: output IDs are the map inputs, and input IDs are its outputs.
		this.outputElementID2inputElementID.put(outputElementID, inputElementID);
	}

	/**
	 * Remove a link between an output and an input.
	 * 
	 * @param inputElementID
	 *            target element ID
	 */
	public void removeInputMapping(String inputElementID) {
		// deleteOutput is used because input IDs sit on the output side of this map.
		this.outputElementID2inputElementID.deleteOutput(inputElementID);
	}

	/**
	 * Remove a link between an output and a generator.
	 * 
	 * @param generatorElementID
	 *            target element ID
	 */
	public void removeGeneratorMapping(String generatorElementID) {
		// deleteOutput is used because generator IDs sit on the output side of this map.
		this.outputElementID2generatorElementID.deleteOutput(generatorElementID);
	}

	/**
	 * Get each input ID which corresponding to an output ID.
	 * 
	 * @param outputElementID
	 *            element Id of the output element
	 * @return each input ID
	 */
	public Collection<String> getInputElementMapping(final String outputElementID) {
		return this.outputElementID2inputElementID.getOutputIDMatching(outputElementID);
	}

	/**
	 * Get each output ID which corresponding to an input ID.
	 * 
	 * @param inputElementID
	 *            element Id of the input element
	 * @return each output ID
	 */
	public Collection<String> getOutputElementMappingFromInput(final String inputElementID) {
		// From an input ID back to the output IDs, hence getInputIDMatching.
		return this.outputElementID2inputElementID.getInputIDMatching(inputElementID);
	}

	/**
	 * Get each generator ID which corresponding to an output ID.
	 * 
	 * @param outputElementID
	 *            element Id of the output element
	 * @return each generator ID
	 */
	public Collection<String> getGeneratorElementMapping(final String outputElementID) {
		return this.outputElementID2generatorElementID.getOutputIDMatching(outputElementID);
	}

	/**
	 * Get each output ID which corresponding to an generator ID.
	 * 
	 * @param generatorElementID
	 *            element Id of the generator element
	 * @return each output ID
	 */
	public Collection<String> getOutputElementMappingFromGenerator(final String generatorElementID) {
		return this.outputElementID2generatorElementID.getInputIDMatching(generatorElementID);
	}

	/**
	 * Get all output ID.
	 * 
	 * @return all output ID
	 */
	public Collection<String> getAllOutputElementID() {
		// Output IDs are the input side of both maps. The LinkedHashSet merges them, lists
		// generator-linked IDs first and keeps an ID found in both only once. The result is a new
		// set, so later changes to the maps do not show in it.
		Set<String> elementIDs = new LinkedHashSet<String>();
		elementIDs.addAll(this.outputElementID2generatorElementID.getInputs());
		elementIDs.addAll(this.outputElementID2inputElementID.getInputs());
		return elementIDs;
	}

	/**
	 * Get all generator ID.
	 * 
	 * @return all generator ID
	 */
	public Collection<String> getAllGeneratorElementID() {
		// Generator IDs are the output side of their map.
		return this.outputElementID2generatorElementID.getOutputs();
	}

	/**
	 * Get all input ID.
	 * 
	 * @return all input ID
	 */
	public Collection<String> getAllInputElementID() {
		return this.outputElementID2inputElementID.getOutputs();
	}
}
