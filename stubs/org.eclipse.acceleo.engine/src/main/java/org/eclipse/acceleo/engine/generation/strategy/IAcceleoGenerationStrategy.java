// Stand-in for Acceleo's IAcceleoGenerationStrategy (org.eclipse.acceleo.engine, not served on Maven
// Central): decides where the text computed for each file of a generation is written.
package org.eclipse.acceleo.engine.generation.strategy;

import java.io.File;

/**
 * Where generated files go.
 */
public interface IAcceleoGenerationStrategy {

	/**
	 * @param file
	 *            a file a module's file block names, under the generation's target folder
	 * @return the file the engine writes that text to, or null when it is not to be written
	 */
	File getTargetFile(File file);
}
