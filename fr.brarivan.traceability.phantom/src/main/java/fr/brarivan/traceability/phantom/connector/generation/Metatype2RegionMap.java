package fr.brarivan.traceability.phantom.connector.generation;

import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.phantom.internal.data.ForwardingBiMultiMap;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Maps metatype names to the generated-file regions produced by instances of that type. A region
 * gives back one metatype through getMetatype.
 */
public class Metatype2RegionMap implements Serializable {

	private static final long serialVersionUID = -6376778847514370169L;

	/**
	 * Assigned only in the constructor.
	 */
	private ForwardingBiMultiMap<String, Region> metatype2regionMap;

	public Metatype2RegionMap() {
		super();
		metatype2regionMap = new ForwardingBiMultiMap<String, Region>();
	}

	public boolean put(String metatype, Region region) {
		return metatype2regionMap.put(metatype, region);
	}

	/**
	 * Merges the given map into this one, adding only regions not already held under the same
	 * metatype.
	 */
	public void putAll(Metatype2RegionMap map) {
		ForwardingBiMultiMap<String, Region> forwardingBiMultiMap = map.metatype2regionMap;
		for (String key : forwardingBiMultiMap.getKeys()) {
			// The source map is read through getValues, while this map's current regions are read
			// through get.
			Collection<Region> regions = forwardingBiMultiMap.getValues(key);
			metatype2regionMap.get(key);
			Collection<Region> containedRegions = metatype2regionMap.get(key);
			for (Region region : regions) {
				if (!containedRegions.contains(region)) {
					metatype2regionMap.put(key, region);
				}
			}
		}
	}

	/**
	 * @param region
	 *              The selected Region in the generated file.
	 * @return The metatype that contributed to the selected region.
	 */
	public String getMetatype(Region region) {
		return metatype2regionMap.getKey(region);
	}

	/**
	 * @param metatype
	 *            of the EObject to find positions
	 * @return List of region for the selected metatype.
	 */
	public Collection<Region> getRegions(String metatype) {
		// Read-only wrapper; changes go through put or putAll.
		return Collections.unmodifiableCollection(metatype2regionMap.getValues(metatype));
	}

	/**
	 * @return All the regions contributed by all metatypes.
	 */
	public Set<Region> getAllRegions() {
		return Collections.unmodifiableSet(metatype2regionMap.getValues());
	}

	/**
	 * @return all the metatypes used to generate the code.
	 */
	public Set<String> getAllMetatypes() {
		return Collections.unmodifiableSet(metatype2regionMap.getKeys());
	}

}
