/*
 * Reads a phantom file of the tests' kind by passing itself to the inherited doRead, which returns
 * the phantom read from that file.
 */
package fr.brarivan.traceability.phantom.tests;

import fr.brarivan.traceability.phantom.connector.AbstractPhantomReader;
import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityPhantom;

import org.eclipse.core.resources.IFile;

/**
 * Reader contributed with the tests' phantom kind.
 */
public class TestPhantomReader extends AbstractPhantomReader {

	@Override
	public AbstractTraceabilityPhantom readFromFile(IFile phantomFile) {
		return doRead(phantomFile, this);
	}
}
