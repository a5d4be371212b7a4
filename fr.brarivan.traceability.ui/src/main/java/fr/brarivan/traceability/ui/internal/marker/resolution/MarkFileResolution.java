package fr.brarivan.traceability.ui.internal.marker.resolution;

import fr.brarivan.traceability.phantom.provider.global.NotGeneratedPhantomProvider;

import org.eclipse.core.resources.IFile;

/**
 * Marks the file of a traceability problem as not generated, so its user code is kept.
 */
public class MarkFileResolution extends AbstractMarkFileResolution {

	/**
	 * Constructor.
	 */
	public MarkFileResolution() {
		super("MarkFileResolution"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void update(NotGeneratedPhantomProvider notGeneratedPhantoms, IFile file) {
		notGeneratedPhantoms.add(file);
	}
}
