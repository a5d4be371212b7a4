// Stand-in for Acceleo's GeneratedFile (org.eclipse.acceleo.traceability, not served on Maven
// Central): a file written by a generation and the regions of its text, in order.
package org.eclipse.acceleo.traceability;

import java.util.ArrayList;
import java.util.List;

/**
 * A generated file and its traced regions.
 */
public class GeneratedFile extends Resource {

	private final List<GeneratedText> generatedRegions = new ArrayList<GeneratedText>();

	/**
	 * @param path
	 *            the location of the generated file
	 */
	public GeneratedFile(String path) {
		super(path);
	}

	public List<GeneratedText> getGeneratedRegions() {
		return generatedRegions;
	}

	/**
	 * Records a region of this file.
	 * 
	 * @param region
	 *            the region, contained by this file
	 */
	public void addGeneratedRegion(GeneratedText region) {
		contain(region);
		generatedRegions.add(region);
	}
}
