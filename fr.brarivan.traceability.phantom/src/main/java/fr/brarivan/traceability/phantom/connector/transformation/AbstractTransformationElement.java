package fr.brarivan.traceability.phantom.connector.transformation;

import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityElement;

import java.util.Set;

import org.eclipse.core.resources.IFile;

/**
 * Root of the transformation model element hierarchy.
 */
public class AbstractTransformationElement extends AbstractTraceabilityElement {

	/**
	 * The input mapping.
	 */
	protected EObjectURIFragment2EObjectURIFragmentMap inputEObjectURIFragment2outputEObjectURIFragment;

	/**
	 * The generator mapping.
	 */
	protected GeneratorURIFragment2EObjectURIFragmentMap generatorURIFragment2eObjectURIFragment;

	/**
	 * The metatypes mapping.
	 */
	protected Metatype2EObjectURIFragmentMap metatypes2eObjectURIFragment;
	
	/**
	 * The input files of this phantom.
	 */
	protected Set<String> inputs;
	
	/**
	 * The paths to the generator involved in file generation captured 
	 * for this phantom. 
	 */
	protected Set<String> generators;
	
	/**
	 * Always null for transformation elements, so callers must handle a null content.
	 */
	@Override
	public Object getContent() {
		return null;
	}

	/**
	 * Returns the input-to-output mapping field. Nothing in this class assigns it, so it is null
	 * until a subclass does.
	 */
	@Override
	public EObjectURIFragment2EObjectURIFragmentMap getInOutMapping() {
		return inputEObjectURIFragment2outputEObjectURIFragment;
	}

	/**
	 * Returns the generator mapping field, which is null until a subclass sets it.
	 */
	@Override
	public GeneratorURIFragment2EObjectURIFragmentMap getGeneratorOutMapping() {
		return generatorURIFragment2eObjectURIFragment;
	}

	/**
	 * Returns the {@link Metatype2EObjectURIFragmentMap}.
	 * @return the {@link Metatype2EObjectURIFragmentMap}.
	 */
	public Metatype2EObjectURIFragmentMap getMetatypes2eObjectURIFragment() {
		// Returns the metatype mapping field, which is null until a subclass sets it.
		return metatypes2eObjectURIFragment;
	}

	/**
	 * Returns the output file targeted by the transformation; always {@code null} here.
	 * @return {@code null}.
	 */
	public IFile getOutputFile() {
		return null;
	}

	/**
	 * Returns the paths of the input files of the 
	 * file transformation.
	 * @return the paths of the input files of the 
	 * file transformation.
	 */
	public Set<String> getInputs() {
		// Returned as stored, with no copy or wrapper, so caller changes reach this element.
		return inputs;
	}
	
	/**
	 * Returns the paths of the generators involved in the 
	 * transformation.
	 * @return the paths of the generators involved in the 
	 * transformation.
	 */
	public Set<String> getGenerators() {
		// Returned as stored, with no copy or wrapper.
		return generators;
	}
	
}
