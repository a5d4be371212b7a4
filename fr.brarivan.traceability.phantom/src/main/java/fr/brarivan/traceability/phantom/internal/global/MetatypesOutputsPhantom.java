package fr.brarivan.traceability.phantom.internal.global;

import fr.brarivan.traceability.core.utils.TraceabilityEcoreUtil;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.data.LocationCacheMap;
import fr.brarivan.traceability.phantom.internal.PhantomPlugin;
import fr.brarivan.traceability.phantom.internal.TraceabilityPhantomMessages;
import fr.brarivan.traceability.phantom.internal.data.InOutMap;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.EClass;

/**
 * Maps outputs elements to the metatypes of elements that have been used as
 * input.
 * 
 * 
 */
public class MetatypesOutputsPhantom implements Serializable {

	/**
	 * Keys are metatype qualified names, which must match what getOutputFiles computes with
	 * TraceabilityEcoreUtil. Values are output paths with both encodings applied.
	 */
	private static final long serialVersionUID = -2853557857868060771L;

	/**
	 * Maps metatype qualified names to encoded output paths
	 */
	private final InOutMap metatypes2outputs;

	public MetatypesOutputsPhantom() {
		this.metatypes2outputs = new InOutMap();
	}

	/**
	 * Removes all metatypes binded to this output
	 * 
	 * @param output
	 */
	public void clear(IFile output) {
		// The key must be built with the same two encoding steps as in add, otherwise nothing is
		// removed.
		String outputPath = output.getLocation().toString();
		outputPath = TraceabilityURIUtil.encodeAbsolutePath(outputPath);
		outputPath = PathRegistryPhantomProvider.getDefault().encode(output.getProject(), outputPath);
		metatypes2outputs.deleteOutput(outputPath);
	}

	/**
	 * Checks wether the given <code>output</code> is binded to any metatype
	 * 
	 * @param output
	 * @return
	 */
	public boolean hasOutput(IFile output) {
		String outputPath = output.getLocation().toString();
		outputPath = TraceabilityURIUtil.encodeAbsolutePath(outputPath);
		outputPath = PathRegistryPhantomProvider.getDefault().encode(output.getProject(), outputPath);
		
		Collection<String> inputIDs = metatypes2outputs.getInputIDMatching(outputPath);
		
		if (inputIDs == null || inputIDs.isEmpty()) {
			return false;
		}
		
		return true;
	}

	/**
	 * associate the given collection of metatypes with the <code>output</code> file
	 * 
	 * @param metaTypes
	 * @param output
	 */
	public void add(Set<String> metaTypes, IFile output) {
		// Clearing first makes the given metatypes replace the output's previous ones.
		clear(output);

		String outputPath = output.getLocation().toString();
		outputPath = TraceabilityURIUtil.encodeAbsolutePath(outputPath);
		outputPath = PathRegistryPhantomProvider.getDefault().encode(output.getProject(), outputPath);
		
		for (String metatype : metaTypes) {
			metatypes2outputs.put(metatype, outputPath);
		}

	}

	/**
	 * Retrieves output files for the given <code>metaType</code>.
	 * 
	 * @param project
	 * @param metaType
	 * @return
	 */
	public List<IFile> getOutputFiles(IProject project, EClass metaType) {
		String meta = TraceabilityEcoreUtil.getQualifiedName(metaType);

		Collection<String> outputs = metatypes2outputs.getOutputIDMatching(meta);
		
		if (outputs == null) {
			return new ArrayList<IFile>();
		}
		
		List<IFile> result = new ArrayList<IFile>();
		
		for (String output : outputs) {
			// Decoding runs in reverse order of the encoding: the path registry decoding for the
			// project first, then the absolute path decoding.
			String decoded = TraceabilityURIUtil.decodeAbsolutePath(PathRegistryPhantomProvider.getDefault().decode(project, output));
			IPath iPath = new Path(decoded);
			// Resolved through the location cache. Missing or deleted files are logged and
			// skipped, so the result can be shorter than the stored mappings, and those mappings
			// are kept.
			IFile outputFile = LocationCacheMap.getDefault().get(iPath);
			if (outputFile != null && outputFile.exists()) {
				result.add(outputFile);
			} else {
				PhantomPlugin.log(TraceabilityPhantomMessages.getString("TraceabilityPhantoms.MissingPhantom", output), true);
			}
		}
		
		return result;
	}
}
