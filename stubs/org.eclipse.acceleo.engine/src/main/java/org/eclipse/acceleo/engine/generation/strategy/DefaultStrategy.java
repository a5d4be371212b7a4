// Stand-in for Acceleo's default generation strategy (org.eclipse.acceleo.engine, not served on Maven
// Central): every file is written where its module names it.
package org.eclipse.acceleo.engine.generation.strategy;

import java.io.File;

/**
 * Writes every file in place.
 */
public class DefaultStrategy implements IAcceleoGenerationStrategy {

	public File getTargetFile(File file) {
		return file;
	}
}
