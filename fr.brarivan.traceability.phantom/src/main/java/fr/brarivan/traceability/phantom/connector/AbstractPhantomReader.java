package fr.brarivan.traceability.phantom.connector;

import fr.brarivan.traceability.phantom.provider.PhantomProviderUtil;

import org.eclipse.core.resources.IFile;

/**
 * Reads the phantom of a generated file back from its .traceability file. One reader is
 * contributed with each phantom class through the traceabilityPhantom extension point.
 */
public abstract class AbstractPhantomReader {

	/**
	 * Reads the phantom stored in the given file.
	 * 
	 * @param phantomFile
	 *            the file to read
	 * @return the phantom read from the file, or null if this reader cannot read it
	 */
	public abstract AbstractTraceabilityPhantom readFromFile(IFile phantomFile);

	/**
	 * Deserializes the phantom stored in the file. The classes of the phantom are resolved through
	 * the class loader of the given reader, which belongs to the plugin that contributed the
	 * phantom class.
	 * 
	 * @param phantomFile
	 *            the file to read
	 * @param reader
	 *            the reader whose plugin knows the phantom classes
	 * @return the phantom, or null if the file is missing, unreadable or holds no phantom
	 */
	protected AbstractTraceabilityPhantom doRead(IFile phantomFile, AbstractPhantomReader reader) {
		Object phantom = PhantomProviderUtil.readPhantom(phantomFile, reader.getClass().getClassLoader());
		if (phantom instanceof AbstractTraceabilityPhantom) {
			return (AbstractTraceabilityPhantom) phantom;
		}
		return null;
	}
}
