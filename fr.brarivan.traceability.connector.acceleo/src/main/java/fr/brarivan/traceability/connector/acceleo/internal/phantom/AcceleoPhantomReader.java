package fr.brarivan.traceability.connector.acceleo.internal.phantom;

import fr.brarivan.traceability.phantom.connector.AbstractPhantomReader;
import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityPhantom;

import org.eclipse.core.resources.IFile;

/**
 * Allows reading a traceability phantom.
 */
public class AcceleoPhantomReader extends AbstractPhantomReader {

	/**
	 * Default constructor.
	 */
	public AcceleoPhantomReader() {
		super();
	}

	/**
	 * Reads the traceability phantom stored in the given file.
	 * 
	 * @param phantomFile
	 *            the file to read
	 * @return the phantom read from the file
	 */
	public AbstractTraceabilityPhantom readFromFile(IFile phantomFile) {
		// Delegates to the inherited doRead and passes this instance as the reader, so the result
		// is whatever that method returns.
		return doRead(phantomFile, this);
	}
}
