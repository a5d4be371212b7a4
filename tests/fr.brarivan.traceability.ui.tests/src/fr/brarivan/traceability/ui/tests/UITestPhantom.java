/*
 * Fills a generation phantom from a UITestElement and, for the user-code check, marks the span of
 * a file's text that differs from the content the phantom was built with. setPhantomContent
 * registers the target folder mapping, takes the encoded generated path, copies content, mappings,
 * models and generators through addPhantomContent, then metatypes and regions, and registers the
 * generator-output and input-output mappings for the output file last, once those fields are set.
 * getInputs decodes the stored model paths against the containing project. checkUserCode compares
 * the file's current text with generatedFileContent by common prefix and suffix.
 */
package fr.brarivan.traceability.ui.tests;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.ITraceabilityElement;
import fr.brarivan.traceability.phantom.connector.generation.AbstractGenerationPhantom;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;
import fr.brarivan.traceability.ui.marker.MarkerDescriptor;
import fr.brarivan.traceability.ui.marker.TraceabilityMarkerUtilities;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Phantom of the tests' connector: its user-code check reports the text that differs from the
 * generated content, as a connector does through TraceabilityMarkerUtilities.
 */
public class UITestPhantom extends AbstractGenerationPhantom {

	private static final long serialVersionUID = 1L;

	@Override
	public void setPhantomContent(ITraceabilityElement element) {
		// Any element other than a UITestElement fails here with a ClassCastException.
		UITestElement testElement = (UITestElement) element;
		registerTargetFolderMapping();
		encodedGeneratedFilePath = testElement.getGeneratedCode();
		addPhantomContent(element);
		metatypes = testElement.getMetatypes();
		metatype2region = testElement.getMetatype2region();
		IFile file = getOutputFile();
		registerGeneratorOutputMapping(file);
		registerInputOutputMapping(file);
	}

	@Override
	public void addPhantomContent(ITraceabilityElement element) {
		UITestElement testElement = (UITestElement) element;
		generatedFileContent = testElement.getContent();
		eObjectUriFragments2region = testElement.getInOutMapping();
		generatorURIFragment2region = testElement.getGeneratorOutMapping();
		inputs = testElement.getModels();
		generators = testElement.getGenerators();
	}

	/**
	 * The model paths decoded, as the phantoms of the connectors give them.
	 */
	@Override
	public Set<String> getInputs() {
		// A LinkedHashSet keeps the stored order of the inputs and folds paths that decode to the
		// same value into one entry.
		Set<String> decoded = new LinkedHashSet<String>();
		for (String input : inputs) {
			// Each input is first decoded by the path registry relative to the containing project,
			// then turned into an absolute path.
			decoded.add(TraceabilityURIUtil.decodeAbsolutePath(PathRegistryPhantomProvider.getDefault().decode(
					ResourcesPlugin.getWorkspace().getRoot().getProject(containingProjectName), input)));
		}
		return decoded;
	}

	@Override
	public void checkUserCode(IFile file, boolean checkAll, IProgressMonitor monitor) throws CoreException {
		String content = ResourcesUtil.getFileContent(file);
		// Without checkAll, or while the file still matches the generated text, nothing is
		// reported.
		if (!checkAll || content.equals(generatedFileContent)) {
			return;
		}
		// begin stops at the first index where the two texts differ, or at the shorter length;
		// with generated "class A {}" and file "class AB {}" it stops at 7.
		int begin = 0;
		while (begin < content.length() && begin < generatedFileContent.length()
				&& content.charAt(begin) == generatedFileContent.charAt(begin)) {
			begin++;
		}
		int end = content.length();
		int generatedEnd = generatedFileContent.length();
		// Both ends step back together while the trailing characters match, and stopping at begin
		// keeps prefix and suffix from overlapping; in the example end goes from 11 to 8, so the
		// span 7..8 is the inserted B.
		while (end > begin && generatedEnd > begin && content.charAt(end - 1) == generatedFileContent.charAt(generatedEnd - 1)) {
			end--;
			generatedEnd--;
		}
		// The marker spans file offsets begin to end, and the 1 is passed to MarkerDescriptor as
		// is.
		TraceabilityMarkerUtilities.reportUserCode(new MarkerDescriptor(file, "user code", 1, begin, end)); //$NON-NLS-1$
	}
}
