package fr.brarivan.traceability.phantom.connector.parsing;

import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityElement;

import java.util.Set;

/**
 * Root of the parsing model element hierarchy.
 */
public abstract class AbstractParsingElement extends AbstractTraceabilityElement {

	/**
	 * The input mapping.
	 */
	protected Region2EObjectURIFragmentMap region2eObjectURIFragment;

	/**
	 * The generator mapping.
	 */
	protected GeneratorEObjectURIFragment2EObjectURIFragmentMap generatorEObjectURIFragment2eObjectURIFragment;

	/**
	 * The metatype to region mapping.
	 */
	protected Region2MetatypeMap metatype2region;
	
	/**
	 * The files to be parsed for this phantom.
	 */
	protected Set<String> files;
	
	/**
	 * The paths of the generators involved in the model generation captured by 
	 * the phantom.
	 */
	protected Set<String> generators;


	/**
	 * Returns the generator-to-output mapping field. Nothing in this class assigns it, so it stays
	 * null until a subclass sets it.
	 */
	@Override
	public GeneratorEObjectURIFragment2EObjectURIFragmentMap getGeneratorOutMapping() {
		return generatorEObjectURIFragment2eObjectURIFragment;
	}

	/**
	 * Returns the region-to-fragment mapping field. It is null until a subclass assigns it.
	 */
	@Override
	public Region2EObjectURIFragmentMap getInOutMapping() {
		return region2eObjectURIFragment;
	}
	
	/**
	 * Returns the files to be parsed for this phantom.
	 * @return the files to be parsed for this phantom.
	 */
	public Set<String> getFiles() {
		// The set is returned as stored, with no copy or wrapper.
		return files;
	}

	/**
	 * Returns the paths to the generators involved in the file generations.
	 * @return the paths to the generators involved in the file generation.
	 */
	public Set<String> getGenerators() {
		return generators;
	}
	
	/**
	 * Returns the {@link Region2MetatypeMap}.
	 * @return the {@link Region2MetatypeMap}
	 */
	public Region2MetatypeMap getRegion2Metatype() {
		// Returns the object held in the metatype2region field, which has the Region2MetatypeMap
		// type.
		return metatype2region;
	}

}
