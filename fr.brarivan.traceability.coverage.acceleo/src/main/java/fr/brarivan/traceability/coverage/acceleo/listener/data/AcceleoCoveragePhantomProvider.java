package fr.brarivan.traceability.coverage.acceleo.listener.data;

import com.google.common.collect.ArrayListMultimap;

import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.coverage.acceleo.AcceleoCoverage;
import fr.brarivan.traceability.coverage.acceleo.listener.Region;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Singleton owning coverage data per generator file. Add methods read the coverage file, change
 * it, write it back and refresh it. Getters serve from a cache that is filled on first read and
 * emptied only by clearCache, so changes written after a getter has cached a phantom stay unseen
 * until then.
 */
public final class AcceleoCoveragePhantomProvider {

	private static AcceleoCoveragePhantomProvider instance;

	public static final String COVERAGE_FOLDER = ".acceleo";

	/**
	 * Types whose serialized form (including their serializable super types) may appear in a
	 * coverage file.
	 */
	private static final Class<?>[] PHANTOM_CONTENT_TYPES = {AcceleoCoveragePhantom.class, Region.class,
			ArrayListMultimap.class, HashMap.class, Long.class, String.class, };

	/**
	 * Uses type.isAssignableFrom(contentType), so a class passes when it is a listed type or any
	 * superclass or interface of one. This is what admits the serializable super types of the
	 * listed classes.
	 */
	private static boolean isPhantomContentType(Class<?> type) {
		for (Class<?> contentType : PHANTOM_CONTENT_TYPES) {
			if (type.isAssignableFrom(contentType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the single instance of {@link AcceleoCoveragePhantomProvider}. If none already exists, it
	 * creates the instance.
	 * 
	 * @return The created or existing instance of the {@link AcceleoCoveragePhantomProvider}.
	 */
	public static synchronized AcceleoCoveragePhantomProvider getDefault() {
		if (instance == null) {
			instance = new AcceleoCoveragePhantomProvider();
		}
		return instance;
	}
	
	private final Map<IFile, AcceleoCoveragePhantom> generator2phantom;

	private AcceleoCoveragePhantomProvider() {
		this.generator2phantom = new HashMap<IFile, AcceleoCoveragePhantom>();
	}
	
	/**
	 * This adds a new used region on the AcceleoCoveragePhantom for the given generator file.
	 * <p>
	 * The used region is given as a {@link Region}.
	 * </p>
	 * 
	 * @param emtlFile
	 * @param usedRegion
	 */
	public synchronized void addUsedRegion(IFile emtlFile, Region usedRegion) {
		// Reads the stored phantom so the region is added to existing data rather than replacing
		// it. A missing file starts a fresh phantom.
		IFile phantomFile = phantomFileFromGenerator(emtlFile);
		AcceleoCoveragePhantom coveragePhantom = readOrCreatePhantom(phantomFile);
		// The key is the generator's encoded absolute filesystem location, the same form the
		// getters look up.
		String fileEMTL = emtlFile.getLocation().toString();
		fileEMTL = TraceabilityURIUtil.encodeAbsolutePath(fileEMTL);
		coveragePhantom.addUsedRegion(fileEMTL, usedRegion);
		// The whole phantom is rewritten on every call.
		savePhantom(phantomFile, coveragePhantom);
		try {
			if (phantomFile != null) {
				// The file was written through java.io, so it is refreshed for the workspace to
				// see the new contents.
				phantomFile.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
			}
		} catch (CoreException e) {
			AcceleoCoverage.log(e, true);
		}
	}

	/**
	 * This adds a new unused region on the AcceleoCoveragePhantom for the given generator file.
	 * <p>
	 * The unused region is given as a {@link Region}.
	 * </p>
	 * 
	 * @param emtlFile
	 * @param unusedRegion
	 */
	public synchronized void addUnusedRegion(IFile emtlFile, Region unusedRegion) {
		// Same read, add, write and refresh sequence as addUsedRegion.
		IFile phantomFile = phantomFileFromGenerator(emtlFile);
		AcceleoCoveragePhantom coveragePhantom = readOrCreatePhantom(phantomFile);
		String fileEMTL = emtlFile.getLocation().toString();
		fileEMTL = TraceabilityURIUtil.encodeAbsolutePath(fileEMTL);
		coveragePhantom.addUnusedRegion(fileEMTL, unusedRegion);
		savePhantom(phantomFile, coveragePhantom);
		try {
			if (phantomFile != null) {
				phantomFile.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
			}
		} catch (CoreException e) {
			AcceleoCoverage.log(e, true);
		}
	}

	/**
	 * This adds a new generated region on the AcceleoCoveragePhantom for the given generator file.
	 * <p>
	 * The generated region is given as a {@link Region}.
	 * </p>
	 * 
	 * @param emtlFile
	 * @param generatedRegion
	 */
	public synchronized void addGeneratedRegion(IFile emtlFile, Region generatedRegion) {
		// Same read, add, write and refresh sequence as addUsedRegion.
		IFile phantomFile = phantomFileFromGenerator(emtlFile);
		AcceleoCoveragePhantom coveragePhantom = readOrCreatePhantom(phantomFile);
		String fileEMTL = emtlFile.getLocation().toString();
		fileEMTL = TraceabilityURIUtil.encodeAbsolutePath(fileEMTL);
		coveragePhantom.addGeneratedRegion(fileEMTL, generatedRegion);
		savePhantom(phantomFile, coveragePhantom);
		try {
			if (phantomFile != null) {
				phantomFile.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
			}
		} catch (CoreException e) {
			AcceleoCoverage.log(e, true);
		}
	}
	
	public synchronized void registerCount(IFile emtlFile, Region usedRegion, Long count){
        IFile phantomFile = phantomFileFromGenerator(emtlFile);
        AcceleoCoveragePhantom coveragePhantom = readOrCreatePhantom(phantomFile);
        String fileEMTL = emtlFile.getLocation().toString();
        fileEMTL = TraceabilityURIUtil.encodeAbsolutePath(fileEMTL);
        // Counts are keyed by region alone, not by generator path.
        coveragePhantom.registerCount(usedRegion, count);
        savePhantom(phantomFile, coveragePhantom);
        try {
            if (phantomFile != null) {
                phantomFile.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
            }
        } catch (CoreException e) {
            AcceleoCoverage.log(e, true);
        }
    }
	
	/**
	 * Returns 0 when no cached phantom exists and no coverage file is accessible.
	 */
	public synchronized Long getCount(IFile emtlFile, int start, int end){
	    Long l = 0l;
        String fileEMTL = emtlFile.getLocation().toString();
        fileEMTL = TraceabilityURIUtil.encodeAbsolutePath(fileEMTL);
        // A cached phantom is preferred over the file, so counts registered after the first read
        // are not visible until clearCache.
        AcceleoCoveragePhantom coveragePhantom = getPhantom(emtlFile);
        if (coveragePhantom != null) {
            l = coveragePhantom.getCount(start, end);
        }
        return l;
	}

	/**
	 * The phantom read from the given coverage file, or a new one when the file is missing or
	 * cannot be read.
	 */
	private AcceleoCoveragePhantom readOrCreatePhantom(IFile phantomFile) {
		AcceleoCoveragePhantom coveragePhantom = null;
		if (phantomFile != null && phantomFile.isAccessible()) {
			coveragePhantom = readPhantom(phantomFile);
		}
		if (coveragePhantom == null) {
			coveragePhantom = new AcceleoCoveragePhantom();
		}
		return coveragePhantom;
	}

	/**
	 * The cached phantom of the generator, else the one read from its coverage file, which is then
	 * cached; null when there is none or it cannot be read.
	 */
	private AcceleoCoveragePhantom getPhantom(IFile emtlFile) {
		AcceleoCoveragePhantom coveragePhantom = this.generator2phantom.get(emtlFile);
		if (coveragePhantom == null) {
			IFile phantomFile = phantomFileFromGenerator(emtlFile);
			if (phantomFile != null && phantomFile.isAccessible()) {
				coveragePhantom = readPhantom(phantomFile);
				if (coveragePhantom != null) {
					this.generator2phantom.put(emtlFile, coveragePhantom);
				}
			}
		}
		return coveragePhantom;
	}

	/**
	 * Mirrors the generator's project-relative path under the coverage folder with a new
	 * extension. For example, src/gen/main.emtl maps to .acceleo/src/gen/main.acceleocoverage in
	 * the same project.
	 */
	private IFile phantomFileFromGenerator(IFile emtlFile) {
		IFolder coverageFolder = emtlFile.getProject().getFolder(COVERAGE_FOLDER);
		IFile phantomFile = coverageFolder.getFile(emtlFile.getProjectRelativePath().removeFileExtension().addFileExtension(
				"acceleocoverage")); //$NON-NLS-1$
		return phantomFile;
	}

	/**
	 * Returns the Collection of used {@link Region} for the given generator file.
	 * <p>
	 * It will always be an unmodifiable collection.
	 * </p>
	 * 
	 * @param emtlFile
	 * @return
	 */
	public synchronized Collection<Region> getUsedRegions(IFile emtlFile) {
		// Stays empty when nothing is cached and no coverage file is accessible.
		Collection<Region> usedRegionsOfGenerator = Collections.emptyList();
		String fileEMTL = emtlFile.getLocation().toString();
		fileEMTL = TraceabilityURIUtil.encodeAbsolutePath(fileEMTL);
		// Checks the cache first, then disk. A phantom read from disk is kept for later calls.
		AcceleoCoveragePhantom coveragePhantom = getPhantom(emtlFile);
		if (coveragePhantom != null) {
			usedRegionsOfGenerator = coveragePhantom.getUsedRegions(fileEMTL);
		}

		return usedRegionsOfGenerator;
	}

	/**
	 * Returns the Collection of unused {@link Region} for the given generator file.
	 * <p>
	 * It will always be an unmodifiable collection.
	 * </p>
	 * 
	 * @param emtlFile
	 * @return
	 */
	public synchronized Collection<Region> getUnusedRegions(IFile emtlFile) {
		Collection<Region> unUsedRegions = Collections.emptyList();
		String fileEMTL = emtlFile.getLocation().toString();
		fileEMTL = TraceabilityURIUtil.encodeAbsolutePath(fileEMTL);
		AcceleoCoveragePhantom coveragePhantom = getPhantom(emtlFile);
		if (coveragePhantom != null) {
			unUsedRegions = coveragePhantom.getUnusedRegions(fileEMTL);
		}

		return unUsedRegions;
	}

	/**
	 * Returns the Collection of generated {@link Region} for the given generator file.
	 * <p>
	 * It will always be an unmodifiable collection.
	 * </p>
	 * 
	 * @param emtlFile
	 * @return
	 */
	public synchronized Collection<Region> getGeneratedRegions(IFile emtlFile) {
		Collection<Region> generatedRegions = Collections.emptyList();
		String fileEMTL = emtlFile.getLocation().toString();
		fileEMTL = TraceabilityURIUtil.encodeAbsolutePath(fileEMTL);
		AcceleoCoveragePhantom coveragePhantom = getPhantom(emtlFile);
		if (coveragePhantom != null) {
			generatedRegions = coveragePhantom.getGeneratedRegions(fileEMTL);
		}

		return generatedRegions;
	}

	/**
	 * Returns the code coverage ratio, which is the covered region divided by the entire block size
	 * : used region / block size.
	 * <p>
	 * The code coverage ratio is a float between 0 and 1.
	 * </p>
	 * 
	 * @param emtlFile
	 * @param start
	 * @param end
	 * @return
	 */
	public synchronized float getUsedCoverageRatio(IFile emtlFile, int start, int end) {
		// Example: block 0..100 with used regions [10,30] then [15,25]. The second lies inside the
		// first and is skipped, giving 20/100 = 0.2. Overlapping parts of regions are counted once.
		Collection<Region> usedRegions = getUsedRegions(emtlFile);

		float block = end - start;
		return coveredLength(usedRegions, start, end) / block;
	}

	/**
	 * Returns the code coverage ratio, which is the covered region divided by the entire block size
	 * : generated region / block size.
	 * <p>
	 * The code coverage ratio is a float between 0 and 1.
	 * </p>
	 * 
	 * @param emtlFile
	 * @param start
	 * @param end
	 * @return
	 */
	public synchronized float getGeneratedCoverageRatio(IFile emtlFile, int start, int end) {
		// Same computation as getUsedCoverageRatio, over generated regions.
		Collection<Region> generatedRegions = getGeneratedRegions(emtlFile);

		float block = end - start;
		return coveredLength(generatedRegions, start, end) / block;
	}

	/**
	 * Length of the union of the regions lying wholly within start..end, each overlapping part
	 * counted once. Regions that cross either bound of the block are left out entirely.
	 */
	private static float coveredLength(Collection<Region> regions, int start, int end) {
		List<Region> inBlock = new ArrayList<Region>();
		for (Region r : regions) {
			if (start <= r.getStart() && r.getEnd() <= end) {
				inBlock.add(r);
			}
		}
		Collections.sort(inBlock, new Comparator<Region>() {
			public int compare(Region a, Region b) {
				return Integer.compare(a.getStart(), b.getStart());
			}
		});
		// Regions come by start, so only the part of each beyond the furthest end so far is new.
		float covered = 0;
		int coveredEnd = start;
		for (Region r : inBlock) {
			int from = Math.max(r.getStart(), coveredEnd);
			if (r.getEnd() > from) {
				covered += r.getEnd() - from;
				coveredEnd = r.getEnd();
			}
		}
		return covered;
	}

	/**
	 * Forces the getters to reread coverage files on their next call.
	 */
	public synchronized void clearCache() {
		this.generator2phantom.clear();
	}

	/**
	 * Reads the {@link AcceleoCoveragePhantom} from the serialized file.
	 * <p>
	 * The file should be the file which path is generated by
	 * {@link #phantomFileFromGenerator(IFile)}, usually it will be inside .acceleo/ folder of your
	 * project.
	 * </p>
	 * 
	 * @param phantomFile
	 * @return The phantom or {@code null} if the phantomFile was null, inaccessible or could not be read.
	 */
	private AcceleoCoveragePhantom readPhantom(IFile phantomFile) {
		if(phantomFile != null && phantomFile.isAccessible()) {
			FileInputStream fin = null;
			ObjectInputStream ois = null;
			try {
				fin = new FileInputStream(phantomFile.getLocation().toFile());
				// If default resolution cannot find a class, loading falls back to the loader of
				// this plugin's own class.
				final ClassLoader classLoader = getClass().getClassLoader();
				ois = new ObjectInputStream(fin) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						Class<?> result;
						try {
							result = super.resolveClass(desc);
						} catch (ClassNotFoundException e) {
							result = classLoader.loadClass(desc.getName());
						}
						// Every class in the stream must pass the type filter, whichever loader
						// found it. Any other class stops the read with InvalidClassException,
						// which is logged, and null is returned.
						if (!isPhantomContentType(result)) {
							throw new InvalidClassException(desc.getName(), "Unexpected type in coverage file"); //$NON-NLS-1$
						}
						return result;
					}
				};
				Object readedObject = ois.readObject();
				if(readedObject instanceof AcceleoCoveragePhantom) {
					AcceleoCoveragePhantom phantom = (AcceleoCoveragePhantom)readedObject;
					return phantom;
				}
			} catch (IOException e) {
				AcceleoCoverage.log(e, true);
			} catch (ClassNotFoundException e) {
				AcceleoCoverage.log(e, true);
			} finally {
				try {
					// Each opened stream is closed; closing ois also closes fin.
					if(ois != null) {
						ois.close();
					}
					if(fin != null) {
						fin.close();
					}
				} catch (IOException e) {
					AcceleoCoverage.log(e, true);
				}
			}
		}
		return null;
	}

	/**
	 * Save the {@link AcceleoCoveragePhantom} given in the file with the path given by
	 * {@link #phantomFileFromGenerator(IFile)}, usually it will be inside .acceleo/ folder of your
	 * project.
	 * 
	 * @param phantomFile
	 * @param phantom
	 */
	private void savePhantom(IFile phantomFile, AcceleoCoveragePhantom phantom) {
		// Creates missing folders one segment at a time from the project down, e.g. .acceleo, then
		// .acceleo/src, then .acceleo/src/gen. A failed creation is logged and the loop moves on
		// to the next segment.
		if(!phantomFile.getParent().exists()) {
			IPath parentPath = phantomFile.getProjectRelativePath();
			
			String[] foldersPath = parentPath.removeLastSegments(1).segments();
			IContainer parent = phantomFile.getProject();
			for (String folderName : foldersPath) {
				IFolder newfolder = parent.getFolder(new Path(folderName));
				if (!newfolder.exists()) {
					try {
						newfolder.create(true, true, new NullProgressMonitor());
					} catch (CoreException e) {
						AcceleoCoverage.log(e, true);
					}
				}
				parent = newfolder;
			}
		}
		FileOutputStream fout = null;
		ObjectOutputStream oos = null;
		try {
			// Replaces the file's previous contents at its filesystem location; callers refresh
			// the workspace afterwards.
			fout = new FileOutputStream(phantomFile.getLocation().toFile());
			oos = new ObjectOutputStream(fout);
			oos.writeObject(phantom);
		} catch (IOException e) {
			AcceleoCoverage.log(e, true);
		} finally {
			try {
				if(oos != null && fout != null) {
					oos.close();
					fout.close();
				}
			} catch (IOException e) {
				AcceleoCoverage.log(e, true);
			}
		}
	}
}
