/*
 * Records which generator paths produced each output file, in an InOutMap from generator to
 * encoded output ID. Methods taking an IFile encode its location in two steps: absolute-path
 * encoding, then the per-project encoding of PathRegistryPhantomProvider. String queries expect
 * IDs already in that stored form.
 */
package fr.brarivan.traceability.phantom.internal.global;

import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.internal.data.InOutMap;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;

/**
 * Maps outputs elements to the element that generated it
 *
 *
 */
public class GeneratorsOutputsPhantom implements Serializable {
	
	private static final long serialVersionUID = -4722746620938120346L;
	/**
	 * Maps generator paths to encoded output paths
	 */
	private final InOutMap generators2outputs;
	
	/**
	 * Default constructor
	 */
	public GeneratorsOutputsPhantom() {
		generators2outputs = new InOutMap();
	}
	
	/**
	 * Removes every generator mapped to this output; the encoding must match the one in add, or
	 * the deletion misses the stored ID.
	 */
	public void clear(IFile outputFile) {
		String outputPath = outputFile.getLocation().toString();
		outputPath = TraceabilityURIUtil.encodeAbsolutePath(outputPath);
		outputPath = PathRegistryPhantomProvider.getDefault().encode(outputFile.getProject(), outputPath);
		generators2outputs.deleteOutput(outputPath);
	}
	
	public Collection<String> getOutputs(String generatorFilePath) {
		Collection<String> outputIDMatching = generators2outputs.getOutputIDMatching(generatorFilePath);
		
		// Falls back to a new modifiable empty list; otherwise the read-only view from InOutMap is
		// returned.
		if (outputIDMatching == null) {
			return new ArrayList<String>();
		}
		
		return outputIDMatching;
	}
	
	public Collection<String> getGenerators(String outputFilePath) {
		Collection<String> inputIDMatching = generators2outputs.getInputIDMatching(outputFilePath);
		
		if (inputIDMatching == null) {
			return new ArrayList<String>();
		}
		
		return inputIDMatching;
	}
	
	public Collection<String> getGenerators() {
		return generators2outputs.getInputs();
	}
	
	public Collection<String> getGeneratorFiles(String outputFilePath) {
		// Unlike getGenerators(String), there is no empty-list fallback here.
		return generators2outputs.getInputIDMatching(outputFilePath);
	}
	
	public boolean hasOutput(String generatorFilePath) {
		return generators2outputs.getInputs().contains(generatorFilePath);
	}
	
	public boolean hasGenerator(String outputFilePath) {
		return generators2outputs.getOutputs().contains(outputFilePath);
	}
	
	public void add(Collection<String> generators, IFile output) {
		// Clearing first makes add replace the output's generators rather than accumulate them.
		clear(output);
		
		String outputPath = TraceabilityURIUtil.encodeAbsolutePath(output.getLocation().toString());
		outputPath = PathRegistryPhantomProvider.getDefault().encode(output.getProject(), outputPath);
		
		for(String iFilePath : generators) {
			generators2outputs.put(iFilePath, outputPath);
		}
	}
}
