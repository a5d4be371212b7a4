package fr.brarivan.traceability.ui.internal.marker.resolution;

import fr.brarivan.traceability.ui.TraceabilityUIMessages;
import fr.brarivan.traceability.ui.internal.util.TraceabilityImageRegistry;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMarkerResolution2;

/**
 * A traceability quick fix: its label and description are the messages "<key>.Label" and
 * "<key>.Description", its image the traceability icon.
 */
abstract class AbstractTraceabilityResolution implements IMarkerResolution2 {

	/** Prefix of this resolution's message keys. */
	private final String messageKey;

	/**
	 * @param messageKey
	 *            prefix of this resolution's message keys.
	 */
	protected AbstractTraceabilityResolution(String messageKey) {
		this.messageKey = messageKey;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLabel() {
		return TraceabilityUIMessages.getString(messageKey + ".Label"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return TraceabilityUIMessages.getString(messageKey + ".Description"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	public Image getImage() {
		return TraceabilityImageRegistry.INSTANCE.getImage("images/icons/traceabilityToggle.gif"); //$NON-NLS-1$
	}
}
