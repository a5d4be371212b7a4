/*
 * Holds one generator's coverage data in serializable form, as written to and read from coverage
 * files by AcceleoCoveragePhantomProvider. Three multimaps keyed by the encoded absolute path of
 * the generator file keep its used, unused and generated regions. A separate map keeps a count per
 * region. Each add and register method keeps only the first entry, and the getters return
 * read-only views by path.
 */
package fr.brarivan.traceability.coverage.acceleo.listener.data;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import fr.brarivan.traceability.coverage.acceleo.listener.Region;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AcceleoCoveragePhantom implements Serializable {

    private static final long serialVersionUID = -8991661364157780963L;

    /**
     * The key is the encoded absolute path of the generator file and the values are the {@link Region}s.
     */
    private final Multimap<String, Region> file2RegionsUsed;
    private final Multimap<String, Region> file2RegionsUnused;
    private final Multimap<String, Region> file2RegionsGenerated;
    private final Map<Region, Long> regionCounter;
    
    public AcceleoCoveragePhantom() {
        file2RegionsUsed = ArrayListMultimap.<String, Region>create();
        file2RegionsUnused = ArrayListMultimap.<String, Region>create();
        file2RegionsGenerated = ArrayListMultimap.<String, Region>create();
        regionCounter = new HashMap<Region,Long>();
    }
    
    public void addUsedRegion(String encodedFilePath, Region region) {
        // containsValue searches every key, so a region already stored under any path is not added
        // again, even under another path.
        if (!file2RegionsUsed.containsValue(region)) {
            file2RegionsUsed.put(encodedFilePath, region);
        }
    }
    
    public void addUnusedRegion(String encodedFilePath, Region region) {
        if (!file2RegionsUnused.containsValue(region)) {
            file2RegionsUnused.put(encodedFilePath, region);
        }
    }
    
    public void addGeneratedRegion(String encodedFilePath, Region region) {
        if (!file2RegionsGenerated.containsValue(region)) {
            file2RegionsGenerated.put(encodedFilePath, region);
        }
    }
    
    public void registerCount(Region region, Long count){
        // A region that already has a count keeps it, and later counts for it are dropped.
        if(!regionCounter.containsKey(region)){
            regionCounter.put(region, count);
        }
    }
    /**
     * Matches by start and end alone: with a count of 5 registered for a region spanning 10 to 30,
     * getCount(10, 30) gives 5 and getCount(10, 31) gives 0.
     */
    public Long getCount(int start, int end){
        Set<Region> s = regionCounter.keySet();
        for(Region r : s){
            if(r.getStart() == start && r.getEnd() == end){
                return regionCounter.get(r);
            }
        }
        return 0L;
    }

    public Collection<Region> getUsedRegions(String encodedFilePath) {
        // The wrapped collection is the multimap's live view, so regions added later show through,
        // and an unknown path gives an empty collection.
        return Collections.<Region>unmodifiableCollection(file2RegionsUsed.get(encodedFilePath));
    }

    public Collection<Region> getUnusedRegions(String encodedFilePath) {
        return Collections.<Region>unmodifiableCollection(file2RegionsUnused.get(encodedFilePath));
    }

    public Collection<Region> getGeneratedRegions(String encodedFilePath) {
        return Collections.<Region>unmodifiableCollection(file2RegionsGenerated.get(encodedFilePath));
    }
}
