package fr.brarivan.traceability.phantom.internal.global;

import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.internal.data.InOutMap;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;

/**
 * Maps outputs elements to the elements that have been used as
 * input.
 *
 *
 */
public final class InputsOutputsPhantom implements Serializable {
	/**
	 * Input and output paths are stored exactly as passed in. The String methods expect the output
	 * path already encoded, while the IFile methods encode it themselves.
	 */
	private static final long serialVersionUID = 3380982220083551273L;

	private final InOutMap intputs2outputs;

	/**
	 * Constructs a new instance of InputsOutputsPhantom
	 */
	public InputsOutputsPhantom() {
		intputs2outputs = new InOutMap();
	}

	/**
	 * Clears all inputs mapping for the given <code>outputPath</code>
	 * 
	 * @param outputPath
	 */
	public void clear(String outputPath) {
		
		// outputPath must be in the same encoded form that was passed to add.
		intputs2outputs.deleteOutput(outputPath);		
	}

	/**
	 * Returns all outputs that have the input represented by <code>inputFilePath</code> in
	 * input.
	 * 
	 * 
	 * @param inputFilePath
	 * @return
	 */
	public Collection<String> getOutputs(String inputFilePath) {

		Collection<String> outputIDs = intputs2outputs.getOutputIDMatching(inputFilePath);
		
		if (outputIDs == null) {
			return new ArrayList<String>();
		}
		
		return outputIDs;
	}

	/**
	 * Returns all inputs of the given <code>outputFilePath</code>
	 * 
	 * 
	 * @param outputFilePath
	 * @return
	 */
	public Collection<String> getInputs(String outputFilePath) {
		Collection<String> inputIDs = intputs2outputs.getInputIDMatching(outputFilePath);
		
		if (inputIDs == null) {
			return new ArrayList<String>();
		}
		
		return inputIDs;
	}

	/**
	 * Returns all inputs of the given <code>outputFile</code>
	 * 
	 * @param outputFile
	 * @return
	 */
	public Collection<String> getInputFiles(IFile outputFile) {
		// Encoded the same way as outputs elsewhere: absolute path encoding first, then the path
		// registry encoding for the file's project.
		String outputID = TraceabilityURIUtil.encodeAbsolutePath(outputFile.getLocation().toString());
		outputID = PathRegistryPhantomProvider.getDefault().encode(outputFile.getProject(), outputID);
		
		return intputs2outputs.getInputIDMatching(outputID);
	}

	/**
	 * Checks wether the storage contains <code>inputFilePath</code> in its inputs
	 * 
	 * @param inputFilePath
	 * @return
	 */
	public boolean hasOutput(String inputFilePath) {
		// True when inputFilePath has been recorded as an input, which only happens through add
		// with some output.
		return intputs2outputs.getInputs().contains(inputFilePath);
	}
	
	/**
	 * Checks wether the storage contains <code>outputFilePath</code> in its outputs
	 * 
	 * @param outputFilePath
	 * @return
	 */
	public boolean hasInput(String outputFilePath) {
		return intputs2outputs.getOutputs().contains(outputFilePath);
	}

	/**
	 * Checks wether the storage contains <code>outputFile</code> in its outputs
	 * 
	 * @param outputFile
	 * @return
	 */
	public boolean hasInput(IFile outputFile) {
		String outputID = TraceabilityURIUtil.encodeAbsolutePath(outputFile.getLocation().toString());
		outputID = PathRegistryPhantomProvider.getDefault().encode(outputFile.getProject(), outputID);
		
		return intputs2outputs.getOutputs().contains(outputID);
	}
	
	/**
	 * Associates the given <code>inputPaths</code> with the <code>outputPath</code>,
	 * replacing its previous inputs.
	 *  
	 * @param inputPaths
	 * @param outputPath
	 */
	public void add(Collection<String> inputPaths, String outputPath) {
		// Replace semantics. An empty inputPaths collection leaves the output with no inputs.
		clear(outputPath);
		
		for(String iFilePath : inputPaths) {
			intputs2outputs.put(iFilePath, outputPath);
		}		
	}
}
