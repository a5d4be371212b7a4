package fr.brarivan.traceability.phantom.connector.parsing;

import fr.brarivan.traceability.phantom.internal.data.ForwardingBiMultiMap;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * This class is the access point to get all source regions of a given metatype
 *  or conversely.
 *  <p>This class is intended to be compatible with all Traceability Phantoms implementation.
 *  Therefore, user should not expect or rely on any specific functionality dedicated to a
 *  given Traceability Phantoms implementation (for example, EMF URIs).</p>
 */
public class Region2MetatypeMap implements Serializable {

	/**
	 * The automatically generated serial version unique identifier.
	 */
	private static final long serialVersionUID = -2653538104760184461L;

	/**
	 *  {@link ForwardingBiMultiMap} mapping a {@code String} representation
	 *  of a region type and a {@link Collection} of regions.
	 */
	private ForwardingBiMultiMap<String, String> metatype2regionMap;

	/**
	 * Default constructor.
	 */
	public Region2MetatypeMap() {
		// Built at construction so every method can use the map without a null check.
		metatype2regionMap = new ForwardingBiMultiMap<String, String>();
	}


	/**
	 * Adds in this mapping a tuple between <code>metatype</code>
	 * and <code>region</code>.
	 * @param region a {@code String} that represents a region of the source file.
	 * @param metatype the {@code String} representation of the type of the region.
	 * @return <code>true</code> if this mapping is modified. <code>false</code>
	 * otherwise.
	 */
	public boolean put(String region, String metatype) {
		// Stored as metatype key to region value, the reverse of the parameter order. Example:
		// put("r1", "Method") makes getRegions("Method") contain r1, and getMetatype("r1") return
		// Method.
		return metatype2regionMap.put(metatype, region);
	}

	/**
	 * Adds all tuple between {@code Strings}s from {@code map} into this current
	 * {@link Region2MetatypeMap}.
	 * 
	 * @param map a {@link Region2MetatypeMap} containing {@code Strings}s
	 * that have to be added to the current {@link Region2MetatypeMap}. 
	 */
	public void putAll(Region2MetatypeMap map) {
		// Merges from the other map one metatype key at a time.
		ForwardingBiMultiMap<String, String> fMap = map.metatype2regionMap;
		Set<String> keys = fMap.getKeys();
		for (String key : keys) {
			Collection<String> valuesToAdd = fMap.getValues(key);
			Collection<String> values = metatype2regionMap.get(key);
			for (String value : valuesToAdd) {
				// Adds only region-metatype pairs not already present for that metatype.
				if (!values.contains(value))
					metatype2regionMap.put(key, value);
			}
		}
	}

	/**
	 * Returns <code>metatype<code> the {@link String} representation of the {@link EClass} that 
	 * define the {@code region}.
	 * @param region a {@code String} that define the source {@code region}
	 * @return the {@link String} representation of the {@link EClass}.
	 */
	public String getMetatype(String region) {
		// Reverse lookup: the region is a value, and getKey returns the metatype it was stored
		// under.
		return metatype2regionMap.getKey(region);
	}

	/**
	 *  Returns the {@link Collection} of {@link String} of source regions
	 * of type <code>metatype</code>.
	 * @param metatype the {@link String} representation of the type of the regions.
	 * @return the {@link Collection} of {@link String} of source regions
	 * of type <code>metatype</code>.
	 */
	public Collection<String> getRegions(String metatype) {
		return Collections.unmodifiableCollection(metatype2regionMap.getValues(metatype));
	}

	/**
	 *  Returns all model source regions.
	 * @return {@link Set} of {@link String} representing all model source regions. 
	 */
	public Set<String> getAllRegions() {
		// Regions are the values of the backing map.
		return Collections.unmodifiableSet(metatype2regionMap.getValues());
	}

	/**
	 * Returns the {@link Set} of all metatypes for source model.
	 * @return the {@link Set} of all metatypes for source model.
	 */
	public Set<String> getAllMetatypes() {
		// Metatypes are the keys of the backing map.
		return Collections.unmodifiableSet(metatype2regionMap.getKeys());
	}
}
