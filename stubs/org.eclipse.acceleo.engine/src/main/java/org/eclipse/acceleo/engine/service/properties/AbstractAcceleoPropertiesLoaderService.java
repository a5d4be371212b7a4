// Stand-in for Acceleo's AbstractAcceleoPropertiesLoaderService (org.eclipse.acceleo.engine, not
// served on Maven Central): the loader of a generator's properties files. The stand-in engine reads
// no properties files, so this type only names what a generator may hand out.
package org.eclipse.acceleo.engine.service.properties;

/**
 * Loader of properties files.
 */
public abstract class AbstractAcceleoPropertiesLoaderService {
}
