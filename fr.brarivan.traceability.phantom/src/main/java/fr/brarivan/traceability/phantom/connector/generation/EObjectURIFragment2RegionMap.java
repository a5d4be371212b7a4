package fr.brarivan.traceability.phantom.connector.generation;

import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.phantom.internal.data.ForwardingBiMultiMap;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Holds the mapping between the URI fragments of an input model, and the region they produced in the
 * output text or binary file.
 * <p>
 * The mapping is stored in a {@link ForwardingBiMultiMap BiMultiMap}: a single EObject URI
 * fragment may map to multiple regions, and each region maps to one EObject URI fragment.
 * <p>
 * Using the map can be done in both directions: by giving a URI fragment, we get the collection of
 * {@link Region regions} that this source EObject contributed in the output file. Conversely, we
 * can ask the map for the URI fragment that contributed to a given output region.
 * 
 */
public class EObjectURIFragment2RegionMap implements Serializable {

	/**
	 * Version tag for serialized instances; keep it unchanged unless the serialized form changes.
	 */
	private static final long serialVersionUID = 5006285395419522652L;

	/**
	 * Associates EObject URI fragments and regions of the generated file.
	 */
	private final ForwardingBiMultiMap<String, Region> eObjectURI2regionMap;

	public EObjectURIFragment2RegionMap() {
		super();
		eObjectURI2regionMap = new ForwardingBiMultiMap<String, Region>();
	}

	public boolean put(String eObjectURIFragment, Region region) {
		return eObjectURI2regionMap.put(eObjectURIFragment, region);
	}

	/**
	 * Merges the given map into this one fragment by fragment. Only regions not already held under
	 * the same fragment are added, so merging the same map twice adds nothing the second time.
	 */
	public void putAll(EObjectURIFragment2RegionMap map) {
		ForwardingBiMultiMap<String, Region> forwardingBiMultiMap = map.eObjectURI2regionMap;
		for (String key : forwardingBiMultiMap.getKeys()) {
			Collection<Region> regions = forwardingBiMultiMap.get(key);
			Collection<Region> containedRegions = eObjectURI2regionMap.get(key);
			for (Region region : regions) {
				// A region already stored for this key is skipped, which keeps the per-key regions
				// free of duplicates.
				if (!containedRegions.contains(region)) {
					eObjectURI2regionMap.put(key, region);
				}
			}
		}
	}

	/**
	 * @param region
	 *              The selected Region in the generated file.
	 * @return The matching EObject URI fragment in the input model that contributed to the selected
	 *         region.
	 */
	public String getEObjectURIFragment(Region region) {
		return eObjectURI2regionMap.getKey(region);
	}

	/**
	 * @param eObjectURIFragment
	 *            URI fragment of the EObject to find positions
	 * @return List of region for the selected eObject.
	 */
	public Collection<Region> getRegions(String eObjectURIFragment) {
		// Callers get a read-only wrapper, so changes must go through put or putAll.
		return Collections.unmodifiableCollection(eObjectURI2regionMap.getValues(eObjectURIFragment));
	}

	/**
	 * @return All the regions contributed by all source EObjects.
	 */
	public Set<Region> getAllRegions() {
		// The regions of every fragment in one read-only set, which the region-to-fragment lookups
		// iterate over.
		return Collections.unmodifiableSet(eObjectURI2regionMap.getValues());
	}

	/**
	 * @return computed list of EObject used to generated the code.
	 */
	public Set<String> getAllEObjectURIFragments() {
		// Read-only set of the stored, still encoded, fragments.
		return Collections.unmodifiableSet(eObjectURI2regionMap.getKeys());
	}

}
