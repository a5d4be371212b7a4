/*
 * Holds three separate InOutMaps filled only by explicit calls: input to output, generator to
 * output, and resource to linked resource. Each pair can be queried from either side, removed by
 * one side, or removed as a single pair. Queries return the read-only views InOutMap produces.
 * Only addMapping, removeOutput and isOutput touch more than one map, and each uses the input and
 * generator maps.
 */
package fr.brarivan.traceability.phantom.internal.global;

import fr.brarivan.traceability.phantom.internal.data.InOutMap;

import java.io.Serializable;
import java.util.Collection;

/**
 * Represents a manual registry or input resources to output resources
 * and generator elements to output resources mapping.
 *
 *
 */
public class ManualRegistryPhantom implements Serializable {

	private static final long serialVersionUID = -7440885194685474973L;
	private InOutMap input2output;
	
	private InOutMap generator2output;

	private InOutMap resource2linked;
	
	/**
	 * Constructs a new ManualRegistryPhantom instance
	 */
	public ManualRegistryPhantom() {
		this.input2output = new InOutMap();
		this.generator2output = new InOutMap();
		this.resource2linked = new InOutMap();
	}
	
	public void addInputOutputMapping(String input, String output) {
		this.input2output.put(input, output);
	}
	
	public void addGeneratorOutputMapping(String generator, String output) {
		this.generator2output.put(generator, output);
	}
	
	/**
	 * Maps the output to both the given input and generator.
	 * 
	 * @param input
	 * @param ouput
	 * @param generator
	 */
	public void addMapping(String input, String ouput, String generator) {
		// The same output string goes into both maps, so it is reachable from the input and from
		// the generator.
		this.input2output.put(input, ouput);
		this.generator2output.put(generator, ouput);
	}
	
	public void addLinked(String resource, String linked) {
		this.resource2linked.put(resource, linked);
	}

	public Collection<String> getLinksFrom(String resource) {
		return resource2linked.getOutputIDMatching(resource);
	}
	
	public Collection<String> getResourcesLinkedTo(String linked) {
		return resource2linked.getInputIDMatching(linked);
	}
	
	public Collection<String> getOutputFromInput(String input) {
		return input2output.getOutputIDMatching(input);
	}
	
	public Collection<String> getInputFromOutput(String output) {
		return input2output.getInputIDMatching(output);
	}
	
	public Collection<String> getOutputFromGenerator(String generator) {
		return generator2output.getOutputIDMatching(generator);
	}
	
	public Collection<String> getGeneratorFromOutput(String output) {
		return generator2output.getInputIDMatching(output);
	}
	
	public void removeInput(String input) {
		// Only the input map changes; a resource of the same name in resource2linked keeps its
		// links.
		input2output.deleteInput(input);
	}
	
	public void removeOutput(String output) {
		// An output may come from either map, so it is deleted from both; its entries in
		// resource2linked stay.
		generator2output.deleteOutput(output);
		input2output.deleteOutput(output);
	}
	
	public void removeGenerator(String generator) {
		generator2output.deleteInput(generator);
	}
	
	public void removeAllLinkFrom(String resource) {
		resource2linked.deleteInput(resource);
	}

	public void removeLinked(String linked) {
		resource2linked.deleteOutput(linked);
	}
	
	public void removeInputOutputMapping(String input, String output) {
		// Drops just this pair; other outputs of the input and other inputs of the output stay.
		input2output.removeMapping(input, output);
	}
	
	public void removeGeneratorOutputMapping(String generator, String output) {
		generator2output.removeMapping(generator, output);
	}
	
	public void removeLinkMapping(String resource, String linked) {
		resource2linked.removeMapping(resource, linked);
	}
	
	public boolean isInput(String input) {
		return input2output.getInputs().contains(input);
	}
	
	public boolean isOutput(String output) {
		// True if either the input map or the generator map lists this output.
		return input2output.getOutputs().contains(output)
				|| generator2output.getOutputs().contains(output);
	}
	
	public boolean isGenerator(String generator) {
		return generator2output.getInputs().contains(generator);
	}
	
	public boolean hasLinks(String resource) {
		return resource2linked.getInputs().contains(resource);
	}
}
