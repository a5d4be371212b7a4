package fr.brarivan.traceability.phantom.connector.generation;

import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.phantom.internal.data.ForwardingBiMultiMap;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Maps template URI fragments to the regions they produced in the generated file. A fragment may
 * have several regions, and getGeneratorURIFragment gives the single fragment stored for a region.
 */
public class GeneratorURIFragment2RegionMap implements Serializable {

	private static final long serialVersionUID = 2018781512646468792L;

	/**
	 * Associates generator URI fragments and regions of the generated file.
	 */
	private ForwardingBiMultiMap<String, Region> generatorURIFragment2regionMap;

	/**
	 * Default constructor
	 */
	public GeneratorURIFragment2RegionMap() {
		super();
		this.generatorURIFragment2regionMap = new ForwardingBiMultiMap<String, Region>();
	}

	public boolean put(String generatorURIFragments, Region generatedFileRegion) {
		return generatorURIFragment2regionMap.put(generatorURIFragments, generatedFileRegion);
	}

	/**
	 * Merges the given map into this one. Regions already held under the same template fragment
	 * are not added again.
	 */
	public void putAll(GeneratorURIFragment2RegionMap map) {
		ForwardingBiMultiMap<String, Region> forwardingBiMultiMap = map.generatorURIFragment2regionMap;
		for (String key : forwardingBiMultiMap.getKeys()) {
			Collection<Region> regions = forwardingBiMultiMap.get(key);
			Collection<Region> containedRegions = generatorURIFragment2regionMap.get(key);
			for (Region region : regions) {
				if (!containedRegions.contains(region)) {
					generatorURIFragment2regionMap.put(key, region);
				}
			}
		}
	}

	/**
	 * @param region
	 *              The selected Region in the generated file.
	 * @return The matching URI fragment in the template that contributed to the selected
	 *         region.
	 */
	public String getGeneratorURIFragment(Region region) {
		return generatorURIFragment2regionMap.getKey(region);
	}

	/**
	 * @param generatorURIFragment
	 *            URI fragment in the template to find positions
	 * @return List of region for the selected template URI fragment.
	 */
	public Collection<Region> getRegions(String generatorURIFragment) {
		// Read-only wrapper; changes go through put or putAll.
		return Collections.unmodifiableCollection(generatorURIFragment2regionMap
				.getValues(generatorURIFragment));
	}

	/**
	 * @return All the regions contributed by all template URI fragments.
	 */
	public Set<Region> getAllRegions() {
		// The regions of all template fragments, which the containment searches in
		// AbstractGenerationPhantom iterate over.
		return Collections.unmodifiableSet(generatorURIFragment2regionMap.getValues());
	}

	/**
	 * @return all the template URI fragments used to generate the code.
	 */
	public Set<String> getAllGeneratorURIFragments() {
		return Collections.unmodifiableSet(generatorURIFragment2regionMap.getKeys());
	}

}
