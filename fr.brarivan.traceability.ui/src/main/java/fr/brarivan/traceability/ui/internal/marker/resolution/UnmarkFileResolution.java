package fr.brarivan.traceability.ui.internal.marker.resolution;

import fr.brarivan.traceability.phantom.provider.global.NotGeneratedPhantomProvider;

import org.eclipse.core.resources.IFile;

/**
 * Removes the file of a traceability problem from the not-generated files, so it is generated
 * again.
 */
public class UnmarkFileResolution extends AbstractMarkFileResolution {

	/**
	 * Constructor.
	 */
	public UnmarkFileResolution() {
		super("UnmarkFileResolution"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void update(NotGeneratedPhantomProvider notGeneratedPhantoms, IFile file) {
		notGeneratedPhantoms.remove(file);
	}
}
