package fr.brarivan.traceability.phantom.internal.global;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.Serializable;
import java.util.Collection;

/**
 * Represents a structure that contains Patch String to apply to files to fill holes.
 *
 */
public class PatchPhantom implements Serializable {

	private static final long serialVersionUID = -5702892486491607277L;
	/**
	 * Encoded file path to its patches in insertion order. Duplicate patches are kept.
	 */
	private final Multimap<String, String> file2patch;
	
	/**
	 * Contructs a new PatchPhantom instance.
	 */
	public PatchPhantom() {
		file2patch = ArrayListMultimap.create();
	}
	
	/**
	 * Clear all patchs mapped to the given <code>encodedFilePath</code>
	 * @param encodedFilePath
	 */
	public void clear(String encodedFilePath) {
		file2patch.removeAll(encodedFilePath);
	}
	
	/**
	 * Adds a patch content for the given <code>encodedFilePath</code>
	 * @param encodedFilePath
	 * @param patchContent
	 * @return
	 */
	public boolean add(String encodedFilePath, String patchContent) {
		return file2patch.put(encodedFilePath, patchContent);
	}
	
	/**
	 * Returns all patch mapped to the given <code>encodedFilePath</code>
	 * @param encodedFilePath
	 * @return
	 */
	public Collection<String> getPatchs(String encodedFilePath) {
		// Returns the live list, which is empty rather than null for unknown paths.
		return file2patch.get(encodedFilePath);
	}
	
}
