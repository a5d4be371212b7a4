/*
 * Fills a phantom from a TestGenerationElement, the only element type it accepts: the cast throws
 * ClassCastException for any other. setPhantomContent registers the target folder mapping, copies
 * the element's path, content, metatypes, maps and sets, then registers the output, input and
 * metatype mappings against the output file. addPhantomContent merges a further element into the
 * maps and sets already held.
 */
package fr.brarivan.traceability.phantom.tests;

import fr.brarivan.traceability.phantom.connector.ITraceabilityElement;
import fr.brarivan.traceability.phantom.connector.generation.AbstractGenerationPhantom;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Phantom of the tests' own kind: takes the element's mappings and registers them in the global
 * providers, as a connector's phantom does.
 */
public class TestGenerationPhantom extends AbstractGenerationPhantom {

	private static final long serialVersionUID = 1L;

	@Override
	public void setPhantomContent(ITraceabilityElement element) {
		final TestGenerationElement me = (TestGenerationElement) element;
		registerTargetFolderMapping();
		encodedGeneratedFilePath = me.getEncodedGeneratedFilePath();
		generatedFileContent = me.getContent();
		metatypes = me.getMetatypes();
		metatype2region = me.getMetatype2region();
		eObjectUriFragments2region = me.getInOutMapping();
		generatorURIFragment2region = me.getGeneratorOutMapping();
		inputs = me.getModels();
		generators = me.getGenerators();
		final IFile file = getOutputFile();
		registerGeneratorOutputMapping(file);
		registerInputOutputMapping(file);
		registerMetatypesMapping(file);
	}

	@Override
	public void addPhantomContent(ITraceabilityElement element) {
		final TestGenerationElement me = (TestGenerationElement) element;
		// Content is replaced, not merged, so the last added element's text wins; metatypes and
		// their regions keep what setPhantomContent stored.
		generatedFileContent = me.getContent();
		eObjectUriFragments2region.putAll(me.getInOutMapping());
		generatorURIFragment2region.putAll(me.getGeneratorOutMapping());
		inputs.addAll(me.getModels());
		generators.addAll(me.getGenerators());
	}

	@Override
	public void checkUserCode(IFile phantomAtomicFile, boolean checkAll, IProgressMonitor monitor) {
		// no user code in the tests' generated files
	}
}
