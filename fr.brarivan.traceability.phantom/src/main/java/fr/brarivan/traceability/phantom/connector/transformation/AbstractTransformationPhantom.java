package fr.brarivan.traceability.phantom.connector.transformation;

import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityPhantom;

import java.util.Collection;

/**
 * Root of the transformation model hierarchy.
 */
public abstract class AbstractTransformationPhantom extends AbstractTraceabilityPhantom {

	/**
	 * Keep this value fixed across compatible changes. A different value makes phantoms serialized
	 * earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 2650076444927213301L;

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
	 * Returns the fragments of the URIs of the {@link EObject}s that give birth
	 * to the output {@link EObject} which fragment of URI is {@code outputEObjectURIFragment}.
	 * @param outputEObjectURIFragment a {@link String} that is a URI fragment
	 * of a target {@link EObject} 
	 * @return a {@link Collection} of {@link String} that are the fragments of the URIs of the {@link EObject}s
	 * that give birth to the output {@link EObject} which fragment of URI is {@code outputEObjectURIFragment}.
	 */
	public Collection<String> getInputEObjectURIFragments(String outputEObjectURIFragment) {
		// Lookup by output fragment. Several inputs may produce the same output, hence a
		// collection. The mapping field must be set by a subclass first.
		return inputEObjectURIFragment2outputEObjectURIFragment.getInputEObjectURIFragments(outputEObjectURIFragment);
	}

	/**
	 * Returns the fragments of the URIs of the {@link EObject}s that are created from
	 * the {@link EObject} which fragment of URI is {@code inputEObjectURIFragment}.
	 * @param inputEObjectURIFragment a {@link String} that is the fragment of the URI 
	 * of a source {@link EObject} of interest.
	 * @return a {@link Collection} of {@link String} representing the fragments of the URIs 
	 * of the {@link EObject}s that are created from the {@link EObject} which fragment of URI 
	 * is {@code inputEObjectURIFragment}.
	 */
	public Collection<String> getOutputEObjectURIFragmentsFromInput(String inputEObjectURIFragment) {
		// Forward lookup from an input fragment to every output it produced.
		return inputEObjectURIFragment2outputEObjectURIFragment.getOutputEObjectURIFragments(
			inputEObjectURIFragment);
	}

	/**
	 * Returns the fragment of URI of all the {@link EObject}s that are source element of a
	 * file transformation.
	 * @return the fragment of URI of all the {@link EObject}s that are source element of a
	 * file transformation.
	 */
	public Collection<String> getAllInputURIFragments() {
		// Inputs are the A keys of the underlying BiMultiMap.
		return inputEObjectURIFragment2outputEObjectURIFragment.getAllInputEObjectURIFragments();
	}

	/**
	 * Returns the fragments of URI of all {@link EObject}s that are output element of this file 
	 * transformation.
	 * @return the fragments of URI of all {@link EObject}s that are output element of this file 
	 * transformation.
	 */
	public Collection<String> getAllOutputURIFragments() {
		// Outputs are the B keys of the underlying BiMultiMap.
		return inputEObjectURIFragment2outputEObjectURIFragment.getAllOutputEObjectURIFragments();
	}

	/**
	 * Returns the fragments of the URIs of the generator {@link EObject}s that give birth to
	 * the output {@link EObject} which fragment of URI is {@code outputEObjectURIFragment}.
	 * @param outputEObjectURIFragment a {@link String} representing the fragment of the URI of the
	 * {@link EObject} created for the transformation.
	 * @return a {@link Collection} of {@link String} representing the URI fragments of the
	 * {@link EObject}s that give birth to the output {@link EObject} which fragment of URI 
	 * is {@code outputEObjectURIFragment}
	 */
	public Collection<String> getGeneratorEObjectURIFragments(String outputEObjectURIFragment) {
		// Lookup by output fragment on the generator mapping. An output may come from more than
		// one generator.
		return generatorURIFragment2eObjectURIFragment.getGeneratorURIFragments(outputEObjectURIFragment);
	}

	/**
	 * Returns the fragments of the URIs of the {@link EObject}s that are created from
	 * the generator {@link EObject} which fragment of URI is {@code generatorURIFragment}.
	 * @param generatorURIFragment a {@link String} that is the fragment of the URI 
	 * of a generator {@link EObject} of interest.
	 * @return a {@link Collection} of {@link String} representing the fragments of the URIs 
	 * of the {@link EObject}s that are created from the {@link EObject} which fragment of URI 
	 * is {@code generatorURIFragment}.
	 */
	public Collection<String> getOutputEObjectURIFragmentsFromGenerator(String generatorURIFragment) {
		// Forward lookup from a generator fragment to its outputs.
		return generatorURIFragment2eObjectURIFragment.getEObjectURIFragments(generatorURIFragment);
	}

	/**
	 * Returns the fragment of URI of all the generator {@link EObject}s of a
	 * file transformation.
	 * @return the fragment of URI of all the generator {@link EObject}s of a
	 * file transformation.
	 */
	public Collection<String> getAllGeneratorURIFragments() {
		// Generators are the A keys of the generator mapping.
		return generatorURIFragment2eObjectURIFragment.getAllGeneratorURIFragments();
	}

	/**
	 * Return a {@link Collection} of types (as {@code String}) of the source {@link EObject}
	 * represented through the source {@link EObject} uri fragment {@code inputEObjectURIFragment}.
	 * @param inputEObjectURIFragment the {@link String} representing the {@link EObject} of interest.
	 * @return a {@link Collection} of types (as {@code String}) of the source {@link EObject}
	 * represented through the source {@link EObject} uri fragment {@code inputEObjectURIFragment}.
	 */
	public Collection<String> getMetatypes(String inputEObjectURIFragment) {
		// Reverse lookup: the fragment is a B value, so one object can report more than one
		// metatype.
		return metatypes2eObjectURIFragment.getMetatypes(inputEObjectURIFragment);
	}

	/**
	 * Return a {@link Collection} representing ALL types in the source model of this transformation.
	 * @return a {@link Collection} representing ALL types in the source model of this transformation.
	 */
	public Collection<String> getAllMetatypes() {
		// Metatypes are the A keys of the metatype mapping.
		return metatypes2eObjectURIFragment.getAllMetatypes();
	}

	/**
	 * Return a {@link Collection} representing ALL URIFragments corresponding to 
	 * a given meta-type in the source model of this transformation.
	 * @param metatype a {@code String} representation of the meta-type of interest
	 * @return a {@link Collection} representing ALL URIFragments corresponding to 
	 * a given meta-type in the source model of this transformation.
	 */
	public Collection<String> getEObjectURIFragmentsFromMetatype(String metatype) {
		// Forward lookup from a metatype to the fragments recorded under it.
		return metatypes2eObjectURIFragment.getFragment(metatype);
	}

}
