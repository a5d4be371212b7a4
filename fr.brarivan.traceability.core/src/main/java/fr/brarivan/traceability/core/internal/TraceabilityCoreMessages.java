package fr.brarivan.traceability.core.internal;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the traceability core, read from TraceabilityCoreMessages.properties.
 */
public final class TraceabilityCoreMessages {

	private static final String BUNDLE_NAME = "fr.brarivan.traceability.core.internal.TraceabilityCoreMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private TraceabilityCoreMessages() {
		// prevents instantiation.
	}

	/**
	 * Returns the message of the given key, or the key between '!' when it is missing.
	 * 
	 * @param key
	 *            the message key.
	 * @param arguments
	 *            values for the {0}, {1}... placeholders of the message.
	 * @return the message.
	 */
	public static String getString(String key, Object... arguments) {
		try {
			String message = RESOURCE_BUNDLE.getString(key);
			if (arguments.length > 0) {
				message = MessageFormat.format(message, arguments);
			}
			return message;
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
