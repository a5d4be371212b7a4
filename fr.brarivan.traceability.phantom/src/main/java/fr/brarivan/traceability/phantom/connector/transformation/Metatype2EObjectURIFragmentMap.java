package fr.brarivan.traceability.phantom.connector.transformation;

import fr.brarivan.traceability.phantom.internal.data.BiMultiMap;

import java.io.Serializable;
import java.util.Collection;

/**
 * This class is the access point to get all {@link EObject}s URI Fragments of a given
 *  metatype or conversely.
 *  <p>This class is intended to be compatible with all Traceability Phantoms implementation.
 *  Therefore, user should not expect or rely on any specific functionality dedicated to a
 *  given Traceability Phantoms implementation (for example, EMF URIs).</p>
 *  @see EObject
 *  @see Resource#getURIFragment(EObject)
 * @see EObject#eResource()
 */
public class Metatype2EObjectURIFragmentMap implements Serializable {

	/**
	 * The automatically generated serial version unique identifier.
	 */
	private static final long serialVersionUID = -1440025011073473837L;

	/**
	 * The mapping between {@link EObject}'s classes and uri fragments.
	 */
	private BiMultiMap<String, String> metatype2eObjectURIFragment;

	/**
	 * Default constructor.
	 */
	public Metatype2EObjectURIFragmentMap() {
		// Built at construction so every method can use the map without a null check.
		metatype2eObjectURIFragment = new BiMultiMap<String, String>();
	}

	/**
	 * Adds in this mapping a tuple between <code>metatype<code>
	 * and <code>uriFragment</code>.
	 * Specifically, <code>metatype</code> is a {@link String} of the {@link EObject} meta-type.
	 * <code>uriFragment</code> the unique identifier of the {@link EObject}
	 * within this file transformation. 
	 * @param metatype a {@link String} that represent the {@link EObject} meta-type
	 * @param uriFragment the {@link String} that uniquely represent the {@link EObject}
	 * within this file transformation.
	 * @return <code>true</code> if this {@link BiMultiMap} is modified. <code>false</code>
	 * otherwise.
	 * @see EClass
	 * @see EObject
	 */
	public boolean put(String metatype, String uriFragment) {
		// The metatype goes on the A side and the fragment on the B side, in parameter order.
		// Region2MetatypeMap.put takes its arguments the other way round.
		return metatype2eObjectURIFragment.put(metatype, uriFragment);
	}

	/**
	 * Adds all tuple between {@code Strings}s from {@code map} into this current
	 * {@link Metatype2EObjectURIFragmentMap}.
	 * 
	 * @param map a {@link Metatype2EObjectURIFragmentMap} containing {@code Strings}s
	 * that have to be added to the current {@link Metatype2EObjectURIFragmentMap}. 
	 */
	public void putAll(Metatype2EObjectURIFragmentMap map) {
		BiMultiMap<String, String> fMap = map.metatype2eObjectURIFragment;
		// Source metatypes are the A keys of the other map, and each key's fragments are merged.
		Collection<String> keys = fMap.getAKeys();
		for (String key : keys) {
			Collection<String> valuesToAdd = fMap.getBValues(key);
			// This map's current fragments for the metatype, fetched once per key.
			Collection<String> values = metatype2eObjectURIFragment.getBValues(key);
			for (String value : valuesToAdd) {
				// Adds only pairs that are missing here, so merging twice adds nothing new.
				if (!values.contains(value))
					metatype2eObjectURIFragment.put(key, value);
			}
		}
	}

	/**
	 * Returns <code>metatype<code> a {@link String} of the {@link EObject} meta-type.
	 * <code>uriFragment</code> the unique identifier of the {@link EObject}
	 * within this file transformation. 
	 * @param uriFragment the {@link String} that uniquely represent the {@link EObject}
	 * within this file transformation.
	 * @return {@link Collection} of {@link EClass} defined as some metatype of the supplied {@code uriFragment}
	 * @see EClass
	 * @see EObject
	 */
	public Collection<String> getMetatypes(String uriFragment) {
		// Reverse lookup by fragment on the B side. One fragment can carry several metatypes.
		return metatype2eObjectURIFragment.getAValues(uriFragment);
	}

	/**
	 * Returns <code>uriFragment</code>s, the unique identifiers of the {@link EObject}s
	 * of the given meta-type within this file transformation. 
	 * @param metatype a {@link String} that represent the {@link EObject} meta-type.
	 * @return the {@link Collection} of URI fragments of the {@link EObject}s of
	 * meta-type {@code metatype}.
	 * @see EClass
	 * @see EObject
	 */
	public Collection<String> getFragment(String metatype) {
		// Forward lookup: the fragments recorded under this metatype.
		return metatype2eObjectURIFragment.getBValues(metatype);
	}

	/**
	 * Returns all the meta-types of this file transformation.
	 * @return {@link Collection} of all {@link EClass} defined as some metatype in this source model
	 * @see EClass
	 * @see EObject
	 */
	public Collection<String> getAllMetatypes() {
		// Metatypes are the A keys, returned without an unmodifiable wrapper.
		return metatype2eObjectURIFragment.getAKeys();
	}

	/**
	 * Returns <code>uriFragment</code> the unique identifier of the {@link EObject}
	 * within this file transformation. 
	 * @return all unique identifier of the {@link EObject}
	 * within this file transformation. 
	 * @see EClass
	 * @see EObject
	 */
	public Collection<String> getAllFragments() {
		// Fragments are the B keys of the mapping.
		return metatype2eObjectURIFragment.getBKeys();
	}

}
